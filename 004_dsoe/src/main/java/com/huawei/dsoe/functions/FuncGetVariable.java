/*
 * Implements get_variable, which looks up a path in the current top-level variables. It also
 * provides a template pass that turns whole-string placeholders such as <%vm.name%> into
 * get_variable calls. replacePlaceHolderToFunction walks maps and lists in place.
 * genFuncGetVariable builds each replacement as a one-entry map from the function name to the
 * compiled path.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionWithListParam;
import com.huawei.dsoe.util.SimplePathCompiler;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuncGetVariable extends FunctionWithListParam {
    public static final String NAME = "get_variable";
    private static final int POS = 2;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) throws ExceptionWithJsonPath {
        Map<?, ?> varMap = globalContext.topVariables();
        if (varMap == null) {
            // With no variables map, it reports success without assigning value.
            return true;
        }
        value = FuncExecutor.getIntoDictWithoutFunc(varMap, listArgs);
        // A lookup that lands on an unresolved Function defers evaluation by returning false.
        return !(value instanceof Function);
    }

    //整个字符串须为<%变量名%>形式，变量名只能是数字字母及-_.[]，且不能为空
    private static boolean matchPattern(String origin) {
        return origin.matches("<%[a-zA-Z0-9_\\-.\\[\\]]+%>");
    }

    private static String extractName(String origin) {
        // POS is the length of "<%"; for "<%vm.name%>" this takes substring(2, 9), giving
        // "vm.name".
        return origin.substring(origin.indexOf("<%") + POS, origin.indexOf("%>"));
    }

    public static void replacePlaceHolderToFunction(Object tplObj) throws ExceptionWithJsonPath {
        if (tplObj instanceof Map) {
            Map<String, Object> tplMap = CastUtil.castMap(tplObj, String.class, Object.class);
            for (Map.Entry<String, Object> entry : tplMap.entrySet()) {
                // Only string values can become placeholders; other values are recursed into,
                // which handles nested maps and lists and leaves scalars alone.
                if (entry.getValue() instanceof String) {
                    Object func = genFuncGetVariable((String) entry.getValue());
                    if (func != null) {
                        entry.setValue(func);
                    }
                } else {
                    replacePlaceHolderToFunction(entry.getValue());
                }
            }
        } else if (tplObj instanceof List) {
            List<Object> tplList = CastUtil.castList(tplObj);
            int idx = 0;
            for (Object item : tplList) {
                if (item instanceof String) {
                    Object func = genFuncGetVariable((String) item);
                    if (func != null) {
                        // set replaces an element without changing the list size, so the for-each
                        // loop continues normally; idx tracks the current position.
                        tplList.set(idx, func);
                    }
                } else {
                    replacePlaceHolderToFunction(item);
                }
                idx++;
            }
        }
    }

    static Object genFuncGetVariable(String placeHolder) throws ExceptionWithJsonPath {
        if (!matchPattern(placeHolder)) {
            // Strings that are not entirely one placeholder, such as "id-<%x%>", return null and
            // are left unchanged.
            return null;
        }
        Map<String, Object> func = new HashMap<String, Object>();
        func.put(NAME, new SimplePathCompiler().compile(extractName(placeHolder)));
        return func;
    }
}
