/*
 * Parses one privacy protection rule map that holds an action and a path. The action must be
 * remove, and the path string is compiled into a PathContext with JPathHelper, with the compiled
 * form stored next to the raw path. Problems with either field are reported, but the rule is still
 * returned.
 */
package com.huawei.dsoe.tosca;

import com.huawei.baize.resource.jpath.JPathHelper;
import com.huawei.baize.resource.jpath.PathContext;
import com.huawei.baize.resource.jpath.Predicate;
import com.huawei.baize.resource.jpath.exception.BaizeInvalidPathException;
import com.huawei.dsoe.metamodel.PrivacyProtectionRule;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * TOSCA privacy protection rule parser
 */
public class PrivacyProtectionRuleParser extends AbstractModelParser {
    static Set<String> validateSections = new HashSet<>();


    static {
        validateSections.add("action");
        validateSections.add("path");
    }

    @Override
    public PrivacyProtectionRule parse(ToscaParseContext context, Object raw) {
        if (raw == null) {
            context.reportError("parameter is required, can't be null");
            return null;
        } else if (raw instanceof Map) {
            Map<?, ?> rawMap = (Map<?, ?>) raw;
            PrivacyProtectionRuleImpl model = new PrivacyProtectionRuleImpl();

            model.setAction(StringParser.parseRequired(context, rawMap, "action"));
            // A missing action is left to parseRequired. Any present value other than remove, for
            // example mask, is reported but still stored in the model.
            if (model.getAction() != null && !"remove".equals(model.getAction())) {
                context.reportError("action", "unknown action type");
            }
            model.setPath(StringParser.parseRequired(context, rawMap, "path"));
            if (model.getPath() != null) {
                try {
                    // Compiled with an empty predicate array. On BaizeInvalidPathException the
                    // reported error carries the exception message, and jsonPath stays unset while
                    // the raw path is kept.
                    PathContext jsonPath = JPathHelper.compile(model.getPath(), new Predicate[0]);
                    model.setJsonPath(jsonPath);
                } catch (BaizeInvalidPathException e) {
                    context.reportError("path", "json path wrong " + e.getMessage());
                }
            }

            checkInvalidateSections(context, validateSections, rawMap);

            return model;
        } else {
            context.reportError("require object");
            return null;
        }
    }

}
