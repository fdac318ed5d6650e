/*
 * Read-only view of one backup IM server's address and port, which BackupIms.setImServers converts
 * into a UserSessionIMServer.
 */
package com.talvetra.molive.impb.bean;

public interface IImbackups {
    public String getIm_serveraddr();

    public int getIm_serverport();

}
