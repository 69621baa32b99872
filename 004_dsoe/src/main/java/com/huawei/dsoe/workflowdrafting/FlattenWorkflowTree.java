/*
 * Walks a drafter tree in post-order and replaces each delegate step group with the step groups of
 * its proxy steps. Each moved group is renamed "outer.workflow.inner", so group "deploy"
 * delegating to workflow "install" with inner step "a" becomes "deploy.install.a". Groups that end
 * up with the same new name are merged into the first one stored.
 */
package com.huawei.dsoe.workflowdrafting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Flatten workflow tree
 *
 */
class FlattenWorkflowTree {

    void flatten(DrafterWorkflow dw) {
        if (dw == null || dw.getNameToStepGroup() == null) {
            return;
        }

        for (DrafterStepGroup eachGroup : dw.getNameToStepGroup().values()) {
            for (DrafterWorkflow eachWorkflow : eachGroup) {
                // Children are flattened first, so the groups pulled up from them no longer
                // contain delegate groups.
                flatten(eachWorkflow);
            }
        }

        Map<String, DrafterStepGroup> fromChildren = new HashMap<>();
        Iterator<Map.Entry<String, DrafterStepGroup>> it = dw.getNameToStepGroup().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, DrafterStepGroup> entry = it.next();
            DrafterStepGroup proxyGroup = entry.getValue();
            if (proxyGroup.getDelegateName() == null) {
                continue;
            }
            for (DrafterWorkflow proxyStep : proxyGroup) {
                if (proxyStep.getNameToStepGroup() == null) {
                    continue;
                }
                for (Map.Entry<String, DrafterStepGroup> realEntry : proxyStep.getNameToStepGroup().entrySet()) {
                    String newName = makeNewStepName(entry.getKey(), proxyGroup.getDelegateName(), realEntry.getKey());
                    // The first group seen for a name is stored, and every later group with that
                    // name is merged into it.
                    DrafterStepGroup exist = fromChildren.computeIfAbsent(newName, key -> realEntry.getValue());
                    exist.merge(realEntry.getValue());
                }
            }
            // Removing through the iterator, and adding the new groups only after the loop, avoids
            // modifying the map while it is being iterated.
            it.remove();
        }
        dw.getNameToStepGroup().putAll(fromChildren);
    }

    private String makeNewStepName(String outStepName, String workflowName, String inStepName) {
        return String.format(Locale.ENGLISH, "%s.%s.%s", outStepName, workflowName, inStepName);
    }
}
