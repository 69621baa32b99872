/*
 * Base for functions that take a variable-length argument list. init deep-parses the list and
 * checks every element against getItemType. Copying, JSON output and visiting all work directly on
 * the stored list.
 */
package com.huawei.dsoe.function;

import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.List;
import java.util.Locale;

public abstract class FunctionWithListParam extends Function {
    protected List<Object> listArgs;

    /**
     * The default Object accepts every value. A subclass that returns null turns the element check
     * off.
     */
    protected Class<?> getItemType() {
        return Object.class;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init(Object args, FuncParser parser) throws ExceptionWithJsonPath {
        if (!(args instanceof List)) {
            throw new ExceptionWithJsonPath("need list of arguments");
        }
        this.listArgs = parser.listDeepParse((List<Object>) args);
        Class<?> itemType = getItemType();
        if (itemType != null) {
            int idx = 0;
            for (Object item : this.listArgs) {
                // null elements and nested function calls always pass. idx counts positions so the
                // error points at the failing element. Example: with item type String, the
                // arguments ["a",5] fail at index 1 with "require type java.lang.String, but
                // java.lang.Integer".
                if (item == null || item instanceof Function || itemType.isInstance(item)) {
                    idx++;
                    continue;
                }
                throw new ExceptionWithJsonPath(idx,
                        String.format(Locale.ENGLISH, "require type %s, but %s", itemType.getName(),
                            item.getClass().getName()));
            }
        }
    }

    @Override
    public Function deepCopy() throws InstantiationException, IllegalAccessException {
        @SuppressWarnings("unchecked")
        FunctionWithListParam res = (FunctionWithListParam) getClass().newInstance();
        res.listArgs = FuncCopy.listDeepCopy(listArgs);
        return res;
    }

    @Override
    public Object toJson() {
        return FuncToJson.covertToJson(listArgs);
    }


    @Override
    final boolean visitParams(FunctionVisitor functionVisitor) {
        for (Object p : listArgs) {
            if (functionVisitor.visit(p)) {
                return true;
            }
        }
        return false;
    }
}
