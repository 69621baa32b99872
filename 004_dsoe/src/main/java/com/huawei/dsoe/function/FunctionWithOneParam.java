/*
 * Base for functions that take a single argument of any JSON shape. init deep-parses it and, when
 * getParamSchema returns a schema, applies the same null, function and type rules as the other
 * bases. Copying, JSON output and visiting all delegate to that one value.
 */
package com.huawei.dsoe.function;

import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.Locale;

public abstract class FunctionWithOneParam extends Function {
    protected Object oneArg;

    protected abstract FunctionParamSchema getParamSchema();

    @Override
    public void init(Object args, FuncParser parser) throws ExceptionWithJsonPath {
        oneArg = parser.deepParse(args);
        FunctionParamSchema ps=getParamSchema();
        // A null schema turns validation off entirely. The schema's name is not used in these
        // messages.
        if(ps!=null){
            if (oneArg == null) {
                // A null argument passes when the schema marks it as optional.
                if (ps.required) {
                    throw new ExceptionWithJsonPath("need one argument, can not be null");
                }
            } else if (oneArg instanceof Function) {
                if (!ps.allowFunc) {
                    throw new ExceptionWithJsonPath("function call is not allowed here");
                }
            } else if (!ps.classType.isInstance(oneArg)) {
                throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH, "require type %s, but %s", ps.classType.getName(), oneArg.getClass().getName()));
            }
        }
    }

    @Override
    public Function deepCopy() throws InstantiationException, IllegalAccessException {
        @SuppressWarnings("unchecked") FunctionWithOneParam res = (FunctionWithOneParam) getClass().newInstance();
        // The copy holds a deep copy of the single argument, so changing it leaves the original
        // untouched.
        res.oneArg = FuncCopy.deepCopy(oneArg) ;
        return res;
    }



    @Override
    public Object toJson() {
        return FuncToJson.covertToJson(oneArg);
    }


    @Override
    final boolean visitParams(FunctionVisitor functionVisitor) {
        return functionVisitor.visit(oneArg);
    }
}
