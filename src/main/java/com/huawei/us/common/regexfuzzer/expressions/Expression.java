package com.huawei.us.common.regexfuzzer.expressions;

import com.huawei.us.common.regexfuzzer.payloads.Payloads;
import com.huawei.us.common.regexfuzzer.strategy.Strategy;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * A node of a parsed regular expression, able to build the payloads that pump its repetitions.
 */
public abstract class Expression {

    /**
     * No sample list grows past this, so a regex with too many combinations reaches the fuzzer's
     * sample cap instead of exhausting memory.
     */
    protected static final int MAX_SAMPLES = 10001;

    /**
     * Returns the texts this expression matches with {@code pumped} repeated {@code count} times and
     * every other repetition at its minimum.
     */
    protected abstract List<String> samples(Repetition pumped, int count);

    /**
     * Returns a new set of the characters a match can start with.
     */
    protected abstract BitSet firstChars();

    /**
     * Tells whether this expression can match the empty text.
     */
    protected abstract boolean matchesEmpty();

    /**
     * Returns the direct sub-expressions.
     */
    protected List<Expression> children() {
        return List.of();
    }

    /**
     * Returns the characters that both this and {@code other} can start with.
     *
     * @param other the other expression
     * @return the shared first characters
     */
    public BitSet intersect(Expression other) {
        BitSet shared = firstChars();
        shared.and(other.firstChars());
        return shared;
    }

    /**
     * Builds the payloads: for each repetition in pre-order and each count the strategy gives it,
     * the samples of the whole expression with that repetition pumped.
     *
     * @param strategy the counts, length limit and time limit to use
     * @return the payloads, or null when a back-reference makes them unknowable
     */
    public Payloads payloads(Strategy strategy) {
        List<Repetition> repetitions = new ArrayList<>();
        if (!collectRepetitions(this, repetitions)) {
            return null;
        }
        List<String> payloads = new ArrayList<>();
        if (repetitions.isEmpty()) {
            addFitting(samples(null, 0), strategy, payloads);
        }
        for (Repetition repetition : repetitions) {
            for (int count : strategy.counts(repetition)) {
                strategy.checkTime();
                // Counts ascend, so once nothing fits no larger count will either.
                if (!addFitting(samples(repetition, count), strategy, payloads)) {
                    break;
                }
                if (payloads.size() >= MAX_SAMPLES) {
                    return new Payloads(payloads);
                }
            }
        }
        return new Payloads(payloads);
    }

    /**
     * Adds the samples within the length limit, up to the cap, and tells whether any was within it.
     */
    private static boolean addFitting(List<String> samples, Strategy strategy, List<String> payloads) {
        boolean fits = false;
        for (String sample : samples) {
            if (sample.length() <= strategy.maxLength()) {
                fits = true;
                add(payloads, sample);
            }
        }
        return fits;
    }

    /**
     * Adds the repetitions below {@code expression} in pre-order; false when a back-reference is
     * found.
     */
    private static boolean collectRepetitions(Expression expression, List<Repetition> repetitions) {
        if (expression instanceof BackReference) {
            return false;
        }
        if (expression instanceof Repetition) {
            repetitions.add((Repetition) expression);
        }
        for (Expression child : expression.children()) {
            if (!collectRepetitions(child, repetitions)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds {@code sample} unless the list is already at the cap.
     */
    protected static void add(List<String> samples, String sample) {
        if (samples.size() < MAX_SAMPLES) {
            samples.add(sample);
        }
    }
}
