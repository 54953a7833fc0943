package com.huawei.us.common.log.desensitiser.masker;

/**
 * Replaces up to {@code shield} characters after the key with a fixed mask.
 */
public class ValueMasker implements Masker {

    private final String key;

    private final String mask;

    private final int shield;

    public ValueMasker(String key, String mask, int shield) {
        this.key = key;
        this.mask = mask;
        this.shield = shield;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public int mask(String input, int keyStartIdx, int keyEndIdx, int copyStartIdx, StringBuilder builder) {
        int valueStartIdx = keyEndIdx + 1;
        if (valueStartIdx >= input.length()) {
            // Nothing follows the key; the caller copies the rest as it is.
            return copyStartIdx;
        }
        int valueEndIdx = Math.min(input.length(), valueStartIdx + shield);
        if (copyStartIdx > keyEndIdx) {
            // The value starts inside text an earlier key already hid: grow that mask instead of
            // adding another.
            return Math.max(copyStartIdx, valueEndIdx);
        }
        builder.append(input, copyStartIdx, valueStartIdx).append(mask);
        return valueEndIdx;
    }
}
