/*
 * Server host and port with a weight and delay time. Addresses sort by weight, and the class
 * includes a check for dotted IPv4 hosts.
 */
package com.talvetra.molive.impb;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InternetAddress implements Comparable<InternetAddress> {
    public String host;
    public int port;

    public int delaytime;
    public int weight;

    public InternetAddress() {
    }

    public InternetAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public boolean isIp() {
        return isIPHost(this.host);
    }

    public static boolean isIPHost(String s) {
        Pattern pattern = Pattern.compile("(?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))");

        Matcher matcher = pattern.matcher(s);
        return matcher.matches();
    }

    @Override
    public String toString() {
        // The port is left out of the text when it is 0 or negative.
        if (this.port > 0) {
            return this.host + ":" + this.port + "(weight='" + weight + "',delaytime='" + delaytime + "')";
        }
        return this.host + "(weight='" + weight + "',delaytime='" + delaytime + "')";
    }

    /**
     * Sorts by descending weight. A weight-3 address compared with a weight-5 one returns 1, so
     * the heavier address comes first; equal weights tie.
     */
    @Override
    public int compareTo(InternetAddress another) {
        if (another.weight > this.weight) {
            return 1;
        } else if (this.weight == another.weight) {
            return 0;
        }
        return -1;
    }
}
