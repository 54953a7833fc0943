package com.huawei.us.common.regexfuzzer.expressions;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * A body repeated between {@code min} and {@code max} times.
 */
public class Repetition extends Expression {

    /**
     * The {@code max} of a repetition without an upper bound.
     */
    public static final int UNBOUNDED = -1;

    private final Expression body;

    private final int min;

    private final int max;

    public Repetition(Expression body, int min, int max) {
        this.body = body;
        this.min = min;
        this.max = max;
    }

    /**
     * Brings {@code count} within this repetition's bounds.
     *
     * @param count the wanted count
     * @return the nearest count this repetition allows
     */
    public int clamp(int count) {
        return Math.max(min, max == UNBOUNDED ? count : Math.min(max, count));
    }

    @Override
    protected List<String> samples(Repetition pumped, int count) {
        int times = pumped == this ? count : min;
        List<String> samples = new ArrayList<>();
        body.samples(pumped, count).forEach(sample -> add(samples, sample.repeat(times)));
        return samples;
    }

    @Override
    protected BitSet firstChars() {
        return body.firstChars();
    }

    @Override
    protected boolean matchesEmpty() {
        return min == 0 || body.matchesEmpty();
    }

    @Override
    protected List<Expression> children() {
        return List.of(body);
    }
}
