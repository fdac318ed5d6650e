/*
 * Describes one IM server as a host string and a port number and parcels itself as that string
 * followed by that int. It is the item type of the server lists in UserSession and BackupIms,
 * whose typed-list parcelling calls this CREATOR once for each element.
 */
package com.talvetra.molive.impb.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description Session 备份IMS服务器
 */
public class UserSessionIMServer implements Parcelable {

    private String host;

    private int port;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public static final Creator<UserSessionIMServer> CREATOR = new Creator<UserSessionIMServer>() {
        @Override
        public UserSessionIMServer createFromParcel(Parcel in) {
            UserSessionIMServer userSessionIMServer = new UserSessionIMServer();
            // Host is read before port, mirroring writeToParcel; swapping either side would
            // misread both values.
            userSessionIMServer.setHost(in.readString());
            userSessionIMServer.setPort(in.readInt());
            return userSessionIMServer;
        }

        @Override
        public UserSessionIMServer[] newArray(int size) {
            return new UserSessionIMServer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        // Port follows host; a port never set is written as 0.
        dest.writeInt(port);
    }

    @Override
    public String toString() {
        return "ImsEntity{" +
                "host='" + host + '\'' +
                ", port=" + port +
                '}';
    }
}
