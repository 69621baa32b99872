/*
 * Base for functions whose arguments come either as a JSON map keyed by name or as a positional
 * list. A list is assigned to getParamSchema slots using the same required/optional rule as the
 * flat variant, and isFlat is set so toJson writes the list form back. A map is kept as parsed.
 * Both forms then pass through the same per-parameter validation. The default schema is empty, so
 * a map is not checked and any non-empty list is rejected.
 */
package com.huawei.dsoe.function;

import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class FunctionWithNamedParam extends Function {
    static final FunctionParamSchema[] PARAM_SCHEMA = new FunctionParamSchema[0];
    protected Map<String, Object> mapArgs;
    /**
     * Records that the arguments came as a list, so serialisation keeps the same form.
     */
    private boolean isFlat;

    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init(Object args, FuncParser parser) throws ExceptionWithJsonPath {
        FunctionParamSchema[] ps = getParamSchema();
        if (args instanceof Map) {
            // In the map form, keys outside the schema are kept and never validated.
            this.mapArgs = parser.mapDeepParse((Map<String, Object>) args);
        } else if (args instanceof List) {
            List<Object> listArgs = parser.listDeepParse((List<Object>) args);
            isFlat = true;
            this.mapArgs = flatToNameParam(listArgs, ps);
        } else {
            throw new ExceptionWithJsonPath("need map or list of arguments.");
        }
        // Validation follows the schema, not the arguments. A missing key and an explicit null
        // both reach the null branch.
        for (FunctionParamSchema p : ps) {
            Object arg = mapArgs.get(p.name);
            if (arg == null) {
                if (p.required) {
                    throw new ExceptionWithJsonPath(p.name, "argument is required, but null");
                }
            } else if (arg instanceof Function) {
                if (!p.allowFunc) {
                    throw new ExceptionWithJsonPath(p.name, "function call is not allowed here");
                }
            } else if (!p.classType.isInstance(arg)) {
                throw new ExceptionWithJsonPath(p.name,
                        String.format(Locale.ENGLISH, "require type %s, but %s", p.classType.getName(), arg.getClass().getName()));
            }
        }
    }



    /**
     * Example: schema [a required, b optional, c optional] with [1,2] gives forOption 1, so the
     * result is {a:1,b:2} and c is absent. With [1,2,3,4] the length check fails, and with [] the
     * count check fails.
     */
    private static Map<String, Object> flatToNameParam(List<Object> listArgs, FunctionParamSchema[] ps) throws ExceptionWithJsonPath {
        if (listArgs.size() > ps.length) {
            throw new ExceptionWithJsonPath("there are too much arguments");
        }
        int requiredCount = countRequiredParam(ps);
        // The length check above and the count check here ensure every list element is consumed
        // and itArgs.next never runs out.
        int forOption = listArgs.size() - requiredCount;
        if (forOption < 0) {
            throw new ExceptionWithJsonPath("there are too few arguments");
        }
        Map<String, Object> result = new HashMap<>();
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
            result.put(p.name, temp);
        }
        return result;
    }

    private static int countRequiredParam(FunctionParamSchema[] ps) {
        int requiredCount = 0;
        for (FunctionParamSchema p : ps) {
            if (p.required) {
                requiredCount++;
            }
        }
        return requiredCount;
    }

    @Override
    public Function deepCopy() throws InstantiationException, IllegalAccessException {
        @SuppressWarnings("unchecked")
        FunctionWithNamedParam res = (FunctionWithNamedParam) getClass().newInstance();
        res.mapArgs = FuncCopy.mapDeepCopy(mapArgs);
        // isFlat is copied as well, so the copy serialises in the same form as the original.
        res.isFlat = this.isFlat;
        return res;
    }

    @Override
    public Object toJson() {
        // Example: schema [a required, b optional] holding {a:1} produces [1], and b leaves no
        // placeholder.
        if (isFlat) {
            List<Object> listArgs = new ArrayList<>();
            FunctionParamSchema[] ps = getParamSchema();
            for (FunctionParamSchema p : ps) {
                if (mapArgs.containsKey(p.name)) {
                    listArgs.add(FuncToJson.covertToJson(mapArgs.get(p.name)));
                }
            }
            return listArgs;
        }
        // The map form writes every stored key, including ones outside the schema.
        return FuncToJson.covertToJson(mapArgs);
    }


    public Object getParam(String name) {
        return mapArgs == null ? null : mapArgs.get(name);
    }

    public Map<String, Object> getAllParams() {
        // Returns the field itself, so changes made through it alter this function's arguments.
        return mapArgs;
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
