/*
 * Exercises the regex vulnerability check through three routes: the static default and strong-mode
 * calls, the static deadline calls, and a fuzzer that owns its own timeout executor. It also
 * covers how that executor's exception mapper turns task failures into thrown exceptions.
 */
package com.huawei.us.common.regexfuzzer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.us.common.regexfuzzer.executor.TimeoutExecutor;
import com.huawei.us.common.regexfuzzer.executor.TimeoutRegexFuzzer;
import com.huawei.us.common.regexfuzzer.utils.UnKnownException;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class RegexFuzzerTest {

    @Test
    void defaultCheck() {
        assertTrue(RegexFuzzer.isVulnerable("(x+x+)+y"));
        assertFalse(RegexFuzzer.isVulnerable("^[a-z]+$"));
        // Unparseable and empty patterns come back as not vulnerable here rather than throwing.
        assertFalse(RegexFuzzer.isVulnerable("("));
        assertFalse(RegexFuzzer.isVulnerable(""));
    }

    @Test
    void strongModeFindsQuadraticBacktracking() {
        // The second argument turns on strong mode, which flags this pattern with two adjacent
        // overlapping stars.
        assertTrue(RegexFuzzer.isVulnerable("a*a*b", true));
        assertFalse(RegexFuzzer.isVulnerable("^[a-z]+$", true));
    }

    @Test
    void checkUnderCallersDeadline() throws Exception {
        assertFalse(RegexFuzzer.isVulnerable("^[a-z]+$", 60, TimeUnit.SECONDS));
        // A backreference cannot be sampled, so the deadline form throws UnKnownException instead
        // of answering false.
        assertThrows(UnKnownException.class, () -> RegexFuzzer.isVulnerable("(a+)\\1", 60, TimeUnit.SECONDS));
        // 5^6 combinations pass the sample cap.
        assertThrows(UnKnownException.class,
                () -> RegexFuzzer.isVulnerable("(a|b|c|d|e)".repeat(6), 60, TimeUnit.SECONDS));
        // A 1 ms budget ends before the nested-quantifier check can finish, which surfaces as
        // TimeoutException.
        assertThrows(TimeoutException.class,
                () -> RegexFuzzer.isVulnerable("^(a+)+$", 1, TimeUnit.MILLISECONDS, true));
    }

    @Test
    void ownFuzzerUntilShutDown() {
        TimeoutRegexFuzzer fuzzer = new TimeoutRegexFuzzer(new TimeoutExecutor(1, 30, TimeUnit.SECONDS));
        assertTrue(fuzzer.fuzz("(x+x+)+y"));
        assertFalse(fuzzer.fuzz("\\d{3}-\\d{4}", 10, true));
        fuzzer.shutDown();
        // Once shut down, the executor refuses new tasks, so fuzz throws
        // RejectedExecutionException.
        assertThrows(RejectedExecutionException.class, () -> fuzzer.fuzz("a"));
    }

    @Test
    void exceptionMapperRethrowsUncheckedCausesAndWrapsTheRest() {
        TimeoutExecutor.ExceptionMapper mapper = new TimeoutExecutor.ExceptionMapper();
        IllegalArgumentException unchecked = new IllegalArgumentException();
        assertSame(unchecked, assertThrows(IllegalArgumentException.class,
                () -> mapper.map(new ExecutionException(unchecked))));
        // Errors such as StackOverflowError pass through the mapper unwrapped.
        assertThrows(StackOverflowError.class, () -> mapper.map(new ExecutionException(new StackOverflowError())));
        IOException checked = new IOException();
        // Checked causes are wrapped in IllegalStateException, with the original kept as its
        // cause.
        assertSame(checked, assertThrows(IllegalStateException.class,
                () -> mapper.map(new ExecutionException(checked))).getCause());
        // Interruption is mapped to IllegalStateException as well.
        assertThrows(IllegalStateException.class, () -> mapper.map(new InterruptedException()));
    }
}
