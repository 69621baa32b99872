/*
 * Selects which parser DeclareParser.parseModels uses for a set of model files.
 */
package com.huawei.dsoe.ruleengine.drools.declare.constant;

public enum FactRole {
    /*普通类型*/
    FACT,
    /*事件类*/
    EVENT,
}
