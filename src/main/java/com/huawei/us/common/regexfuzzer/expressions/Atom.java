package com.huawei.us.common.regexfuzzer.expressions;

import java.util.BitSet;
import java.util.List;

/**
 * Literal text.
 */
public class Atom extends Expression {

    private final String text;

    public Atom(String text) {
        this.text = text;
    }

    /**
     * Returns an atom of {@code text}.
     *
     * @param text the literal text
     * @return the atom
     */
    public static Atom clone(String text) {
        return new Atom(text);
    }

    @Override
    protected List<String> samples(Repetition pumped, int count) {
        return List.of(text);
    }

    @Override
    protected BitSet firstChars() {
        BitSet first = new BitSet();
        if (!text.isEmpty()) {
            first.set(text.charAt(0));
        }
        return first;
    }

    @Override
    protected boolean matchesEmpty() {
        return text.isEmpty();
    }
}
