/*
 * Holds the property keys used in event property maps and two helpers. getIndexEvent looks up the
 * node type named by an event's pkgName and typeName and returns the comma-separated names in that
 * type's indexEvent metadata. splitToPathList breaks a slash-separated path into its non-blank
 * segments.
 */
package com.huawei.dsoe.eca.model;

import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.metamodel.EntityType;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EventConst {

    public static final String ID = "id";

    public static final String SERVICE_TYPE = "serviceType";

    public static final String EVENT_TYPE = "eventType";

    public static final String NATIVE_ID = "nativeId";

    public static final String PKG_NAME = "pkgName";

    public static final String TYPE_NAME = "typeName";

    public static final String INDEX_EVENT = "indexEvent";
    
    public static final String CLEAR_TIME = "clearTime";

    private static final Logger LOGGER = LoggerFactory.getLogger(EventConst.class);

    private EventConst() {}

    public static List<String> getIndexEvent(Map<String, Object> eventProps) {

        // Missing keys fall back to empty strings, which are passed on to loadNodeType unchanged.
        String pkg = (String) eventProps.getOrDefault(PKG_NAME, StringUtils.EMPTY);
        String type = (String) eventProps.getOrDefault(TYPE_NAME, StringUtils.EMPTY);

        try {
            NodeType nodeType = IESCatalogLoaderUnite.getInstance().loadNodeType(pkg, type);
            // A null node type, null metadata or a missing entry all yield an empty string, which
            // the blank check below turns into an empty list.
            String indexEvent = Optional.ofNullable(nodeType).map(EntityType::getMetadata)
                .map(meta -> meta.get(INDEX_EVENT)).orElse(StringUtils.EMPTY);
            LOGGER.warn("EventConst:getIndexEvent, pkg:{}, type:{}, indexEvent:{}.", pkg, type, indexEvent);
            if (StringUtils.isBlank(indexEvent)) {
                return Collections.emptyList();
            }

            // Spaces are removed before splitting, so "a, b,c" gives [a, b, c]. The list returned
            // by Arrays.asList is fixed-size.
            return Arrays.asList(indexEvent.replace(" ", StringUtils.EMPTY).split(","));
        } catch (MetaModelParseException e) {
            LOGGER.error("EventConst:getIndexEvent failed, package:{}, type:{}, errors:{}.", pkg, type, e.getErrors());
        }
        return Collections.emptyList();
    }

    public static List<String> splitToPathList(String indexDef) {
        if (StringUtils.isBlank(indexDef)) {
            return Collections.emptyList();
        }

        String[] split;

        // Dropping the leading slash, "/a/b//c/" splits to [a, b, "", c], and the blank filter
        // then leaves [a, b, c].
        if (indexDef.startsWith("/")) {
            split = indexDef.substring(1).split("/");
        } else {
            split = indexDef.split("/");
        }
        
        return Arrays.stream(split).filter(StringUtils::isNotBlank).collect(Collectors.toList());
    }

}
