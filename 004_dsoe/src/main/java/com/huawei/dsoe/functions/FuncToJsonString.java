/*
 * Implements "to_json_string", which evaluates its single argument and serialises the result with
 * JsonUtil.toJson. If the evaluated argument is still a function, it returns false and leaves
 * value unset.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithOneParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

public class FuncToJsonString extends FunctionWithOneParam {
  private static final String NAME = "to_json_string";
  private static final FunctionParamSchema JSON_STRING_PARAM =
      new FunctionParamSchema("data", Object.class, true, true);

  @Override
  protected FunctionParamSchema getParamSchema() {
    return JSON_STRING_PARAM;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
      throws ExceptionWithJsonPath, ScriptExecuteException {

    // The result of deepExecute is stored back into oneArg, so both the Function check and the
    // serialisation use the evaluated data.
    oneArg = FuncExecutor.deepExecute(globalContext, localContext, oneArg);

    if (oneArg instanceof Function) return false;

    value = JsonUtil.toJson(oneArg);
    return true;
  }
}
