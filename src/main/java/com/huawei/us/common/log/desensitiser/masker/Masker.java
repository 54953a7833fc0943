package com.huawei.us.common.log.desensitiser.masker;

/**
 * Hides the value that follows one sensitive key.
 */
public interface Masker {

    /**
     * Returns the key whose value this masker hides.
     *
     * @return the key
     */
    String getKey();

    /**
     * Appends to {@code builder} the input from {@code copyStartIdx} on, with the value after the key
     * masked.
     *
     * @param input the whole input
     * @param keyStartIdx index of the key's first character
     * @param keyEndIdx index of the key's last character
     * @param copyStartIdx index of the first input character not yet copied
     * @param builder where the output is appended
     * @return the index of the first input character not yet copied
     */
    int mask(String input, int keyStartIdx, int keyEndIdx, int copyStartIdx, StringBuilder builder);
}
