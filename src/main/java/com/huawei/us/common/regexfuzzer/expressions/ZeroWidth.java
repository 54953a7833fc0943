package com.huawei.us.common.regexfuzzer.expressions;

import java.util.BitSet;
import java.util.List;

/**
 * A part that matches no characters: an anchor, a word boundary or a lookaround.
 */
public class ZeroWidth extends Expression {

    @Override
    protected List<String> samples(Repetition pumped, int count) {
        return List.of("");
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
