/*
 * Converts trees of maps and lists that contain Function objects back into plain data.
 * covertToJson builds a new tree. In it, each evaluated function is replaced by its converted
 * value and each pending one by a single-entry map from its name to its toJson arguments.
 * covertWithoutFunction instead edits the given containers in place, substituting evaluated values
 * and turning pending functions into null.
 */
package com.huawei.dsoe.function;

import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * \ingroup compiler
 *
 */

public final class FuncToJson {
    /**
     * 静态方法类，构造函数设置为private
     */
    private FuncToJson() {

    }

    /**
     * @param jsonPlusFunc 需要转换为JSON格式的对象
     * @return 转换后的JSON对象
     */
    public static Object covertToJson(Object jsonPlusFunc) {
        if (jsonPlusFunc instanceof Function) {
            Function oldFunc = (Function) jsonPlusFunc;
            if (oldFunc.hasValue()) {
                // An evaluated function's value is converted in turn, since it may contain further
                // functions.
                return covertToJson(oldFunc.getValue());
            } else {
                // Example: a pending function named concat whose toJson returns [a, b] becomes
                // {concat: [a, b]}, the single-key form that FuncParser recognises as a call.
                Object args = oldFunc.toJson();
                Map<String, Object> func = new HashMap<>();
                func.put(oldFunc.getName(), args);
                return func;
            }
        } else if (jsonPlusFunc instanceof List) {
            List<Object> oldList = CastUtil.castList(jsonPlusFunc);
            List<Object> newList = new ArrayList<>(oldList.size());
            for (Object item : oldList) {
                newList.add(covertToJson(item));
            }
            return newList;
        } else if (jsonPlusFunc instanceof Map) {
            Map<Object, Object> oldMap = CastUtil.castMap(jsonPlusFunc);
            Map<Object, Object> newMap = new HashMap<>(oldMap.size());
            for (Map.Entry<Object, Object> entry : oldMap.entrySet()) {
                newMap.put(entry.getKey(), covertToJson(entry.getValue()));
            }
            return newMap;
        }
        return jsonPlusFunc;
    }

    /**
     * @param jsonPlusFunc 包含Function的json对象，从中过滤掉Function
     * @return 过滤后的对象
     */
    public static Object covertWithoutFunction(Object jsonPlusFunc) {
        if (jsonPlusFunc instanceof Function) {
            Function oldFunc = (Function) jsonPlusFunc;
            if (oldFunc.hasValue()) {
                return covertWithoutFunction(oldFunc.getValue());
            } else {
                // Pending functions become null; the key or list slot stays, holding null.
                return null;
            }
        } else if (jsonPlusFunc instanceof Map) {
            Map<String, Object> oldMap = CastUtil.castMap(jsonPlusFunc, String.class, Object.class);
            for (Map.Entry<String, Object> entry : oldMap.entrySet()) {
                Object ret = covertWithoutFunction(entry.getValue());
                if (ret != entry.getValue()) {
                    entry.setValue(ret);
                }
            }
        } else if (jsonPlusFunc instanceof List) {
            List<Object> oldList = CastUtil.castList(jsonPlusFunc);
            // ListIterator.set replaces the current item without structural change, so the
            // iteration stays valid while editing in place.
            ListIterator<Object> it = oldList.listIterator();
            while (it.hasNext()) {
                Object item = it.next();
                Object ret = covertWithoutFunction(item);
                if (item != ret) {
                    it.set(ret);
                }
            }
        }
        return jsonPlusFunc;
    }
}
