package com.talvetra.momoenc.exception;

public class RepostWithTokenException extends Exception {
}
