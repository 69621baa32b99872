/*
 * Compiles a path such as a.b[0]['my prop'] into tokens for FindValueByPath: a String for each
 * name or quoted key, an Integer for each bracketed number. A scanner moves charIdx through
 * rawPath up to the inclusive bound charEnd; compile resets these fields per call, so one instance
 * must not parse two paths at once. Failures set error, read via getError, and compile returns the
 * tokens read so far, or null if the trailing-dot check failed.
 */
package com.huawei.dsoe.ruleengine.util;

import java.util.ArrayList;
import java.util.List;

public class VariablePathCompiler {

    private static final String ERR_UNKNOWN_CHAR =
            "%s is illegal path, could not parse token starting at position %s";

    private static final String ERR_BRACKET_MATCH = "%s is illegal path, bracket at %d is not matched";

    private static final String ERR_BLANK_CHAR =
            "%s is illegal path, Use bracket notion ['my prop'] if your property contains blank characters"
                    + ", position %d";

    private static final String ERR_STRING_NOT_ENDED = "%s is illegal path, string starting at %s is not ended";

    private static final String ERR_EXPECT_NUMBER = "%s is illegal path, expect 0~9 at position %s";

    private static final String ERR_DOUBLE_DOT = "%s is illegal path, '..' or '.[' at position %d is not supported";

    private static final String ERR_END_WITH_DOT = "%s is illegal path, must not end with a '.' or '..'";

    /**
     * Shifts the running value one decimal place per digit: "12" gives 0*10+1=1, then 1*10+2=12;
     * there is no range check, so overlong digit runs overflow int.
     */
    private static final int DECIMAL_WEIGHT = 10;

    /**
     * JSON路径编译器，编译正确路径到Token序列，错误调用getError获取错误信息。<br/>
     * JSON路径格式大致为</p>
     * <code>
     * token<br/>
     * | identifier<br/>
     * | "[" string "]"<br/>
     * | "[" integer "]"<br/>
     * | token "." identifier<br/>
     * | token "[" string "]"<br/>
     * | token "[" integer "]"<br/>
     * identifier<br/>
     * | alphanums<br/>
     * alphanums<br/>
     * | alphanum<br/>
     * | alphanum alphanums<br/>
     * alphanum<br/>
     * | letter | digit | "-" | "_" | "$"
     * </code>
     *
     * @param path a {@link java.lang.String} object.
     * @return a {@link java.util.List} object.
     */
    public List<Object> compile(String path) {
        // Cleared first so an error from an earlier call on this instance is not reported again.
        error = null;
        List<Object> pathNode = new ArrayList<>();
        // A null or empty path yields an empty token list and no error, which FindValueByPath
        // treats as the whole data.
        if (path == null || path.isEmpty()) {
            return pathNode;
        }

        rawPath = path;
        charIdx = 0;
        charEnd = path.length() - 1;

        // Runs before tokenizing so "a." gets the end-with-dot message rather than the empty-name
        // one readPropertyToken would give.
        checkPathTail();
        if (error != null) {
            return null;
        }

        Object token = readFirstToken();
        while (token != null && error == null) {
            pathNode.add(token);
            token = readNextToken();
        }

        return pathNode;
    }

    /**
     * Trims only trailing spaces, not tabs, by lowering charEnd; "a. " is trimmed to "a." and then
     * rejected.
     */
    private void checkPathTail() {
        while (charIdx <= charEnd) {
            char c = rawPath.charAt(charEnd);
            if (c == ' ') {
                charEnd--;
            } else if (c == '.') {
                error = String.format(ERR_END_WITH_DOT, rawPath);
                return;
            } else {
                break;
            }
        }
    }

    /**
     * Whitespace is skipped only before a token, inside brackets and after ']', since
     * readPropertyToken rejects it: "[ 1 ]" parses, "a [0]" does not.
     */
    private void skipWhitespace() {
        while (charIdx <= charEnd) {
            char c = rawPath.charAt(charIdx);
            if (c == ' ' || c == '\t') {
                charIdx++;
            } else {
                break;
            }
        }
    }

    /**
     * Only the first token may be a bare name without a leading dot; ".a" fails as an empty name.
     */
    private Object readFirstToken() {
        skipWhitespace();
        if (charIdx > charEnd) {
            return null;
        }

        char c = rawPath.charAt(charIdx);
        if (c == '[') {
            return readBracketToken();
        }

        return readPropertyToken();
    }

    private Object readNextToken() {
        skipWhitespace();
        if (charIdx > charEnd) {
            return null;
        }

        char c = rawPath.charAt(charIdx);
        if (c == '[') {
            return readBracketToken();
        } else if (c == '.') {
            charIdx++;
            return readPropertyToken();
        } else {
            error = String.format(ERR_UNKNOWN_CHAR, rawPath, charIdx);
            return null;
        }
    }

    private Object readBracketToken() {
        int brachetPosi = charIdx;
        charIdx++;
        Object token;

        skipWhitespace();
        if (charIdx > charEnd) {
            error = String.format(ERR_BRACKET_MATCH, rawPath, brachetPosi);
            return null;
        }
        char c = rawPath.charAt(charIdx);
        if (c == '\'' || c == '"') {
            token = readString(c);
        } else {
            // The minus sign is consumed and the digits are read as positive then negated, so
            // "[-1]" gives -1 and "[- 2]" gives -2.
            if (c == '-') {
                charIdx++;
                skipWhitespace();
                token = this.readInteger(false);
            } else {
                // Anything that is not a quote or minus must be digits, so "[abc]" fails with
                // expect-number at the 'a'.
                token = this.readInteger(true);
            }
        }

        if (error != null) {
            return null;
        }

        skipWhitespace();
        if (charIdx > charEnd) {
            error = String.format(ERR_BRACKET_MATCH, rawPath, brachetPosi);
            return null;
        }
        c = rawPath.charAt(charIdx);
        if (c == ']') {
            charIdx++;
            return token;
        } else {
            error = String.format(ERR_UNKNOWN_CHAR, rawPath, charIdx);
            return null;
        }
    }

    /**
     * No escapes: the key ends at the first matching quote, so the other quote kind, spaces and
     * dots may appear inside, as in ["it's"].
     */
    private String readString(char delimiter) {
        charIdx++;
        char c;
        int strStart = charIdx;

        while (charIdx <= charEnd) {
            c = rawPath.charAt(charIdx);
            if (c == delimiter) {
                // The substring excludes both quotes, and the post-increment steps past the
                // closing one.
                return rawPath.substring(strStart, charIdx++);
            } else {
                charIdx++;
            }
        }

        error = String.format(ERR_STRING_NOT_ENDED, rawPath, strStart - 1);
        return null;
    }

    private Integer readInteger(boolean isPositive) {
        char c;
        int number = 0;
        boolean isNumber = false;
        while (charIdx <= charEnd) {
            c = this.rawPath.charAt(charIdx);
            if (c >= '0' && c <= '9') {
                isNumber = true;
                number = number * DECIMAL_WEIGHT + c - '0';
                charIdx++;
            } else {
                break;
            }
        }

        // At least one digit is required, so "[]" and "[-]" fail here.
        if (!isNumber) {
            error = String.format(ERR_EXPECT_NUMBER, rawPath, charIdx);
            return null;
        }

        return isPositive ? number : -number;
    }

    private Object readPropertyToken() {
        char c;
        int tokenStart = charIdx;

        while (charIdx <= charEnd) {
            c = rawPath.charAt(charIdx);
            if (c == '.' || c == '[') {
                break;
            } else if (canUsedInName(c)) {
                charIdx++;
            } else {
                String msg = c == ' ' ? ERR_BLANK_CHAR : ERR_UNKNOWN_CHAR;
                error = String.format(msg, rawPath, charIdx);
                return null;
            }
        }

        // An empty name comes from "..", ".[" or a leading dot, e.g. "a..b" or "a.[0]".
        if (tokenStart == charIdx) {
            error = String.format(ERR_DOUBLE_DOT, rawPath, tokenStart);
            return null;
        }

        return rawPath.substring(tokenStart, charIdx);
    }

    private boolean canUsedInName(char c) {
        // Character.isLetterOrDigit also accepts non-ASCII letters and digits; a name may be all
        // digits, so "a.0" yields the String "0", not an index.
        return Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '$';
    }

    private String error;

    private String rawPath;

    private int charIdx;

    private int charEnd;

    /**
     * <p>Getter for the field <code>error</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getError() {
        return error;
    }

}
