/*
 * Locates sub-service entries inside a service JSON and rebuilds request bodies around them.
 * findSubService resolves a dotted path to a list. It then uses the schema found for that path,
 * and its single key field, to pick the entry whose key text equals the requested ID. pathToList
 * supplies the segments both for that schema lookup and for patchReqFromSubService, which nests a
 * sub-service back under a dotted path.
 */
package com.huawei.dsoe.dsoemanagementservice.jsonprocess;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Splitter;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.parser.NodeTypeInfo;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.json.MapUtil;

import java.util.List;
import java.util.ListIterator;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class SubServiceOperationHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(SubServiceOperationHelper.class);

    public JsonNode findSubService(JsonNode serviceNode, SchemaNode parentSchema, NodeTypeInfo rooNodeTypeInfo,
                                   String subServices, String subServiceID) throws ServiceException {
        JsonNode subServiceList = null;
        try {
            // A failing path lookup becomes an internal service error carrying the path
            // exception's message.
            subServiceList = MapUtil.findElement(serviceNode, subServices);
        } catch (ExceptionWithJsonPath exception) {
            LOGGER.error("ExceptionWithJsonPath found", exception);
            throw new InnerServiceException(ExceptionErrorCode.EXCEPTION_WITH_JSON_PATH,
                    new String[]{exception.getMessage()});
        }
        // A missing or non-array node is reported as a 404 service-not-exist bad request.
        if (subServiceList == null || !subServiceList.isArray()) {
            LOGGER.warn("SubService List {} {} does not exist or is not Array.",
                    subServices, subServiceID);
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, 404, new String[0]);
        }
        // An empty or null ID returns the whole list, skipping the schema and key lookup.
        if (StringUtils.isEmpty(subServiceID)) {
            return subServiceList;
        }
        List<String> subPathList = pathToList(subServices);
        SchemaNode subSchema = BusinessNodeTypeProcessor.findSchema(
                parentSchema,
                subPathList,
                rooNodeTypeInfo.getServiceType(), rooNodeTypeInfo.getServiceTypeVersion());
        String idFieldName = getSubServiceId(subSchema, subServices);
        JsonNode rstSubService = null;
        // A linear scan returns the first entry whose key matches, or null when none does.
        // textValue is null for non-text nodes, so a numeric key field never matches.
        for (int serviceIdx = 0; serviceIdx < subServiceList.size(); serviceIdx++) {
            JsonNode subService = subServiceList.get(serviceIdx);
            JsonNode subServiceIDNode = subService.get(idFieldName);
            String curSubServiceID = subServiceIDNode == null ? null : subServiceIDNode.textValue();
            if (StringUtils.equals(subServiceID, curSubServiceID)) {
                rstSubService = subService;
                break;
            }
        }
        return rstSubService;
    }

    /**
     * Splits on dots, trimming and dropping empty segments; for example " a. b..c" gives [a, b,
     * c].
     */
    public List<String> pathToList(String subServices) {
        return Splitter.on(".").trimResults().omitEmptyStrings().splitToList(subServices);
    }

    /**
     * Nests subService under each path segment, starting from the last. Path "x.y" with subService
     * S gives {"x":{"y":S}}. A path of only dots yields no segments, so S comes back unwrapped.
     */
    public JsonNode patchReqFromSubService(JsonNode subService, String definiteJsonPath) {
        if (definiteJsonPath == null || definiteJsonPath.isEmpty()) {
            return subService;
        }
        JsonNode result = subService;
        List<String> pathList = pathToList(definiteJsonPath);
        ListIterator<String> li = pathList.listIterator();

        // Move the iterator to the end of the list.
        while (li.hasNext()) {
            li.next();
        }

        // Wrap the sub-service from the innermost path element outwards.
        while (li.hasPrevious()) {
            final String pathNode = li.previous();
            JsonNode temp = new ObjectNode(JsonUtil.getMapper().getNodeFactory());
            ((ObjectNode) temp).replace(pathNode, result);
            result = temp;
        }
        return result;
    }

    /**
     * The sub-service list must declare exactly one key field; no key or a composite key is a bad
     * request naming the sub-service path.
     */
    public String getSubServiceId(SchemaNode subSchema, String subService) throws BadReqException {
        List<String> schemaNodeKey = BusinessNodeTypeProcessor.getSchemaNodeKey(subSchema);
        if (CollectionUtils.isEmpty(schemaNodeKey) || schemaNodeKey.size() != 1) {
            LOGGER.error("get sub-service {} schema key failed, key = {}", subService, schemaNodeKey);
            throw new BadReqException(ExceptionErrorCode.SUBSERVICE_KEY_NOTDEFINED, new String[]{subService});
        }
        return schemaNodeKey.get(0);
    }
}
