/*
 * Public host and port pair; new instances start with a null host and port 0.
 */
package com.talvetra.referee.configs;

public class CachedAddress {
    public String host;
    public int port;
    public CachedAddress() {
    }
}
