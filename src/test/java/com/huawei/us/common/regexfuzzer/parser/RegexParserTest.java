package com.huawei.us.common.regexfuzzer.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.us.common.regexfuzzer.expressions.Atom;
import com.huawei.us.common.regexfuzzer.expressions.Expression;
import com.huawei.us.common.regexfuzzer.payloads.Payloads;
import com.huawei.us.common.regexfuzzer.strategy.Strategy;
import com.huawei.us.common.regexfuzzer.strategy.VaryingRepetition;
import com.huawei.us.common.regexfuzzer.utils.TimeOutException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RegexParserTest {

    private static Payloads payloads(String regex, Strategy strategy) {
        return new RegexParser(regex).getResult().payloads(strategy);
    }

    private static List<String> samples(String regex, Strategy strategy) {
        List<String> samples = new ArrayList<>();
        payloads(regex, strategy).forEach(samples::add);
        return samples;
    }

    @Test
    void groupsAndAlternatives() {
        // The only repetition is "?", so every count clamps to 1.
        assertEquals(List.of("abd", "cd"), samples("(?:ab|c)(?<n>d)?(?i)", new VaryingRepetition(1, 3, 100, -1)));
    }

    @Test
    void repetitionsArePumpedInPreOrderWithinBoundsAndLength() {
        // Outer "+" at 2 (4 at 8 chars is too long), then a{2} clamped to 2, then b* at 2 and 4.
        assertEquals(List.of("aaaa", "aa", "aabb", "aabbbb"),
                samples("(a{2}b*+)+", new VaryingRepetition(2, 4, 7, -1)));
    }

    @Test
    void classesEscapesAndAnchors() {
        // Each set gives its lowest character from '!' up; \t has none there, so its lowest.
        assertEquals(List.of("!0AAA.*\t\u0001"), samples("^[^a-z]\\d\\x41\\p{Lu}[\\w&&[^_\\d]]\\Q.*\\E\\t\\b\\01$",
                new VaryingRepetition(1, 1, 100, -1)));
    }

    @Test
    void firstCharactersSkipZeroWidthAndOptionalParts() {
        Expression expression = new RegexParser("^(?=x)a?[bc]d").getResult();
        assertFalse(expression.intersect(Atom.clone("a")).isEmpty());
        assertFalse(expression.intersect(Atom.clone("c")).isEmpty());
        assertTrue(expression.intersect(Atom.clone("x")).isEmpty());
        assertTrue(expression.intersect(Atom.clone("d")).isEmpty());
    }

    @Test
    void limitsOfPayloads() {
        Strategy strategy = new VaryingRepetition(100, 5000, 3000, -1);
        assertNull(new RegexParser("").getResult());
        assertNull(payloads("(a+)\\1", strategy));
        assertNull(payloads("(?<n>a)\\k<n>", strategy));
        assertEquals(10001, samples("(a|b|c|d|e)".repeat(6), strategy).size());
        assertThrows(TimeOutException.class, () -> payloads("a*", new VaryingRepetition(100, 5000, 3000, 0)));
    }
}
