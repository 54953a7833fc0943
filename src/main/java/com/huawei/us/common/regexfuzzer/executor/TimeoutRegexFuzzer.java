package com.huawei.us.common.regexfuzzer.executor;

import com.huawei.us.common.regexfuzzer.RegexFuzzer;
import com.huawei.us.common.regexfuzzer.core.Result;
import com.huawei.us.common.regexfuzzer.core.State;
import com.huawei.us.common.regexfuzzer.expressions.Atom;
import com.huawei.us.common.regexfuzzer.expressions.Expression;
import com.huawei.us.common.regexfuzzer.parser.RegexParser;
import com.huawei.us.common.regexfuzzer.payloads.Payloads;
import com.huawei.us.common.regexfuzzer.strategy.SimpleStrategy;
import com.huawei.us.common.regexfuzzer.strategy.Strategy;
import com.huawei.us.common.regexfuzzer.strategy.VaryingRepetition;
import com.huawei.us.common.regexfuzzer.utils.RegexUtils;
import com.huawei.us.common.regexfuzzer.utils.TimeOutException;
import com.huawei.us.common.regexfuzzer.utils.UnKnownException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Warning this is the specific regex fuzzer, this class should not be used directly, please use static info of {@code RegexFuzzer}
 *
 */
public class TimeoutRegexFuzzer {

    private static final Logger logger = LoggerFactory.getLogger(
            TimeoutRegexFuzzer.class);

    private static final TimeoutExecutor.ExceptionMapper MAPPER = new TimeoutExecutor.ExceptionMapper();

    private final TimeoutExecutor executor;

    public TimeoutRegexFuzzer(TimeoutExecutor executor) {
        this.executor = executor;
    }

    public TimeoutRegexFuzzer() {
        // Five worker threads; each fuzz(String...) check waits at most 120 seconds.
        this(new TimeoutExecutor(5, 120, TimeUnit.SECONDS));
    }

    public Boolean fuzz(String regex) {
        // Runs on the pool so a hung match cannot block the caller past the executor timeout.
        return executor.execute(() -> isVulnerable(regex), MAPPER);
    }

    public Boolean fuzz(String regex, int timeout) {
        return executor.execute(() -> isVulnerable(regex, timeout), MAPPER);
    }

    /**
     * Checks if the regular expression is vulnerable.
     *
     * @param regex The regular expression
     * @param timeout The timeout used for the payload generation
     * @param strongMode strong mode for one rep that just contains repeatable chars
     * @return A boolean that tells if the regular expression is vulnerable.
     */
    public Boolean fuzz(String regex, int timeout, boolean strongMode) {
        return executor.execute(() -> isVulnerable(regex, timeout, strongMode), MAPPER);
    }

    /**
     * Shuts the executor and it's managed threads down, please call this once your application is about
     * to be destroyed or you won't use the fuzzer anymore.
     */
    public void shutDown() {
        executor.shutDown();
    }

    /**
     * Checks if the regular expression is vulnerable.
     *
     * @param regex The regular expression
     * @return A boolean that tells if the regular expression is vulnerable.
     */
    public boolean isVulnerable(final String regex) {
        return isVulnerable(regex, RegexFuzzer.NO_TIMEOUT);
    }

    /**
     * Checks if the regular expression is vulnerable.
     *
     * @param regex The regular expression
     * @param timeout The timeout used for the payload generation
     * @return A boolean that tells if the regular expression is vulnerable.
     */
    public boolean isVulnerable(final String regex, final int timeout) {
        return isVulnerable(regex, timeout, false);
    }

    /**
     * Checks if the regular expression is vulnerable.
     *
     * @param regex The regular expression
     * @param timeout The timeout used for the payload generation
     * @param strongMode strong mode for one rep that just contains repeatable chars
     * @return A boolean that tells if the regular expression is vulnerable.
     */
    public boolean isVulnerable(final String regex, final int timeout, boolean strongMode) {
        // Starts as DONT_KNOW so the finally block logs a value even when parsing throws.
        Result result = new Result(State.DONT_KNOW, 0, "");
        try {
            result = parseAndFuzz(regex, timeout, strongMode);
            // Only VULNERABLE gives true; DONT_KNOW and PROBABLY_NOT_VULNERABLE both give false.
            return result.state().equals(State.VULNERABLE);
        } catch (PatternSyntaxException e) {
            logger.error("An error occurred when check the pattern.", e);
            return false;
        } finally {
            logger.debug("Testing:[{}] ;result:[{}]", regex, result);
        }
    }

    private Result parseAndFuzz(String regex, int timeout, boolean strongMode) {
        // Compiled first so a syntax error surfaces as PatternSyntaxException before the custom
        // parser sees the regex.
        Pattern pattern = Pattern.compile(regex);
        RegexParser parser = new RegexParser(regex);
        Expression expression = parser.getResult();
        // A regex the parser yields nothing for is reported as not vulnerable.
        if (expression == null) {
            return new Result(State.NOT_VULNERABLE, 0, "");
        } else {
            if (strongMode) {
                return fuzzStrongMode(pattern, expression, timeout);
            }
            return fuzz(pattern, expression, timeout);
        }
    }

    private Result fuzz(Pattern pattern, Expression expression, int timeout) {
        int tests = 0;
        Strategy strategy = new VaryingRepetition(100, 5000, 3000, timeout);
        Payloads payloads;
        try {
            payloads = expression.payloads(strategy);
        } catch (TimeOutException e) {
            logger.error("TimeOutException try generate payload:{}", e.getMessage());
            return new Result(State.VULNERABLE, 0, "");
        }
        if (payloads == null) {
            return new Result(State.DONT_KNOW, 0, "");
        }
        // Appending a character the expression cannot match makes matches() fail at the end,
        // forcing the engine to try every split of the sample first.
        char postfix = getPayloadPostfix(expression);
        for (String sample : payloads) {
            // At most 10000 samples are tried; hitting the cap gives DONT_KNOW rather than a
            // verdict.
            if (++tests > 10000) {
                logger.warn("too many sample!");
                return new Result(State.DONT_KNOW, 10000, "");
            }
            String payload = sample + postfix;
            try {
                // 1000 is the per-match limit handed to RegexUtils; exceeding it counts as
                // vulnerable.
                Matcher matcher = RegexUtils.getMatcherWithTimeout(payload, pattern, 1000);
                matcher.matches();
            } catch (TimeOutException e) {
                logger.error("TimeOutException count:{}", tests);
                return new Result(State.VULNERABLE, 0, payload);
            } catch (StackOverflowError e) {
                logger.error("StackOverflowError! regex: {}", pattern);
                return new Result(State.VULNERABLE, 0, payload);
            }
        }
        return new Result(State.PROBABLY_NOT_VULNERABLE, tests, "");
    }

    /**
     * Get a char to append to payload.
     *
     * @param expression regex expression
     *
     * @return char which is not a start character of payload.
     */
    private char getPayloadPostfix(Expression expression) {
        // Stays 0x00 if no character qualifies.
        char postfix = 0x00;

        // Starts at '!' to skip control characters and space; stopping below MAX_VALUE keeps ++c
        // from wrapping to 0.
        for (char c = '!'; c < Character.MAX_VALUE; ++c) {
            Expression subExpr = Atom.clone(String.valueOf(c));
            if (expression.intersect(subExpr).isEmpty()) {
                postfix = c;
                break;
            }
        }

        return postfix;
    }

    /**
     * Tries VaryingRepetition payloads, then SimpleStrategy payloads; a timeout with either set
     * means vulnerable.
     */
    private Result fuzzStrongMode(Pattern pattern, Expression expression, int timeout) {
        Payloads payloads;
        try {
            payloads = getPayloadsByVaryingRepetition(expression, timeout);
        } catch (TimeOutException e) {
            logger.error("TimeOutException try generate payload:{}", e.getMessage());
            return new Result(State.VULNERABLE, 0, "");
        }
        char postfix = getPayloadPostfix(expression);
        if (isTimeOut(pattern, payloads, postfix)) {
            return new Result(State.VULNERABLE, 0, "");
        }

        payloads = getPayloadsBySimpleStrategy(expression);
        if (isTimeOut(pattern, payloads, postfix)) {
            return new Result(State.VULNERABLE, 0, "");
        }
        return new Result(State.PROBABLY_NOT_VULNERABLE, 0, "");
    }

    /**
     * Judging the regular expression timeout.
     *
     * @param pattern pattern
     * @param payloads payloads
     * @param postfix char which is not a start character of payload
     * @return true if timeout
     */
    private boolean isTimeOut(Pattern pattern, Payloads payloads, char postfix) {
        // Missing payloads count as no timeout, so strong mode moves on to the next strategy.
        if (payloads == null) {
            logger.warn("Payloads is null! regex: {}", pattern);
            return false;
        }

        int tests = 0;
        for (String sample : payloads) {
            // Unlike fuzz, exceeding 10000 samples gives false instead of an unknown result.
            if (++tests > 10000) {
                logger.warn("Too many sample!");
                return false;
            }
            String payload = sample + postfix;
            try {
                Matcher matcher = RegexUtils.getMatcherWithTimeout(payload, pattern, 1000);
                matcher.matches();
            } catch (TimeOutException e) {
                logger.error("TimeOutException! regex: {}, count:{}", pattern, tests);
                return true;
            } catch (StackOverflowError e) {
                logger.error("StackOverflowError! regex: {}, payload:{}", pattern, payload);
                return true;
            }
        }

        return false;
    }

    private Payloads getPayloadsByVaryingRepetition(Expression expression, int timeout) {
        Strategy strategy = new VaryingRepetition(100, 5000, 3000, timeout);
        return expression.payloads(strategy);
    }

    private Payloads getPayloadsBySimpleStrategy(Expression expression) {
        Strategy strategy = new SimpleStrategy();
        return expression.payloads(strategy);
    }

    /**
     * Checks if the regular expression is vulnerable, waiting for the timing parameters to determine completes
     * 通过时间参数等待正则表达式是否存在漏洞判断结果
     * @param timeout timeout
     * @param regex The regular expression
     * @param timeUnit milliSeconds, seconds, or other
     * @param strongMode strong mode for one rep that just contains repeatable chars
     * @return true: the regular expression is vulnerable;false: the regular expression is not vulnerable.
     * @throws TimeoutException TimeoutException
     * @throws UnKnownException UnKnownException
     */
    public Boolean fuzz(String regex, long timeout, TimeUnit timeUnit, boolean strongMode)
            throws TimeoutException,UnKnownException {
        // The timeout bounds the whole check; payload generation inside it runs with NO_TIMEOUT.
        return executor.execute(() -> fuzzRegex(regex, strongMode), timeout, timeUnit);
    }

    private boolean fuzzRegex(String regex, boolean strongMode) throws UnKnownException {
        Result result = new Result(State.DONT_KNOW, 0, "");
        try {
            result = parseAndFuzz(regex, RegexFuzzer.NO_TIMEOUT, strongMode);

            if (State.VULNERABLE.equals(result.state())) {
                return true;
            } else if (State.PROBABLY_NOT_VULNERABLE.equals(result.state())
                    || State.NOT_VULNERABLE.equals(result.state())) {
                return false;
            } else if (State.DONT_KNOW.equals(result.state())) {
                // Inside the executor this becomes the cause of an ExecutionException, which
                // execute rethrows as UnKnownException.
                throw new UnKnownException("Cannot tell whether this expression is "
                        + "vulnerable or not.");
            }
        } catch (PatternSyntaxException e) {
            logger.error("An error occurred when check the pattern.", e);
            return false;
        } finally {
            logger.debug("Testing:[{}] ;result:[{}]", regex, result);
        }

        // Reached only when the state equals none of the values checked above.
        return false;
    }

}
