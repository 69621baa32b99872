/*
 * Implements "strcat", which evaluates its list arguments and joins them into one string. Null
 * items are skipped, Integer and Long are appended as decimal text, and strings are appended
 * unchanged. If an argument is still an unresolved function, it returns false; any other type
 * throws an error naming that item's position.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionWithListParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

public class FuncStrCat extends FunctionWithListParam {
  public static final String NAME = "strcat";

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  protected Class<?> getItemType() {
    return String.class;
  }

  @Override
  public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
      throws ExceptionWithJsonPath, ScriptExecuteException {
    FuncExecutor.deepExecute(globalContext, localContext, listArgs);
    StringBuilder strBuilder = new StringBuilder();
    int idx = 0;
    for (Object item : listArgs) {
      // idx is raised before the null check, so it is the 1-based position counting skipped nulls:
      // a Boolean as third item reports 3.
      idx++;
      if (item == null) {
        continue;
      }

      if (item instanceof Integer) {
        strBuilder.append(((Integer) item).intValue());
      } else if (item instanceof Long) {
        strBuilder.append(((Long) item).longValue());
      } else if (item instanceof String) {
        strBuilder.append((String) item);
      } else if (item instanceof Function) {
        // Returning false leaves value unset, even if earlier items were already appended.
        return false;
      } else {
        throw new ExceptionWithJsonPath(idx, "argument should be string or integer");
      }
    }

    value = strBuilder.toString();

    return true;
  }
}
