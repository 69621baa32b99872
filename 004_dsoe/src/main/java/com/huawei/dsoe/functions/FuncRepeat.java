/*
 * Implements the script function "repeat", which runs a template once for each combination of the
 * values listed in for_each and gathers the results in a list. init turns placeholders in the
 * arguments into function calls and then checks that each for_each key has the form <%name%>. At
 * run time the for_each values are evaluated first, and the keys are stripped to bare names. The
 * variable map from CartesianProduct.first is pushed onto the global context once before the loop
 * and popped in the finally block. On each pass an optional condition can skip the template, and
 * the evaluated primary_key labels errors when the local context collects them.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.algorithm.CartesianProduct;
import com.huawei.dsoe.function.FuncCopy;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FuncRepeat extends FunctionWithNamedParam {

  public static final String NAME = "repeat";

  static final FunctionParamSchema[] PARAM_SCHEMA = {
    new FunctionParamSchema(
        "for_each",
        Map.class,
        true,
        false), // 需要执行笛卡尔乘积的参数，<%xxx%>内为参数名称，value为待expand的数据
    new FunctionParamSchema(
        "template",
        Object.class,
        true,
        true), // 模板函数，可以引用for_each中的变量
    new FunctionParamSchema(
        "primary_key",
        Map.class,
        false,
        true), // 主键，执行后作为错误定位信息
    new FunctionParamSchema(
        "condition",
        Object.class,
        false,
        true), // bool值。如果condition不为true，本次循环跳过
  };

  private static final int POS = 2;

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  protected FunctionParamSchema[] getParamSchema() {
    return PARAM_SCHEMA;
  }

  @Override
  public void init(Object args, FuncParser parser) throws ExceptionWithJsonPath {
    // Placeholder replacement only runs when args is a Map, and it runs before super.init reads
    // the arguments into mapArgs.
    if (args instanceof Map) {
      FuncGetVariable.replacePlaceHolderToFunction(args);
    }
    super.init(args, parser);

    Map<?, ?> temp;
    temp = (Map) mapArgs.get("for_each");

    // Any key that fails the pattern stops init: "<%ip%>" passes, while "ip" or "<%a b%>" throws.
    for (Object keyName : temp.keySet()) {
      if (!matchPattern((String) keyName)) {
        throw new ExceptionWithJsonPath(
            "repeat(for_each, template), for_each key must be of format <%xx%>");
      }
    }
  }

  @Override
  public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
      throws ExceptionWithJsonPath, ScriptExecuteException {

    Map<?, ?> forEach = (Map) mapArgs.get("for_each");
    // The for_each values are evaluated in place and the return value is discarded, so the map is
    // checked again just below.
    FuncExecutor.deepExecute(globalContext, localContext, forEach);

    // If any for_each value is still an unresolved function, false is returned and value is left
    // untouched.
    if (FuncExecutor.containFunction(forEach)) return false;

    // Keys lose their <% and %> wrappers here, so "<%ip%>" is stored as "ip".
    Map<String, Object> renamedForEach = new HashMap<>();
    for (Map.Entry<?, ?> itForEach : forEach.entrySet()) {
      renamedForEach.put(extractName((String) itForEach.getKey()), itForEach.getValue());
    }

    boolean pushed = false;
    try {
      List<Object> ret = new LinkedList<>();
      // value is set to the empty list before iterating, so a product with no combinations still
      // gives an empty list.
      value = ret;

      CartesianProduct cp = new CartesianProduct();

      Map<String, Object> namedValue = cp.first(renamedForEach);

      // No combination means no variables were pushed; pushed is still false, so the finally block
      // pops nothing.
      if (namedValue == null) return true;

      Object template = mapArgs.get("template");
      Object condition = mapArgs.get("condition");
      Object primaryKey = mapArgs.get("primary_key");

      setVariables(globalContext, namedValue);
      // pushed is set only after the push succeeds, so the finally block pops exactly what was
      // pushed.
      pushed = true;

      do {
        if (condition != null) {
          // The condition is deep-copied on each pass so that evaluating it never changes the
          // original expression used by later passes.
          Object cloneCon = FuncCopy.deepCopy(condition);
          cloneCon = FuncExecutor.deepExecute(globalContext, localContext, cloneCon);
          if (!FuncIfElse.testCondition(cloneCon)) {
            // Inside do-while, continue jumps to the cp.next() test, so a skipped combination adds
            // nothing to ret.
            continue;
          }
        }

        Object cloneTpl = FuncCopy.deepCopy(template);
        if (localContext instanceof JsonPathErrorCollector) {
          JsonPathErrorCollector detectedWhere = (JsonPathErrorCollector) localContext;

          Object cloneKey = FuncCopy.deepCopy(primaryKey);
          cloneKey = FuncExecutor.deepExecute(globalContext, localContext, cloneKey);

          // The evaluated primary key is pushed as a locator while the template runs from the
          // root, then popped, so errors found during that run carry the key.
          detectedWhere.pushLocator(cloneKey);
          ret.add(FuncExecutor.execFromRoot(globalContext, detectedWhere, cloneTpl));
          detectedWhere.popLocator();
        } else {
          ret.add(FuncExecutor.deepExecute(globalContext, localContext, cloneTpl));
        }

      } while (cp.next());
    } finally {
      if (pushed) globalContext.popVariables();
    }

    return true;
  }

  private static void setVariables(
      FuncExecuteContext globalContext, Map<String, Object> innerVariables) {
    // 最外层repeat时，topVariables为null
    Map<?, ?> variablesOfOuterRepeat = globalContext.topVariables();
    if (variablesOfOuterRepeat != null) {
      for (Map.Entry<?, ?> outerVariable : variablesOfOuterRepeat.entrySet()) {
        // putIfAbsent lets inner names shadow outer ones: outer {a:1, b:2} with inner {a:5} gives
        // {a:5, b:2}.
        innerVariables.putIfAbsent((String) outerVariable.getKey(), outerVariable.getValue());
      }
    }

    globalContext.pushVariables(innerVariables);
  }

  private static boolean matchPattern(String origin) {
    // The whole key must match: "<%" and then one or more letters, digits, '_', '-', '[' or ']',
    // and then "%>".
    return origin.matches("<%[a-zA-Z0-9_\\-\\[\\]]+%>");
  }

  private static String extractName(String origin) {
    // The name lies between the first "<%" and the first "%>": "<%x_1%>" gives "x_1".
    return origin.substring(origin.indexOf("<%") + 2, origin.indexOf("%>"));
  }
}
