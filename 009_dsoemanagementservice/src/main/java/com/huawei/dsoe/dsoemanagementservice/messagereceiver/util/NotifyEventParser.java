/*
 * Turns one reported message into NodeInstance objects keyed by node, using a template map with a
 * properties template and an attributes template. Parameters built from the message under
 * "reportData" are rendered through each template by a Spring-provided ITemplateCommonUtil. Each
 * result is parsed as a JSON list of maps and flattened into one key-to-value map. buildNodeMap
 * then joins the properties map and the attributes map by key. isEmptyNode and mergeNodesMap help
 * callers filter results and combine them, with deep merges handed to NotifyNodeHelper.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.plugincbb.fulfillmentprovider.ITemplateCommonUtil;
import com.huawei.netmatrix.unicbb.freemarker.FreeMarkerCommonUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Notify Event Message Parsing Utility Class
 */
public final class NotifyEventParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(NotifyEventParser.class);

    private static final String NODE_PROPERTIES = "nodeProperties";

    private static final String NODE_ATTRIBUTES = "nodeAttributes";

    private static final String REPORT_DATA = "reportData";

    private NotifyEventParser() {
    }

    /**
     * Returns an empty map for an empty template or a null message. When one template entry is
     * absent or is not a template, only that half comes back empty. A ServiceException from
     * rendering propagates.
     */
    public static Map<String, NodeInstance> parseEventMsg(Map<String, Object> template,
        Object message) throws ServiceException {
        if (MapUtils.isEmpty(template) || Objects.isNull(message)) {
            return new HashMap<>();
        }
        // Built once and shared by both renders, so both templates see the same report data.
        Map<String, Object> paras = FreeMarkerCommonUtil.processFreeMarkerParas(REPORT_DATA, message);

        String propsFtl = (String) CastUtil.castModel(template.get(NODE_PROPERTIES));
        Map<String, Object> propsMap = parseReportInfo(propsFtl, paras, true);

        String attrsFtl = (String) CastUtil.castModel(template.get(NODE_ATTRIBUTES));
        Map<String, Object> attrsMap = parseReportInfo(attrsFtl, paras, false);

        // Example: properties {"n1": p} and attributes {"n1": a, "n2": b} give n1 with p and a,
        // and n2 with attributes b only.
        return buildNodeMap(propsMap, attrsMap);

    }

    /**
     * isProps only picks the name used in log lines; both halves are parsed the same way.
     */
    private static Map<String, Object> parseReportInfo(String nodeAttrStr,
        Map<String, Object> paras,
        boolean isProps) throws ServiceException {
        String nodeAttributes = null;
        // Only a string recognised as a FreeMarker template is rendered. Anything else leaves the
        // result null, and the method returns an empty map below.
        if (FreeMarkerCommonUtil.isFtl(nodeAttrStr)) {
            // The bean is looked up from the Spring context on every call, so that context must
            // already be running.
            ITemplateCommonUtil util = SpringContextUtil.getBean(ITemplateCommonUtil.class);
            nodeAttributes = util.parseData(nodeAttrStr, paras);
        }
        String target = isProps ? NODE_PROPERTIES : NODE_ATTRIBUTES;
        if (StringUtils.isBlank(nodeAttributes)) {
            LOGGER.warn("{} is empty.", target);
            return new HashMap<>();
        }

        LOGGER.info("<<MSG>> dsoe_proc_msg : {} = {}", target, nodeAttributes);
        List<Map<String, Object>> nodeAttrList = null;
        // A parse failure that throws IllegalArgumentException is logged and then handled as an
        // empty list.
        try {
            nodeAttrList = JsonUtil.fromJson(nodeAttributes,
                new TypeReference<List<Map<String, Object>>>() {
                });
        } catch (IllegalArgumentException ex) {
            LOGGER.warn("<<MSG>> reported msg invalid, body = {}, error = {}", nodeAttributes,
                ex.toString());
        }

        if (CollectionUtils.isEmpty(nodeAttrList)) {
            LOGGER.warn("{} list is empty.", target);
            return new HashMap<>();
        } else {
            return mergeAttributesMap(nodeAttrList);
        }
    }

    /**
     * Values are replaced whole, not deep-merged: a later map in the list overwrites an earlier
     * entry with the same key, unless the later value is null or an empty map. Example: [{"n1":
     * {"a": 1}}, {"n1": {}}] keeps {"a": 1}, while [{"n1": {}}, {"n1": {"a": 1}}] ends with {"a":
     * 1}.
     */
    private static Map<String, Object> mergeAttributesMap(List<Map<String, Object>> nodeAttrList) {
        Map<String, Object> mergedMap = new HashMap<>();
        for (Map<String, Object> nodeAttrMap : nodeAttrList) {
            if (MapUtils.isEmpty(nodeAttrMap)) {
                continue;
            }

            for (Entry<String, Object> entry : nodeAttrMap.entrySet()) {
                if (mergedMap.containsKey(entry.getKey()) && isEmptyMap(entry.getValue())) {
                    continue;
                }
                mergedMap.put(entry.getKey(), entry.getValue());
            }
        }
        return mergedMap;
    }

    /**
     * Creates one instance per properties key, then attaches attributes to the instance with the
     * same key. An attributes key with no matching properties key gets a new instance that holds
     * only attributes.
     */
    private static Map<String, NodeInstance> buildNodeMap(
        Map<String, Object> propsMap,
        Map<String, Object> attrsMap) {

        Map<String, NodeInstance> nodeInsMap = new HashMap<>();
        for (Entry<String, Object> entry : propsMap.entrySet()) {
            NodeInstance nodeInstance = new NodeInstance();
            nodeInstance.setProperties(entry.getValue());
            nodeInsMap.put(entry.getKey(), nodeInstance);
        }

        for (Entry<String, Object> entry : attrsMap.entrySet()) {
            if (nodeInsMap.containsKey(entry.getKey())) {
                nodeInsMap.get(entry.getKey()).setAttributes(entry.getValue());
            } else {
                NodeInstance nodeInstance = new NodeInstance();
                nodeInstance.setAttributes(entry.getValue());
                nodeInsMap.put(entry.getKey(), nodeInstance);
            }
        }
        return nodeInsMap;
    }

    /**
     * A node is empty when it is null or when both its properties and attributes are null or empty
     * maps. A non-map, non-null value makes the node non-empty.
     */
    public static boolean isEmptyNode(NodeInstance nodeIns) {
        return nodeIns == null ||
            (isEmptyMap(nodeIns.getProperties()) && isEmptyMap(nodeIns.getAttributes()));
    }

    private static boolean isEmptyMap(Object object) {
        return object instanceof Map ? ((Map<?, ?>) object).isEmpty() : Objects.isNull(object);
    }

    /**
     * Patch nodes with new keys are put into the target by reference. Nodes under existing keys
     * are deep-merged into the target's instance, which is changed in place.
     */
    public static void mergeNodesMap(Map<String, NodeInstance> patch, Map<String, NodeInstance> target) {
        for (Entry<String, NodeInstance> entry : patch.entrySet()) {
            final String resKey = entry.getKey();
            NodeInstance nodeIns = entry.getValue();
            if (target.containsKey(entry.getKey())) {
                NotifyNodeHelper.mergeNodeInstance(nodeIns, target.get(resKey));
            } else {
                target.put(resKey, nodeIns);
            }
        }
    }
}
