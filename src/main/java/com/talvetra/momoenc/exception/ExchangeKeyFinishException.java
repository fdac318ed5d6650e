package com.talvetra.momoenc.exception;

public class ExchangeKeyFinishException extends Exception {
}
