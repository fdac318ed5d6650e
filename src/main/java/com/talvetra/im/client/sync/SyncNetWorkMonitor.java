package com.talvetra.im.client.sync;

/**
 * Network monitor a synchronizer keeps while it syncs.
 */
public class SyncNetWorkMonitor {
}
