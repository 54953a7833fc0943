package com.huawei.us.common.regexfuzzer.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for running Java's matcher under a time limit.
 */
public final class RegexUtils {

    private RegexUtils() {
    }

    /**
     * Returns a matcher of {@code pattern} over {@code input} that throws {@link TimeOutException}
     * once {@code timeoutMillis} have passed since this call.
     *
     * @param input the text to match
     * @param pattern the compiled regular expression
     * @param timeoutMillis the time limit in milliseconds
     * @return the matcher
     */
    public static Matcher getMatcherWithTimeout(String input, Pattern pattern, int timeoutMillis) {
        return pattern.matcher(new TimeoutCharSequence(input, System.currentTimeMillis() + timeoutMillis));
    }

    /**
     * The matcher reads every character through charAt, so checking the clock there stops any
     * backtracking run.
     */
    private static final class TimeoutCharSequence implements CharSequence {

        private final CharSequence inner;

        private final long deadline;

        TimeoutCharSequence(CharSequence inner, long deadline) {
            this.inner = inner;
            this.deadline = deadline;
        }

        @Override
        public char charAt(int index) {
            if (System.currentTimeMillis() > deadline) {
                throw new TimeOutException("Match timed out after reading index " + index);
            }
            return inner.charAt(index);
        }

        @Override
        public int length() {
            return inner.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return new TimeoutCharSequence(inner.subSequence(start, end), deadline);
        }

        @Override
        public String toString() {
            return inner.toString();
        }
    }
}
