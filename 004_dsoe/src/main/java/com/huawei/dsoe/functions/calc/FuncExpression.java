/*
 * Implements the expression script function: the first list argument is the expression text and
 * the rest are numbers or nested functions supplying placeholder values. init checks the argument
 * shapes, and implCoerceValue first executes nested functions, defers while any remain unresolved,
 * then collects the numeric arguments and hands them with the text to a new ExpressionCalc.
 */
package com.huawei.dsoe.functions.calc;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionWithListParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.antlr.v4.runtime.misc.ParseCancellationException;

public class FuncExpression extends FunctionWithListParam {
    public static final String NAME = "expression";

    /**
     * 获取函数名称
     *
     * @return 函数名称
     */
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void init(Object obj, FuncParser parser) throws ExceptionWithJsonPath {
        super.init(obj, parser);
        if (!(obj instanceof List<?>)) {
            throw new ExceptionWithJsonPath("arguments should be list");
        }

        // Argument 0 must be the expression string; for example ["[0] * 100", 3] evaluates to 300.
        if (listArgs.isEmpty()) {
            throw new ExceptionWithJsonPath("argument expression is required");
        } else if (!(listArgs.get(0) instanceof String)) {
            throw new ExceptionWithJsonPath("argument expression must be string");
        }

        for (int i = 1; i < listArgs.size(); i++) {
            Object arg = listArgs.get(i);
            // Nested functions pass here because they are replaced by their results before
            // evaluation; i is passed so the error points at the offending argument.
            if (!(arg instanceof Number || arg instanceof Function)) {
                throw new ExceptionWithJsonPath(i, "argument data must be number or function");
            }
        }
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        FuncExecutor.deepExecute(globalContext, localContext, listArgs);
        // Returning false leaves this function unevaluated until its nested functions have
        // produced values.
        if (FuncExecutor.containFunction(listArgs)) {
            return false;
        }

        if (listArgs.isEmpty()) {
            return true;
        }

        // Placeholder [n] refers to listArgs index n + 1, since the expression occupies index 0.
        List<Number> data = new ArrayList<>(listArgs.size() - 1);
        Iterator<Object> iterator = listArgs.iterator();
        iterator.next(); // 跳过第一个参数(表达式本身)
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (!(obj instanceof Number)) {
                throw new ExceptionWithJsonPath("all data must be number");
            }
            data.add((Number) obj);
        }

        try {
            Object expression = listArgs.get(0);
            ExpressionCalc ec = new ExpressionCalc(data);
            value = ec.eval((String) expression);
            return true;
        } catch (ParseCancellationException e) {
            // Syntax errors from ExpressionCalc surface here as ExceptionWithJsonPath carrying the
            // expression and the error position.
            throw new ExceptionWithJsonPath(e.getMessage());
        }
    }

}
