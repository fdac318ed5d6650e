/*
 * The states a download can be in, from none to cancelled.
 */
package com.talvetra.molive.kuso.download;

/**
 * 下载状态
 */
public enum DownloadState {
    NONE,
    DOWNLOADING,
    SUCCESS,
    FAIL,
    CANCEL
}
