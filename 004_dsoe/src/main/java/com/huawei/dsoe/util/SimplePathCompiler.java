/*
 * Parses a simple JSON-path-like string into tokens: property names and quoted bracket names
 * become Strings, and bracket indices become Integers. A leading "$" is optional, and later tokens
 * must start with "." or "[". For example, "$.a['b c'][-2]" compiles to ["a", "b c", -2]. The
 * cursor lives in fields that every compile call resets, so one instance must not parse two paths
 * at once. Malformed input raises ExceptionWithJsonPath, with the whole path and a character
 * position in the message.
 */
package com.huawei.dsoe.util;

import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SimplePathCompiler {

    private static final String ERR_UNKNOWN_CHAR = "%s is illegal path, could not parse token starting at position %d";

    private static final String ERR_BRACKET_MATCH = "%s is illegal path, bracket at %d is not matched";

    private static final String ERR_BLANK_CHAR = "%s is illegal path, "
                    + "Use bracket notion ['my prop'] if your property contains blank characters, position %d";

    private static final String ERR_STRING_NOT_ENDED
                    = "%s is illegal path, string starting at %d is not ended";

    private static final String ERR_EXPECT_NUMBER = "%s is illegal path, expect 0~9 at position %d";

    private static final String ERR_DOUBLE_DOT
                    = "%s is illegal path, '..' or '.[' at position %d is not supported";

    private static final String ERR_END_WITH_DOT
            = "%s is illegal path, must not end with a '.' or '..'";

    /**
     * 十进制权值。
     */
    private static final int DECIMAL_WEIGHT = 10;

    /**
     * Parser cursor: rawPath is the text, charIdx is the next index to read, and charEnd is the
     * exclusive end bound, which checkPathTail may lower.
     */
    private String rawPath;

    private int charIdx;

    private int charEnd;

    public SimplePathCompiler() {
    }

    /**
     * A null or empty path returns an empty list without parsing.
     */
    public List<Object> compile(String path) throws ExceptionWithJsonPath {
        List<Object> pathNode = new ArrayList<>();
        if (path == null || path.isEmpty()) {
            return pathNode;
        }
        return compile(path, 0, path.length());
    }

    /**
     * Parses only path[strPos, end). Error positions are indices into the whole string, which lets
     * callers parse a placeholder body in place.
     */
    protected List<Object> compile(String path, int strPos, int end) throws ExceptionWithJsonPath {
        rawPath = path;
        charIdx = strPos;
        charEnd = end;
        checkPathTail();
        List<Object> pathNode = new ArrayList<>();
        for (Object token = readFirstToken(); token != null; token = readNextToken()) {
            pathNode.add(token);
        }
        return pathNode;
    }

    /**
     * Trims trailing spaces (not tabs) and rejects a trailing dot, even one before spaces. "a.b  "
     * ends up with charEnd 3, while "a. " throws.
     */
    private void checkPathTail() throws ExceptionWithJsonPath {
        while (charIdx < charEnd) {
            char c = rawPath.charAt(charEnd - 1);
            if (c == ' ') {
                charEnd--;
            } else if (c == '.') {
                throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH,
                        ERR_END_WITH_DOT, rawPath));
            } else {
                break;
            }
        }
    }

    private void skipWhitespace() {
        while (charIdx < charEnd) {
            char c = rawPath.charAt(charIdx);
            if (c == ' ' || c == '\t') {
                ++charIdx;
                continue;
            }
            break;
        }
    }

    /**
     * The first token may be a bare name. After "$", readNextToken requires "." or "[", so "$a"
     * fails at position 1, while a lone "$" yields an empty list.
     */
    private Object readFirstToken() throws ExceptionWithJsonPath {
        skipWhitespace();
        if (charIdx >= charEnd) {
            return null;
        }
        char indicator = rawPath.charAt(charIdx);
        if (indicator == '$') {
            charIdx++;
            return readNextToken();
        }
        if (indicator == '[') {
            return readBracketToken();
        }
        return readPropertyToken();
    }

    /**
     * Whitespace is skipped only before a token. A name stops at ".", "[" or the end, so "a[0] .b"
     * parses but "a .b" fails with the blank-character message.
     */
    private Object readNextToken() throws ExceptionWithJsonPath {
        skipWhitespace();
        if (charIdx >= charEnd) {
            return null;
        }
        char indicator = rawPath.charAt(charIdx);
        if (indicator == '[') {
            return readBracketToken();
        } else if (indicator == '.') {
            charIdx++;
            return readPropertyToken();
        } else {
            throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH,
                    ERR_UNKNOWN_CHAR, rawPath, charIdx));
        }
    }

    /**
     * The brackets hold a quoted string, digits, or "-" followed by digits, with blanks allowed
     * around them. "[ - 3 ]" yields -3.
     */
    private Object readBracketToken() throws ExceptionWithJsonPath {
        int brachetPosi = charIdx;
        Object token;
        charIdx++;
        skipWhitespace();
        // Mismatch errors report the position of the opening bracket, not the point where input
        // ran out.
        if (charIdx >= charEnd) {
            throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH,
                    ERR_BRACKET_MATCH, rawPath, brachetPosi));
        }
        char c = rawPath.charAt(charIdx);
        if (c == '\'' || c == '"') {
            token = readString(c);
        } else if (c == '-') {
            charIdx++;
            skipWhitespace();
            token = readInteger(false);
        } else {
            token = readInteger(true);
        }

        skipWhitespace();
        if (charIdx >= charEnd) {
            throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH,
                    ERR_BRACKET_MATCH, rawPath, brachetPosi));
        }
        c = rawPath.charAt(charIdx);
        if (c == ']') {
            charIdx++;
            return token;
        } else {
            throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH,
                    ERR_UNKNOWN_CHAR, rawPath, charIdx));
        }
    }

    /**
     * There are no escapes: the string ends at the first matching quote, so the other quote kind
     * may appear inside (["it's"] gives it's), and '' gives an empty name.
     */
    private String readString(char delimiter) throws ExceptionWithJsonPath {
        charIdx++;
        int strStart = charIdx;
        while (charIdx < charEnd) {
            char c = rawPath.charAt(charIdx);
            if (c == delimiter) {
                // The post-increment steps past the closing quote after the substring is taken.
                return rawPath.substring(strStart, charIdx++);
            }
            ++charIdx;
        }
        throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH,
                ERR_STRING_NOT_ENDED, rawPath, strStart - 1));
    }

    /**
     * Accumulates decimal digits left to right: "42" gives 4, then 4*10+2 = 42. "-0" gives 0. The
     * error position is where a digit was expected.
     */
    private Integer readInteger(boolean isPositive) throws ExceptionWithJsonPath {
        boolean numberFound = false;
        int sum = 0;
        while (charIdx < charEnd) {
            char c = rawPath.charAt(charIdx);
            if (c >= '0' && c <= '9') {
                numberFound = true;
                sum = sum * DECIMAL_WEIGHT + (c - '0');
                charIdx++;
            } else {
                break;
            }
        }

        if (!numberFound) {
            throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH,
                    ERR_EXPECT_NUMBER, rawPath, charIdx));
        }

        if (isPositive) {
            return sum;
        } else {
            return -sum;
        }
    }

    /**
     * A name may hold Unicode letters, digits, "-" and "_". A blank gets its own message
     * suggesting bracket notation.
     */
    private Object readPropertyToken() throws ExceptionWithJsonPath {
        int tokenStart = charIdx;
        while (charIdx < charEnd) {
            char c = rawPath.charAt(charIdx);
            if (c == '.' || c == '[') {
                break;
            }
            if (canUsedInName(c)) {
                charIdx++;
            } else {
                String msg = ERR_UNKNOWN_CHAR;
                if (c == ' ') {
                    msg = ERR_BLANK_CHAR;
                }
                throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH,
                        msg, rawPath, charIdx));
            }
        }
        // An empty name means "..", ".[" or a stray dot, as in "a..b" or "a.[0]".
        if (tokenStart == charIdx) {
            throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH, ERR_DOUBLE_DOT,
                    rawPath, tokenStart));
        }
        return rawPath.substring(tokenStart, charIdx);
    }

    private boolean canUsedInName(char c) {
        return Character.isLetterOrDigit(c) || c == '-' || c == '_';
    }
}
