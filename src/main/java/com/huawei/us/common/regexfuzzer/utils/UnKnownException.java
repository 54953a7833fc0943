package com.huawei.us.common.regexfuzzer.utils;

/**
 * Thrown when the fuzzer cannot tell whether a regular expression is vulnerable.
 */
public class UnKnownException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnKnownException(String message) {
        super(message);
    }
}
