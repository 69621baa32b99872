/*
 * Applies a partial update (patch) to a white-box service and its member tree. patchService merges
 * the request into the stored service, stamps the caller as modifier and wraps the old and new
 * versions in a batch action parameter. It then passes that parameter, together with this handler,
 * to WhiteBoxOperator. The separateTree overloads rebuild the drafter white tree from the current
 * service and load each member's stored record. They merge stored properties with the patched
 * ones, then generate member properties. Commit and rollback are delegated to the patch DB
 * committer.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.modify;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTree;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.drafting.whitebox.WhiteBoxDao;
import com.huawei.dsoe.dsoemanagementservice.business.builder.PatchActionParameterBatchBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.committer.update.PatchWhiteBoxServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractWhiteServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.WhiteBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.common.parser.HttpRequestParser;
import com.huawei.dsoe.dsoemanagementservice.common.parser.NodeTypeInfo;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.ServiceDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.draft.WhiteTreeDataHelper;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.handle.ServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.BusinessNodeTypeProcessor;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.JsonMergerImpl;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.HugePatchServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Registered under an explicit bean name and created lazily. The lazily injected fields below are
 * resolved only on first use.
 */
@Component("WhiteBoxServicePatchHandler")
@Lazy
public class WhiteBoxServicePatchHandler extends AbstractWhiteServiceHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteBoxServicePatchHandler.class);

    @Autowired
    private WhiteBoxOperator operator;

    @Resource
    @Lazy
    private ServiceHandler serviceHandler;

    @Resource(name = "PatchWhiteBoxServiceDBCommitter")
    private PatchWhiteBoxServiceDBCommitter dbCommitter;

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDaoImpl serviceDao;

    @Resource
    @Lazy
    private JsonMergerImpl jsonMergerImpl;

    @Resource
    private WhiteBoxDao whiteBoxDao;

    /**
     * patch update service
     *
     * @param serviceInfo old serviceInfo
     * @param serviceReqPara serviceReqPara
     * @return UUID
     * @throws ServiceException exception
     */
    public CUDRspID patchService(ServiceInfo serviceInfo, ServiceReqPara serviceReqPara) throws ServiceException {
        // The context is read from a thread local and may be null outside a request; in that case
        // the username step below is skipped.
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        // The merge itself does not set the modifier, so the modifier is assigned separately from
        // the request's user.
        ServiceInfo newServiceInfo = serviceHandler.mergeOrReplacePatchServiceInfoNoModifier(context,
                serviceInfo, serviceReqPara, true, true);
        LogHelper.log(LOGGER, "patchUpdateServiceImpl", newServiceInfo);
        if (null != context) {
            String userName = HttpRequestParser.extractUserName(context);
            newServiceInfo.setModifierOnly(userName);
        }

        // Only a huge-patch request can opt out of the recycle bin. A value of "false" in any
        // letter case, e.g. "FALSE", is written as "false" on the new request info; any other
        // value leaves the request info untouched.
        if (serviceReqPara instanceof HugePatchServiceReqPara
                && Boolean.FALSE.toString().equalsIgnoreCase(((HugePatchServiceReqPara) serviceReqPara).getToRecycleBin())) {
            newServiceInfo.getRequestInfo().setToRecycleBin(Boolean.FALSE.toString());
        }

        // The action keeps both the old and the new service so later steps can compare them, as
        // updateModifierInRootService does with their modifiers.
        WhiteActionParameter actionParam = new WhiteActionParameter(serviceInfo,
                newServiceInfo, ActionType.MODIFY);
        actionParam.getDataParameter().setPreDraftingImplID(serviceReqPara.getPreDraftingImplID());
        // The batch is given the RequestInfo returned by DeepCopyOperator.copy rather than
        // newServiceInfo's own reference.
        RequestInfo batchRequestInfo = DeepCopyOperator.copy(newServiceInfo.getRequestInfo());
        BatchWhiteActionParameter batchWhiteActionParameter = new BatchWhiteActionParameter(actionParam,
                batchRequestInfo);

        // The CUDRspID produced by the operator is returned unchanged as this method's result.
        return operator.execute(this, batchWhiteActionParameter);
    }

    /**
     * Only when the action needs no operation but the modifier changed does this write anything.
     * The root record is then reloaded, its "modifier" property set, and its basic info and
     * properties saved again.
     */
    @Override
    public void updateModifierInRootService(WhiteActionParameter actionParameter) throws ServiceException {
        ServiceInfo preServiceInfo = actionParameter.getDataParameter().getPrevService();
        ServiceInfo currService = actionParameter.getDataParameter().getCurrService();

        if (!actionParameter.isNeedOperate() && !StringUtils.equals(currService.getModifier(),
                preServiceInfo.getModifier())) {
            LOGGER.warn("RootService {} need to update modifier.", preServiceInfo.getId());
            // The stored record is reloaded rather than currService written directly, so only the
            // modifier property is changed on top of what is stored.
            ServiceInfo updateService = serviceDao.getMoById(currService.getId());
            updateService.modifyProperties("modifier", currService.getModifier());
            serviceDao.updateServiceBasicInfoAndProperties(updateService);
        }
    }

    /**
     * separate white tree
     *
     * @param batchParameter Batch Action Param
     */
    @Override
    public void separateTree(BatchWhiteActionParameter batchParameter) throws ServiceException {
        DrafterWhiteTreeData drafterWhiteTreeData = WhiteTreeDataHelper.getDrafterWhiteTreeData(
                batchParameter.getRootParameter().getDataParameter().getCurrService());
        DrafterWhiteTree tree = new DrafterWhiteTree(IESCatalogLoaderUnite.getInstance(), whiteBoxDao);

        // Read old drafter white box model data from DB and merge services with db data
        tree.readOldData(drafterWhiteTreeData);

        // Traversal white box tree in deque and find all node properties from DB
        Deque<DrafterWhiteTreeData> drafterWhiteTreeDataDeque = WhiteTreeDataHelper.buildDeque(drafterWhiteTreeData);

        // One DAO call per tree node. If a lookup yields null, readDBPropForTree leaves that
        // node's patch properties as they are.
        for (DrafterWhiteTreeData next : drafterWhiteTreeDataDeque) {
            ServiceInfo dbServiceInfo = serviceDao.getMoById(next.getId());
            readDBPropForTree(next, dbServiceInfo);
        }

        // Runs only after every node's properties have been merged, so member generation sees the
        // merged values.
        WhiteTreeDataHelper.genAllPropertiesOfMembers(drafterWhiteTreeData, tree);
        batchParameter.getRootParameter().setWhiteTreeData(drafterWhiteTreeData);

    }

    /**
     * separate white tree of node
     *
     * @param actionParameter  action Param
     * @param oldServiceCache  old Service cache
     * @throws ServiceException exception
     */
    public void separateTree(WhiteActionParameter actionParameter, Map<String, ServiceInfo> oldServiceCache)
            throws ServiceException {
        // Single-action variant: same tree building as the batch overload, but fetches all nodes
        // in one query, rejects recycled members and fills the caller's oldServiceCache.
        DrafterWhiteTreeData drafterWhiteTreeData = WhiteTreeDataHelper
                .getDrafterWhiteTreeData(actionParameter.getDataParameter().getCurrService());
        DrafterWhiteTree tree = new DrafterWhiteTree(IESCatalogLoaderUnite.getInstance(), whiteBoxDao);

        // Read old drafter white box model data from DB and merge services with db data
        tree.readOldData(drafterWhiteTreeData);

        // Traversal white box tree in deque and find all node properties from DB
        Deque<DrafterWhiteTreeData> drafterWhiteTreeDataDeque = WhiteTreeDataHelper.buildDeque(drafterWhiteTreeData);

        // Ids are lowercased with Locale.ROOT so the case mapping does not depend on the default
        // locale. For example, an id "AB12" is queried and cached as "ab12".
        int size = drafterWhiteTreeDataDeque.size();
        List<String> uuids = new ArrayList<>(size);
        // Maps each lowercased id to its tree node, so every stored record finds its node without
        // scanning the deque.
        Map<String, DrafterWhiteTreeData> cacheDrafterWhiteTreeData = new HashMap<>(size);
        for (DrafterWhiteTreeData next : drafterWhiteTreeDataDeque) {
            String nextId = StringUtils.lowerCase(next.getId(), Locale.ROOT);
            uuids.add(nextId);
            cacheDrafterWhiteTreeData.put(nextId, next);
        }

        // One batched query; ids with no stored record are simply absent from the result.
        List<ServiceInfo> dbServiceInfos = serviceDao.getMoByIds(uuids);
        for (ServiceInfo dbServiceInfo : dbServiceInfos) {
            DrafterWhiteTreeData treeData = cacheDrafterWhiteTreeData.get(dbServiceInfo.getId());
            // A stored member that sits in the recycle bin may appear in the patch only if its
            // node is marked for deletion. Otherwise the request is rejected with the member's id
            // and name. This whole check runs before oldServiceCache or any tree node is touched.
            if (dbServiceInfo.isInRecycle() && !treeData.isDelete()) {
                LOGGER.warn("Member service {}: {} exist in recycle bin, but to modify it.", dbServiceInfo.getId(),
                        dbServiceInfo.getName());
                throw new BadReqException(ExceptionErrorCode.MEMBER_SERVICE_ID_CONFLICT_WITH_RECYCLE,
                        new String[]{dbServiceInfo.getId(), dbServiceInfo.getName()});
            }
        }

        // isNotEmpty is false for both a null and an empty list, so the merge loop is skipped in
        // either case.
        if (CollectionUtils.isNotEmpty(dbServiceInfos)) {

            for (ServiceInfo dbServiceInfo : dbServiceInfos) {
                // The caller's cache receives each stored record as fetched, keyed by its id.
                oldServiceCache.put(dbServiceInfo.getId(), dbServiceInfo);
                // Merging works on a copy with deep-copied properties, so whatever mergeJson
                // changes in that node does not reach the record held in oldServiceCache.
                ServiceInfo tempServiceInfo = copyTempServiceInfo(dbServiceInfo);
                readDBPropForTree(cacheDrafterWhiteTreeData.get(dbServiceInfo.getId()), tempServiceInfo);
            }

        }

        WhiteTreeDataHelper.genAllPropertiesOfMembers(drafterWhiteTreeData, tree);
        actionParameter.setWhiteTreeData(drafterWhiteTreeData);

    }

    /**
     * Copies only id, service type, type version, node type, root service id and properties. Every
     * other field keeps its default from new ServiceInfo().
     */
    private ServiceInfo copyTempServiceInfo(ServiceInfo dbServiceInfo) {
        ServiceInfo tmpService = new ServiceInfo();
        // Null properties stay null on the copy instead of being deep-copied.
        if (dbServiceInfo.getProperties() != null) {
            tmpService.setProperties(dbServiceInfo.getProperties().deepCopy());
        }
        tmpService.setId(dbServiceInfo.getId());
        tmpService.setServiceType(dbServiceInfo.getServiceType());
        tmpService.setServiceTypeVersion(dbServiceInfo.getServiceTypeVersion());
        tmpService.setNodeType(dbServiceInfo.getNodeType());
        tmpService.setRootServiceId(dbServiceInfo.getRootServiceId());
        return tmpService;
    }

    /**
     * init Action Parameter for Batch request
     *
     * @param batchParameter Batch action Param
     */
    @Override
    public void initActionParameter(BatchWhiteActionParameter batchParameter) throws ServiceException {
        // The builder is seeded with the root parameter and the batch request info, then fills the
        // batch parameter passed to build.
        new PatchActionParameterBatchBuilder(batchParameter.getRootParameter(), batchParameter.getBatchRequestInfo())
                .build(batchParameter);

    }

    /**
     * un commit
     *
     * @param actionParameter  Batch Action Param
     */
    @Override
    public void unCommit(BatchWhiteActionParameter actionParameter) throws ServiceException {
        // Rollback is delegated to the same committer that commit uses.
        dbCommitter.unCommit(actionParameter);
    }

    /**
     * commit
     *
     * @param actionParameter  Batch Action Param
     */

    @Override
    public void commit(BatchWhiteActionParameter actionParameter) throws ServiceException {
        // Persists the batch through the patch committer.
        dbCommitter.commit(actionParameter);
    }

    /**
     * read DB info for dsoemanagement white tree
     *
     * @param treeData   DrafterWhiteTreeData
     * @param serviceInfo ServiceInfo
     * @throws ServiceException ServiceException
     */
    private void readDBPropForTree(DrafterWhiteTreeData treeData, ServiceInfo serviceInfo) throws ServiceException {
        // The node's property map is converted to a JsonNode with a mapper that keeps null values,
        // so explicit nulls in the patch are preserved.
        JsonNode patch = JsonUtil.getMapperWithNull().convertValue(treeData.getProperties(),
                JsonNode.class);
        // With no stored record the node's properties are left exactly as they were.
        if (serviceInfo != null) {
            JsonNode properties = serviceInfo.getProperties();
            // The node type and the schema resolved from it drive both the root and the member
            // branches below.
            NodeTypeInfo rooNodeTypeInfo = ServiceTypeParser.parseNodeType(serviceInfo);
            SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(rooNodeTypeInfo);
            // For the root service (id equal to its root service id), stored properties are
            // ignored: the patch itself is taken and passed to delDeleteNodeInArray. For a member,
            // the stored properties are merged with the patch using the schema and the package
            // name.
            if (StringUtils.equals(serviceInfo.getId(), serviceInfo.getRootServiceId())) {
                properties = patch;
                jsonMergerImpl.delDeleteNodeInArray(properties, topLevelSchema, rooNodeTypeInfo.buildPackageName());
            } else {
                jsonMergerImpl.mergeJson(properties, patch, topLevelSchema, rooNodeTypeInfo.buildPackageName());
            }
            // Whichever node resulted is converted back into a map and replaces the tree node's
            // properties.
            treeData.setProperties(JsonUtil.getMapperWithNull().convertValue(properties,
                    new TypeReference<Map<String, Object>>() {}));
        }

    }

}
