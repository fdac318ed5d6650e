/*
 * Exception for an error response from the server that keeps a numeric code next to the message;
 * code() returns the code given to the constructor.
 */
package com.talvetra.molive.kuso.multiblockupload.exception;

/**
 * 服务端响应错误异常
 */
public class RespException extends UpYunException {
    public int code(){
        return code;
    }

    private int code;
    public RespException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
