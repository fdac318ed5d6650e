package com.talvetra.molive.impb.bean;

/**
 * Name of each packet type of the header's type byte; the names key the action handlers.
 */
public class ProtocolType {

    public static String getProtocolType(char type) {
        switch (type) {
            case 1:
                return "PONG";
            case 2:
                return "SAUTH";
            case 4:
                return "RETMSG";
            case 5:
                return "GROUPS";
            case 6:
                return "PLAIN";
            case 7:
                return "RECONN";
            case 8:
                return "KICK";
            case 10:
                return "SYNC";
            default:
                return "TYPE_" + (int) type;
        }
    }
}
