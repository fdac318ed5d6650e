/*
 * Static state for the whole process describing the IM connection, written by the session service
 * and the connection manager: connection flags, warning text, current host and port, and relogin
 * timing counters.
 */
package com.talvetra.molive.impb;

public class IMJStatus {
    /**
     * displayConnected is what the interface should show and drops as soon as a warning is raised;
     * realStatus is true only from a successful login until the next disconnect.
     */
    public static boolean displayConnected = false;
    public static boolean realStatus = false;

    public static String warningString = "";

    public static String host = "";
    public static int port = 0;

    public static long InitConnection = 0;
    public static long BuildSocket = 0;
    public static long AuthPackage = 0;
    public static long OnlinePackage = 0;
    public static long ConnPackage = 0;
    public static int reloginCount = 0;
    /**
     * TotalTime is the duration of the last connect attempt in milliseconds; disconnTotalTime is
     * the seconds elapsed since the current relogin run began.
     */
    public static long TotalTime = 0;
    public static long disconnTotalTime = 0;
    public static boolean serviceLanched = false;

}
