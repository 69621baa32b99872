/*
 * Evaluates a stored value by filling its placeholders from the context parameters, passing the
 * whole value to a PlaceHolderConverter. A new converter subclass is built for each evaluation and
 * collects the pieces of each string, both literal text and resolved placeholder values. A failed
 * lookup is reported at this expression's locator plus the context's current location, and that
 * piece becomes null.
 */
package com.huawei.dsoe.respkg.model;

import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.util.PlaceHolderConverter;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 默认表达式类（普通字符串）
 */
public class DefaultExpression extends AbstractExpression {
    private final Object expr;

    public DefaultExpression(Object expr, String absLocator) {
        super(absLocator);
        this.expr = expr;
    }

    @Override
    public Object coerceObject(ExprExecuteContext context) {
        return replaceValue(context, expr);
    }

    /**
     * Strings pass through, and Boolean or Integer results become their text. Any other non-null
     * value, such as a Long or a map, is reported as an error, but its toString is still returned.
     * A null result is reported only when required is true.
     */
    @Override
    public String coerceString(ExprExecuteContext context, boolean required) {
        Object ret = replaceValue(context, expr);
        if ((ret instanceof String)) {
            return (String)ret;
        }
        if ((ret instanceof Boolean) || (ret instanceof Integer)) {
            return ret.toString();
        }
        if (ret != null) {
            context.reportAbsoluteError(getAbsLocator(), "require string, but the result is not string.");
            return ret.toString();
        }
        if (required) {
            context.reportAbsoluteError(getAbsLocator(), "require string, but is null.");
        }
        return null;
    }

    private Object replaceValue(ExprExecuteContext ctx, Object data) {
        // A new converter per call keeps its tempResult list from being shared between
        // evaluations.
        PlaceHolderConverter converter = new PlaceHolderConverter() {
            private final List<Object> tempResult = new ArrayList<>();

            @Override
            protected Object replaceOneString(String str) throws ExceptionWithJsonPath {
                tempResult.clear();
                processOneString(str);
                // A string that yields exactly one piece returns that piece with its own type, so
                // a lone placeholder can give a map or a number. Otherwise the pieces are joined
                // as text, skipping nulls: "id-" and 7 become "id-7", and zero pieces give an
                // empty string.
                if (tempResult.size() == 1) {
                    return tempResult.get(0);
                }
                StringBuilder sb = new StringBuilder();
                for (Object item : tempResult) {
                    if (item != null) {
                        sb.append(item);
                    }
                }
                return sb.toString();
            }

            @Override
            protected void onPureChar(String str) {
                tempResult.add(str);
            }

            @Override
            protected void onPlaceHolder(List<Object> path) {
                try {
                    // The path is resolved against the context's whole parameter map, including
                    // entries added by earlier steps.
                    tempResult.add(FuncExecutor.getIntoDictWithoutFunc(ctx.getParameters(), path));
                }
                catch (ExceptionWithJsonPath err) {
                    // On failure a null piece is added so the remaining pieces still join. The
                    // error text pairs the path with the exception message.
                    ctx.reportAbsoluteError(DefaultExpression.this.getAbsLocator() + ctx.getCurrentLoc(),
                        String.format(Locale.ENGLISH, "%s : %s", path, err.getMessage()));
                    tempResult.add(null);
                }
            }
        };
        return converter.replacePlaceHolder(data, ctx);
    }
}
