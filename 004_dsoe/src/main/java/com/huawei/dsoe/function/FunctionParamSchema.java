/*
 * Describes one parameter: its name, its accepted type, whether null is rejected and whether a
 * nested function call may stand in for it.
 */
package com.huawei.dsoe.function;

public class FunctionParamSchema {
    String name;
    Class<?> classType;
    boolean required;
    boolean allowFunc;

    public FunctionParamSchema(String name,Class<?> classType,boolean required,boolean allowFunc){
        this.name=name;
        this.classType=classType;
        this.required=required;
        this.allowFunc=allowFunc;
    }
}
