package com.huawei.us.common.regexfuzzer.core;

/**
 * The outcome of a fuzzing run: its verdict, how many payloads were tried and the payload that
 * timed out, if any.
 *
 * @param state the verdict
 * @param tests the number of payloads tried
 * @param payload the payload that timed out, or empty
 */
public record Result(State state, int tests, String payload) {
}
