/*
 * Consistency check run on a loaded ResourcePkg. For every action listed in every resource
 * description, it looks up the implementation by resource name and action, and reports each
 * declared action that has none. A null package, a null collector, a null description map or a
 * description without actions is skipped.
 */
package com.huawei.dsoe.respkg.loader;

import com.huawei.dsoe.respkg.model.ActionDesc;
import com.huawei.dsoe.respkg.model.ActionImpl;
import com.huawei.dsoe.respkg.model.ActionInfo;
import com.huawei.dsoe.respkg.model.ResourcePkg;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.Map;

final class ResourcePkgCheck {
    private ResourcePkgCheck() {
    }

    static void check(ResourcePkg resPkg, JsonPathErrorCollector collector) {
        if (resPkg == null || collector == null) {
            return;
        }
        operDeclaredNoBody(resPkg, collector);
    }

    private static void operDeclaredNoBody(ResourcePkg resPkg, JsonPathErrorCollector collector) {
        Map<String, ActionDesc> resDesc = resPkg.getResDesc();
        if (resDesc == null) {
            return;
        }
        for (ActionDesc desc : resDesc.values()) {
            if (desc.getActions() == null) {
                continue;
            }
            for (ActionInfo action : desc.getActions()) {
                ActionImpl impl = resPkg.getActionImpl(desc.getName(), action.getAction());
                if (impl == null) {
                    // resetLocator replaces the whole location instead of pushing, so each error
                    // sits at [resource name, action]. Nothing is popped afterwards, so the
                    // locator stays at the last reported action.
                    collector.resetLocator(new String[]{desc.getName(), action.getAction()});
                    collector.reportError("operation is declared but no implementation.");
                }
            }
        }
    }
}
