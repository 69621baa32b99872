/*
 * Runs a parsed function template against the parameters of an execution context. coerceObject
 * copies the stored template, pushes the context parameters as variables into a fresh function
 * context, and deep-executes the copy. Failures are recorded in the context and give null.
 * coerceString builds on coerceObject and adds type checks on the result.
 */
package com.huawei.dsoe.respkg.dsoefunc;

import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.respkg.model.ExprExecuteContext;
import com.huawei.dsoe.util.ScriptExecuteException;

import java.util.Locale;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DsoeFuncExpression extends AbstractExpression {
    private final JsonPlusFunctionTpl dataTpl;

    private static final Logger LOGGER = LoggerFactory.getLogger(DsoeFuncExpression.class);

    public DsoeFuncExpression(@NotNull JsonPlusFunctionTpl dataTpl, String absLocator) {
        super(absLocator);
        this.dataTpl = dataTpl;
    }

    @Override
    public Object coerceObject(ExprExecuteContext context) {
        // Execution works on a copy, so the stored template stays as parsed for later calls.
        Object exprTpl = dataTpl.copy();

        FuncExecuteContext funcCtx = new FuncExecuteContext();
        funcCtx.pushVariables(context.getParameters());
        Object ret = null;
        try {
            ret = FuncExecutor.deepExecute(funcCtx, funcCtx, exprTpl);
        } catch (ExceptionTermExecute term) {
            context.reportAbsoluteError(term.getLocator(), term.getMessage());
        } catch (ScriptExecuteException scriptException) {
            LOGGER.error("execute function failed {}", scriptException.getMessage());
            context.setRspException(scriptException);
        }

        return ret;
    }

    @Override
    public String coerceString(ExprExecuteContext context, boolean required) {
        Object retObj = coerceObject(context);
        if (retObj instanceof String) {
            return (String) retObj;
        }

        // If the context already reports failure, null is returned without adding a second,
        // type-related error.
        if (context.isFailed()) {
            return null;
        }

        // A non-string result is reported at this expression's locator. A null result is an error
        // only when required, e.g. null with required=false returns null silently.
        if (retObj != null) {
            context.reportError(getAbsLocator(),
                    String.format(Locale.ENGLISH, "require string, but is %s.", retObj.getClass().getName()));
        } else if (required) {
            context.reportAbsoluteError(getAbsLocator(), "require string, but is null.");
        }

        return null;
    }
}
