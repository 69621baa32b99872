/*
 * Stores and loads implementation records (ImplInfo) by splitting each one into parts and writing
 * each part to its own table: the basic row, fulfillment nodes, the node index, committed resource
 * mappings and node relations. Writes run through ImplDecompose and then the collaborating DAOs.
 * Reads rebuild each record with ImplCompose and merge in node upgrade info. Deletes and updates
 * branch on each record's node save mode: TOTAL records own their node and index rows, while DIFF
 * records keep them. The public write methods are transactional with rollbackFor Exception, so a
 * failure in any part undoes the other parts written in that call.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ImplStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.NodeSaveModeEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplFulfillNodeDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplFulfillNodeIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.NodeRelationDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ResourceMappingDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeInfoDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.ImplBasicConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance.ImplCompose;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance.ImplDecompose;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance.ImplDecomposeHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ImplBasicMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplBasic;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplNode;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplPackageVersionMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplParts;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.NodeUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ResourceMappingMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mode.ImplInfoQueryMode;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplBasicPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplPackageVersionPo;
import com.huawei.dsoe.dsoemanagementservice.dao.upgrade.UpgradeInfoMerger;
import com.huawei.dsoe.dsoemanagementservice.dao.util.ServiceMessageCoder;
import com.huawei.dsoe.dsoemanagementservice.model.NodeRelationExtMO;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

/**
 * Extends AbstractDao, which supplies getMapper for the basic table. Every other table is reached
 * only through the injected DAOs. Ids travel as strings in the models and as byte arrays in the
 * tables, converted by MOPOConverter.
 */
public class ImplDaoImpl extends AbstractDao implements ImplDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(ImplDaoImpl.class);
    /**
     * Group size passed to DivideListGroup when delMos deletes basic rows and when
     * batchInsertImplBasicPos inserts them.
     */
    private static final int DEFAULT_GROUP_SIZE = 100;
    /**
     * Size for Guava Lists.partition, which cuts a list into consecutive sublists with a shorter
     * last one. For example, 25 ids become batches of 10, 10 and 5.
     */
    private static final int BATCH_SIZE = 10;

    @Resource
    @Lazy
    private ImplBasicConverter implCvt;

    @Resource
    @Lazy
    private ImplFulfillNodeIndexDao fulfillNodeIndexDao;

    @Resource
    @Lazy
    private ImplFulfillNodeDao implFulfillNodeDao;

    @Resource
    @Lazy
    private NodeRelationDao nodeRelationDao;

    /**
     * Picked by bean name, so only the bean registered as implResourceMappingDao is wired here,
     * whatever other ResourceMappingDao beans exist.
     */
    @Resource(name = "implResourceMappingDao")
    @Lazy
    private ResourceMappingDao resourceMappingDao;

    @Resource
    @Lazy
    private ImplDecompose implDecompose;

    @Resource
    @Lazy
    private ImplDecomposeHelper implDecomposeHelper;

    @Resource
    @Lazy
    private ServiceMessageCoder msgCoder;

    @Resource
    @Lazy
    private ServiceUpgradeInfoDao serviceUpgradeInfoDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMo(ImplInfo implInfo) throws ServiceException {
        if (!nonEmpty(implInfo, "addMo")) {
            return;
        }
        addMos(Collections.singletonList(implInfo));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMos(List<ImplInfo> implInfos) throws ServiceException {
        if (!nonEmptyList(implInfos, "addMos")) {
            return;
        }
        for (ImplInfo implInfo : implInfos) {
            ImplParts implParts = implDecompose.decompose(implInfo);
            this.saveMo(true, implInfo, implParts, ImplStateEnum.DEFAULT_IMPLSTATE.getValue());
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMos(List<ImplInfo> implInfos, ImplStateEnum implStateEnum) throws ServiceException {
        if (!nonEmptyList(implInfos, "addMos")) {
            return;
        }

        // These lists accumulate across all records so that each DAO below is called once.
        List<ImplParts> implPartList = Lists.newArrayList();
        List<ImplBasic> implBasicList = Lists.newArrayList();
        List<ImplNode> implNodeList = Lists.newArrayList();
        List<ResourceMappingMO> resMappingList = Lists.newArrayList();
        List<NodeRelationExtMO> nodeRelationExtList = Lists.newArrayList();

        // 依次拆解每一个实现
        for (ImplInfo implInfo : implInfos) {
            ImplParts implParts = implDecompose.decompose(implInfo);
            // A record whose decomposition yields no parts or no basic part is skipped entirely,
            // including its nodes, mappings and relations.
            if (null == implParts || null == implParts.getImplBasic()) {
                LOGGER.warn("Implinfo {}, implParts or implBasic is null.", implInfo.getId());
                continue;
            }

            implPartList.add(implParts);
            implBasicList.add(implParts.getImplBasic());
            implNodeList.addAll(implParts.getImplFulfillNodeList());
            resMappingList.addAll(implParts.getResourceMappingList());

            // Packs the record's service, root service and implementation ids with its relations,
            // so the single batch call can tell which record each relation set belongs to.
            NodeRelationExtMO nodeRelationExt = new NodeRelationExtMO(implInfo.getServiceID(),
                implInfo.getRootServiceID(),
                implInfo.getId(),
                implParts.getImplFulfillNodeRelations());
            nodeRelationExtList.add(nodeRelationExt);
        }

        // 批量插入实现基础
        batchInsertImplBasicPos(implBasicList);

        // 批量插入实例节点
        implFulfillNodeDao.insert(implNodeList, implStateEnum.getValue());

        // 批量插入实例索引
        fulfillNodeIndexDao.addMosToDB(implPartList, implStateEnum.getValue());

        // 批量插入资源映射,已提交的
        resourceMappingDao.insert(resMappingList, CommitType.COMMITTED);

        // 批量插入节点关系
        nodeRelationDao.addNodeRelationsToDB(nodeRelationExtList);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateMos(List<ImplInfo> implInfos, ImplStateEnum implStateEnum) throws ServiceException {
        this.delMos(implInfos);
        this.addMos(implInfos, implStateEnum);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateMos(boolean needRefreshIndex, List<ImplInfo> implInfos) throws ServiceException {
        if (!nonEmptyList(implInfos, "updateMos")) {
            return true;
        }

        List<byte[]> uuidList = Lists.newArrayListWithCapacity(implInfos.size());
        for (ImplInfo implInfo : implInfos) {
            uuidList.add(MOPOConverter.toByte(implInfo.getId()));
        }

        List<ImplBasicPo> basicPos =
            Exceptions.of(() -> this.getBasicMapper().querySaveModeByIds(uuidList));
        // Keyed by string id. Ids with no basic row get no entry, and later lookups of them yield
        // null.
        Map<String, NodeSaveModeEnum> saveModeMap = Maps.newHashMap();
        for (ImplBasicPo basicPo : basicPos) {
            saveModeMap.put(MOPOConverter.toStr(basicPo.getId()),
                NodeSaveModeEnum.fromValue(basicPo.getNodeSaveMode()));
        }

        // Must run before deleteNodeAndBasicData, because it reads the state from fulfillment node
        // rows that the deletion removes.
        Map<String, Integer> implStateMap = this.constructImplStateMap(saveModeMap, implInfos);

        for (ImplInfo implInfo : implInfos) {
            // Committed resource mappings are deleted one record at a time.
            resourceMappingDao.delete(MOPOConverter.toByte(implInfo.getId()), CommitType.COMMITTED);
        }

        List<List<byte[]>> splitList = Lists.partition(uuidList, BATCH_SIZE);
        this.deleteNodeAndBasicData(splitList, uuidList, saveModeMap);

        for (ImplInfo implInfo : implInfos) {
            ImplParts implParts = implDecompose.decompose(implInfo);
            NodeSaveModeEnum curNodeSaveMode = saveModeMap.get(implInfo.getId());
            // TOTAL records also lose their index rows here, because deleteNodeAndBasicData leaves
            // the index alone and saveMo adds it again.
            if (NodeSaveModeEnum.TOTAL.equals(curNodeSaveMode)) {
                fulfillNodeIndexDao.delete(MOPOConverter.toByte(implInfo.getId()));
            }
            Integer curImplState = implStateMap.get(implInfo.getId());
            // Falls back to the default state when the record is not TOTAL or has no stored state.
            // Otherwise the Integer is narrowed with byteValue, which keeps its low eight bits.
            byte implState = null != curImplState ? curImplState.byteValue() : ImplStateEnum.DEFAULT_IMPLSTATE.getValue();

            // saveMo recomputes incImplID from the basic rows left after the deletion above.
            this.saveMo(needRefreshIndex, implInfo, implParts, implState);
        }

        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delMos(List<ImplInfo> implInfos) throws ServiceException {
        if (!nonEmptyList(implInfos, "deleteMos")) {
            return;
        }

        List<byte[]> byteImplIdList = Lists.newArrayList();
        for (ImplInfo curImplInfo : implInfos) {
            byteImplIdList.add(MOPOConverter.toByte(curImplInfo.getId()));
        }

        // 按DEFAULT_GROUP_SIZE的大小分批次删除
        List<List<byte[]>> groupList = new DivideListGroup().divide(byteImplIdList, DEFAULT_GROUP_SIZE);
        // Basic rows and node upgrade info go in groups of DEFAULT_GROUP_SIZE. The remaining
        // tables below are each cleared in one call for all ids.
        for (List<byte[]> group : groupList) {
            Exceptions.as(() -> this.getBasicMapper().delete(group));
            serviceUpgradeInfoDao.deleteNodeUpgradeInfo(group);
        }

        // 批量删除resource_mapping
        resourceMappingDao.delete(byteImplIdList, CommitType.COMMITTED);

        // 批量删除节点关系
        nodeRelationDao.delete(byteImplIdList);

        // 批量删除实例索引
        fulfillNodeIndexDao.delete(byteImplIdList);

        // 批量删除实现节点
        implFulfillNodeDao.delete(byteImplIdList);
    }

    /**
     * Writes one decomposed record. It has no transaction of its own and runs inside the calling
     * method's transaction. It returns quietly when the parts or the basic part are missing.
     */
    public void saveMo(boolean needToRefreshIndex, ImplInfo implInfo, ImplParts implParts, byte implState)
        throws ServiceException {
        if (null == implParts) {
            LOGGER.warn("implParts is null");
            return;
        }

        ImplBasic implBasic = implParts.getImplBasic();
        if (null == implBasic) {
            LOGGER.warn("implBasic is null");
            return;
        }

        // The mapper yields null when the service has no implementations yet. A maximum of 4 gives
        // a new id of 5, and no rows gives 0.
        Long maxIncImplID = queryMaxIncImplID(implInfo.getServiceID());
        maxIncImplID = (maxIncImplID == null ? 0 : maxIncImplID + 1);
        implBasic.setIncImplID(maxIncImplID);

        Exceptions.as(() -> this.getBasicMapper().insert(Collections.singletonList(this.implCvt.moToPo(implBasic))));

        List<ImplNode> fulfillNodeList = implParts.getImplFulfillNodeList();

        // Each node records the range of incremental ids it applies to; a freshly saved record
        // covers only its own id, so min and max are equal.
        for (ImplNode implNode : fulfillNodeList) {
            implNode.setMinIncImplID(maxIncImplID);
            implNode.setMaxIncImplID(maxIncImplID);
        }

        if (CollectionUtils.isNotEmpty(fulfillNodeList)) {
            implFulfillNodeDao.insert(fulfillNodeList, implState);
        }

        // The index is written even when there are no nodes, and needToRefreshIndex is handed on
        // to the index DAO.
        fulfillNodeIndexDao.addMo(needToRefreshIndex, implParts, implState);

        resourceMappingDao.insert(implParts.getResourceMappingList(), CommitType.COMMITTED);

        nodeRelationDao
            .addNodeRelations(implInfo.getServiceID(), implInfo.getRootServiceID(), implInfo.getId(),
                implParts.getImplFulfillNodeRelations());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delMoById(String implId) throws ServiceException {
        if (!nonEmpty(implId, "delMoById")) {
            return false;
        }
        return delMoByIds(Collections.singletonList(MOPOConverter.toByte(implId)));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delMoByIds(List<byte[]> implIds) throws ServiceException {
        if (CollectionUtils.isEmpty(implIds)) {
            return false;
        }

        List<ImplBasicPo> basicPos = Exceptions.of(() -> getBasicMapper().querySaveModeByIds(implIds));

        List<byte[]> totalModeIdList = Lists.newArrayList();
        List<byte[]> diffModeIdList = Lists.newArrayList();
        for (ImplBasicPo basicPo : basicPos) {
            // Any mode other than TOTAL is treated as DIFF.
            if (NodeSaveModeEnum.TOTAL.getValue() == basicPo.getNodeSaveMode()) {
                totalModeIdList.add(basicPo.getId());
            } else {
                diffModeIdList.add(basicPo.getId());
            }
        }

        this.delMoByIds(totalModeIdList, NodeSaveModeEnum.TOTAL);
        this.delMoByIds(diffModeIdList, NodeSaveModeEnum.DIFF);

        return true;
    }

    /**
     * Deletes one save-mode group. TOTAL records also lose their index and fulfillment node rows,
     * while DIFF records keep them. Basic rows, upgrade info and relations go in batches of
     * BATCH_SIZE for both modes.
     */
    private void delMoByIds(List<byte[]> uuidList, NodeSaveModeEnum nodeSaveMode) throws ServiceException {
        if (!nonEmptyList(uuidList, "delMoByIds")) {
            return;
        }

        if (NodeSaveModeEnum.TOTAL.equals(nodeSaveMode)) {
            fulfillNodeIndexDao.delete(uuidList);
        }

        List<List<byte[]>> splitList = Lists.partition(uuidList, BATCH_SIZE);
        for (List<byte[]> bytes : splitList) {
            if (NodeSaveModeEnum.TOTAL.equals(nodeSaveMode)) {
                this.implFulfillNodeDao.delete(bytes);
            }
            Exceptions.as(() -> this.getBasicMapper().delete(bytes));
            this.serviceUpgradeInfoDao.deleteNodeUpgradeInfo(bytes);
            this.nodeRelationDao.delete(bytes);
        }

        // Resource mappings are cleared in a single call after the batched deletes.
        resourceMappingDao.delete(uuidList, CommitType.COMMITTED);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delMo(ImplInfo implInfo) throws ServiceException {
        if (!nonEmpty(implInfo, "delMo")) {
            return false;
        }
        return delMoByIds(Collections.singletonList(MOPOConverter.toByte(implInfo.getId())));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateMo(ImplInfo implInfo) throws ServiceException {
        if (!nonEmpty(implInfo, "updateMo")) {
            return false;
        }
        return updateMos(true, Collections.singletonList(implInfo));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateMo(boolean needRefreshIndex, ImplInfo implInfo) throws ServiceException {
        if (!nonEmpty(implInfo, "updateMo")) {
            return false;
        }
        return updateMos(needRefreshIndex, Collections.singletonList(implInfo));
    }

    @Override
    public ImplInfo getMoById(String uuid) throws ServiceException {
        // The id is validated by UUIDUtils.checkUuid before any query runs.
        UUIDUtils.checkUuid(uuid);

        // A default query mode is used, so the flags it carries decide which parts are loaded.
        ImplInfoQueryMode infoQueryMode = new ImplInfoQueryMode();
        List<ImplInfo> implInfoList = this.getMoByIds(Lists.newArrayList(uuid), infoQueryMode);
        // Returns the first match, or logs a warning and returns null when nothing matches.
        if (CollectionUtils.isNotEmpty(implInfoList)) {
            return implInfoList.get(0);
        }

        LOGGER.warn("getMoById return null:{}", uuid);
        return null;
    }

    @Override
    public ImplInfo getMoById(String uuid, ImplInfoQueryMode queryMode) throws ServiceException {
        UUIDUtils.checkUuid(uuid);

        // Same lookup as the default overload, but the caller's mode decides the draft, work plan,
        // node and extend-info flags.
        List<ImplInfo> implInfoList = this.getMoByIds(Lists.newArrayList(uuid), queryMode);
        if (CollectionUtils.isNotEmpty(implInfoList)) {
            return implInfoList.get(0);
        }

        LOGGER.warn("getMoById return null:{}", uuid);
        return null;
    }

    @Override
    public List<ImplInfo> getMoByIds(List<String> uuidList) throws ServiceException {
        // Convenience overload that uses a default ImplInfoQueryMode.
        return this.getMoByIds(uuidList, new ImplInfoQueryMode());
    }

    @Override
    public List<ImplInfo> getMoByIds(List<String> uuidList, ImplInfoQueryMode queryMode) throws ServiceException {
        List<ImplInfo> implInfoList = Lists.newArrayList();
        if (nonEmptyList(uuidList, "getMoByIds")) {
            List<byte[]> byteUuidList = Lists.newArrayList();
            for (String uuid : uuidList) {
                byteUuidList.add(MOPOConverter.toByte(uuid));
            }

            List<ImplBasic> implBasicList = Exceptions.of(
                () -> this.implCvt.poToMo(this.getBasicMapper()
                    .queryByIds(byteUuidList, queryMode.isWithDraft(), queryMode.isWithWorkPlan())));

            Map<String, List<ImplNode>> implNodeMap = Maps.newHashMap();
            // Node rows are fetched only when the mode asks for fulfillment nodes; otherwise the
            // parts carry no node list.
            if (queryMode.isWithFulfillmentNodes()) {
                implNodeMap = this.batchQueryImplNodes(implBasicList, queryMode);
            }

            // Upgrade info is queried by the requested string ids, including ids that returned no
            // basic row.
            Map<String, Map<String, NodeUpgradeInfoMO>> nodeUpgradeInfoMap = this.batchQueryNodeUpgradeInfo(uuidList);

            for (ImplBasic implBasicItem : implBasicList) {
                ImplParts implParts = new ImplParts();
                implParts.setImplBasic(implBasicItem);

                if (queryMode.isWithFulfillmentNodes()) {
                    // A record with no node rows gets an empty list instead of null.
                    implParts.setImplFulfillNodeList(
                        implNodeMap.getOrDefault(implBasicItem.getId(), Lists.newArrayList()));
                }

                ImplInfo implInfo = ImplCompose.composeTree(implParts, queryMode.isWithExtendInfo());
                // Records that composeTree cannot build are left out of the result.
                if (Objects.nonNull(implInfo)) {
                    // The submap is null for records without upgrade rows and is passed to the
                    // merger as is.
                    UpgradeInfoMerger.mergeUpgradeInfo(implInfo, nodeUpgradeInfoMap.get(implInfo.getId()));
                    implInfoList.add(implInfo);
                }
            }
        }

        return implInfoList;
    }

    @Override
    public JsonNode getWorkPlanById(String implID) throws ServiceException {
        // The stored work plan is compressed: msgCoder unzips it and the result is parsed as JSON.
        // The method returns null when no row matches the id.
        ImplBasicPo workPlanData = Exceptions.of(() -> this.getBasicMapper().queryWorkPlanById(
            MOPOConverter.toByte(implID)));

        if (Objects.isNull(workPlanData)) {
            return null;
        }

        return MOPOConverter.toJsonObjectNullable(msgCoder.undoZipEncode(workPlanData.getWorkPlan()));
    }

    @Override
    public void updateToHistory(List<byte[]> list) throws ServiceException {
        // Marks the index first, then the fulfillment nodes, for the same implementation ids.
        fulfillNodeIndexDao.updateToHistory(list);
        implFulfillNodeDao.updateToHistory(list);
    }

    @Override
    public void updateToCurrent(List<byte[]> list) throws ServiceException {
        // Reverse of updateToHistory, applied to both the index and the node tables.
        fulfillNodeIndexDao.updateToCurrent(list);
        implFulfillNodeDao.updateToCurrent(list);
    }

    @Override
    public void updateToNoIndexHistory(List<byte[]> list) throws ServiceException {
        // Touches only the fulfillment node table; the index is not changed.
        implFulfillNodeDao.updateToNoIndexHistory(list);
    }

    @Override
    public List<byte[]> queryImplIdsToDeleteIndex() throws ServiceException {
        // Delegates to the node DAO; this class adds no filtering.
        return implFulfillNodeDao.queryImplIdsToDeleteIndex();
    }

    @Override
    public List<byte[]> queryResidualImpl(byte[] serviceId, byte[] curImplId) throws ServiceException {
        // Delegates to the node DAO with the ids passed through unchanged.
        return implFulfillNodeDao.queryResidualImpl(serviceId, curImplId);
    }

    @Override
    public boolean isExisted(String implId) throws ServiceException {
        // The id is validated first, then existence is decided by whether queryIdById returns
        // anything.
        UUIDUtils.checkUuid(implId);

        byte[] byteUuid = MOPOConverter.toByte(implId);
        return Objects.nonNull(Exceptions.of(() -> this.getBasicMapper().queryIdById(byteUuid)));
    }

    @Override
    public NodeSaveModeEnum querySaveModeById(byte[] implId) throws ServiceException {
        Byte saveMode = Exceptions.of(() -> this.getBasicMapper().querySaveModeById(implId));
        // Returns null when there is no row for the id or no stored mode.
        return null == saveMode ? null : NodeSaveModeEnum.fromValue(saveMode);
    }

    @Override
    public Long queryMaxIncImplID(String serviceId) throws ServiceException {
        // Returns null when the service has no implementations; saveMo turns that into 0.
        byte[] byteServiceId = MOPOConverter.toByte(serviceId);
        return Exceptions.of(() -> this.getBasicMapper().queryMaxIncImplID(byteServiceId));
    }

    @Override
    public List<ImplPackageVersionMO> queryPackageVersionList(List<byte[]> implIds) throws ServiceException {
        List<ImplPackageVersionMO> packageVersionMOList = Lists.newArrayList();

        // Returns an empty list without querying when no ids are given.
        if (CollectionUtils.isEmpty(implIds)) {
            return packageVersionMOList;
        }

        List<ImplPackageVersionPo> packageVersionPoList = Exceptions.of(
            () -> this.getBasicMapper().queryPackageVersion(implIds));

        for (ImplPackageVersionPo curVersionPo : packageVersionPoList) {
            String packageVersion = curVersionPo.getPackageVersion();
            // Rows with a null or empty packageVersion column are skipped, so the result can be
            // shorter than the input.
            if (StringUtils.isNotEmpty(packageVersion)) {
                String implId = MOPOConverter.toStr(curVersionPo.getId());
                // The column holds a JSON object that is parsed into a string-to-string map keyed
                // as stored.
                Map<String, String> packageVersionMap = JsonUtil.fromJson(packageVersion,
                    new TypeReference<Map<String, String>>() {
                    });
                ImplPackageVersionMO packageVersionMO = new ImplPackageVersionMO(implId, packageVersionMap);
                packageVersionMOList.add(packageVersionMO);
            }
        }

        return packageVersionMOList;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateImplInfo(ImplInfo implInfo, List<String> nodeIdList) throws ServiceException {
        // Updates the basic row through updateDraftingImpl, then updates only the node rows built
        // for the ids in nodeIdList, all in one transaction.
        ImplBasicPo implBasicPo = this.implCvt.moToUpdatePo(implInfo);
        this.getBasicMapper().updateDraftingImpl(implBasicPo);

        List<ImplNode> implNodeList = this.implDecomposeHelper.buildUpdateImplNode(implInfo, nodeIdList);
        this.implFulfillNodeDao.update(implNodeList);
    }

    /**
     * Collects the stored state of TOTAL records only, with one node-table query per record.
     * Records without a stored state get no entry.
     */
    private Map<String, Integer> constructImplStateMap(Map<String, NodeSaveModeEnum> saveModeMap,
        List<ImplInfo> implInfos) throws ServiceException {
        Map<String, Integer> implStateMap = Maps.newHashMap();

        for (ImplInfo implInfo : implInfos) {
            NodeSaveModeEnum curNodeSaveMode = saveModeMap.get(implInfo.getId());
            if (NodeSaveModeEnum.TOTAL.equals(curNodeSaveMode)) {
                byte[] implId = MOPOConverter.toByte(implInfo.getId());
                Integer implState =
                    Exceptions.of(() -> this.implFulfillNodeDao.queryImplStateByImplId(implId));
                if (null != implState) {
                    implStateMap.put(implInfo.getId(), implState);
                }
            }
        }

        return implStateMap;
    }

    /**
     * Deletes basic rows, upgrade info and relations batch by batch, then fulfillment nodes in one
     * call for every id not known to be DIFF. For example, with A as TOTAL, B as DIFF and C not
     * found, nodes are deleted for A and C.
     */
    private void deleteNodeAndBasicData(List<List<byte[]>> splitList, List<byte[]> uuidList,
        Map<String, NodeSaveModeEnum> saveModeMap) throws ServiceException {
        for (List<byte[]> bytes : splitList) {
            Exceptions.as(() -> this.getBasicMapper().delete(bytes));
            this.serviceUpgradeInfoDao.deleteNodeUpgradeInfo(bytes);
            this.nodeRelationDao.delete(bytes);
        }

        List<byte[]> totalSaveModeUuidList = Lists.newArrayList();
        for (byte[] uuid : uuidList) {
            NodeSaveModeEnum curSaveMode = saveModeMap.get(MOPOConverter.toStr(uuid));
            if (!NodeSaveModeEnum.DIFF.equals(curSaveMode)) {
                totalSaveModeUuidList.add(uuid);
            }
        }
        this.implFulfillNodeDao.delete(totalSaveModeUuidList);
    }

    /**
     * Converts every model to a row, then inserts the rows in groups of DEFAULT_GROUP_SIZE. It
     * does nothing for an empty list.
     */
    private void batchInsertImplBasicPos(List<ImplBasic> implBasicList) throws ServiceException {
        if (CollectionUtils.isEmpty(implBasicList)) {
            return;
        }

        List<ImplBasicPo> implBasicPoList = Lists.newArrayList();

        for (ImplBasic implBasic : implBasicList) {
            ImplBasicPo curImplBasicPo = implCvt.moToPo(implBasic);
            implBasicPoList.add(curImplBasicPo);
        }

        // 按DEFAULT_GROUP_SIZE的大小分批次插入
        List<List<ImplBasicPo>> groupList = new DivideListGroup().divide(implBasicPoList, DEFAULT_GROUP_SIZE);
        for (List<ImplBasicPo> group : groupList) {
            Exceptions.as(() -> getBasicMapper().insert(group));
        }
    }

    /**
     * The mapper is fetched through getMapper on each use instead of being held in a field.
     */
    private ImplBasicMapper getBasicMapper() {
        return getMapper(ImplBasicMapper.class);
    }

    /**
     * TOTAL records load their nodes in one bulk query filtered by the mode's node types. Every
     * other record loads its nodes with its own query by service id and incImplID, without that
     * filter. The result is keyed by implementation id.
     */
    private Map<String, List<ImplNode>> batchQueryImplNodes(List<ImplBasic> implBasicList,
        ImplInfoQueryMode queryMode) throws ServiceException {
        if (CollectionUtils.isEmpty(implBasicList)) {
            return Maps.newHashMap();
        }

        List<byte[]> totalModeImplIdList = Lists.newArrayList();
        List<ImplBasic> diffModeImplBasicList = Lists.newArrayList();
        for (ImplBasic implBasic : implBasicList) {
            if (NodeSaveModeEnum.TOTAL.equals(implBasic.getNodeSaveMode())) {
                totalModeImplIdList.add(MOPOConverter.toByte(implBasic.getId()));
            } else {
                diffModeImplBasicList.add(implBasic);
            }
        }

        Map<String, List<ImplNode>> implNodeMap =
            this.implFulfillNodeDao.queryByImplIds(totalModeImplIdList, queryMode.getNodeTypeList());

        if (CollectionUtils.isNotEmpty(diffModeImplBasicList)) {
            for (ImplBasic implBasic : diffModeImplBasicList) {
                List<ImplNode> curImplNodeList = this.implFulfillNodeDao.queryByServiceIdAndIncImplId(
                    MOPOConverter.toByte(implBasic.getServiceID()), implBasic.getIncImplID());
                implNodeMap.put(implBasic.getId(), curImplNodeList);
            }
        }

        return implNodeMap;
    }

    /**
     * Groups upgrade rows as implementation id to node id to row. A later row for the same node
     * replaces an earlier one, and an empty query result gives an empty map.
     */
    private Map<String, Map<String, NodeUpgradeInfoMO>> batchQueryNodeUpgradeInfo(List<String> implIdList)
        throws ServiceException {
        Map<String, Map<String, NodeUpgradeInfoMO>> nodeUpgradeInfoMap = Maps.newHashMap();

        List<NodeUpgradeInfoMO> nodeUpgradeInfoMOList = this.serviceUpgradeInfoDao.queryNodeUpgradeInfo(implIdList);
        if (CollectionUtils.isEmpty(nodeUpgradeInfoMOList)) {
            return nodeUpgradeInfoMap;
        }

        nodeUpgradeInfoMOList.stream().forEach(nodeUpgradeInfo -> {
            Map<String, NodeUpgradeInfoMO> nodeUpgradeInfoSubMap = nodeUpgradeInfoMap.get(nodeUpgradeInfo.getImplId());
            if (nodeUpgradeInfoSubMap == null) {
                nodeUpgradeInfoSubMap = Maps.newHashMap();
                nodeUpgradeInfoSubMap.put(nodeUpgradeInfo.getNodeId(), nodeUpgradeInfo);
                nodeUpgradeInfoMap.put(nodeUpgradeInfo.getImplId(), nodeUpgradeInfoSubMap);
            } else {
                nodeUpgradeInfoSubMap.put(nodeUpgradeInfo.getNodeId(), nodeUpgradeInfo);
            }
        });

        return nodeUpgradeInfoMap;
    }

    /**
     * Overrides AbstractDao's hook so the base class is handed this class's logger.
     */
    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

}
