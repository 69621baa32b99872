/*
 * Exercises the "expression" function. parse wraps its varargs as the positional argument list
 * under the function name: the first argument is the expression text and the rest fill its [n]
 * placeholders. run executes the parsed term. A parse error makes parse return null and leaves its
 * message in parseErrors, while an evaluation error throws ExceptionTermExecute carrying a
 * locator.
 */
package com.huawei.dsoe.functions.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.dsoe.util.ScriptExecuteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The "expression" function as a template uses it: parsed by FuncParser, run by FuncExecutor.
 */
class FuncExpressionTest {
    private final JsonPathErrorCollector parseErrors = new JsonPathErrorCollector();

    private Object parse(Object... args) {
        Map<String, Function> funcs = new HashMap<>();
        funcs.put(FuncExpression.NAME, new FuncExpression());
        Map<String, Object> raw = new HashMap<>();
        // Positional form: args[0] is the expression, and args[1] onward are the values read by
        // [0], [1] and so on.
        raw.put(FuncExpression.NAME, Arrays.asList(args));
        // "expr" is the root name that shows up in error locators, as the ".expr.expression"
        // locator asserted below shows.
        return new FuncParser(funcs, parseErrors).deepParse(raw, "expr");
    }

    private Object run(Object... args) throws ScriptExecuteException {
        FuncExecuteContext ctx = new FuncExecuteContext();
        return FuncExecutor.deepExecute(ctx, ctx, parse(args));
    }

    @Test
    void placeholderTakesTheNextArgument() throws Exception {
        // [0] reads the first value after the expression, 3, which gives 3 * 100 = 300 as an
        // Integer.
        assertEquals(300, run("[0] * 100", 3));
    }

    @Test
    void divisionIsDoneInDouble() throws Exception {
        // Two integers divided give 3.5 and not 3, so no integer division takes place.
        assertEquals(3.5, run("7 / 2"));
    }

    @Test
    void precedenceParenthesesAndMixedTypes() throws Exception {
        assertEquals(7, run("1 + 2 * 3"));
        assertEquals(9, run("(1 + 2) * 3"));
        // The unary minus binds to [0]: -5 + 3 = -2.
        assertEquals(-2, run("-[0] + [1]", 5, 3));
        // An integer mixed with a double gives a double: 3 - 0.5 = 2.5.
        assertEquals(2.5, run("[0] - 0.5", 3));
        // an index without an argument reads as 0
        assertEquals(1, run("[5] + 1", 3));
    }

    @Test
    void nestedFunctionIsEvaluatedFirst() throws Exception {
        Map<String, Object> inner = new HashMap<>();
        inner.put(FuncExpression.NAME, Arrays.asList("2 * 3"));
        // The inner value is a map keyed by the function name, so it is parsed as a nested
        // expression. It yields 6, and the outer expression gives 6 + 1 = 7.
        assertEquals(7, run("[0] + 1", inner));
    }

    @Test
    void badExpressionFailsWithItsPosition() throws Exception {
        ExceptionTermExecute e = assertThrows(ExceptionTermExecute.class, () -> run("[0] * ", 3));
        assertTrue(e.getMessage().startsWith("[0] * \nline 1:"), e.getMessage());
        // The locator joins the root name passed to deepParse with the argument name.
        assertEquals(".expr.expression", e.getLocator());
    }

    @Test
    void nonNumberArgumentIsReportedAtParse() throws Exception {
        // The string "x" is neither a number nor a function, so parse refuses it and returns null.
        assertNull(parse("[0] + 1", "x"));
        assertNotNull(parseErrors.getErrors());
        assertEquals("argument data must be number or function",
            parseErrors.getErrors().values().iterator().next());

        // Cleared so that the next lookup reads only the new error.
        parseErrors.clearErrors();
        // The first argument must be the expression string, so an integer there fails at parse.
        assertNull(parse(12));
        assertEquals("argument expression must be string", parseErrors.getErrors().values().iterator().next());
    }
}
