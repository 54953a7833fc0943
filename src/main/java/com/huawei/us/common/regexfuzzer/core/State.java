package com.huawei.us.common.regexfuzzer.core;

/**
 * The verdict of a fuzzing run.
 */
public enum State {
    VULNERABLE,
    NOT_VULNERABLE,
    PROBABLY_NOT_VULNERABLE,
    DONT_KNOW
}
