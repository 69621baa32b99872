/*
 * Implements get_time, which returns the current time formatted with a SimpleDateFormat built once
 * in init from the optional pattern argument. Each evaluation formats with a clone of that
 * formatter, and deepCopy shares the same formatter instance among copies.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithOneParam;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FuncGetTime extends FunctionWithOneParam {
    public static final String NAME = "get_time";

    static final FunctionParamSchema PARAM_SCHEMA = new FunctionParamSchema("format", String.class, false, false);
    private SimpleDateFormat df;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema getParamSchema() {
        return PARAM_SCHEMA;
    }

    @Override
    public Function deepCopy() {
        FuncGetTime res = new FuncGetTime();
        res.oneArg = this.oneArg;
        res.df = this.df;
        return res;
    }

    @Override
    public void init(Object args, FuncParser parser) throws ExceptionWithJsonPath {
        super.init(args, parser);
        try {
            String format;
            if (args instanceof String) {
                format = (String) args;
            } else {
                // Used when the argument is absent or not a string; it gives the date, the 24-hour
                // time and milliseconds.
                format = "yyyy-MM-dd HH:mm:ss SSS";
            }

            df = new SimpleDateFormat(format, Locale.ENGLISH);
        } catch (IllegalArgumentException e) {
            // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException, so the
            // error is reported at init rather than at evaluation.
            throw new ExceptionWithJsonPath(e, "date format error : " + e.getMessage());
        }
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) throws ExceptionWithJsonPath {
        // SimpleDateFormat keeps mutable state and is not thread-safe; because copies share df,
        // formatting a clone keeps concurrent evaluations from interfering.
        SimpleDateFormat dfClone = ((SimpleDateFormat) df.clone());
        this.value = dfClone.format(System.currentTimeMillis());
        return true;
    }
}
