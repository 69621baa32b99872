/*
 * Builds one page of query results from stored fulfillment node rows. Each row's zipped node info
 * is decoded into JSON and stamped with its ids and update time. Its packageName is rewritten with
 * the version recorded for its impl, and any upgrade info keyed by impl and node id is merged in.
 * buildQueryResult calls buildPackageVersionMap once for the whole list, so versions come from a
 * single DAO query before the per-row loop. Whoever builds the upgrade-info map must key it with
 * buildImplIdAndNodeIdKey so the lookups match.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypePart;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplPackageVersionMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.NodeUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.dao.po.FulfillmentNodeInfoPo;
import com.huawei.dsoe.dsoemanagementservice.dao.upgrade.UpgradeInfoMerger;
import com.huawei.dsoe.dsoemanagementservice.dao.util.ServiceMessageCoder;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class SubServiceImplFilterSortPageImplHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(SubServiceImplFilterSortPageImplHelper.class);

    @Resource
    @Lazy
    private ServiceMessageCoder messageCoder;

    @Resource
    @Lazy
    private ImplDao implDao;

    /**
     * 组装返回结果
     *
     * @param nodeInfoPoList nodeInfoPoList
     * @param nodeUpgradeInfoMoMap nodeUpgradeInfoMoMap
     * @param subServiceCount subServiceCount
     * @return BatchQueryResult<JsonNode>
     * @throws ServiceException 异常
     */
    public BatchQueryResult<JsonNode> buildQueryResult(List<FulfillmentNodeInfoPo> nodeInfoPoList,
        Map<String, NodeUpgradeInfoMO> nodeUpgradeInfoMoMap, Long subServiceCount) throws ServiceException {
        BatchQueryResult<JsonNode> queryResult = new BatchQueryResult<>();
        // The total comes from the caller's count of all matching sub-services, not from the size
        // of this page's list, so paging can report the full total.
        queryResult.setTotalNum(subServiceCount);

        // A single batch lookup for all impls on the page, keyed by impl id text, so the loop
        // below does no per-row DAO calls.
        Map<String, Map<String, String>> packageVersionMap = buildPackageVersionMap(nodeInfoPoList);
        for (FulfillmentNodeInfoPo nodeInfoPo : nodeInfoPoList) {
            JsonNode nodeInfoJsonNode = MOPOConverter
                .toJsonObjectNullable(messageCoder.undoZipEncode(nodeInfoPo.getNodeInfo()));
            String implId = MOPOConverter.toStr(nodeInfoPo.getImplID());
            // Only object nodes can take the extra fields. Anything else, including a null decode
            // result, is added to the page unchanged and only logged.
            if (nodeInfoJsonNode instanceof ObjectNode) {
                ObjectNode objectNode = (ObjectNode) nodeInfoJsonNode;
                objectNode.put("serviceId", MOPOConverter.toStr(nodeInfoPo.getServiceId()));
                objectNode.put("rootServiceId", MOPOConverter.toStr(nodeInfoPo.getRootServiceID()));
                objectNode.put("nodeId", MOPOConverter.toStr(nodeInfoPo.getNodeId()));
                objectNode.put("updateTime", nodeInfoPo.getUpdateTime());

                // The decoded node is expected to carry a packageName field; its text may be a
                // bare service type or a package name with version.
                String serviceType = nodeInfoJsonNode.get("packageName").asText();
                // A name that includes a version is reduced to its service type, so it matches the
                // service-type keys of the per-impl version map.
                if (ServiceTypeParser.isPackageAndVersion(serviceType)) {
                    serviceType = ServiceTypeParser.parsePackageName(serviceType).get(ServiceTypePart.SERVICE_TYPE);
                }

                Map<String, String> curPackageVersionMap = packageVersionMap.get(implId);
                // The name is rewritten only when the impl has a version map and that map has an
                // entry for this service type; otherwise the stored packageName is kept.
                if (null != curPackageVersionMap && null != curPackageVersionMap.get(serviceType)) {
                    objectNode.put("packageName",
                        ServiceTypeParser.buildPackageName(serviceType, curPackageVersionMap.get(serviceType)));
                }

                String nodeId = MOPOConverter.toStr(nodeInfoPo.getNodeId());
                // 合并节点升级信息
                String implIdAndNodeIdKey = buildImplIdAndNodeIdKey(implId, nodeId);
                // The key must be built the same way the caller built the map keys, or no upgrade
                // info is found.
                NodeUpgradeInfoMO upgradeInfoMO = nodeUpgradeInfoMoMap.get(implIdAndNodeIdKey);
                if (null != upgradeInfoMO) {
                    // The merge changes the same object that is added to the page below, so the
                    // merged fields appear in the result.
                    UpgradeInfoMerger.mergeUpgradeInfo(nodeInfoJsonNode, upgradeInfoMO);
                }

                queryResult.getData().add(objectNode);
            } else {
                LOGGER.warn("constructQueryResult, json node is not object node.");
                queryResult.getData().add(nodeInfoJsonNode);
            }
        }
        return queryResult;
    }

    /**
     * 拼接implId和nodeId
     *
     * @param implId implId
     * @param nodeId nodeId
     * @return String
     */
    public String buildImplIdAndNodeIdKey(String implId, String nodeId) {
        // Commons-lang join with no separator simply concatenates, e.g. implId "a1" and nodeId
        // "n2" give "a1_n2"; a null element becomes an empty string.
        return StringUtils.join(new String[] {implId, "_", nodeId});
    }

    /**
     * Maps each impl id to that impl's service-type-to-version map, using the ids of every row in
     * the list.
     */
    private Map<String, Map<String, String>> buildPackageVersionMap(List<FulfillmentNodeInfoPo> nodeInfoPoList)
        throws ServiceException {
        Map<String, Map<String, String>> packageVersionMap = Maps.newHashMap();
        Set<byte[]> byteImplIdSet = Sets.newHashSet();
        for (FulfillmentNodeInfoPo nodeInfoPo : nodeInfoPoList) {
            byteImplIdSet.add(nodeInfoPo.getImplID());
        }
        List<ImplPackageVersionMO> versionMOList = implDao.queryPackageVersionList(Lists.newArrayList(byteImplIdSet));
        versionMOList.stream().forEach(
            curVersionMO -> packageVersionMap.put(curVersionMO.getId(), curVersionMO.getPackageVersionMap()));
        return packageVersionMap;
    }
}
