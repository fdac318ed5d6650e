package com.talvetra.momoenc.exception;

public class AesDecodeFaildException extends Exception {
}
