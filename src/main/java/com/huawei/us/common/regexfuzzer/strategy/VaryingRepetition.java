package com.huawei.us.common.regexfuzzer.strategy;

import com.huawei.us.common.regexfuzzer.expressions.Repetition;
import com.huawei.us.common.regexfuzzer.utils.TimeOutException;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Pumps each repetition with {@code step, 2*step, ...} up to {@code maxRepetitions} times.
 */
public class VaryingRepetition implements Strategy {

    private final int step;

    private final int maxRepetitions;

    private final int maxLength;

    private final int timeoutSeconds;

    private final long startMillis = System.currentTimeMillis();

    /**
     * Creates the strategy.
     *
     * @param step the first count and the gap between counts
     * @param maxRepetitions the largest count
     * @param maxLength the longest payload kept
     * @param timeoutSeconds the time generation may take; below 0 means no limit
     */
    public VaryingRepetition(int step, int maxRepetitions, int maxLength, int timeoutSeconds) {
        this.step = step;
        this.maxRepetitions = maxRepetitions;
        this.maxLength = maxLength;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public List<Integer> counts(Repetition repetition) {
        // Clamping makes bounded repetitions repeat the same count; the set keeps one of each.
        TreeSet<Integer> counts = new TreeSet<>();
        for (int count = step; count <= maxRepetitions; count += step) {
            counts.add(repetition.clamp(count));
        }
        return new ArrayList<>(counts);
    }

    @Override
    public int maxLength() {
        return maxLength;
    }

    @Override
    public void checkTime() {
        if (timeoutSeconds >= 0 && System.currentTimeMillis() - startMillis >= timeoutSeconds * 1000L) {
            throw new TimeOutException("Payload generation took more than " + timeoutSeconds + " seconds");
        }
    }
}
