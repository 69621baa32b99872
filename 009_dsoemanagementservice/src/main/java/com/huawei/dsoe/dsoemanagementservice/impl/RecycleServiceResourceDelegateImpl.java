/*
 * Backs the recycle bin of services: it lists recycled services and the members of a root service,
 * recovers a service, deletes recycled services one at a time or in batches, and renames a
 * recycled service. Validation, paging, persistence and cleanup go to lazily injected
 * collaborators, and the paged results are converted by CommonHandler. Along the way it writes
 * per-thread state: the HTTP context holder, a log4j ThreadContext routing key during recovery,
 * and operation-log entries during rename. A rename writes only when the name really changes, and
 * it also rewrites vpnInfo.name when the node type's metadata says the name lives there.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.baize.resource.jpath.JPathConfig;
import com.huawei.baize.resource.jpath.JPathHelper;
import com.huawei.baize.resource.jpath.JPathOption;
import com.huawei.baize.resource.jpath.PathContext;
import com.huawei.baize.resource.jpath.Predicate;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.aop.OperationLock;
import com.huawei.dsoe.dsoemanagementservice.business.handler.recyclebin.ServiceRecyclableHandler;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.MemberServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BasicFilterParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BasicFilterParamBuilder;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SimpleFilterParamsPo;
import com.huawei.dsoe.dsoemanagementservice.delegate.RecycleServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.CatalogException;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.DeleteResult;
import com.huawei.dsoe.dsoemanagementservice.model.RecoverReq;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.service.impl.RecycleServiceCleanImpl;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.util.ThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceCommonValidator;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class RecycleServiceResourceDelegateImpl implements RecycleServiceResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecycleServiceResourceDelegateImpl.class);

    /**
     * Upper bound on IDs in one batch delete: 100 IDs pass, 101 are rejected with 409.
     */
    private static final int DELETE_NUM = 100;

    /**
     * Key under which the service type is put into the log4j ThreadContext while a recovery runs.
     */
    private static final String ROUTINGKEY = "ROUTINGKEY";

    @Resource
    @Lazy
    private ServiceRecyclableHandler serviceRecyclableHandler;

    @Resource
    @Lazy
    private ServiceCommonValidator serviceValidator;

    @Resource
    @Lazy
    private ContextOper resetContext;

    @Resource
    @Lazy
    private RecycleServiceCleanImpl recycleServiceClean;

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Autowired
    @Lazy
    private MemberServiceDao memberServiceDao;

    @Resource
    @Lazy
    private CommonHandler commonHandler;

    @Override
    public BatchQueryResult getRecycleServiceList(HttpContext context, Integer limit, Integer offset, String sort,
        String sortType, String filter) throws ServiceException {
        // Raw paging and sort values become a filter parameter, while the filter string goes to
        // the handler on its own.
        BasicFilterParam basicFilterParam
            = new BasicFilterParamBuilder(limit, offset, sort, sortType).build();
        com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult<ServiceInfo> result = serviceRecyclableHandler.getRecycleServiceList(context, basicFilterParam, filter);
        return commonHandler.convert(result);
    }

    @Override
    public BatchQueryResult getRecycleMemberServiceList(HttpContext context, String id, Integer limit, Integer offset,
        String sort, String sortType) throws ServiceException {
        SimpleFilterParamsPo simpleFilterParamsPo = new SimpleFilterParamsPo(limit, offset, sort, sortType);
        // The request context is put in a thread-local holder before the DAO query and is not
        // removed by this method.
        HttpContextThreadLocalUtil.setGlobalHttpContext(context);

        com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult<ServiceInfo> serviceInfoBatchQueryResult;
        serviceInfoBatchQueryResult = this.memberServiceDao.queryBatchByRootServiceId(id, simpleFilterParamsPo);
        return commonHandler.convert(serviceInfoBatchQueryResult);
    }

    @Override
    @OperationLock
    public CUDRspID recoverService(HttpContext context, String serviceID, RecoverReq recoverReq)
        throws ServiceException {
        LOGGER.warn("recoverService.{}", LogHelper.log(serviceID, recoverReq.getRequestID()));
        // Confirms that the service is in the recycle bin and returns it. This runs before the
        // try, so a failure here leaves nothing in ThreadContext to clear.
        ServiceInfo serviceInfo = serviceValidator.validateRecycleBinExistAndReturnService(recoverReq, serviceID);
        try {
            // The routing key is in place before the catalog lookup and the handler call. The
            // finally block removes it with clearAll, which also drops every other ThreadContext
            // entry on this thread.
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            String maxVersion = CatalogServiceAdapter.getMaxVersion(serviceInfo.getServiceType());
            // The serviceTypeVersion property is overwritten with the catalog's max version for
            // the service type, so the recovered service carries that version.
            serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);
            CUDRspID cudRspID = serviceRecyclableHandler.recoverService(context, serviceInfo, recoverReq);
            // The request ID comes from the handler's response, so the context is reset only after
            // the recovery call succeeds.
            resetContext.resetContextStatus(context, cudRspID.getRequestID());
            return cudRspID;
        } finally {
            ThreadContext.clearAll();
        }
    }

    @Override
    public DeleteResult deleteRecycleServices(HttpContext context, String ids) throws ServiceException {
        // StringUtils.split drops empty tokens, so "a,,b" gives two IDs. Every token must be a
        // valid UUID, otherwise the call fails with 400 before the count is checked.
        String[] serviceIDArray = StringUtils.split(ids, ",");
        for (String serviceID : serviceIDArray) {
            if (!UUIDUtils.validate(serviceID)) {
                throw new ServiceException(ExceptionErrorCode.UUID_INVALID, 400);
            }
        }

        // 判断请求的目录数量是否超过允许删除的目录最大数
        if (serviceIDArray.length > DELETE_NUM) {
            throw new BadReqException(ExceptionErrorCode.EXCEEDED_MAX_DELETE_NUM, 409);
        }
        List<String> serviceIDList = new ArrayList<>(serviceIDArray.length);
        Collections.addAll(serviceIDList, serviceIDArray);
        // The sorted list is used only for the DAO lookup, and the original comma-separated string
        // is passed on unchanged.
        Collections.sort(serviceIDList);

        return recycleServiceClean.deleteRecycleServices(serviceDao.getServiceInfoByIds(serviceIDList), ids);
    }

    @Override
    public void deleteRecycleService(HttpContext context, String serviceID) throws ServiceException {
        // A single delete goes straight to the cleaner, with no UUID format check in this method.
        recycleServiceClean.deleteRecycleService(serviceID);
    }

    @Override
    public void updateRecycleService(HttpContext context, String id, JsonNode recyclePutPara) throws ServiceException {
        LOGGER.warn("updateRecycleService.{}", LogHelper.log(id, recyclePutPara.toString()));
        ServiceInfo serviceInfo = serviceDao.getMoById(id);
        // Existence in the recycle bin is checked before the body is read, so a missing service
        // fails before any log info or rename.
        serviceValidator.validateRecycleBinExist(id, serviceInfo);
        // The body is read as a flat string map, and a body without "name" leaves modifyName null.
        Map<String, String> modifyData = JsonUtil.fromJson(recyclePutPara.toString(), new TypeReference<Map<String, String>>() {});
        String oldServiceName = serviceInfo.getName();
        String modifyName = modifyData.get("name");
        // The operation log is filled before validateName runs, so it records the attempted old
        // and new names even if validation then throws.
        if(null != ThreadLocalUtil.getOperationInfo()) {
            fillOperationLog(oldServiceName, modifyName, id);
        }
        serviceValidator.validateName(modifyName);
        // StringUtils.equals is null-safe. Resubmitting the current name skips every property
        // change and the database write.
        if (!StringUtils.equals(modifyName, serviceInfo.getName())) {
            // Order matters: the "name" property is set first, then vpnInfo.name, then the name
            // field, and only then is the record persisted without a request.
            serviceInfo.modifyProperties("name", modifyName);
            resetVpnInfoName(serviceInfo, modifyName);
            serviceInfo.setName(modifyName);
            serviceDao.updateMoNoRequest(serviceInfo);
        }

    }

    /**
     * Loads the node type from the catalog by package name and node type, and reads the
     * "serviceNameLocation" metadata entry. Only the value "vpnInfo/name" triggers a rewrite of
     * properties.
     */
    private void resetVpnInfoName(ServiceInfo serviceInfo, String newName) throws ServiceException {
        try {
            JsonNode properties = serviceInfo.getProperties();
            NodeType nodeType = IESCatalogLoaderUnite.getInstance().loadNodeType(
                ServiceTypeParser.buildPackageName(serviceInfo), serviceInfo.getNodeType());
            String namePath = nodeType.getMetadata().get("serviceNameLocation");
            // The properties are round-tripped through JSON into a plain Object, so the JPath
            // setter can change them. The result is then turned back into a JsonNode.
            Object objectProperties = JsonUtil.fromJson(JsonUtil.toJson(properties), Object.class);
            // Any other name location, or null properties, leaves the properties untouched. The
            // converted object is then simply discarded.
            if ("vpnInfo/name".equals(namePath) && properties != null) {
                PathContext path = JPathHelper.compile("$.vpnInfo.name", new Predicate[0]);
                JPathConfig configuration =
                    JPathConfig.builder().jPathOptions(JPathOption.SUPPRESS_EXCEPTIONS,
                        JPathOption.DEFAULT_PATH_LEAF_TO_NULL).build();
                // Sets $.vpnInfo.name to the new name with exception suppression and leaf-to-null
                // options. For example, {"vpnInfo":{"name":"old"}} becomes
                // {"vpnInfo":{"name":"new"}}.
                path.set(objectProperties, newName, configuration);
                serviceInfo.setProperties(JsonUtil.fromJson(JsonUtil.toJson(objectProperties), JsonNode.class));
            }

        } catch (MetaModelParseException e) {
            // A catalog parse failure is logged with the service type and node type, then rethrown
            // as MODEL_SCHEMA_NOT_EXISTS naming the node type, so the rename is abandoned before
            // persisting.
            String tip = MessageFormat.format("null nodeType.packageName:{0},type:{1}",
                serviceInfo.getServiceType(), serviceInfo.getNodeType());
            LOGGER.error(tip, e);
            throw new CatalogException(ExceptionErrorCode.MODEL_SCHEMA_NOT_EXISTS,
                new String[] { serviceInfo.getNodeType() });
        }
    }

    /**
     * Writes four entries into the thread's operation info. targetObj and serviceNameInfo both get
     * the old name. The caller checks that the map exists, because this method reads it without a
     * null check.
     */
    private void fillOperationLog(String oldServiceName, String newServiceName, String serviceId) {
        ThreadLocalUtil.getOperationInfo().put("targetObj", oldServiceName);
        ThreadLocalUtil.getOperationInfo().put("serviceNameInfo", oldServiceName);
        ThreadLocalUtil.getOperationInfo().put("serviceIdInfo", serviceId);
        ThreadLocalUtil.getOperationInfo().put("serviceNewNameInfo", newServiceName);
    }
}
