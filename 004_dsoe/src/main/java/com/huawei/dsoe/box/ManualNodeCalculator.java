/*
 * Applies a member's node template to the member's inputs and evaluates template functions, with
 * this object acting as both the function context and the error sink. A map template first has the
 * inputs merged into it and is then evaluated in place. Any other template is evaluated first, and
 * the inputs are laid over the resulting map. A terminated execution yields null, and reported
 * problems can be read through getErrors.
 */
package com.huawei.dsoe.box;

import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.metamodel.NodeTemplate;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Map;

public class ManualNodeCalculator extends ManualNodeFuncContext {

    /**
     * 将成员输入应用到成员的节点模板上, 并计算 $GET_PROPERTY 等函数
     * @param manualTpl 成员的节点模板
     * @param memberInputs 成员输入
     * @return 应用节点模板后的成员属性, 执行中止时为null
     * */
    public Map<String, Object> applyManualNodeTpl(NodeTemplate manualTpl, Map<String, Object> memberInputs)
        throws ScriptExecuteException {
        Object copyTpl;
        if (manualTpl.getProperties() != null) {
            copyTpl = manualTpl.getProperties().copy();
        } else {
            copyTpl = null;
        }
        // With no template properties there is nothing to evaluate, so the inputs are returned
        // untouched.
        if (copyTpl == null) {
            return memberInputs;
        }
        if (copyTpl instanceof Map) {
            return templateIsMap(memberInputs, CastUtil.castMap(copyTpl));
        } else {
            return templateNotMap(memberInputs, copyTpl);
        }
    }

    Map<String, Object> templateIsMap(Map<String, Object> memberInputs, Map<String, Object> copyTpl)
        throws ScriptExecuteException {
        // The merge happens before the context fields are set, so SELF lookups made during
        // execution see the merged template.
        replaceTplWithInputs(copyTpl, memberInputs);

        try {
            setMemberInputs(memberInputs);
            setCopyTemplate(copyTpl);
            resetLocator("properties");
            FuncExecutor.execFromRoot(this, this, copyTpl);
            // The evaluated template map, not the original input map, becomes the member
            // properties.
            memberInputs = copyTpl;
        } catch (ExceptionTermExecute termErr) {
            memberInputs = null;
        }

        return memberInputs;
    }

    /**
     * Merges inputs into the template recursively. Nested maps are merged key by key, a null input
     * keeps a non-null template value, and any other input value wins. Example: template {a:1,
     * b:{c:2,d:3}} with inputs {a:null, b:{c:5}, e:7} becomes {a:1, b:{c:5,d:3}, e:7}.
     */
    private static void replaceTplWithInputs(Map<String, Object> copyTpl, Map<String, Object> memberInputs) {
        for (Map.Entry<String, Object> inputEntry : memberInputs.entrySet()) {
            Object inputItem = inputEntry.getValue();
            Object tplItem = copyTpl.get(inputEntry.getKey());
            if (inputItem == null && tplItem != null) {
                continue;
            }
            if (tplItem instanceof Map && inputItem instanceof Map) {
                replaceTplWithInputs(CastUtil.castMap(tplItem), CastUtil.castMap(inputItem));
            } else {
                copyTpl.put(inputEntry.getKey(), inputItem);
            }
        }
    }

    Map<String, Object> templateNotMap(Map<String, Object> memberInputs, Object copyTpl) throws ScriptExecuteException {
        try {
            setMemberInputs(memberInputs);
            pushLocator("properties");
            Object memberCal = FuncExecutor.execFromRoot(this, this, copyTpl);
            if (memberCal == null) {
                // template evaluates to null
                return memberInputs;
            } else if (memberCal instanceof Map) {
                Map<String, Object> tplMap = CastUtil.castMap(memberCal);
                // inputs override the values computed from the template
                tplMap.putAll(memberInputs);
                memberInputs = tplMap;
            } else {
                // A scalar or list result cannot hold member properties, so an error is reported
                // and null is returned.
                reportError("result is not object.");
                memberInputs = null;
            }
        } catch (ExceptionTermExecute termErr) {
            memberInputs = null;
        }

        return memberInputs;
    }

    /**
     * @param manualTpl 成员的节点模板
     * @param properties 完成了的成员的成员属性
     * @param dftPrimKey 默认的主键
     * @return 如果定义了主键, 则返回主键的值; 否则返回缺省值
     * */
    public static Object findPrimaryKey(NodeTemplate manualTpl, Map<String, Object> properties, Object dftPrimKey) {
        if (manualTpl == null || manualTpl.getMetadata() == null) {
            return dftPrimKey;
        }

        // The metadata entry names a property. Example: primary_key "name" with properties
        // {name:"x"} yields "x"; if the property is absent, the default is returned.
        String primKey = manualTpl.getMetadata().get("primary_key");
        if (primKey == null) {
            return dftPrimKey;
        } else {
            return properties.getOrDefault(primKey, dftPrimKey);
        }
    }
}
