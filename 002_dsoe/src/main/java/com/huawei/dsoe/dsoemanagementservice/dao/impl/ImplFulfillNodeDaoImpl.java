/*
 * Stores and reads impl fulfill node rows through ImplFulfillNodeMapper, converting between
 * ImplNode objects and ImplNodePo rows with ImplNodeConverter. Writes run in Spring transactions
 * that roll back on any exception, including the checked ServiceException. A failure part way
 * through a batched insert therefore rolls back the groups already written in that transaction.
 * Reads return converted ImplNode lists, and queryByImplIds groups them by implId. Mapper calls go
 * through Exceptions.as when nothing is returned and through Exceptions.of when a result is.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplFulfillNodeDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.IndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.ImplNodeConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ImplFulfillNodeMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplNode;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexType;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplNodePo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

public class ImplFulfillNodeDaoImpl extends AbstractDao implements ImplFulfillNodeDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImplFulfillNodeDaoImpl.class);

    /**
     * Group size passed to DivideListGroup.divide in insert, so each mapper insert call receives
     * one group instead of the whole converted list.
     */
    private static final int SPLIT_PAGE_SIZE = 50;

    /**
     * Injected lazily, as are the other two fields: Spring passes in a proxy and resolves the bean
     * on first use.
     */
    @Resource
    @Lazy
    private ImplSpecialIndexDao implSpecialIndexDao;

    @Resource
    @Lazy
    private IndexDao indexDao;

    @Resource
    @Lazy
    private ImplNodeConverter implNodeCvt;

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insert(List<ImplNode> fulfillNodeList, byte implState) throws ServiceException {
        // nonEmptyList is inherited from AbstractDao; when it returns false, no conversion or
        // mapper call happens.
        if (nonEmptyList(fulfillNodeList, "insert")) {
            List<ImplNodePo> implNodePoList = implNodeCvt.moToPo(fulfillNodeList);
            //按SPLIT_PAGE_SIZE分组批量插入
            List<List<ImplNodePo>> groupList = new DivideListGroup().divide(implNodePoList, SPLIT_PAGE_SIZE);
            // All groups run inside one transaction, so if a later group fails, the earlier groups
            // are rolled back with it; implState is applied to every row of every group.
            for (List<ImplNodePo> group : groupList) {
                Exceptions.as(() -> getMapper().insert(group, implState));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<byte[]> implIds) throws ServiceException {
        // Passes the list straight to the mapper with no empty-list check, unlike
        // deleteByNodeUniqueIds and update.
        Exceptions.as(() -> getMapper().delete(implIds));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByNodeUniqueIds(List<String> nodeUniqueIds, List<String> nodeTypeList)
            throws ServiceException {
        // Returns before any table is touched, so empty or null ids delete nothing.
        if (CollectionUtils.isEmpty(nodeUniqueIds)) {
            return;
        }
        // Index rows go first: special index rows filtered by nodeTypeList, then the three typed
        // index tables, with the node rows last. All five deletes are called within this
        // transaction, so an exception from any of them rolls it back.
        implSpecialIndexDao.deleteByNodeUniqueIds(nodeUniqueIds, nodeTypeList);
        indexDao.deleteByNodeUniqueIds(nodeUniqueIds, IndexType.IMPLINT);
        indexDao.deleteByNodeUniqueIds(nodeUniqueIds, IndexType.IMPLSTR);
        indexDao.deleteByNodeUniqueIds(nodeUniqueIds, IndexType.IMPLUUID);

        Exceptions.as(() -> getMapper().deleteByNodeUniqueIds(nodeUniqueIds));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(List<ImplNode> implNodeList) throws ServiceException {
        if (CollectionUtils.isEmpty(implNodeList)) {
            return;
        }
        // Uses the converter's update mapping, moToUpdatePo, rather than the moToPo mapping that
        // insert uses.
        List<ImplNodePo> implNodePoList = implNodeCvt.moToUpdatePo(implNodeList);
        Exceptions.as(() -> getMapper().update(implNodePoList));

    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void singleUpdate(ImplNode implNode) throws ServiceException {
        // There is no null guard, so implNode goes straight to the converter.
        ImplNodePo implNodePo = implNodeCvt.moToUpdatePo(implNode);
        Exceptions.as(() -> getMapper().singleUpdate(implNodePo));
    }

    @Override
    public Integer queryImplStateByImplId(byte[] implId) throws ServiceException {
        // Returns the mapper's value for this implId as is, with no conversion.
        return Exceptions.of(() -> getMapper().queryImplStateByImplId(implId));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, List<ImplNode>> queryByImplIds(List<byte[]> implIds, List<String> nodeTypeList)
            throws ServiceException {
        // Empty or null implIds give a new empty map without querying.
        if (CollectionUtils.isEmpty(implIds)) {
            return Maps.newHashMap();
        }

        // An empty or null nodeTypeList means no node type filter, so every node of the given
        // implIds is read; otherwise only nodes whose type is in the list are read.
        List<ImplNodePo> nodePoList = CollectionUtils.isEmpty(nodeTypeList)
                ? Exceptions.of(() -> getMapper().queryByImplIds(implIds))
                : Exceptions.of(() -> getMapper()
                    .queryByImplIdsAndNodeTypeList(implIds, nodeTypeList));

        List<ImplNode> implNodeList = implNodeCvt.poToMo(nodePoList);

        // 以implId为key为每一个implId创建一个map: key: nodeId, value: curImplNode
        Map<String, Map<String, ImplNode>> implNodeMap = new HashMap<>();
        // Within one implId the inner map is keyed by nodeId, so two rows with the same implId and
        // nodeId keep only the later one. For rows (A,n1), (A,n2), (B,n1) the result is A -> [n1,
        // n2] and B -> [n1].
        implNodeList.stream().forEach(curImplNode -> {

            String implId = curImplNode.getImplId();

            if (!implNodeMap.containsKey(implId)) {
                implNodeMap.put(implId, new HashMap<>());
            }
            implNodeMap.get(implId).put(curImplNode.getNodeId(), curImplNode);
        });

        // 遍历implNodeMap, key: implId, value: fulfillNodeList ——放入fulfillmentNodeResultMap
        Map<String, List<ImplNode>> fulfillmentNodeResultMap = Maps.newHashMapWithExpectedSize(implIds.size());
        // Only implIds that produced rows appear as keys. List order follows HashMap iteration,
        // not query order, and the expected size above is only a sizing hint taken from the
        // request.
        for (Map.Entry<String, Map<String, ImplNode>> entry : implNodeMap.entrySet()) {
            fulfillmentNodeResultMap.put(entry.getKey(), new ArrayList<>(entry.getValue().values()));
        }
        return fulfillmentNodeResultMap;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateToHistory(List<byte[]> list) throws ServiceException {
        // updateToHistory, updateToCurrent and updateToNoIndexHistory each hand the id list to the
        // matching mapper statement unchanged.
        Exceptions.as(() -> getMapper().updateToHistory(list));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateToCurrent(List<byte[]> list) throws ServiceException {
        Exceptions.as(() -> getMapper().updateToCurrent(list));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateToNoIndexHistory(List<byte[]> list) throws ServiceException {
        Exceptions.as(() -> getMapper().updateToNoIndexHistory(list));

    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<byte[]> queryImplIdsToDeleteIndex() throws ServiceException {
        return Exceptions.of(() -> getMapper().queryImplIdsToDeleteIndex());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<byte[]> queryResidualImpl(byte[] serviceId, byte[] curImplId) throws ServiceException {
        // Both ids go to the mapper unchanged; the result is raw byte ids, not converted nodes.
        return Exceptions.of(() -> getMapper().queryResidualImpl(serviceId, curImplId));
    }

    @Override
    public List<ImplNode> queryByServiceIdAndIncImplId(byte[] byteId, Long incImplId) throws ServiceException {
        // Conversion runs inside the Exceptions.of lambda, so a converter failure goes through the
        // same wrapper as a query failure.
        return Exceptions.of(() -> implNodeCvt.poToMo(getMapper().queryByServiceIdAndIncImplId(byteId, incImplId)));
    }

    private ImplFulfillNodeMapper getMapper() {
        // Looks the mapper up through AbstractDao on every call instead of holding it in a field.
        return getMapper(ImplFulfillNodeMapper.class);
    }

    @Override
    protected Logger getLogger() {
        // Gives AbstractDao this class's logger.
        return LOGGER;
    }
}
