package com.talvetra.momoenc.exception;

public class AesEncodeFaildException extends Exception {
}
