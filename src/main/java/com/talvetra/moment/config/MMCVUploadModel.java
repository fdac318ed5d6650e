package com.talvetra.moment.config;

/**
 * A saved CV frame handed to the upload listener: its file, type and score.
 */
public class MMCVUploadModel {
    public float score;
    public int type;
    public String path;
}
