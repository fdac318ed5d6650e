/*
 * Carries a user's session data (nickname, user id, session id, cflag, user type and the IM server
 * list) between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * must keep the same order: four strings, then an int, then the typed server list. Changing one
 * side without the other shifts every later field. The setter stores the caller's list itself, so
 * the caller and this object share the same list.
 */
package com.talvetra.molive.impb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 用户session对象以及 备份状态
 */
public class UserSession implements Parcelable {

    /**
     * 	昵称
     */
    private String nick;

    /**
     * 	用户ID（分配目的）
     */

    private String userid;


    /**
     * 	Session ID
     */

    private String sessionid;


    /**
     * 	IMS配置
     */

    private List<UserSessionIMServer> ims;

    /**
     * Free-form flag string that is only stored, parcelled as the fourth string and shown in
     * toString.
     */
    private String cflag;


    /**
     * Parcelled as a plain int right after cflag; it stays 0 unless set.
     */
    private int usertype;


    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setIms(List<UserSessionIMServer> ims) {
        this.ims = ims;
    }

    public String getNick() {
        return nick;
    }

    public String getUserid() {
        return userid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public List<UserSessionIMServer> getIms() {
        return ims;
    }


    public String getCflag() {
        return cflag;
    }

    public void setCflag(String cflag) {
        this.cflag = cflag;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public static final Creator<UserSession> CREATOR = new Creator<UserSession>() {
        @Override
        public UserSession[] newArray(int size) {
            return new UserSession[size];
        }

        @Override
        public UserSession createFromParcel(Parcel in) {
            // Reads fields in exactly the order writeToParcel wrote them: nick, userid, sessionid,
            // cflag, usertype, then the list.
            UserSession userSession = new UserSession();
            userSession.setNick(in.readString());
            userSession.setUserid(in.readString());
            userSession.setSessionid(in.readString());
            userSession.setCflag(in.readString());
            userSession.setUsertype(in.readInt());
            // The list is built here and filled in place, so an unparcelled session has a non-null
            // server list.
            List<UserSessionIMServer> list = new ArrayList<>();
            in.readTypedList(list, UserSessionIMServer.CREATOR);
            userSession.setIms(list);
            return userSession;

        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nick);
        dest.writeString(userid);
        dest.writeString(sessionid);
        dest.writeString(cflag);
        dest.writeInt(usertype);
        // The list goes last, after the fixed fields, and each item is rebuilt on reading by
        // UserSessionIMServer.CREATOR.
        dest.writeTypedList(ims);
    }

    @Override
    public String toString() {
        return "UserSession{" +
                "nick='" + nick + '\'' +
                ", userid='" + userid + '\'' +
                ", sessionid='" + sessionid + '\'' +
                ", cflag='" + cflag + '\'' +
                ", usertype=" + usertype +
                ", ims=" + ims +
                '}';
    }
}
