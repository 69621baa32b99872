/*
 * Stores resource-mapping rows per root id, and each mapper call is scoped by the type field and
 * by the name of a CommitType. Inserts and deletes run in groups of 100 inside a transaction. When
 * type is "intent" and the commit type is COMMITTED, the affected root ids are also passed to
 * ServiceGroupDao so that their services are queued for refresh. The read methods return converted
 * models, a permission check based on a match count, or brief service rows whose keys are
 * uppercased and whose id column is turned into a string. setType must be called before insert or
 * delete, because both call equals on getType().
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.cbb.exception.FunctionRetT;
import com.huawei.dsoe.dsoemanagementservice.dao.ResourceMappingDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceGroupDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.ResourceMappingConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ResourceMappingMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ResourceMappingMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.UserInfoParam;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ResourceMappingPo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

public class ResourceMappingDaoImpl extends AbstractDao implements ResourceMappingDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceMappingDaoImpl.class);
    private static final int DEFAULT_GROUP_SIZE = 100;
    /**
     * Scope value passed to every mapper call. It is null until setType is called, and insert and
     * delete then fail on getType().equals.
     */
    private String type;

    @Resource
    @Lazy
    private ResourceMappingConverter invResourceCvt;
    /**
     * Receives root ids whose services must be refreshed after committed intent mappings change.
     */
    @Resource
    @Lazy
    private ServiceGroupDao serviceGroupDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insert(List<ResourceMappingMO> moList, CommitType commitType) throws ServiceException {
        if (!nonEmptyList(moList, "insert")) {
            return;
        }
        List<ResourceMappingPo> poList = invResourceCvt.moToPo(moList);
        // Rows go into a fresh ArrayList before grouping, and poList itself is reused below for
        // the root ids.
        List<List<ResourceMappingPo>> resourceMappingGroupList = new DivideListGroup().divide(new ArrayList<>(poList), DEFAULT_GROUP_SIZE);
        for (List<ResourceMappingPo> resourceMappingGroup : resourceMappingGroupList) {
            Exceptions.as(() -> getMapper().insert(resourceMappingGroup, type, commitType.getName()));
        }
        // The refresh queue is fed only for intent mappings that are committed; other types and
        // commit states only write the mapping rows.
        if (getType().equals("intent") && commitType.equals(CommitType.COMMITTED)) {
            List<byte[]> byteRootIdList = Lists.newArrayList();
            // One root id is taken per row, so duplicates remain when several mappings share a
            // root.
            poList.stream().forEach(curResourceMappingPo -> byteRootIdList.add(curResourceMappingPo.getRootId()));
            List<List<byte[]>> rootIdGroupList = new DivideListGroup().divide(new ArrayList<>(byteRootIdList), DEFAULT_GROUP_SIZE);
            for (List<byte[]> rootIdGroup : rootIdGroupList) {
                serviceGroupDao.insertServiceIdsWaitingForRefresh(rootIdGroup);
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(byte[] byteRootId, CommitType commitType) throws ServiceException {
        if (!nonEmpty(byteRootId, "delete")) {
            return;
        }
        // Wrapping the single root id reuses the grouped list delete and its refresh step.
        delete(Lists.newArrayList(byteRootId), commitType);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<byte[]> byteRootIds, CommitType commitType) throws ServiceException {
        // No empty check is made here. Each group is deleted, and for committed intent mappings
        // that group's root ids are queued for refresh straight after.
        List<List<byte[]>> groupList = new DivideListGroup().divide(byteRootIds, DEFAULT_GROUP_SIZE);
        for (List<byte[]> group : groupList) {
            Exceptions.as(() -> getMapper().delete(group, type, commitType.getName()));
            if (getType().equals("intent") && commitType.equals(CommitType.COMMITTED)) {
                serviceGroupDao.insertServiceIdsWaitingForRefresh(group);
            }
        }

    }

    @Override
    public List<ResourceMappingMO> query(String rootId, CommitType commitType) throws ServiceException {
        // A null or empty rootId returns an empty list without querying.
        if (!nonEmpty(rootId, "rootId")) {
            return Lists.newArrayList();
        }
        byte[] byteRootId = MOPOConverter.toByte(rootId);
        List<ResourceMappingPo> poList = Exceptions.of(() -> getMapper().query(byteRootId, type, commitType.getName()));
        return invResourceCvt.poToMo(poList);
    }

    @Override
    public boolean validateControlledPermission(String rootId, UserInfoParam userInfoParam, CommitType commitType) throws ServiceException {
        // A null userInfoParam grants permission without a query.
        if (null == userInfoParam) {
            return true;
        }
        byte[] byteRootId = MOPOConverter.toByte(rootId);
        Long matchedCount = Exceptions.of(() -> getMapper().countMatchedControlledPermission(byteRootId, userInfoParam, type, commitType.getName()));
        // Permission holds when at least one controlled-permission row matches the root id, user,
        // type and commit type.
        return matchedCount > 0L;
    }

    @Override
    protected <T> boolean nonEmptyList(List<T> list, String method) {
        if (CollectionUtils.isEmpty(list)) {
            LOGGER.info(MessageFormat.format("{0} return directly as list is null or empty.", method));
            return false;
        }
        return true;
    }

    private ResourceMappingMapper getMapper() {
        return getMapper(ResourceMappingMapper.class);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    public List<Map<String, Object>> querySrvBriefByIntent(String resourceID, String resourceType)
            throws ServiceException {
        // The query is passed as a FunctionRetT so that it runs only after getSrvBrief has checked
        // resourceID.
        return getSrvBrief(resourceID, () -> getMapper().querySrvBriefByIntent(resourceID, resourceType));
    }

    @Override
    public List<Map<String, Object>> querySrvBriefByImpl(String resourceID, String resourceType) throws ServiceException {
        return getSrvBrief(resourceID, () -> getMapper().querySrvBriefByImpl(resourceID, resourceType));
    }

    private List<Map<String, Object>> getSrvBrief(String resourceID, FunctionRetT<List<Map<String, Object>>> query)
            throws ServiceException {
        // A null or empty resourceID returns an empty list without running the query.
        if (StringUtils.isEmpty(resourceID)) {
            return Collections.emptyList();
        }
        final List<Map<String, Object>> dataList = Exceptions.of(query);
        if (CollectionUtils.isEmpty(dataList)) {
            // An empty result is logged as a warning and returned as an empty list.
            LOGGER.warn("ResourceMappingDaoImpl:getSrvBrief by resourceID:{} is empty.", resourceID);
            return Collections.emptyList();
        }
        return dataList.stream().map(this::convertIdToString).collect(Collectors.toList());
    }

    /**
     * Builds a new map with every key uppercased in Locale.ENGLISH, and the id column becomes a
     * string. For example, keys id and name become ID, holding the converted id, and NAME with its
     * value unchanged.
     */
    private Map<String, Object> convertIdToString(Map<String, Object> input) {
        final Map<String, Object> output = new HashMap<>();
        input.forEach((key, value) -> {
            if ("id".equalsIgnoreCase(key)) {
                output.put(key.toUpperCase(Locale.ENGLISH), byteIdToString(value));
            } else {
                output.put(key.toUpperCase(Locale.ENGLISH), value);
            }
        });
        return output;
    }

    /**
     * Expects the id column as a boxed Byte array. A ServiceException from the conversion is
     * logged and null is returned, and an empty result is also logged, so the ID entry can be
     * null.
     */
    private String byteIdToString(Object byteId) {
        String id = null;
        try {
            id = MOPOConverter.toStrNullable(ArrayUtils.toPrimitive((Byte[]) byteId));
        } catch (ServiceException e) {
            LOGGER.error("ResourceMappingDaoImpl:byteIdToString exception.", e);
        }
        if (StringUtils.isEmpty(id)) {
            LOGGER.error("ResourceMappingDaoImpl:byteIdToString failed, byteId:{}.", byteId);
        }
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Sets the scope used by every mapper call in this class.
     */
    public void setType(String type) {
        this.type = type;
    }
}
