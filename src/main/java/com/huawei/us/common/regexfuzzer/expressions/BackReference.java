package com.huawei.us.common.regexfuzzer.expressions;

import java.util.BitSet;
import java.util.List;

/**
 * A back-reference such as {@code \1} or {@code \k<name>}; what it matches is not known before
 * matching, so it has no samples.
 */
public class BackReference extends Expression {

    @Override
    protected List<String> samples(Repetition pumped, int count) {
        return List.of();
    }

    @Override
    protected BitSet firstChars() {
        return new BitSet();
    }

    @Override
    protected boolean matchesEmpty() {
        return true;
    }
}
