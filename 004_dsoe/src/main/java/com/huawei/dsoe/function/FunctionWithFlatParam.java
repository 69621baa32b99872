/*
 * Base for functions whose arguments arrive as a positional JSON list but are stored by name. init
 * deep-parses the list, assigns positions to the schema from getParamSchema and validates each
 * value. toJson rebuilds the list in schema order, and deepCopy and visitParams work on the stored
 * map.
 */
package com.huawei.dsoe.function;

import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class FunctionWithFlatParam extends Function {
    protected Map<String, Object> mapArgs;

    protected abstract FunctionParamSchema[] getParamSchema();

    @Override
    @SuppressWarnings("unchecked")
    public void init(Object args, FuncParser parser) throws ExceptionWithJsonPath {
        if (!(args instanceof List)) {
            throw new ExceptionWithJsonPath("need list of arguments");
        }
        List<Object> listArgs = parser.listDeepParse((List<Object>) args);
        FunctionParamSchema[] ps = getParamSchema();
        // Together with the too-few check below, this keeps forOption between zero and the number
        // of optional parameters, so itArgs.next consumes every argument exactly once and never
        // runs out.
        if (listArgs.size() > ps.length) {
            throw new ExceptionWithJsonPath("there are too much arguments");
        }
        int requiredCount = countRequiredParam(ps);
        // The spare arguments fill the earliest optional slots in schema order. Example: schema [a
        // required, b optional, c required, d optional] with 3 arguments gives forOption 1, so
        // a=arg0, b=arg1, c=arg2 and d is absent.
        int forOption = listArgs.size() - requiredCount;
        if (forOption < 0) {
            throw new ExceptionWithJsonPath("there are too few arguments");
        }
        mapArgs = new HashMap<>();
        Iterator<Object> itArgs = listArgs.iterator();
        for (FunctionParamSchema p : ps) {
            Object temp;
            if (p.required) {
                temp = itArgs.next();
            } else {
                if (forOption <= 0) {
                    continue;
                }
                forOption--;
                temp = itArgs.next();
            }
            mapArgs.put(p.name, temp);
            // The value is stored before it is checked, so mapArgs already holds it when
            // checkOneParam throws.
            checkOneParam(p, temp);
        }
    }

    private int countRequiredParam(FunctionParamSchema[] ps) {
        int requiredCount = 0;
        for (FunctionParamSchema p : ps) {
            if (p.required) {
                requiredCount++;
            }
        }
        return requiredCount;
    }

    /**
     * null is accepted only for optional parameters. A nested Function skips the type check but
     * needs allowFunc. Any other value must be an instance of classType.
     */
    private void checkOneParam(FunctionParamSchema p, Object param) throws ExceptionWithJsonPath {
        if (param == null) {
            if (p.required) {
                throw new ExceptionWithJsonPath(p.name, "argument is required, but null");
            }
        } else if (param instanceof Function) {
            if (!p.allowFunc) {
                throw new ExceptionWithJsonPath(p.name, "function call is not allowed here");
            }
        } else if (!p.classType.isInstance(param)) {
            throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH, "%s require type %s, but %s", p.name, p.classType.getName(), param.getClass().getName()));
        }
    }

    @Override
    public Function deepCopy() throws InstantiationException, IllegalAccessException {
        @SuppressWarnings("unchecked")
        FunctionWithFlatParam res = (FunctionWithFlatParam) getClass().newInstance();
        res.mapArgs = FuncCopy.mapDeepCopy(mapArgs);
        return res;
    }

    @Override
    public Object toJson() {
        List<Object> listArgs = new ArrayList<>();
        FunctionParamSchema[] ps = getParamSchema();
        for (FunctionParamSchema p : ps) {
            // Absent optional parameters are skipped. Because parsing filled slots in the same
            // schema order, the output list keeps the input positions.
            if (mapArgs.containsKey(p.name)) {
                listArgs.add(FuncToJson.covertToJson(mapArgs.get(p.name)));
            }

        }
        return listArgs;
    }

    public Object getParam(String name) {
        // Returns null before init has run.
        return mapArgs == null ? null : mapArgs.get(name);
    }


    @Override
    final boolean visitParams(FunctionVisitor functionVisitor) {
        // Requires init to have run, since it iterates mapArgs directly.
        for (Object p : mapArgs.values()) {
            if (functionVisitor.visit(p)) {
                return true;
            }
        }
        return false;
    }
}
