package com.huawei.us.common.regexfuzzer.expressions;

import java.util.BitSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One character out of a set: {@code .}, a class {@code [...]} or an escape such as {@code \d}.
 */
public class CharSet extends Expression {

    private final BitSet chars = new BitSet(Character.MAX_VALUE + 1);

    /**
     * Creates the set of characters that {@code regex}, the text of one class or escape, matches,
     * as Java's own matcher decides.
     *
     * @param regex the class or escape
     */
    public CharSet(String regex) {
        Pattern pattern = Pattern.compile(regex);
        for (int c = 0; c <= Character.MAX_VALUE; c++) {
            if (pattern.matcher(String.valueOf((char) c)).matches()) {
                chars.set(c);
            }
        }
    }

    @Override
    protected List<String> samples(Repetition pumped, int count) {
        // A printable sample from '!' up is preferred; control characters only if nothing else fits.
        int sample = chars.nextSetBit('!');
        if (sample < 0) {
            sample = chars.nextSetBit(0);
        }
        return sample < 0 ? List.of() : List.of(String.valueOf((char) sample));
    }

    @Override
    protected BitSet firstChars() {
        return (BitSet) chars.clone();
    }

    @Override
    protected boolean matchesEmpty() {
        return false;
    }
}
