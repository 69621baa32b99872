/*
 * Shared service routines that enrich ServiceInfo objects in place and keep
 * implementation-instance rows in step with committed services. Each enrichment method gathers ids
 * from the services and fetches the related requests, vertices or upgrade records in one batch. It
 * indexes them in a map by id and writes each match back into its service. processImplState and
 * delImpl change rows through ImplDao inside a transaction that rolls back on any exception.
 * getModelSchema picks the save-time schema for implementation members or for intent models.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeInfoDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceVertexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance.ServiceDecompose;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model.ModelSchemaMgr;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceVertex;
import com.huawei.dsoe.dsoemanagementservice.dao.upgrade.UpgradeInfoMerger;
import com.huawei.dsoe.dsoemanagementservice.dao.util.JsonNodeUtil;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 定义服务助手类，主要用于服务业务逻辑的复用
 *
 */
@Component
@Lazy
public class ServiceDaoHelper {
    private static final String CATEGORY = "category";

    private static final String UN_CATEGORY = "uncategory";

    @Resource
    @Lazy
    private RequestDao requestDao;

    @Resource
    @Lazy
    private ServiceDecompose serviceDecompose;

    @Autowired
    @Lazy
    private ServiceVertexDao serviceVertexDao;

    @Resource
    @Lazy
    private ModelSchemaMgr modelSchemaMgr;

    @Resource
    @Lazy
    private ImplDao implDao;

    @Resource
    @Lazy
    private ServiceUpgradeInfoDao serviceUpgradeInfoDao;

    /**
     * 增加分类属性
     *
     * @param serviceInfo 服务信息
     */
    public void addCategoryToProperties(ServiceInfo serviceInfo) {
        // JsonNode.get gives null when the key is absent, and isNodeNotExist handles that case
        // together with other missing-node cases.
        JsonNode categoryNode = serviceInfo.getProperties().get(CATEGORY);
        if (JsonNodeUtil.isNodeNotExist(categoryNode)) {
            // Casts the properties to an object node and writes the default, so properties {}
            // become {"category":"uncategory"}.
            ObjectNode proNode = (ObjectNode) JsonNodeUtil.toTypedNode(serviceInfo.getProperties());
            // 服务模型中属性为NULL，或未定义属性，则补充分类信息
            proNode.set(CATEGORY, new TextNode(UN_CATEGORY));
            return;
        }

        // 如果category已存在且为空白字符串，则补充uncategory
        if (categoryNode.isTextual() && StringUtils.isBlank(categoryNode.asText())) {
            // Only a blank text value is replaced; a non-blank value such as "net" and a non-text
            // value such as 5 are both left untouched.
            ObjectNode proNode = (ObjectNode) JsonNodeUtil.toTypedNode(serviceInfo.getProperties());
            proNode.set(CATEGORY, new TextNode(UN_CATEGORY));
        }
    }

    /**
     * 查询服务列表对应的请求信息并重新设置到服务中
     *
     * @param serviceInfoList 服务信息列表
     * @param includeReqEx    是否需要查询父请求扩展信息
     * @throws ServiceException 包装异常
     */
    public void queryThenResetRequestInfo(List<ServiceInfo> serviceInfoList, boolean includeReqEx)
            throws ServiceException {
        // 设置请求实体
        Set<String> requestUuidSet = Sets.newHashSetWithExpectedSize(serviceInfoList.size());
        // Groups services by request id so that several services sharing one request all receive
        // the same fetched RequestInfo; the set removes duplicate ids before the DAO call.
        Multimap<String, ServiceInfo> serviceInfoMap = ArrayListMultimap.create();
        for (ServiceInfo serviceInfo : serviceInfoList) {
            // A service without a request is skipped and keeps its null request.
            if (Objects.isNull(serviceInfo.getRequestInfo())) {
                continue;
            }
            requestUuidSet.add(serviceInfo.getRequestInfo().getId());
            serviceInfoMap.put(serviceInfo.getRequestInfo().getId(), serviceInfo);
        }

        // 获取request信息
        List<RequestInfo> requestInfoList =
                includeReqEx ? requestDao.getMoByIds(new ArrayList<String>(requestUuidSet))
                        : requestDao.getMoWithoutExByIds(new ArrayList<String>(requestUuidSet));
        // Guava Multimap.get returns an empty collection for an unknown key, so a returned request
        // with no matching service changes nothing; a service whose request was not returned keeps
        // its original RequestInfo object.
        for (RequestInfo requestInfo : requestInfoList) {
            Collection<ServiceInfo> tempServiceInfoList = serviceInfoMap.get(requestInfo.getId());
            tempServiceInfoList.forEach(target -> target.setRequestInfo(requestInfo));
        }
    }

    /**
     * 根据服务列表,组装服务属性扩展信息
     *
     * @param serviceInfoMap 服务列表
     * @param uuidList       根服务id列表
     * @param commitType     提交状态
     * @throws ServiceException 包装异常
     */
    public void queryThenResetExInfo(Map<String, ServiceInfo> serviceInfoMap, List<String> uuidList,
        CommitType commitType) throws ServiceException {
        // Vertices for all root ids are loaded in one query before properties are composed service
        // by service.
        Map<String, ServiceVertex> serviceVertexMap = getAllServiceVertexMap(uuidList,commitType);
        queryThenResetExInfo(serviceInfoMap, serviceVertexMap);
    }

    private void queryThenResetExInfo(Map<String, ServiceInfo> serviceInfoMap,
        Map<String, ServiceVertex> serviceVertexMap)
        throws ServiceException {
        for (Map.Entry<String, ServiceInfo> entry : serviceInfoMap.entrySet()) {
            ServiceInfo serviceInfo = entry.getValue();
            String nodeType = serviceInfo.getNodeType();
            // A service whose type, version and node type have no model schema keeps its
            // properties unchanged.
            ModelSchema modelSchema = modelSchemaMgr
                    .getModelSchema(serviceInfo.getServiceType(), serviceInfo.getServiceTypeVersion(), nodeType);
            if (modelSchema == null) {
                continue;
            }
            // The vertex map is keyed by root id, so a service finds a vertex only when its id
            // equals a vertex's root id; otherwise null is passed to composeProperties.
            ServiceVertex vertexList = serviceVertexMap.get(serviceInfo.getId());
            JsonNode detailProperties = serviceDecompose.composeProperties(serviceInfo, vertexList);
            // A null composition leaves the existing properties in place.
            if (detailProperties != null) {
                serviceInfo.setProperties(detailProperties);
            }
        }
    }

    private Map<String, ServiceVertex> getAllServiceVertexMap(List<String> uuidList,
        CommitType commitType) throws ServiceException {
        List<ServiceVertex> serviceVertexList = serviceVertexDao.queryAllByRootIds(uuidList, commitType);
        // 按服务id分类
        Map<String, ServiceVertex> serviceVertexMap = Maps.newHashMapWithExpectedSize(uuidList.size());
        // Keeps one vertex per root id; if the query returns several with the same root id, the
        // last one put wins.
        serviceVertexList.stream().forEach(serviceVertex -> {
            String rootId = serviceVertex.getRootId();
            serviceVertexMap.put(rootId, serviceVertex);
        });
        return serviceVertexMap;
    }

    /**
     * 对已提交状态的服务更新实例状态
     *
     * @param serviceInfo 服务信息
     * @param type        提交状态
     * @throws ServiceException 包装异常
     */
    @Transactional(rollbackFor = Exception.class)
    public void processImplState(ServiceInfo serviceInfo, String type) throws ServiceException {
        // Only the committed type string triggers state changes; any other value, including null,
        // returns at once.
        if (!CommitType.COMMITTED.getName().equals(type)) {
            return;
        }
        byte[] byteServiceId = MOPOConverter.toByte(serviceInfo.getId());
        byte[] byteImplId = MOPOConverter.toByte(serviceInfo.getImplID());
        // 修改除该服务使用实例之外的其他实例状态为历史
        List<byte[]> implIdList = implDao.queryResidualImpl(byteServiceId, byteImplId);
        // An empty residual list skips the history update.
        if (CollectionUtils.isNotEmpty(implIdList)) {
            implDao.updateToHistory(implIdList);
        }
        // 修改此次服务引用实例状态为使用中
        implDao.updateToCurrent(Arrays.asList(ArrayUtils.clone(byteImplId)));
    }



    /**
     * 删除服务引用的实例
     *
     * @param serviceInfo 提交状态的服务信息
     * @throws ServiceException 包装异常
     */
    @Transactional(rollbackFor = Exception.class)
    public void delImpl(ServiceInfo serviceInfo) throws ServiceException {
        // A null service does nothing; otherwise only the implementation id is set on the ImplInfo
        // passed to delMo.
        if (serviceInfo != null) {
            ImplInfo implInfo = new ImplInfo();
            implInfo.setId(serviceInfo.getImplID());
            implDao.delMo(implInfo);
        }
    }

    /**
     * 获取服务模型，由member区分实例/意图模型
     *
     * @param serviceInfo 服务信息
     * @param isMember    服务成员
     * @return 模型格式
     * @throws ServiceException 包装异常抛出
     */
    public ModelSchema getModelSchema(ServiceInfo serviceInfo, boolean isMember) throws ServiceException {
        // Members resolve the schema used when saving implementation instances and all other
        // services resolve the intent-save schema; both lookups are keyed by service type, version
        // and node type.
        if (isMember) {
            return modelSchemaMgr.getModelSchemaOnSaveImpl(serviceInfo.getServiceType(),
                    serviceInfo.getServiceTypeVersion(), serviceInfo.getNodeType());
        }
        return modelSchemaMgr.getModelSchemaOnSaveIntent(serviceInfo.getServiceType(),
                serviceInfo.getServiceTypeVersion(), serviceInfo.getNodeType());
    }

    /**
     * 合并服务升级信息
     *
     * @param serviceInfoList   服务信息
     * @param isHistoryService  是否为历史服务
     * @throws ServiceException 服务异常
     */
    public void mergeUpgradeInfo(List<ServiceInfo> serviceInfoList, boolean isHistoryService) throws ServiceException {
        // A history service is matched to upgrade records by its request id and a root service by
        // its own id; the loop below makes the same choice when merging.
        ServiceInfoType serviceInfoType = isHistoryService ? ServiceInfoType.HISTORY_SERVICE : ServiceInfoType.ROOT_SERVICE;
        List<String> serviceOrRequestIdList = Lists.newArrayList();
        for (ServiceInfo serviceInfo : serviceInfoList) {
            serviceOrRequestIdList.add(
                isHistoryService ? serviceInfo.getRequestInfo().getId() : serviceInfo.getId());
        }
        // Loads all records in one query and indexes them by record id, so when two records share
        // an id the last one is kept.
        List<ServiceUpgradeInfoMO> upgradeInfoMOList = serviceUpgradeInfoDao.queryServiceUpgradeInfo(serviceOrRequestIdList, serviceInfoType);
        Map<String, ServiceUpgradeInfoMO> upgradeInfoMap = Maps.newHashMap();
        upgradeInfoMOList.stream().forEach(upgradeInfoMO -> {
            upgradeInfoMap.put(upgradeInfoMO.getId(), upgradeInfoMO);
        });
        // Every service is passed to the merger, with null when no record matched its key.
        for (ServiceInfo serviceInfo : serviceInfoList) {
            String serviceOrRequestId = isHistoryService ? serviceInfo.getRequestInfo().getId() : serviceInfo.getId();
            UpgradeInfoMerger.mergeUpgradeInfo(serviceInfo, upgradeInfoMap.get(serviceOrRequestId));
        }
    }
}
