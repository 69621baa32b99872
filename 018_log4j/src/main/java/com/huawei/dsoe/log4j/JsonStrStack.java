/*
 * Extracts the first quoted value from a string, taking a bare quote or a backslash-escaped quote
 * as the delimiter. The constructor pushes characters in reverse, so each pop returns them in
 * their original order; pops consume the text, so one object serves one scan.
 */
package com.huawei.dsoe.log4j;

import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

/**
 * This is class JsonStrStack
 */
public class JsonStrStack {

    private final Stack<Character> jsonCharStack = new Stack<Character>();

    public JsonStrStack(String jsonStr) {
        StringBuilder jsonStrSb = new StringBuilder(jsonStr);
        jsonStrSb.reverse();
        jsonStr = jsonStrSb.toString();
        char[] toCharArray = jsonStr.toCharArray();
        for (char c : toCharArray) {
            jsonCharStack.push(c);
        }
    }

    /**
     * This method is popJsonValue
     * @return String
     */
    String popJsonValue() {
        StringBuffer refrenSb = new StringBuffer();
        StringBuilder valueSb = new StringBuilder();
        String refStr = "";
        // A run of backslashes plus a quote forms a token, and the first such token becomes
        // refStr, the opening delimiter. A later equal token closes the value and any other token
        // is kept as content; for `\"a"b\"` the result is `a"b`.
        while (!jsonCharStack.empty()) {
            char jsonChar = jsonCharStack.pop();
            if (jsonChar == '\\') {
                refrenSb.append(jsonChar);
            } else if (jsonChar == '"') {
                refrenSb.append(jsonChar);
                if (StringUtils.isNotEmpty(refStr)) {
                    if (refStr.equals(refrenSb.toString())) {
                        return valueSb.toString();
                    } else {
                        valueSb.append(refrenSb.toString());
                        refrenSb = new StringBuffer();
                    }
                } else {
                    refStr = refrenSb.toString();
                    refrenSb = new StringBuffer();
                }
            } else {
                // Characters before the opening delimiter are dropped.
                if (refStr.length() > 0) {
                    valueSb.append(jsonChar);
                }

            }
        }
        // Null means no closing delimiter was found, which includes input with no quote at all.
        return null;
    }

}
