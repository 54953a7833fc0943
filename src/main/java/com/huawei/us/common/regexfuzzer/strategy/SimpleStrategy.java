package com.huawei.us.common.regexfuzzer.strategy;

import com.huawei.us.common.regexfuzzer.expressions.Repetition;

import java.util.List;

/**
 * Pumps each repetition once, 20000 times, with no length or time limit: long enough for quadratic
 * backtracking to time out.
 */
public class SimpleStrategy implements Strategy {

    private static final int REPETITIONS = 20000;

    @Override
    public List<Integer> counts(Repetition repetition) {
        return List.of(repetition.clamp(REPETITIONS));
    }

    @Override
    public int maxLength() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void checkTime() {
        // No time limit.
    }
}
