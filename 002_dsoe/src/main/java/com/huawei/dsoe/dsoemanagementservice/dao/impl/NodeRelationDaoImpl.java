/*
 * Writes and reads the links between services and the resource nodes they use, through
 * NodeRelationMapper. Writes turn each service's relation map into one row per entry, using the
 * lowercased service id and the byte form of the implementation id. The bulk path inserts these
 * rows in groups inside a single transaction. Reads look rows up by resource id in chunks. A row
 * is kept only if its service is found as committed (first in ServiceInfoMapper, then in
 * MemberServiceInfoMapper), is provisioned, and has the same implementation id. The kept rows are
 * then grouped into one map per service.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.cache.ListUtil;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.NodeRelationDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.MemberServiceInfoMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.NodeRelationMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceInfoMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.po.NodeRelationPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ResNodeCheckPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceInfoPo;
import com.huawei.dsoe.dsoemanagementservice.model.NodeRelationExtMO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class NodeRelationDaoImpl extends AbstractDao implements NodeRelationDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(NodeRelationDaoImpl.class);

    /**
     * Group size that addNodeRelationsToDB passes to DivideListGroup for its insert batches.
     */
    private static final int DEFAULT_GROUP_SIZE = 50;

    /**
     * Number of resource ids sent in each query by queryNodeRelations.
     */
    private static final int DEFAULT_PAGE_SIZE = 500;

    /**
     * rollbackFor = Exception.class rolls back on checked exceptions too, so a failure in any
     * batch also undoes the batches already inserted in this call.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addNodeRelationsToDB(List<NodeRelationExtMO> nodeRelationMOList) throws ServiceException {
        if (CollectionUtils.isEmpty(nodeRelationMOList)) {
            return;
        }

        // 收集所有nodeRelation到一个列表里面
        List<NodeRelationPo> nodeRelationPoList = Lists.newArrayList();
        // Entries whose service id, impl id or relation map is empty add no rows, because moToPo
        // returns an empty list for them.
        for(NodeRelationExtMO nodeRelationExtMO : nodeRelationMOList) {
            String serviceId = nodeRelationExtMO.getServiceId();
            String rootServiceId = nodeRelationExtMO.getRootServiceID();
            String implId = nodeRelationExtMO.getImplId();
            Map<String, String> nodeRelationMap = nodeRelationExtMO.getNodeRelationMap();
            nodeRelationPoList.addAll(
                moToPo(serviceId, rootServiceId, implId, nodeRelationMap));
        }

        List<List<NodeRelationPo>> groupList = new DivideListGroup().divide(nodeRelationPoList, DEFAULT_GROUP_SIZE);
        for (List<NodeRelationPo> group : groupList) {
            // 分批将节点关系插入数据库
            Exceptions.as(() -> { getMapper().addNodeRelations(group); });

        }
    }

    /**
     * Unlike addNodeRelationsToDB, this sends the rows for one service to the mapper in a single
     * unbatched insert. The insert is skipped when moToPo yields nothing.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addNodeRelations(String serviceId, String rootServiceId,
        String implId, Map<String, String> nodeRelationMap) throws ServiceException {
        List<NodeRelationPo> relations = this.moToPo(serviceId, rootServiceId, implId, nodeRelationMap);
        if (nonEmptyList(relations, "addNodeRelations")) {
            Exceptions.as(() -> { getMapper().addNodeRelations(relations); });
        }

    }

    /**
     * Returns an empty list when the service id, impl id or map is empty. rootSvcID is not
     * checked, and a null value stays null after lowercasing. The impl id bytes are computed once,
     * and every row shares that same array.
     */
    private List<NodeRelationPo> moToPo(String svcID, String rootSvcID, String implId,
        Map<String, String> nodeRelationMap) throws ServiceException {
        List<NodeRelationPo> relations = new ArrayList<>();
        if (StringUtils.isEmpty(svcID) || StringUtils.isEmpty(implId) || MapUtils.isEmpty(nodeRelationMap)) {
            return relations;
        }

        // Locale.ROOT makes the lowercasing independent of the server's default locale.
        String serviceId = StringUtils.lowerCase(svcID, Locale.ROOT);
        String rootServiceID = StringUtils.lowerCase(rootSvcID, Locale.ROOT);
        byte[] implBytes = MOPOConverter.toByte(implId);

        // Produces one row per map entry. For example, a two-entry map for service "ABC" gives two
        // rows, both with service id "abc".
        for (Map.Entry<String, String> entry : nodeRelationMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            NodeRelationPo po = new NodeRelationPo(serviceId, implBytes, key, value);
            po.setRootServiceID(rootServiceID);
            relations.add(po);
        }

        return relations;
    }

    /**
     * An empty input returns the immutable Collections.emptyMap(). The normal path returns a
     * mutable HashMap.
     */
    @Override
    public Map<String, Map<String, String>> queryNodeRelations(List<String> resourceIds)
        throws ServiceException {
        if (CollectionUtils.isEmpty(resourceIds)) {
            return Collections.emptyMap();
        }

        List<List<String>> lists = ListUtil.splitList(resourceIds, DEFAULT_PAGE_SIZE);
        List<NodeRelationPo> dataList = new ArrayList<>();
        for (List<String> subIDs : lists) {
            List<NodeRelationPo> queryData = Exceptions.of(() -> getMapper().queryByResKeys(subIDs));
            if (CollectionUtils.isEmpty(queryData)) {
                continue;
            }

            Set<String> serviceIDs = queryData.stream().map(NodeRelationPo::getServiceId).collect(Collectors.toSet());
            // Each chunk is filtered on its own, against service info loaded only for the service
            // ids that chunk returned.
            Map<String, ServiceInfoPo> serviceInfos = getServiceList(serviceIDs);
            for (NodeRelationPo po : queryData) {
                ServiceInfoPo serviceInfo = serviceInfos.get(po.getServiceId());
                // A row is dropped when its service is unknown, is not in the PROVISIONED state,
                // or is registered under a different implementation id. Arrays.equals compares the
                // id bytes by content.
                if (serviceInfo == null || serviceInfo.getProvisonState() != ProvisionStateEnum.PROVISIONED.getValue()
                    || !Arrays.equals(serviceInfo.getImplID(), po.getImplId())) {
                    continue;
                }

                dataList.add(po);
            }
        }

        return this.poToMo(dataList);
    }

    @Override
    public void delete(byte[] implId) throws ServiceException {
        if (nonEmpty(implId, "delete")) {
            // Both delete overloads reach the mapper through deleteByImplId.
            delete(Collections.singletonList(implId));
        }
    }

    @Override
    public void delete(List<byte[]> implIds) throws ServiceException {
        if (nonEmpty(implIds, "delete")) {
            Exceptions.as(() -> {
                getMapper().deleteByImplId(implIds);
            });
        }
    }

    /**
     * Returns only the first conflicting row the mapper reports. Returns null when there is none
     * or when either input fails its guard.
     */
    @Override
    public ResNodeCheckPo checkResNodeConflict(List<String> resourceIds, String serviceID)
        throws ServiceException {
        if (nonEmpty(serviceID, "checkResNode") && nonEmptyList(resourceIds, "checkResNode")) {
            final List<ResNodeCheckPo> nodes = Exceptions.of(
                () -> getMapper().checkResNodeConflict(resourceIds, serviceID));
            return CollectionUtils.isNotEmpty(nodes) ? nodes.get(0) : null;
        }
        return null;
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    /**
     * Groups rows by service id into a map from node key to node id, plus a "rootServiceID" entry
     * for each service. For example, rows (s1,k1,n1,r1) and (s1,k2,n2,r1) give {s1={k1=n1, k2=n2,
     * rootServiceID=r1}}. Because the root id is put after the node key, the last row's root id
     * wins and replaces any node key named "rootServiceID".
     */
    private Map<String, Map<String, String>> poToMo(List<NodeRelationPo> relations) throws ServiceException {
        Map<String, Map<String, String>> relationMap = new HashMap<>();

        if (CollectionUtils.isEmpty(relations)) {
            return relationMap;
        }

        for (NodeRelationPo relation : relations) {
            if (!relationMap.containsKey(relation.getServiceId())) {
                relationMap.put(relation.getServiceId(), new HashMap<>());
            }

            relationMap.get(relation.getServiceId()).put(relation.getResNodeKey(), relation.getResNodeId());
            relationMap.get(relation.getServiceId()).put("rootServiceID", relation.getRootServiceID());
        }

        return relationMap;
    }

    /**
     * Skips empty ids. If the committed ServiceInfoMapper lookup returns fewer rows than ids, the
     * ids already found are removed and the rest are looked up in MemberServiceInfoMapper and
     * appended. For example, 3 ids with 2 found leave 1 id for the second query. The result is
     * keyed by the string form of each row's id.
     */
    private Map<String, ServiceInfoPo> getServiceList(Set<String> idList) throws ServiceException {
        List<byte[]> uuidList = new ArrayList<>();
        for (String id : idList) {
            if (StringUtils.isNotEmpty(id)) {
                uuidList.add(MOPOConverter.toByte(id));
            }
        }

        List<ServiceInfoPo> list = Exceptions.of(
            () -> getServiceMapper().queryByIds(uuidList, CommitType.COMMITTED.getName()));
        if (list.size() < uuidList.size()) {
            removeExist(uuidList, list);
            list.addAll((Collection<ServiceInfoPo>) Exceptions.of(
                () -> getMemberMapper().queryByIds(uuidList, CommitType.COMMITTED.getName())));
        }

        Map<String, ServiceInfoPo> result = new HashMap<>();
        for (ServiceInfoPo po : list) {
            result.put(MOPOConverter.toStr(po.getId()), po);
        }
        return result;
    }

    /**
     * Removes from uuidList each id that matches some row's id by content, using the iterator's
     * remove to avoid a ConcurrentModificationException. With no rows nothing is removed, so every
     * id goes on to the member lookup.
     */
    private void removeExist(List<byte[]> uuidList, List<ServiceInfoPo> list) {
        if (list.isEmpty()) {
            return;
        }

        Iterator<byte[]> iterator = uuidList.iterator();
        while (iterator.hasNext()) {
            byte[] next = iterator.next();
            if (list.stream().anyMatch(item -> Arrays.equals(next, item.getId()))) {
                iterator.remove();
            }
        }
    }

    private NodeRelationMapper getMapper() {
        return getMapper(NodeRelationMapper.class);
    }

    private ServiceInfoMapper getServiceMapper() {
        return getMapper(ServiceInfoMapper.class);
    }

    private MemberServiceInfoMapper getMemberMapper() {
        return getMapper(MemberServiceInfoMapper.class);
    }

}
