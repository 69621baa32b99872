/*
 * Runs the json_query and data_filter template functions from parse to result. Each test builds a
 * one-key map naming the function. parse turns that map into a term through FuncParser, with both
 * functions registered, and run executes the term with FuncExecutor against a fresh
 * FuncExecuteContext. A parse failure does not throw: parse returns null, the message goes into
 * the shared parseErrors collector, and the test reads it from there. The data comes from one JSON
 * document of three sites with sizes 1, 3 and 5 and zones z1, z1 and z2.
 */
package com.huawei.dsoe.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * json_query and data_filter as a template uses them: parsed by FuncParser, run by FuncExecutor.
 */
class JsonQueryFunctionsTest {
    /**
     * The three sites are chosen so the filters below split them: size > 4 keeps only c, size > 2
     * keeps b and c, and the repeated z1 gives the unique flag something to collapse.
     */
    private static final String SITES = "{\"sites\":[{\"name\":\"a\",\"size\":1,\"zone\":\"z1\"},"
        + "{\"name\":\"b\",\"size\":3,\"zone\":\"z1\"},{\"name\":\"c\",\"size\":5,\"zone\":\"z2\"}]}";

    /**
     * Shared by every parse call within one test; JUnit Jupiter makes a new test instance per test
     * method, so errors never carry from one test to the next.
     */
    private final JsonPathErrorCollector parseErrors = new JsonPathErrorCollector();

    private Object parse(String func, Object args) {
        Map<String, Function> funcs = new HashMap<>();
        funcs.put(FuncJsonQuery.NAME, new FuncJsonQuery());
        funcs.put(FuncDataFilter.NAME, new FuncDataFilter());
        // The function map is rebuilt on every call, and "f" is the root name the parsed term is
        // placed under.
        return new FuncParser(funcs, parseErrors).deepParse(Collections.singletonMap(func, args), "f");
    }

    private Object run(String func, Object args) throws Exception {
        FuncExecuteContext ctx = new FuncExecuteContext();
        // The one context is passed as both of the context arguments that deepExecute takes.
        return FuncExecutor.deepExecute(ctx, ctx, parse(func, args));
    }

    private static Object sites() throws Exception {
        // Parsed anew on each call, so one test cannot change the data another test sees.
        return JsonUtil.fromJson(SITES, Map.class);
    }

    /**
     * Named-argument form. A null flag is still put into the map, so the key is present with no
     * value.
     */
    private static Map<String, Object> query(Object data, String path, String flag) {
        Map<String, Object> args = new HashMap<>();
        args.put("data", data);
        args.put("path", path);
        args.put("flag", flag);
        return args;
    }

    @Test
    void jsonQueryReadsThePath() throws Exception {
        // With no flag, the path result comes back as the plain list of names in document order.
        assertEquals(Arrays.asList("a", "b", "c"), run(FuncJsonQuery.NAME, query(sites(), "$.sites[*].name", null)));
    }

    @Test
    void jsonQueryFlagsShapeAListResult() throws Exception {
        // "unique" drops the repeated z1 and keeps first-seen order, so z1, z1, z2 becomes z1, z2.
        assertEquals(Arrays.asList("z1", "z2"), run(FuncJsonQuery.NAME, query(sites(), "$.sites[*].zone", "unique")));
        // "single" unwraps a one-item list: only c has a size above 4, so the result is the string
        // "c" and not a list.
        assertEquals("c", run(FuncJsonQuery.NAME, query(sites(), "$.sites[?(@.size > 4)].name", "single")));
        // No site has a size above 9, so the match list is empty and single returns null instead
        // of failing.
        assertNull(run(FuncJsonQuery.NAME, query(sites(), "$.sites[?(@.size > 9)].name", "single")));
        // positional form: data, path, flag
        assertEquals("b", run(FuncJsonQuery.NAME, Arrays.asList(sites(), "$.sites[?(@.size == 3)].name", "single")));

        // Three names match, so single fails with ExceptionTermExecute when the term is run, not
        // when it is parsed.
        ExceptionTermExecute e = assertThrows(ExceptionTermExecute.class,
            () -> run(FuncJsonQuery.NAME, query(sites(), "$.sites[*].name", "single")));
        assertTrue(e.getMessage().contains("more then one result"), e.getMessage());
    }

    @Test
    void jsonQueryRejectsABadPathAtParse() throws Exception {
        // The unclosed bracket is caught during parsing, so parse returns null and nothing is run.
        assertNull(parse(FuncJsonQuery.NAME, query(sites(), "$.sites[*", null)));
        assertTrue(parseErrors.getErrors().values().iterator().next().startsWith("json path wrong"),
            parseErrors.getErrors().toString());
    }

    @Test
    void dataFilterKeepsTheMatchingItems() throws Exception {
        Map<String, Object> args = new HashMap<>();
        // Only the list under "sites" is passed, so the filter is applied to each site and not to
        // the whole document.
        args.put("items", ((Map<?, ?>) sites()).get("sites"));
        // The filter is written against each item with @, like a JSONPath filter without the ?()
        // wrapper.
        args.put("filter", "@.size > 2");
        Object result = run(FuncDataFilter.NAME, args);
        // Comparing with a parsed list checks which items stay, that they keep their fields, and
        // that they keep their order: sizes 3 and 5 pass and size 1 does not.
        assertEquals(JsonUtil.fromJson("[{\"name\":\"b\",\"size\":3,\"zone\":\"z1\"},"
            + "{\"name\":\"c\",\"size\":5,\"zone\":\"z2\"}]", Object.class), result);
    }

    @Test
    void dataFilterRequiresMapOrList() {
        Map<String, Object> args = new HashMap<>();
        args.put("items", "text");
        args.put("filter", "@.size > 2");
        // A plain string as items is refused at run time with exactly this message.
        ExceptionTermExecute e = assertThrows(ExceptionTermExecute.class, () -> run(FuncDataFilter.NAME, args));
        assertEquals("must be map or list", e.getMessage());
    }
}
