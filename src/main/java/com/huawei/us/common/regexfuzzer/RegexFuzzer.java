package com.huawei.us.common.regexfuzzer;

import com.huawei.us.common.regexfuzzer.executor.TimeoutRegexFuzzer;
import com.huawei.us.common.regexfuzzer.utils.UnKnownException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A RegexFuzzer is a specific tool capable of analyzing an AST (or any other internal structure)
 * representing a regular expression looking for generic exponential behaviors that might create
 * denial of service conditions.
 *
 */
public class RegexFuzzer {

    private static final Logger logger = LoggerFactory.getLogger(
            RegexFuzzer.class);

    /**
     * Passed down as the payload-generation timeout by the overloads that take none.
     */
    public static final int NO_TIMEOUT = -1;

    /**
     * volatile is needed for the double-checked locking below, so other threads never see a partly
     * built fuzzer.
     */
    private static volatile TimeoutRegexFuzzer fuzzer = null;

    private RegexFuzzer() {
    }

    /**
     * One lazily created fuzzer, and so one five-thread pool, serves every caller.
     */
    private static TimeoutRegexFuzzer getFuzzer() {
        if (fuzzer == null) {
            synchronized (RegexFuzzer.class) {
                if (fuzzer == null) {
                    fuzzer = new TimeoutRegexFuzzer();
                }
            }
        }
        return fuzzer;
    }

    /**
     * Checks if the regular expression is vulnerable not waiting more than 2 minutes to
     * complete.
     *
     * @param regex The regular expression
     * @return A boolean that tells if the regular expression is vulnerable.
     */
    public static Boolean isVulnerable(final String regex) {
        // The two-minute limit comes from the 120-second wait configured in the default
        // TimeoutRegexFuzzer.
        return isVulnerable(regex, NO_TIMEOUT);
    }

    /**
     * Checks if the regular expression is vulnerable, using 'timeoutInSeconds' for the payload
     * generation.
     *
     * @param regex The regular expression
     * @param timeoutInSeconds The timeout used for the payload generation
     * @return A boolean that tells if the regular expression is vulnerable.
     */
    public static Boolean isVulnerable(final String regex, final int timeoutInSeconds) {
        // A timed-out, interrupted or failed check returns false, the same answer as not
        // vulnerable.
        try {
            return getFuzzer().fuzz(regex, timeoutInSeconds);
        } catch (IllegalStateException e) {
            logger.error("IllegalStateException error!", e);
            return false;
        } catch (Throwable e) {
            logger.error("Regex fuzzer error!", e);
            return false;
        }
    }

    /**
     * Checks if the regular expression is vulnerable not waiting more than 2 minutes to
     * complete.
     *
     * @param regex The regular expression
     * @param strongMode strong mode for one rep that just contains repeatable chars
     * @return A boolean that tells if the regular expression is vulnerable.
     */
    public static Boolean isVulnerable(final String regex, boolean strongMode) {
        return isVulnerable(regex, NO_TIMEOUT, strongMode);
    }

    /**
     * Checks if the regular expression is vulnerable, using 'timeoutInSeconds' for the payload
     * generation.
     *
     * @param regex The regular expression
     * @param timeoutInSeconds The timeout used for the payload generation
     * @param strongMode strong mode for one rep that just contains repeatable chars
     * @return A boolean that tells if the regular expression is vulnerable.
     */
    public static Boolean isVulnerable(final String regex, final int timeoutInSeconds,
            boolean strongMode) {
        try {
            return getFuzzer().fuzz(regex, timeoutInSeconds, strongMode);
        } catch (IllegalStateException e) {
            logger.error("IllegalStateException error!", e);
            return false;
        } catch (Throwable e) {
            logger.error("Regex fuzzer error!", e);
            return false;
        }
    }

    /**
     * Checks if the regular expression is vulnerable, waiting for the timing parameters to determine
     * completion.
     *
     * @param timeout timeout
     * @param regex The regular expression
     * @param timeUnit milliSeconds, seconds, or other
     * @return true if the regular expression is vulnerable
     * @throws TimeoutException if the check does not finish in time
     * @throws UnKnownException if the result cannot be determined
     */
    public static boolean isVulnerable(String regex, long timeout, TimeUnit timeUnit)
            throws TimeoutException, UnKnownException {
        return isVulnerable(regex, timeout, timeUnit, false);
    }

    /**
     * Checks if the regular expression is vulnerable, waiting for the timing parameters to determine
     * completion.
     *
     * @param timeout timeout
     * @param regex The regular expression
     * @param timeUnit milliSeconds, seconds, or other
     * @param strongMode strong mode for one rep that just contains repeatable chars
     * @return true if the regular expression is vulnerable
     * @throws TimeoutException if the check does not finish in time
     * @throws UnKnownException if the result cannot be determined
     */
    public static boolean isVulnerable(String regex, long timeout, TimeUnit timeUnit,
            boolean strongMode) throws TimeoutException, UnKnownException {
        // Unlike the overloads above, timeouts and undecidable results reach the caller as
        // exceptions.
        return getFuzzer().fuzz(regex, timeout, timeUnit, strongMode);
    }

}
