/*
 * Rewrites a string that contains placeholders into function-call maps. processOneString reports
 * literal text through onPureChar and placeholders through onPlaceHolder, and both add pieces to
 * tempResult. A single piece is returned as it is; two or more are wrapped as {"strcat":
 * [pieces]}, and each placeholder becomes {"get_variable": path}.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.util.PlaceHolderConverter;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceHolderToGetVariable extends PlaceHolderConverter {

  private final List<Object> tempResult = new ArrayList<>();

  @Override
  protected Object replaceOneString(String strData) throws ExceptionWithJsonPath {
    // tempResult is shared by every call on this instance, so it is cleared before each string.
    tempResult.clear();
    processOneString(strData);
    if (tempResult.size() == 1) {
      return tempResult.get(0);
    }

    Map<String, Object> strcat = new HashMap<>();
    // The pieces are copied because tempResult is cleared and refilled by the next call.
    strcat.put(FuncStrCat.NAME, new ArrayList<>(tempResult));

    return strcat;
  }

  @Override
  protected void onPureChar(String str) {
    tempResult.add(str);
  }

  @Override
  protected void onPlaceHolder(List<Object> path) {
    Map<String, Object> func = new HashMap<>();
    func.put("get_variable", path);

    tempResult.add(func);
  }
}
