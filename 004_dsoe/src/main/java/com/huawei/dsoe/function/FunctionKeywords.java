/*
 * Shared string constants for the keyword names that function arguments use. Types implementing
 * this interface can refer to them unqualified.
 */
package com.huawei.dsoe.function;

public interface FunctionKeywords {

  String AUTOGEN = "autogen";
  String FOR_EACH = "for_each";
  String FILTER = "filter";

  String TEMPLATE = "template";
  String PRIMARY_KEY = "primary_key";
  String STEP_NAME = "step_name";
  String PATTERN = "pattern";
  String NICKNAME = "nickname";
  String FILENAME = "filename";
  String INPUT = "input";
  String PORT_NAME = "port_name";
  String DATA = "data";
  String FORMAT = "format";
  /**
   * From here to PREV2 the values are upper case, unlike the lower-case keys above, so lookups
   * must match that case exactly.
   */
  String PARENT = "PARENT";
  String TARGET = "TARGET";
  String SELF = "SELF";
  String ALL = "ALL";
  String START = "START";
  String NEXT = "NEXT";
  String PREV = "PREV";
  String NEXT2 = "NEXT2";
  String PREV2 = "PREV2";
  String ITEMS = "items";
  String FLAG = "flag";
  String DEFAULT = "default";
  String PATH = "path";
  String CONDITION = "condition";
}
