/*
 * Drools consequence that, when a rule fires, fills a parsed action-group template with values
 * bound on the rule's left-hand side and passes the result to an ActionExecutor.
 * DsoeConsequenceBuilder creates it with the declarations that the template uses, then calls
 * setActionGroup and setUsedVars. Once a template is set, evaluate reads decls in findDeclValues
 * and usedVars in findAllBindValues, so both must be non-null by then. Without a template,
 * evaluate only records the package and rule names together with a null action group.
 */
package com.huawei.dsoe.ruleengine.drools;

import com.huawei.dsoe.ruleengine.parserutil.YamlParser;
import com.huawei.dsoe.ruleengine.rule.ActionExecutor;
import com.huawei.dsoe.ruleengine.rule.ActionGroup;
import com.huawei.dsoe.ruleengine.rule.ActionGroupTpl;
import com.huawei.dsoe.ruleengine.util.FindValueByPath;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.drools.core.WorkingMemory;
import org.drools.core.common.InternalFactHandle;
import org.drools.core.common.InternalWorkingMemory;
import org.drools.core.facttemplates.Fact;
import org.drools.core.rule.Declaration;
import org.drools.core.spi.Consequence;
import org.drools.core.spi.KnowledgeHelper;

public class DsoeConsequence implements Consequence {
    private final String consequenceName;

    private final ActionExecutor actionExecutor;

    /**
     * Declarations whose values are read when the rule fires. The two-argument constructor leaves
     * this null and actionGroup null, so evaluate returns before touching decls unless
     * setActionGroup is called later.
     */
    private final Collection<Declaration> decls;

    /**
     * Template to instantiate; while it is null, evaluate records only the rule information.
     */
    private ActionGroupTpl actionGroup;

    // Map<整个模板中变量名, 变量名的引用路径>
    private Map<String, List<Object>> usedVars;

    /**
     * Used when the consequence text is empty or not valid YAML; all template-related fields are
     * set to null.
     */
    public DsoeConsequence(String name, ActionExecutor executor) {
        consequenceName = name;
        actionExecutor = executor;
        decls = null;
        actionGroup = null;
        usedVars = null;
    }

    public DsoeConsequence(String name, ActionExecutor executor, Collection<Declaration> decls) {
        consequenceName = name;
        actionExecutor = executor;
        this.decls = decls;
    }

    @Override
    public String getName() {
        return consequenceName;
    }

    @Override
    public void evaluate(KnowledgeHelper knowledgeHelper, WorkingMemory workingMemory) {
        String pkgName = knowledgeHelper.getRule().getPackageName();
        String ruleName = knowledgeHelper.getRule().getName();
        // No template: record the rule with a null action group and skip all value lookups.
        if (actionGroup == null) {
            actionExecutor.cacheRecordAndRecordRuleInfo(pkgName, ruleName, null);
            return;
        }

        // The order matters: declaration values are collected first, then path-derived variables
        // are resolved against them, and only then is the template instantiated with the combined
        // map.
        Map<String, Object> declValues = findDeclValues(knowledgeHelper, workingMemory);
        findAllBindValues(declValues);
        // 将模板中的变量填充为具体的值
        ActionGroup instance = InstantiateAction.instantiate(actionGroup, declValues);
        actionExecutor.cacheRecordAndRecordRuleInfo(pkgName, ruleName, instance);
    }

    /**
     * For each declaration, its pattern's tuple index selects a fact handle from the activation
     * tuple, and the declaration extracts its value from that handle's object. The value is stored
     * under the binding name, converted by YamlParser.convertValue or, for a Fact, replaced by the
     * fact's value map.
     */
    private Map<String, Object> findDeclValues(KnowledgeHelper knowledgeHelper, WorkingMemory workingMemory) {
        Map<String, Object> bindValues = new HashMap<>();

        InternalFactHandle[] handles = knowledgeHelper.getTuple().toFactHandles();

        for (Declaration decl : decls) {
            InternalFactHandle factHandle = handles[decl.getPattern()
                    .getTupleIndex()];
            Object fact = factHandle.getObject();
            Object val = decl.getValue((InternalWorkingMemory) workingMemory, fact);
            if (val instanceof Fact) {
                bindValues.put(decl.getBindingName(), getFactValues((Fact) val));
            } else {
                // 把对应的变量ID（即.drl文件中 fact ID）和值进行映射存放
                bindValues.put(decl.getBindingName(), YamlParser.convertValue(val));
            }
        }

        return bindValues;
    }

    // fact values
    private Map<String, Object> getFactValues(Fact fact) {
        // Only DsoeFactImpl exposes a value map; any other Fact gives null, which is then stored
        // as the binding's value.
        return fact instanceof DsoeFactImpl ? ((DsoeFactImpl) fact).getValuesMap() : null;
    }

    /**
     * For every used variable with a non-null path, resolves the path with FindValueByPath over
     * the declaration values and stores the result under the variable name, overwriting a
     * declaration of the same name. Entries with a null path keep their declaration value. This
     * needs setUsedVars to have been called, since usedVars is iterated directly.
     */
    private void findAllBindValues(Map<String, Object> declValues) {
        FindValueByPath finder = new FindValueByPath(declValues);
        for (Map.Entry<String, List<Object>> entry : usedVars.entrySet()) {
            List<Object> path = entry.getValue();
            if (path != null) {
                // 按照map的key路径向下寻找到对应的val替换原有的当前工厂的id
                // 针对map为null的异常处理
                // 通过map对象找到该变量对应的值，并从Map对象中将变量名与之对应的值替换到consequence  declValues -> map对象
                declValues.put(entry.getKey(), finder.find(path));
            }
        }
    }

    /**
     * Called by the builder right after construction; a null template here makes evaluate take the
     * rule-info-only path.
     */
    public void setActionGroup(ActionGroupTpl actionGroup) {
        this.actionGroup = actionGroup;
    }

    public void setUsedVars(Map<String, List<Object>> usedVars) {
        this.usedVars = usedVars;
    }

}
