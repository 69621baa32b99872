/*
 * Walks a template tree of maps, lists and strings, building new maps and lists and handing each
 * string to the subclass's replaceOneString. When a string fails, the error is reported to the
 * collector and the original string is kept. The collector's locator is pushed before and popped
 * after each child, so a report carries the path to the failing value. processOneString splits one
 * string into literal text and ${...} segments, compiles each placeholder body with the inherited
 * parser, and calls onPureChar and onPlaceHolder in the order the segments appear.
 */
package com.huawei.dsoe.util;

import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PlaceHolderConverter extends SimplePathCompiler {
    private static final String PLACE_HOLDER_PREFIX = "${";

    private static final String PLACE_HOLDER_SUFFIX = "}";

    public PlaceHolderConverter() {
    }

    /**
     * Returns a rebuilt structure rather than changing the input; values that are not strings,
     * maps or lists, such as numbers, are returned as they are. Map keys are cast to String, so
     * every key must be a String.
     */
    public Object replacePlaceHolder(Object data, JsonPathErrorCollector collector) {
        if (data == null) {
            return null;
        } else if (data instanceof String) {
            try {
                return replaceOneString((String) data);
            } catch (ExceptionWithJsonPath err) {
                collector.reportError(err.getMessage());
                return data;
            }

        } else if (data instanceof Map) {
            Map<?, ?> mapData = (Map<?, ?>) data;
            Map<String, Object> newMap = new HashMap<>();
            for (Map.Entry<?, ?> tplItem : mapData.entrySet()) {
                // The push and pop bracket the recursive call, so nested errors see the full
                // locator, for example key "a" and then index 2.
                collector.pushLocator((String)tplItem.getKey());
                newMap.put((String)tplItem.getKey(), replacePlaceHolder(tplItem.getValue(), collector));
                collector.popLocator();
            }
            return newMap;
        } else if (data instanceof List){
            int idx = 0;
            List<?> lstData = (List<?>) data;
            List<Object> newList = new ArrayList<>(lstData.size());
            for (Object tplItem : lstData) {
                // List elements are located by their zero-based position.
                collector.pushLocator(idx++);
                newList.add(replacePlaceHolder(tplItem, collector));
                collector.popLocator();
            }
            return newList;
        } else {
            return data;
        }
    }

    protected abstract Object replaceOneString(String data) throws ExceptionWithJsonPath;

    /**
     * Example "x${a.b}y": the body spans positions 3 to 6, so onPureChar("x") runs, then
     * onPlaceHolder(["a","b"]), and after the loop onPureChar("y").
     */
    protected void processOneString(String data) throws ExceptionWithJsonPath {
        if (data == null) {
            return;
        }
        int start = 0;
        int end = 0;
        int pureCharStart = 0;
        do {
            start = data.indexOf(PLACE_HOLDER_PREFIX, end);
            if (start < 0) {
                break;
            }
            start += PLACE_HOLDER_PREFIX.length();
            end = data.indexOf(PLACE_HOLDER_SUFFIX, start);
            // An unclosed "${" ends the scan, and the text from the last consumed placeholder
            // onward is emitted as literal text.
            if (end < 0) {
                break;
            }
            // An empty "${}" fires no callback and does not advance pureCharStart, so it stays
            // inside the literal text: "a${}b" yields a single onPureChar("a${}b").
            if (end > start) {
                if (pureCharStart < start - PLACE_HOLDER_PREFIX.length()) {
                    onPureChar(data.substring(pureCharStart, start - PLACE_HOLDER_PREFIX.length()));
                }
                pureCharStart = end + PLACE_HOLDER_SUFFIX.length();
                onPlaceHolder(compile(data, start, end));
            }
            // next position
            end += PLACE_HOLDER_SUFFIX.length();
        } while (end > 0);
        // This branch also covers the empty string, which produces onPureChar("").
        if (pureCharStart == 0) {      // no placeholder, data is a pure char only.
            onPureChar(data);
        } else if (pureCharStart < data.length()) { // posible one place-holder in middle or end
            // one pure char at end.
            onPureChar(data.substring(pureCharStart));
        }
    }

    protected abstract void onPureChar(String pureChar);

    protected  abstract void onPlaceHolder(List<Object> pathNode);
}
