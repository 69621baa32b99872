/*
 * Inherits all fields and instantiate unchanged from OperationDef; declares nothing.
 */
package com.huawei.dsoe.ruleengine.rule;

public class OperationDefWorkflow extends OperationDef {

}
