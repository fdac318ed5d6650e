/*
 * Checked base exception of the upload code; it only passes a message on to Exception.
 */
package com.talvetra.molive.kuso.multiblockupload.exception;

/**
 * 框架内所越级别异常父类
 */
public class UpYunException extends Exception {
    private static final long serialVersionUID = 3854772125385537971L;

    public UpYunException(String msg) {
        super(msg);
    }

}
