package com.huawei.us.common.regexfuzzer.utils;

/**
 * Thrown when a match or the payload generation runs past its time limit.
 */
public class TimeOutException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TimeOutException(String message) {
        super(message);
    }
}
