/*
 * Parts matched one after another. The samples are every in-order join of one sample per part,
 * capped at MAX_SAMPLES. With no parts, samples is one empty text and matchesEmpty is true.
 */
package com.huawei.us.common.regexfuzzer.expressions;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Parts matched one after another.
 */
public class Sequence extends Expression {

    private final List<Expression> parts;

    public Sequence(List<Expression> parts) {
        this.parts = parts;
    }

    @Override
    protected List<String> samples(Repetition pumped, int count) {
        // Every concatenation of one sample of each part, in order.
        List<String> samples = List.of("");
        for (Expression part : parts) {
            List<String> partSamples = part.samples(pumped, count);
            List<String> joined = new ArrayList<>();
            for (String prefix : samples) {
                // A full list would drop every further join through add, so the loop stops early.
                // For example, three parts with two samples each give 2, then 4, then 8 joins.
                if (joined.size() >= MAX_SAMPLES) {
                    break;
                }
                for (String suffix : partSamples) {
                    add(joined, prefix + suffix);
                }
            }
            samples = joined;
        }
        return samples;
    }

    @Override
    protected BitSet firstChars() {
        BitSet first = new BitSet();
        for (Expression part : parts) {
            first.or(part.firstChars());
            // A part that cannot match empty hides the first characters of later parts. For a*b
            // the set is {a, b}; for ab it is only {a}.
            if (!part.matchesEmpty()) {
                break;
            }
        }
        return first;
    }

    @Override
    protected boolean matchesEmpty() {
        return parts.stream().allMatch(Expression::matchesEmpty);
    }

    @Override
    protected List<Expression> children() {
        return parts;
    }
}
