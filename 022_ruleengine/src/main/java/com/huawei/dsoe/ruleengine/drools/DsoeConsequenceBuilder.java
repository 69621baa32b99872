/*
 * Consequence builder for a dialect that treats a rule's then-block as YAML. build fetches the
 * default or named consequence text and parses it into an object. If that succeeds, it runs
 * DsoeConsequenceParser to get an action-group template and the variables the template uses,
 * reports the parser's errors and warnings on the build context, trims the rule's declarations to
 * those variables, and installs a configured DsoeConsequence on the rule. Empty or unparsable text
 * instead installs a DsoeConsequence that has no template.
 */
package com.huawei.dsoe.ruleengine.drools;

import com.huawei.dsoe.ruleengine.parserutil.YamlParser;
import com.huawei.dsoe.ruleengine.rule.ActionGroupTpl;
import com.huawei.dsoe.ruleengine.util.JsonPathErrorCollector;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.drools.compiler.compiler.RuleBuildError;
import org.drools.compiler.compiler.RuleBuildWarning;
import org.drools.compiler.lang.descr.RuleDescr;
import org.drools.compiler.rule.builder.ConsequenceBuilder;
import org.drools.compiler.rule.builder.RuleBuildContext;
import org.drools.core.definitions.rule.impl.RuleImpl;
import org.drools.core.rule.Declaration;
import org.yaml.snakeyaml.error.YAMLException;

public class DsoeConsequenceBuilder implements ConsequenceBuilder {

    @Override
    public void build(RuleBuildContext context, String consequenceName) {
        // The cast requires the context's dialect to be DsoeDialect, which supplies the
        // ActionExecutor handed to every consequence built here.
        DsoeDialect dialect = (DsoeDialect) context.getDialect();
        RuleDescr ruleDescr = context.getRuleDescr();
        String strConsequence;
        // "default" selects the rule's main then-block; any other name selects the matching named
        // consequence block.
        if ("default".equals(consequenceName)) {
            strConsequence = (String) ruleDescr.getConsequence();
        } else {
            strConsequence = (String) ruleDescr.getNamedConsequences().get(consequenceName);
        }
        RuleImpl ruleImpl = context.getRule();

        Object objConsequence = yamlToObject(context, strConsequence);
        // Null covers both empty text and a YAML failure; after a failure an error is already on
        // the context, yet a consequence without a template is still installed.
        if (objConsequence == null) {
            //if consequence is not yaml format will be here.
            ruleImpl.setConsequence(new DsoeConsequence(consequenceName, dialect.getActionExecutor()));
            return;
        }

        // Declarations visible to this consequence; their names are the variables the parser is
        // allowed to reference.
        Map<String, Declaration> declMap = getDeclarations(context, consequenceName);

        String pkgName = context.getPkg().getName();
        JsonPathErrorCollector errors = new JsonPathErrorCollector();
        DsoeConsequenceParser parser = new DsoeConsequenceParser(pkgName, declMap.keySet(), errors);

        ActionGroupTpl actionGroup = parser.parseConsequence(objConsequence);
        // Parse problems become build errors and warnings, but building continues and the
        // consequence below is installed with whatever template was returned.
        reportParseError(context, errors);

        // Must run after parsing, because the used variables are only known then; it shrinks
        // declMap in place so that at fire time the consequence only reads declarations the
        // template needs.
        removeUnusedVars(declMap, parser.getUsedVars());
        // declMap 中的内容是根据 .drl 文档中 then 区域的 evaluate 发生改变
        DsoeConsequence consequance = new DsoeConsequence(consequenceName, dialect.getActionExecutor(), declMap.values());
        consequance.setActionGroup(actionGroup);
        consequance.setUsedVars(parser.getUsedVars());
        ruleImpl.setConsequence(consequance);
    }

    /**
     * Returns null without any error for empty text. For a YAMLException or IOException it adds a
     * RuleBuildError whose message ends with the exception's class name, then returns null.
     */
    private Object yamlToObject(RuleBuildContext context, String consequenceStr) {
        try {
            if (consequenceStr.isEmpty()) {
                return null;
            }
            return YamlParser.objFromString(consequenceStr, Object.class);
        } catch (YAMLException | IOException err) {
            String msg = String.format(Locale.ENGLISH, "consequence must be yaml, %s", err.getClass().getName());
            context.addError(new RuleBuildError(context.getRule(), context.getRuleDescr(), null, msg));
            return null;
        }
    }

    /**
     * Joins all collected errors into one RuleBuildError and all warnings into one
     * RuleBuildWarning, one "path : message" line per entry. A null map means nothing was
     * collected, and then nothing is added.
     */
    private void reportParseError(RuleBuildContext context, JsonPathErrorCollector errorCollector) {
        Map<String, String> errors = errorCollector.getErrors();
        if (errors != null) {
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, String> e : errors.entrySet()) {
                sb.append(e.getKey()).append(" : ").append(e.getValue()).append('\n');
            }
            context.addError(new RuleBuildError(context.getRule(), context.getRuleDescr(), null, sb.toString()));
        }

        Map<String, String> warnings = errorCollector.getWarnings();
        if (warnings != null) {
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, String> e : warnings.entrySet()) {
                sb.append(e.getKey()).append(" : ").append(e.getValue()).append('\n');
            }
            context.addWarning(new RuleBuildWarning(context.getRule(), context.getRuleDescr(), null, sb.toString()));
        }
    }

    /**
     * Pushes the rule's left-hand side onto the resolver's build stack so declarations are
     * resolved in that scope, then pops it. The push and pop must stay paired so the resolver's
     * stack is balanced for later builds.
     */
    private Map<String, Declaration> getDeclarations(RuleBuildContext context, String consequenceName) {
        context.getDeclarationResolver().pushOnBuildStack(context.getRule().getLhs());
        Map<String, Declaration> declMap = context.getDeclarationResolver().getDeclarations(context.getRule(),
                consequenceName);
        context.getDeclarationResolver().popBuildStack();
        return declMap;
    }

    /**
     * Removes entries through the iterator, which is the way to delete from a map while iterating
     * it. For example, with $a and $b declared and only $a used, only $a remains in the map
     * returned by the resolver.
     */
    private void removeUnusedVars(Map<String, Declaration> declMap, Map<String, List<Object>> usedVars) {
        // 删除不需要的变量
        Iterator<Map.Entry<String, Declaration>> it = declMap.entrySet()
                .iterator();
        while (it.hasNext()) {
            Map.Entry<String, Declaration> entry = it.next();
            if (!usedVars.containsKey(entry.getKey())) {
                it.remove();
            }
        }
    }

}
