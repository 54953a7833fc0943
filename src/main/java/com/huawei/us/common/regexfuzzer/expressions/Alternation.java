/*
 * A choice among alternatives. Its samples, first characters and empty-match test each combine
 * those of the alternatives, and children exposes them so Expression.payloads finds repetitions
 * inside any branch.
 */
package com.huawei.us.common.regexfuzzer.expressions;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Alternatives of which one matches.
 */
public class Alternation extends Expression {

    private final List<Expression> alternatives;

    public Alternation(List<Expression> alternatives) {
        this.alternatives = alternatives;
    }

    @Override
    protected List<String> samples(Repetition pumped, int count) {
        List<String> samples = new ArrayList<>();
        for (Expression alternative : alternatives) {
            // Going through add stops the combined list at MAX_SAMPLES, even when each alternative
            // returns a full list.
            alternative.samples(pumped, count).forEach(sample -> add(samples, sample));
        }
        return samples;
    }

    @Override
    protected BitSet firstChars() {
        BitSet first = new BitSet();
        alternatives.forEach(alternative -> first.or(alternative.firstChars()));
        return first;
    }

    @Override
    protected boolean matchesEmpty() {
        return alternatives.stream().anyMatch(Expression::matchesEmpty);
    }

    @Override
    protected List<Expression> children() {
        return alternatives;
    }
}
