package com.huawei.us.common.regexfuzzer.strategy;

import com.huawei.us.common.regexfuzzer.expressions.Repetition;

import java.util.List;

/**
 * Decides how payloads are pumped: the counts tried for each repetition, the longest payload kept
 * and how long generation may take.
 */
public interface Strategy {

    /**
     * Returns the counts to pump {@code repetition} with, ascending.
     *
     * @param repetition the repetition being pumped
     * @return the counts
     */
    List<Integer> counts(Repetition repetition);

    /**
     * Returns the longest payload kept.
     *
     * @return the length limit
     */
    int maxLength();

    /**
     * Throws {@link com.huawei.us.common.regexfuzzer.utils.TimeOutException} once generation has run
     * out of time.
     */
    void checkTime();
}
