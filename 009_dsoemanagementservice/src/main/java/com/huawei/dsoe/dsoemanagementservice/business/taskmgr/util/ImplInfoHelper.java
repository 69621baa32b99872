/*
 * Runs the post-processing of a service's fulfillment implementation. fillBackImplAttributes
 * merges each node's attributes into its properties, guided by the node type's schema.
 * executeAfterActionScript turns the impl into one JSON tree, runs the afterAction and
 * mergeServiceInfoAction Groovy scripts on it in that order, and reads the tree back into the
 * impl. executePostBatchAction drives this for a root service: it takes a lock when asked, reloads
 * the service and impl, runs the scripts, optionally saves both and hands the refreshed objects
 * back to the caller. refreshImpl copies attributes, and optionally properties, between nodes that
 * share an ID.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.CatalogException;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;
import com.huawei.dsoe.dsoemanagementservice.script.GroovyExecutor;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.WorkPlan;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.text.MessageFormat;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * impl-info帮助类
 *
 */
@Component
@Lazy
public class ImplInfoHelper {
    private static final Logger
            LOGGER = LoggerFactory.getLogger(ImplInfoHelper.class);

    /**
     * Key under which executePostBatchAction records "postBatch" in the thread's extra parameters
     * while the scripts run; the finally block removes it so later work on the same thread does
     * not see it.
     */
    private static final String AFTER_ACTION_SCRIPT_TYPE = "AfterActionScriptType";

    @Autowired
    private ImplDao implDao;

    /**
     * Injected lazily, like lockOperator, so the dependency is resolved on first use rather than
     * when this component is built.
     */
    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Resource
    @Lazy
    private LockOperator lockOperator;

    /**
     * 填充回服务实现节点属性。
     *
     * @param implInfo implInfo
     * @throws ServiceException 服务异常
     */
    public void fillBackImplAttributes(ImplInfo implInfo) throws ServiceException {
        // Delegates to the node-level overload, which returns at once when the fulfillment impl is
        // null.
        fillBackImplAttributes(implInfo.getFulfillmentImpl());
    }

    /**
     * 填充回服务实现节点属性。
     *
     * @param fulfillmentNode fulfillmentNode
     * @throws ServiceException 服务异常
     */
    public void fillBackImplAttributes(ServiceImplExt fulfillmentNode) throws ServiceException {
        if (fulfillmentNode == null) {
            return;
        }
        Map<String, NodeInstance> nodes = fulfillmentNode.getNodes();
        if (MapUtils.isEmpty(nodes)) {
            return;
        }
        for (NodeInstance node : nodes.values()) {
            // Nodes that lack either attributes or properties are skipped, so only nodes with both
            // get their attributes merged into their properties.
            if (node.getAttributes() == null || node.getProperties() == null) {
                continue;
            }
            // The runtime class is read before conversion so that the merged tree can be turned
            // back into the same concrete properties type.
            Class<?> aClass = node.getProperties().getClass();
            ObjectNode attrNode = JsonUtil.getMapperWithNull().convertValue(node.getAttributes(), ObjectNode.class);
            ObjectNode propNode = JsonUtil.getMapperWithNull().convertValue(node.getProperties(), ObjectNode.class);
            String packageName = node.getPackageName();
            String type = node.getType();
            assert packageName != null;
            assert type != null;
            try {
                // The schema is loaded from the node's own package and type, and drives the merge:
                // attribute fields it does not define are skipped, and keyed lists merge item by
                // item.
                NodeType nodeType = IESCatalogLoaderUnite.getInstance().loadNodeType(packageName, type);
                assert nodeType != null;
                SchemaNode schemaNode = nodeType.getProperties();
                ImplInfoMerger.mergeJson(propNode, attrNode, schemaNode, packageName);
                node.setProperties(JsonUtil.getMapperWithNull().convertValue(propNode, aClass));
            } catch (MetaModelParseException e) {
                // A schema that cannot be parsed is logged and rethrown as a CatalogException
                // naming the type, which stops processing of the remaining nodes.
                String tip = MessageFormat.format("null nodeType.packageName:{0},type:{1}", packageName, type);
                LOGGER.error(tip, e);
                throw new CatalogException(ExceptionErrorCode.MODEL_SCHEMA_NOT_EXISTS, new String[]{type});
            }

        }
    }

    /**
     * 执行AfterActionScript
     *
     * @param serviceInfo serviceInfo
     * @param implInfo    implInfo
     * @throws ServiceException 服务异常
     */
    public void executeAfterActionScript(ServiceInfo serviceInfo, ImplInfo implInfo) throws ServiceException {
        if (null == implInfo || implInfo.getFulfillmentImpl() == null) {
            return;
        }
        ServiceImplExt fulfillmentImpl = implInfo.getFulfillmentImpl();

        Map<String, NodeInstance> nodesNode = fulfillmentImpl.getNodes();
        String rootNodeNode = fulfillmentImpl.getRootNode();
        // Without nodes or a root node there is nothing for the scripts to work on, so they are
        // skipped with only a warning.
        if (MapUtils.isEmpty(nodesNode) || StringUtils.isBlank(rootNodeNode)) {
            LOGGER.warn("nodes or rootNode is null, will ignore exec afterActionScript");
            return;
        }

        // Both scripts are looked up by the package built from the service's type and version, not
        // by the packages of the individual nodes.
        String packageName = ServiceTypeParser.buildPackageName(serviceInfo.getServiceType(),
                serviceInfo.getServiceTypeVersion());
        LOGGER.warn("Service {} execute AfterActionScript.", serviceInfo.getId());

        // Both scripts receive this single mutable tree, and afterAction runs first so the merge
        // script sees its changes. The result of GroovyExecutor.execute is not used, so only
        // in-place edits to the tree take effect.
        JsonNode fulfillmentNodes = JsonUtil.getMapperWithNull().convertValue(fulfillmentImpl, JsonNode.class);
        executeAfterActionScript(packageName, fulfillmentNodes);
        executeMergeServiceInfoActionScript(serviceInfo.getProperties(), packageName, fulfillmentNodes);

        // The edited tree is read back into a new impl. The old impl also gets the new node map,
        // so code that still holds the old reference sees the same nodes.
        ServiceImplExt newImpl = JsonUtil.getMapperWithNull().convertValue(fulfillmentNodes, ServiceImplExt.class);
        fulfillmentImpl.setNodes(newImpl.getNodes());
        implInfo.setFulfillmentImpl(newImpl);
    }

    /**
     * 执行AfterActionScript
     *
     * @param packageName    packageName
     * @param serviceImplExt serviceImplExt
     * @return serviceImplExt
     * @throws ServiceException 服务异常
     */
    public ServiceImplExt executeAfterActionScript(String packageName, ServiceImplExt serviceImplExt)
            throws ServiceException {
        // Returns null for a null argument; otherwise it returns a new object, converted with
        // getMapper() rather than getMapperWithNull(), and leaves the argument unchanged.
        if (serviceImplExt == null) {
            return null;
        }
        JsonNode fulfillmentJsonNode = JsonUtil.getMapper().convertValue(serviceImplExt, JsonNode.class);
        executeAfterActionScript(packageName, fulfillmentJsonNode);
        return JsonUtil.getMapper().convertValue(fulfillmentJsonNode, ServiceImplExt.class);
    }

    /**
     * 执行groovy对fulfillmentNodes处理
     *
     * @param packageName      packageName
     * @param fulfillmentNodes fulfillmentNodes
     * @throws ServiceException 服务异常
     */
    public void executeAfterActionScript(String packageName, JsonNode fulfillmentNodes)
            throws ServiceException {
        // A null tree means there is nothing to process; otherwise the script receives the tree
        // and then the package name as positional arguments.
        if (JsonUtil.isNull(fulfillmentNodes)) {
            return;
        }
        String groovyFileName = "script/afterAction.groovy";
        Object[] args = new Object[2];
        args[0] = fulfillmentNodes;
        args[1] = packageName;
        GroovyExecutor.execute(packageName, groovyFileName, args);
    }


    /**
     * 执行mergeServiceInfo
     *
     * @param serviceProp      serviceProp
     * @param packageName      packageName
     * @param fulfillmentNodes fulfillmentNodes
     * @throws ServiceException 服务异常
     */
    public void executeMergeServiceInfoActionScript(JsonNode serviceProp, String packageName,
                                                    JsonNode fulfillmentNodes) throws ServiceException {
        // Both the service properties and the impl tree are required. The script receives them,
        // followed by the package name, as three positional arguments.
        if (JsonUtil.isNull(serviceProp) || JsonUtil.isNull(fulfillmentNodes)) {
            return;
        }
        String groovyFileName = "script/mergeServiceInfoAction.groovy";
        Object[] args = new Object[3];
        args[0] = serviceProp;
        args[1] = fulfillmentNodes;
        args[2] = packageName;

        GroovyExecutor.execute(packageName, groovyFileName, args);
    }

    /**
     * 刷新服务实现属性。
     *
     * @param srcImp  srcImp
     * @param dstImpl dstImpl
     * @return 是否更新
     */
    public boolean refreshImplAttributes(ServiceImplExt srcImp, ServiceImplExt dstImpl) {
        // Copies attributes only; properties on the destination are left as they are.
        return refreshImpl(srcImp, dstImpl, true);
    }

    /**
     * 刷新服务实现。
     *
     * @param srcImp    srcImp
     * @param dstImpl   dstImpl
     * @param attrsOnly attrsOnly
     * @return 是否更新
     */
    public boolean refreshImpl(ServiceImplExt srcImp, ServiceImplExt dstImpl, boolean attrsOnly) {
        if (srcImp == null || dstImpl == null) {
            return false;
        }

        Map<String, NodeInstance> srcNodes = srcImp.getNodes();
        Map<String, NodeInstance> dstNodes = dstImpl.getNodes();
        if (srcNodes == null || dstNodes == null) {
            return false;
        }

        boolean updated = false;
        // Only destination nodes whose ID also appears in the source are updated, and nodes on
        // just one side are ignored. The result is true once any pair matched, even if the values
        // were already equal: for example, source nodes {a,b} and destination nodes {b,c} update
        // only b and return true.
        for (Map.Entry<String, NodeInstance> entry : srcNodes.entrySet()) {
            String nodeId = entry.getKey();
            NodeInstance srcNode = entry.getValue();
            NodeInstance dstNode = dstNodes.get(nodeId);
            if (srcNode != null && dstNode != null) {
                dstNode.setAttributes(srcNode.getAttributes());
                if (!attrsOnly) {
                    dstNode.setProperties(srcNode.getProperties());
                }
                updated = true;
            }
        }

        return updated;
    }

    /**
     * 批量调用各黑盒接口后，执行afterAction脚本。
     *
     * @param isBlackBoxProcess 是否是黑盒流程
     * @param actionParameter actionParameter
     * @param isSaveDB        是否要回写数据库
     * @param isNeedLock      是否需要加锁
     * @param <T>             <T>
     * @param <D>             <D>
     * @throws ServiceException 服务异常
     */
    public <T extends AbstractActionParameter<D>, D extends ActionDataParameter> void executePostBatchAction(
            boolean isBlackBoxProcess, T actionParameter, boolean isSaveDB, boolean isNeedLock)
            throws ServiceException {
        // In the black-box flow the work targets the current service's root service; otherwise it
        // targets the current service's own ID.
        String rootServiceID = isBlackBoxProcess ? (actionParameter.getDataParameter())
                .getCurrService().getRootServiceId() : (actionParameter.getDataParameter()).getCurrService().getId();
        executePostBatchAction(isBlackBoxProcess, rootServiceID, actionParameter, isSaveDB, isNeedLock);
    }

    /**
     * 批量调用各黑盒接口后，执行afterAction脚本。
     *
     * @param isBlackBoxProcess 是否是黑盒流程
     * @param rootServiceID     rootServiceID
     * @param actionParameter   actionParameter
     * @param isSaveDB          是否要回写数据库
     * @param isNeedLock        是否需要加锁
     * @param <T>               <T>
     * @param <D>               <D>
     * @throws ServiceException 服务异常
     */
    public <T extends AbstractActionParameter<D>, D extends ActionDataParameter> void executePostBatchAction(
            boolean isBlackBoxProcess, String rootServiceID, T actionParameter, boolean isSaveDB, boolean isNeedLock)
            throws ServiceException {
        // Without an ID there is nothing to load, so this returns before any lock is taken.
        if (StringUtils.isEmpty(rootServiceID)) {
            return;
        }

        if (isNeedLock) {
            // The lock is taken outside the try block, so the finally block unlocks only after a
            // successful tryLock. If another operation holds the root service, the call returns
            // without doing anything.
            if (!lockOperator.tryLock(rootServiceID)) {
                LOGGER.warn("root service {} is in operation", rootServiceID);
                return;
            }
        }

        try {
            ServiceInfo serviceInfo = serviceDao.getMoById(rootServiceID);
            if (checkIfNoNeedProcess(serviceInfo)) {
                return;
            }

            // The impl is fetched by the ID stored on the freshly loaded service, not taken from
            // the caller's action parameter.
            ImplInfo implInfo = implDao.getMoById(serviceInfo.getImplID());
            if (implInfo == null) {
                return;
            }
            // The work plan may be stored apart from the impl. When the impl has none, it is
            // loaded by impl ID and attached, so updateMo writes it back along with the impl.
            if (implInfo.getWorkPlan() == null) {
                WorkPlan workPlan = JsonUtil.getMapperWithNull()
                        .convertValue(implDao.getWorkPlanById(implInfo.getId()), WorkPlan.class);
                implInfo.setWorkPlan(workPlan);
            }

            ThreadContextTransfer.appendThreadExtParam(AFTER_ACTION_SCRIPT_TYPE, "postBatch");
            executeAfterActionScript(serviceInfo, implInfo);

            // The impl is saved first, then the service, whose properties the merge script may
            // have changed. Both saves are skipped when the caller does not ask for them.
            if (isSaveDB) {
                implDao.updateMo(implInfo);
                serviceDao.updateMoNoRequest(serviceInfo);
            }

            // Runs even when nothing was saved, so the caller always continues with the objects
            // the scripts changed.
            updateActionParameter(serviceInfo, implInfo, actionParameter, isBlackBoxProcess);
        } finally {
            ThreadContextTransfer.removeThreadExtParam(AFTER_ACTION_SCRIPT_TYPE);
            if (isNeedLock) {
                lockOperator.unLock(rootServiceID);
            }
        }
    }

    /**
     * 判断是否无需继续执行后处理。
     *
     * @param serviceInfo serviceInfo
     * @return 是否无需继续执行后处理
     */
    private boolean checkIfNoNeedProcess(ServiceInfo serviceInfo) {
        // No post-processing is needed when the service is missing, when its provision state is
        // terminated or terminate-failed (compared ignoring case), or when it is not a root
        // service.
        return serviceInfo == null ||
                ProvisionStateEnum.TERMINATED.getName().equalsIgnoreCase(serviceInfo.getProvisonState()) ||
                ProvisionStateEnum.TERMINATEFAILED.getName().equalsIgnoreCase(serviceInfo.getProvisonState())
                || !serviceInfo.isRoot();
    }

    private <T extends AbstractActionParameter<D>, D extends ActionDataParameter>
    void updateActionParameter(ServiceInfo serviceInfo, ImplInfo implInfo,
                               T actionParameter, boolean isBlackBoxProcess) {
        // A null parameter and the black-box flow are both left untouched. Otherwise the reloaded
        // service and impl replace the caller's current ones so that later steps work on the
        // refreshed data.
        if (null == actionParameter || isBlackBoxProcess) {
            return;
        }
        actionParameter.getDataParameter().setCurrService(serviceInfo);
        actionParameter.getDataParameter().setCurrImplInfo(implInfo);
    }
}
