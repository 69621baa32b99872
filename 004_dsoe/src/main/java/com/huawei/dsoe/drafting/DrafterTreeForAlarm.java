/*
 * Alarm variant of event drafting that differs only in loading the decompose template through the
 * alarm loader.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;

public class DrafterTreeForAlarm extends DrafterTreeForEvent {
    public DrafterTreeForAlarm(MetaModelLoader loader, NodeIdGenerator generator) {
        super(loader, generator);
    }

    /**
     * Called by the inherited draftingOne and isTemplateExist, so all alarm drafting uses alarm
     * decompose templates.
     */
    @Override
    NodeTypeDecompose getNodeTypeDecompose(String pkgName, String typeName) throws MetaModelParseException {
        return metaModelLoader.loadNodeTypeAlarm(pkgName, typeName);
    }
}
