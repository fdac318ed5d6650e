/*
 * Holds a list of backup IM server endpoints and carries it between Android components as a
 * Parcelable. The list is filled either directly with setIms or from any IImbackups items through
 * setImServers, which copies each address and port into a new UserSessionIMServer. Parcel writing
 * and reading both go through the typed-list helpers, so each item is written and rebuilt by
 * UserSessionIMServer's own CREATOR.
 */
package com.talvetra.molive.impb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 切换的IMS备份列表
 */
public class BackupIms implements Parcelable {
    private List<UserSessionIMServer> ims;


    public void setIms(List<UserSessionIMServer> ims) {
        this.ims = ims;
    }


    public List<UserSessionIMServer> getIms() {
        return ims;
    }

    /**
     * 转换hamodule 的ims列表为 通用ims列表
     *
     * @param imBackupses 单独的ims列表对象 HA module
     */
    public void setImServers(List<? extends IImbackups> imBackupses) {

        // A null input leaves the current list untouched, while a non-null one, even an empty one,
        // replaces it with a freshly built list.
        if (null != imBackupses) {
            ims = new ArrayList<>();
            for (IImbackups ib : imBackupses) {
                UserSessionIMServer userSessionIMServer = new UserSessionIMServer();
                userSessionIMServer.setHost(ib.getIm_serveraddr());
                userSessionIMServer.setPort(ib.getIm_serverport());
                ims.add(userSessionIMServer);
            }

        }
    }


    public static final Creator<BackupIms> CREATOR = new Creator<BackupIms>() {
        @Override
        public BackupIms[] newArray(int size) {
            return new BackupIms[size];
        }

        @Override
        public BackupIms createFromParcel(Parcel in) {
            BackupIms backupIms = new BackupIms();
            List<UserSessionIMServer> list = new ArrayList<>();
            // The list is created here and filled in place, so an unparcelled BackupIms holds a
            // non-null list.
            in.readTypedList(list, UserSessionIMServer.CREATOR);
            backupIms.setIms(list);
            return backupIms;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(ims);
    }

    @Override
    public String toString() {
        return "BackupIms{" +
                ", ims=" + ims +
                '}';
    }
}
