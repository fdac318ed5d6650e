package com.talvetra.momoenc.exception;

public class EmptyEncKeyException extends Exception {
}
