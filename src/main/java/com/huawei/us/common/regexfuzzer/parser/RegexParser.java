package com.huawei.us.common.regexfuzzer.parser;

import com.huawei.us.common.regexfuzzer.expressions.Alternation;
import com.huawei.us.common.regexfuzzer.expressions.Atom;
import com.huawei.us.common.regexfuzzer.expressions.BackReference;
import com.huawei.us.common.regexfuzzer.expressions.CharSet;
import com.huawei.us.common.regexfuzzer.expressions.Expression;
import com.huawei.us.common.regexfuzzer.expressions.Repetition;
import com.huawei.us.common.regexfuzzer.expressions.Sequence;
import com.huawei.us.common.regexfuzzer.expressions.ZeroWidth;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a regular expression into an {@link Expression}. The regex has already passed
 * {@code Pattern.compile}, so only valid syntax is read; flags are ignored.
 */
public class RegexParser {

    private final String regex;

    private int pos;

    public RegexParser(String regex) {
        this.regex = regex;
    }

    /**
     * Parses the regex.
     *
     * @return the expression, or null for the empty regex
     */
    public Expression getResult() {
        if (regex.isEmpty()) {
            return null;
        }
        pos = 0;
        return parseAlternation();
    }

    private Expression parseAlternation() {
        List<Expression> alternatives = new ArrayList<>();
        alternatives.add(parseSequence());
        while (pos < regex.length() && regex.charAt(pos) == '|') {
            pos++;
            alternatives.add(parseSequence());
        }
        return alternatives.size() == 1 ? alternatives.get(0) : new Alternation(alternatives);
    }

    private Expression parseSequence() {
        List<Expression> parts = new ArrayList<>();
        while (pos < regex.length() && regex.charAt(pos) != '|' && regex.charAt(pos) != ')') {
            Expression part = parseTerm();
            // After a term, Java reads each of these characters as a quantifier.
            while (pos < regex.length() && "*+?{".indexOf(regex.charAt(pos)) >= 0) {
                part = parseQuantifier(part);
            }
            parts.add(part);
        }
        return parts.size() == 1 ? parts.get(0) : new Sequence(parts);
    }

    private Expression parseTerm() {
        int start = pos;
        switch (regex.charAt(pos)) {
            case '(':
                return parseGroup();
            case '[':
                pos = classEnd();
                return new CharSet(regex.substring(start, pos));
            case '.':
                pos++;
                return new CharSet(".");
            case '^':
            case '$':
                pos++;
                return new ZeroWidth();
            case '\\':
                return parseEscape();
            default:
                // A whole code point, so a quantifier after a surrogate pair repeats the pair.
                pos += Character.charCount(regex.codePointAt(pos));
                return new Atom(regex.substring(start, pos));
        }
    }

    private Expression parseQuantifier(Expression body) {
        char quantifier = regex.charAt(pos++);
        int min = quantifier == '+' ? 1 : 0;
        int max = quantifier == '?' ? 1 : Repetition.UNBOUNDED;
        if (quantifier == '{') {
            int close = regex.indexOf('}', pos);
            String[] bounds = regex.substring(pos, close).split(",", -1);
            pos = close + 1;
            min = Integer.parseInt(bounds[0]);
            if (bounds.length == 1) {
                max = min;
            } else if (!bounds[1].isEmpty()) {
                max = Integer.parseInt(bounds[1]);
            }
        }
        // A lazy or possessive mark changes how the engine matches, not what.
        if (pos < regex.length() && (regex.charAt(pos) == '?' || regex.charAt(pos) == '+')) {
            pos++;
        }
        return new Repetition(body, min, max);
    }

    private Expression parseGroup() {
        pos++;
        boolean lookaround = false;
        if (regex.startsWith("?=", pos) || regex.startsWith("?!", pos)) {
            pos += 2;
            lookaround = true;
        } else if (regex.startsWith("?<=", pos) || regex.startsWith("?<!", pos)) {
            pos += 3;
            lookaround = true;
        } else if (regex.startsWith("?<", pos)) {
            pos = regex.indexOf('>', pos) + 1;
        } else if (regex.startsWith("?", pos)) {
            // (?:  (?>  or inline flags, which end either the group, as in (?i), or its flags
            while (":>)".indexOf(regex.charAt(pos)) < 0) {
                pos++;
            }
            if (regex.charAt(pos++) == ')') {
                return new ZeroWidth();
            }
        }
        Expression body = parseAlternation();
        pos++;
        // A lookaround matches no text, so its body never shows in a payload.
        return lookaround ? new ZeroWidth() : body;
    }

    private Expression parseEscape() {
        int start = pos;
        char escaped = regex.charAt(pos + 1);
        pos += 2;
        switch (escaped) {
            case 'b':
            case 'B':
            case 'A':
            case 'z':
            case 'Z':
            case 'G':
                return new ZeroWidth();
            case 'Q':
                int end = regex.indexOf("\\E", pos);
                end = end < 0 ? regex.length() : end;
                String quoted = regex.substring(pos, end);
                pos = Math.min(regex.length(), end + 2);
                return new Atom(quoted);
            case 'k':
                pos = regex.indexOf('>', pos) + 1;
                return new BackReference();
            case 'p':
            case 'P':
            case 'x':
            case 'N':
                if (regex.startsWith("{", pos)) {
                    pos = regex.indexOf('}', pos) + 1;
                } else {
                    pos += escaped == 'x' ? 2 : 1;
                }
                break;
            case 'u':
                pos += 4;
                break;
            case 'c':
                pos++;
                break;
            case '0':
                // \0n, \0nn, or \0mnn where m is at most 3
                int digits = regex.charAt(pos) <= '3' ? 3 : 2;
                while (pos < regex.length() && pos < start + 2 + digits && isOctal(regex.charAt(pos))) {
                    pos++;
                }
                break;
            default:
                if (escaped >= '1' && escaped <= '9') {
                    return new BackReference();
                }
        }
        // Everything else escaped stands for one character out of a set, \t and \. included.
        return new CharSet(regex.substring(start, pos));
    }

    private static boolean isOctal(char c) {
        return c >= '0' && c <= '7';
    }

    /**
     * Returns the index after the class that starts at {@code pos}, nested classes included.
     */
    private int classEnd() {
        int depth = 0;
        int i = pos;
        while (true) {
            char c = regex.charAt(i);
            if (c == '\\') {
                i = regex.startsWith("\\Q", i) ? regex.indexOf("\\E", i) + 2 : i + 2;
            } else if (c == '[') {
                depth++;
                i++;
                // A ']' right after the opening '[' or '[^' is a literal.
                if (regex.charAt(i) == '^') {
                    i++;
                }
                if (regex.charAt(i) == ']') {
                    i++;
                }
            } else if (c == ']' && --depth == 0) {
                return i + 1;
            } else {
                i++;
            }
        }
    }
}
