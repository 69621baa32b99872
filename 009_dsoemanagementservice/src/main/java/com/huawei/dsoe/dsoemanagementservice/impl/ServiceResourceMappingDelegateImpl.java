/*
 * Finds the services related to one resource by querying two mapping sources, intent-based and
 * implementation-based. It merges their rows into a single list of JSON briefs that holds at most
 * one entry per service ID. Rows from the intent query are merged first, so they win over
 * implementation rows that share the same ID.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.dao.ResourceMappingDao;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceResourceMappingDelegate;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ServiceResourceMappingDelegateImpl implements ServiceResourceMappingDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceResourceMappingDelegateImpl.class);

    @Resource
    @Lazy
    private ResourceMappingDao intentResourceMappingDao;

    @Resource
    @Lazy
    private ResourceMappingDao implResourceMappingDao;

    public List<JsonNode> getSrvBriefsByResID(HttpContext httpContext, String resourceID, String resourceType) throws ServiceException {
        LOGGER.warn("ServiceResourceMapping:getSrvBriefsByResID, resourceID:{}, resourceType:{}.", resourceID, resourceType);
        Map<String, JsonNode> results = new HashMap<>();
        List<Map<String, Object>> srvByIntent =
                intentResourceMappingDao.querySrvBriefByIntent(resourceID, resourceType);
        LOGGER.warn("ServiceResourceMappingDelegateImpl:getSrvBriefsByResID, srvByIntent:{}.", srvByIntent);
        transAndMergeSrv(results, srvByIntent);
        List<Map<String, Object>> srvByImpl =
                implResourceMappingDao.querySrvBriefByImpl(resourceID, resourceType);
        LOGGER.warn("ServiceResourceMappingDelegateImpl:getSrvBriefsByResID, srvByImpl:{}.", srvByImpl);
        transAndMergeSrv(results, srvByImpl);
        // The result comes from a HashMap, so the order of the briefs is not defined. For example,
        // if ID "s1" is returned by both queries, it appears once, with the intent row's content.
        return new ArrayList<>(results.values());
    }

    /**
     * An empty or null list is a no-op. Null rows are skipped, and rows without an "ID" are logged
     * and dropped. Each remaining row is serialized with nulls kept and parsed back into a
     * JsonNode.
     */
    private void transAndMergeSrv(Map<String, JsonNode> results, List<Map<String, Object>> srvList) {
        if (CollectionUtils.isEmpty(srvList)) {
            return;
        }
        for (Map<String, Object> service : srvList) {
            if (Objects.isNull(service)) {
                continue;
            }
            Object id = service.get("ID");
            if (Objects.nonNull(id)) {
                // putIfAbsent keeps the first row seen for an ID, so later duplicates, whether
                // from the same list or the second query, are ignored.
                results.putIfAbsent((String) id, JsonUtil.fromJson(JsonUtil.toJsonWithNull(service), JsonNode.class));
            } else {
                LOGGER.error("ServiceResourceMapping:transAndMergeSrv exception, service:{} id is null!", service);
            }
        }
    }
}
