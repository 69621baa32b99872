/*
 * Serves REST-style operations on services and on their nested level-2 and level-3 sub-services,
 * which are stored inside a service's properties. Reads validate the service, run the privacy
 * processor on it, locate the requested node by schema path and pass the result through a query
 * extension chosen by package name. Top-level writes run through doRequest, which stores the
 * HttpContext thread-locally, records a failure operation log on ServiceException and clears the
 * log4j ThreadContext afterwards. Sub-service writes never write a sub-service directly: the
 * sub-service body is wrapped into a patch of the whole service and then validated and applied by
 * the patch handler. Every write that sets ROUTINGKEY clears the whole ThreadContext in a finally
 * block.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import static com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper.log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.FunctionTR;
import com.huawei.dsoe.dsoemanagementservice.aop.OperationLock;
import com.huawei.dsoe.dsoemanagementservice.business.handler.create.CreateServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.delete.DeleteServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.delete.DryRunDeleteServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.modify.PatchUpdateServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.common.parser.NodeTypeInfo;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model.ModelSchemaMgr;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterItemOp;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.URIFilterItem;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.URIFilters;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceV2ResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.QueryParamHandler;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.BusinessNodeTypeProcessor;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.SubServiceOperationHelper;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operationlog.CommonOperationLogOperator;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogPolicy;
import com.huawei.dsoe.dsoemanagementservice.privacyprotection.ServiceInfoPrivacyProtector;
import com.huawei.dsoe.dsoemanagementservice.util.ExtensionUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceCommonValidator;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceResourceValidator;
import com.huawei.dsoe.dsoemanagementservice.validator.ValidateIntermediateData;
import com.huawei.dsoe.innermodel.enums.DryRunAction;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;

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
public class ServiceResourceDelegateImpl implements ServiceResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceResourceDelegateImpl.class);

    /**
     * Used in this class only for its node factory, to build the ArrayNode and ObjectNode wrappers
     * that turn sub-service bodies into whole-service patches.
     */
    private static final ObjectMapper MAPPER = JsonUtil.getMapperWithNull();

    /**
     * Key under which the service type is put into the log4j ThreadContext during write
     * operations; each write clears the whole ThreadContext when it ends, so the value never
     * outlives the request on this thread.
     */
    private static final String ROUTINGKEY = "ROUTINGKEY";

    @Resource
    @Lazy
    private ServiceResourceValidator validator;

    @Resource
    @Lazy
    private CommonHandler commonHandler;

    @Resource
    @Lazy
    private SubServiceOperationHelper operationHelper;

    @Resource
    @Lazy
    private ServiceCommonValidator serviceCommonValidator;

    @Resource
    @Lazy
    private ModelSchemaMgr modelSchemaMgr;

    @Resource
    @Lazy
    private ServiceV2ResourceDelegate serviceV2ResourceDelegate;

    /**
     * Called after the level-2 delete and patch and the level-3 writes, with the request ID
     * returned by the patch handler.
     */
    @Resource
    @Lazy
    private ContextOper resetContext;

    @Resource
    @Lazy
    private QueryParamHandler queryParamHandler;

    @Resource
    @Lazy
    private CreateServiceHandler createServiceHandler;

    @Resource
    @Lazy
    private DeleteServiceHandler deleteServiceHandler;

    @Resource
    @Lazy
    private DryRunDeleteServiceHandler dryRunDeleteServiceHandler;

    @Resource
    @Lazy
    private PatchUpdateServiceHandler patchUpdateServiceHandler;

    /**
     * Holds services with pending, uncommitted changes; patchUpdateService reads this store first
     * to decide which patch path applies.
     */
    @Resource(name = "uncommittedServiceDao")
    @Lazy
    private ServiceDao unCommitServiceDao;

    /**
     * Holds committed services; read directly by both patch paths.
     */
    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Autowired
    @Lazy
    private CommonOperationLogOperator operationLog;

    /**
     * Adds an EQ filter on intent.serviceType, plus one on intent.serviceTypeVersion when a
     * version is given, to the caller's parsed filters and hands the result to the V2 delegate.
     * Example: filters holding one item, type "T" and version "1.0" end up with three AND items;
     * with an empty version only two, so services of every version of "T" match.
     */
    public BatchQueryResult getServiceList(HttpContext httpContext, String serviceType, Integer limit,
        Integer offset, String sort, String sortType, String serviceTypeVersion, String filters)
        throws ServiceException {
        // The model schema for the service type and version is looked up before filters are
        // parsed, so a failure here stops the query before any filtering. Without a version, the
        // type's newest version is checked, as recovering a service does.
        modelSchemaMgr.getModelSchemaOnSaveIntent(serviceType, StringUtils.isEmpty(serviceTypeVersion)
            ? CatalogServiceAdapter.getMaxVersion(serviceType) : serviceTypeVersion, serviceType);
        // The parsed filters' AND list is mutated in place below, so the parser must return a
        // non-null list.
        URIFilters uriFilters = queryParamHandler.parseFilterParam(filters);
        URIFilterItem filterItem = new URIFilterItem("intent.serviceType", FilterItemOp.EQ.getName(),serviceType,
            null);
        uriFilters.getAndList().add(filterItem);
        if (StringUtils.isNotEmpty(serviceTypeVersion)) {
            URIFilterItem versionFilterItem = new URIFilterItem("intent.serviceTypeVersion", FilterItemOp.EQ.getName(),
                serviceTypeVersion,null);
            uriFilters.getAndList().add(versionFilterItem);
        }
        // The V2 delegate takes filters as a JSON string, so the combined filters are serialized
        // back before the call.
        return serviceV2ResourceDelegate.getServiceList(httpContext, limit, offset, sort, sortType,
            JsonUtil.toJson(uriFilters), false, true, false, false);
    }

    /**
     * Boolean.parseBoolean accepts only "true", in any case, so null, an empty string or "yes" all
     * fall through to the full service query.
     */
    @Override
    public ServiceInformation getService(HttpContext httpContext, String serviceID, String isSimple)
        throws ServiceException {
        if (Boolean.parseBoolean(isSimple)) {
            return serviceCommonValidator.validateAndGetSimpleService(serviceID);
        } else {
            return getService(httpContext, serviceID);
        }
    }

    /**
     * The validator returns the service, the privacy processor runs on it, and only then does the
     * query extension for the package built from the service's maximum version receive it. Any
     * change the privacy step makes is therefore visible to the extension and to the caller.
     */
    public ServiceInfo getService(HttpContext httpContext, String serviceID) throws ServiceException {
        ServiceInfo serviceInfo = serviceCommonValidator.validateAndReturnService(httpContext, serviceID);

        ServiceInfoPrivacyProtector.processServiceIntent(serviceInfo);

        String pkgName = ServiceTypeParser.buildPackageNameMaxVer(serviceInfo);
        return ExtensionUtil.executeQueryExtension(pkgName, serviceInfo, ServiceInfo.class);
    }

    /**
     * Validation runs before doRequest, so a validation failure gets its own failure log with no
     * service ID and never touches the thread-local HttpContext or ThreadContext. The ID the
     * validator returns is passed to doRequest for logging only; the lambda ignores it.
     */
    @Override
    @OperationLock
    public CUDRspID createService(HttpContext httpContext, ServiceReqPara serviceReqPara) throws ServiceException {
        String serviceID;
        try {
            serviceID = validator.validateCreateService(serviceReqPara);
        } catch (ServiceException exception) {
            operationLog.recordOperationNOKLog(httpContext, null, OperationLogPolicy.CREATE_SERVICE, exception);
            throw exception;
        }
        return doRequest(httpContext, serviceID, OperationLogPolicy.CREATE_SERVICE, srvID -> {
            ServiceInfo serviceInfo = commonHandler.makeCreateServiceInfo(httpContext, serviceReqPara);
            // ROUTINGKEY is set before the warning below so that the log line carries the service
            // type; doRequest's finally block removes it again.
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            LOGGER.warn("Create service {}.", log(serviceInfo));
            return createServiceHandler.createService(httpContext, serviceInfo, serviceReqPara);
        });
    }

    /**
     * Chooses one of three paths. onlyDB must equal "true" exactly, because String.equals is
     * case-sensitive, and that path skips doRequest, so it gets neither a failure operation log
     * nor a thread-local HttpContext. dryrunAction is compared case-insensitively with the enum
     * names; null or any other value takes the plain delete.
     */
    @Override
    @OperationLock
    public CUDRspID deleteService(HttpContext httpContext, String serviceID,
        String customizedParam, String toRecycleBin, String dryrunAction, String onlyDB)
        throws ServiceException {
        if (Boolean.TRUE.toString().equals(onlyDB)) {
            // 只删除数据库里的
            return deleteServiceHandler.deleteServiceOnlyDB(serviceID);
        }

        if (DryRunAction.DRYRUN.name().equalsIgnoreCase(dryrunAction)) {
            // Both the dry-run and the commit branches are logged under the same dry-run delete
            // policy.
            return doRequest(httpContext, serviceID, OperationLogPolicy.DRY_RUN_DELETE_SERVICE, srvID ->
                dryRunDeleteServiceHandler.dryrunDeleteService(httpContext, serviceID, customizedParam));
        } else if (DryRunAction.COMMIT.name().equalsIgnoreCase(dryrunAction)) {
            return doRequest(httpContext, serviceID, OperationLogPolicy.DRY_RUN_DELETE_SERVICE, srvID ->
                dryRunDeleteServiceHandler.dryrunDeleteServiceCommit(httpContext, serviceID, customizedParam,
                    toRecycleBin));
        } else {
            return doRequest(httpContext, serviceID, OperationLogPolicy.DELETE_SERVICE, srvID ->
                deleteServiceHandler.deleteService(httpContext, serviceID, customizedParam, toRecycleBin, true));
        }
    }

    /**
     * Existence is checked inside the lambda, so a missing service is recorded as a failed
     * UPDATE_SERVICE operation. A full (put) update goes through the same validator as a patch,
     * and the Z version is checked before the handler runs.
     */
    @Override
    @OperationLock
    public CUDRspID putUpdateService(HttpContext httpContext, String serviceID, ServiceReqPara serviceReqPara)
        throws ServiceException {
        return doRequest(httpContext, serviceID, OperationLogPolicy.UPDATE_SERVICE, srvID -> {
            ServiceInfo serviceInfo = serviceCommonValidator.validateExistAndReturnService(serviceID);
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            LOGGER.warn("Put update service {}.", log(serviceInfo));
            validator.validatePatchUpdateService(serviceInfo, serviceReqPara);
            CatalogServiceAdapter.checkAndUpdateZVersion(serviceInfo);
            return patchUpdateServiceHandler.putUpdateService(httpContext, serviceInfo, serviceReqPara);
        });
    }

    /**
     * The presence of an uncommitted record decides the path: none means the committed service is
     * patched, otherwise the pending record is patched against the committed one.
     */
    @Override
    @OperationLock
    public CUDRspID patchUpdateService(HttpContext httpContext, String serviceID, ServiceReqPara serviceReqPara)
        throws ServiceException {
        return doRequest(httpContext, serviceID, OperationLogPolicy.UPDATE_SERVICE, srvID -> {
            // Looked up inside the lambda so that a DAO exception is still logged as a failed
            // update by doRequest.
            ServiceInfo existUncommittedService = unCommitServiceDao.getMoById(serviceID);
            if (existUncommittedService == null) {
                return patchCommitService(httpContext, serviceID, serviceReqPara);
            } else {
                return patchUncommittedService(httpContext, serviceID, serviceReqPara, existUncommittedService);
            }
        });
    }

    /**
     * Reads the committed copy as well, so the validator and the handler can compare the pending
     * record with what is already committed; this method does no null check of its own on that
     * copy.
     */
    private CUDRspID patchUncommittedService(HttpContext httpContext, String serviceID, ServiceReqPara serviceReqPara,
        ServiceInfo existUncommittedService) throws ServiceException {
        ThreadContext.put(ROUTINGKEY, existUncommittedService.getServiceType());
        LOGGER.warn("Patch update uncommitted service {}.", log(existUncommittedService));
        ServiceInfo preCommitService = serviceDao.getMoById(serviceID);
        validator.validatePatchUpdateUncommittedService(preCommitService, existUncommittedService, serviceReqPara);
        if (StringUtils.isEmpty(serviceReqPara.getRequestID())) {
            // requestID取之前的requestID
            serviceReqPara.setRequestID(existUncommittedService.getRequestInfo().getId());
        }
        // Runs after validation, so a request the validator rejects never reaches the version
        // check.
        CatalogServiceAdapter.checkAndUpdateZVersion(existUncommittedService);
        return patchUpdateServiceHandler
            .patchUnCommitService(httpContext, preCommitService, existUncommittedService, serviceReqPara);
    }

    /**
     * checkServiceExisted must come before any use of the loaded service, since the DAO result is
     * dereferenced right after it.
     */
    private CUDRspID patchCommitService(HttpContext httpContext, String serviceID, ServiceReqPara serviceReqPara)
        throws ServiceException {
        ServiceInfo commitService = serviceDao.getMoById(serviceID);
        serviceCommonValidator.checkServiceExisted(serviceID, commitService);
        ThreadContext.put(ROUTINGKEY, commitService.getServiceType());
        LOGGER.warn("Patch update committed service {}.", log(commitService));
        validator.validatePatchUpdateService(commitService, serviceReqPara);
        CatalogServiceAdapter.checkAndUpdateZVersion(commitService);
        return patchUpdateServiceHandler.patchService(httpContext, commitService, serviceReqPara);
    }

    /**
     * Shared wrapper for top-level writes. The HttpContext is stored thread-locally before
     * needOperationLog is asked and before the operation runs, so code called from the function
     * can read it. Only ServiceException is caught and logged as a failed operation before being
     * rethrown; any other exception passes through unlogged. The finally block clears the whole
     * log4j ThreadContext on every path, but the thread-local HttpContext is left in place.
     */
    private CUDRspID doRequest(HttpContext httpContext, String serviceID,
        OperationLogPolicy policy, FunctionTR<String, CUDRspID> function)
        throws ServiceException {
        HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);
        boolean needOperationLog = operationLog.needOperationLog(httpContext);
        LOGGER.warn("{} start, serviceID:{}, needOperationLog:{}.", policy.getPolicy(), serviceID, needOperationLog);
        try {
            // The function's result is returned unchanged; a success operation log, if one is
            // written, comes from the function or the handlers.
            return function.apply(serviceID);
        } catch (ServiceException exception) {
            operationLog.recordOperationNOKLog(httpContext, serviceID, policy, exception);
            throw exception;
        } finally {
            ThreadContext.clearAll();
        }
    }

    /**
     * Looks up the whole level-2 collection by passing a null ID to findSubService. A missing or
     * JSON-null collection returns an empty result, not a 404. Otherwise the array is copied into
     * a list and passed through the query extension. Paging, sorting and filter arguments are
     * accepted by the signature.
     */
    public BatchSubServiceQueryResult getL2SubServiceList(HttpContext httpContext, String serviceID,
        String l2SubServices, Integer limit, Integer offset, String sort, String sortType, String sortSubServiceType,
        String filters) throws ServiceException {
        BatchSubServiceQueryResult batchQueryResult = new BatchSubServiceQueryResult();
        ServiceInfo serviceInfo = serviceCommonValidator.validateAndReturnService(httpContext, serviceID);

        ServiceInfoPrivacyProtector.processServiceIntent(serviceInfo);

        NodeTypeInfo rootNodeTypeInfo = ServiceTypeParser.parseRootNodeType(serviceInfo);
        SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(rootNodeTypeInfo);
        JsonNode rstSubService = operationHelper.findSubService(serviceInfo.getProperties(), topLevelSchema,
            rootNodeTypeInfo,
            l2SubServices, null);
        if (null == rstSubService || rstSubService.isNull()) {
            return batchQueryResult;
        }

        // Copies the elements and sets the total to the array size before the extension runs, so
        // the total counts the elements found, not the ones the extension returns.
        BatchSubServiceQueryResult batchSubServiceQueryResult = convertJsonArrayToList(rstSubService);

        // 扩展点处理
        String pkgName = ServiceTypeParser.buildPackageNameMaxVer(serviceInfo);
        return getBatchSubServiceQueryResult(pkgName, batchSubServiceQueryResult);
    }

    /**
     * Replaces the result's data with what the query extension returns for the list, keeping the
     * total set earlier, and logs the extension's wall-clock cost in milliseconds at info level
     * only when info is enabled.
     */
    private BatchSubServiceQueryResult getBatchSubServiceQueryResult(String pkgName,
        BatchSubServiceQueryResult batchSubServiceQueryResult)
        throws ServiceException {
        long startTime = System.currentTimeMillis();
        batchSubServiceQueryResult.setData(
            ExtensionUtil.executeQueryExtension(pkgName, batchSubServiceQueryResult.getData(),
                new TypeReference<List<JsonNode>>() {
                }));
        long endTime = System.currentTimeMillis();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("ExtensionUtil cost time:{}", (endTime - startTime));
        }
        return batchSubServiceQueryResult;
    }

    /**
     * Creates a level-2 sub-service by turning the request body into a patch of the parent
     * service. The validator returns both the committed service and a simple view of any
     * uncommitted one, and both are passed to the four-argument validation. The committed
     * service's stored version is replaced with the version returned by upgradeZVersion before the
     * root node type is parsed from the service. The response's service ID is replaced with the
     * new sub-service's own ID.
     */
    @OperationLock
    public CUDRspID createL2SubService(HttpContext httpContext, String serviceID, String l2SubServices,
        ServiceReqPara subServiceReqPara) throws ServiceException {
        LOGGER.info("createL2SubService.{}", log(serviceID, subServiceReqPara));
        HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);
        // Called outside the try, so a failure here leaves no ROUTINGKEY to clear.
        ValidateIntermediateData intermediateData = serviceCommonValidator.validateExistAndReturnAllDBService(serviceID);
        ServiceInfo serviceInfo = intermediateData.getServiceInfo();
        SimpleServiceInfo simpleUncommittedServiceInfo = intermediateData.getSimpleUncommittedServiceInfo();
        try {
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            String maxVersion = CatalogServiceAdapter.upgradeZVersion(serviceInfo.getServiceType(),
                serviceInfo.getServiceTypeVersion());
            // Runs before parseRootNodeType and before validation, so both see the upgraded
            // version rather than the stored one.
            serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);

            NodeTypeInfo rootNodeTypeInfo = ServiceTypeParser.parseRootNodeType(serviceInfo);
            SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(rootNodeTypeInfo);
            // A null sub-service ID is passed, so the ID check against the path is skipped; only
            // the presence of the ID field in the body is enforced.
            ServiceReqPara serviceReqPara = makeServiceReqFromSubServiceReq(topLevelSchema, rootNodeTypeInfo,
                l2SubServices, null, subServiceReqPara);

            validator.validatePatchUpdateService(httpContext, serviceInfo, serviceReqPara, simpleUncommittedServiceInfo);
            CUDRspID cudRspID = patchUpdateServiceHandler.patchService(httpContext, serviceInfo, serviceReqPara);
            // The builder already rejected a body without the ID field, so this lookup finds the
            // field; textValue returns null when the field is not textual.
            cudRspID.setServiceID(
                getL2SubServiceId(topLevelSchema, rootNodeTypeInfo, l2SubServices, subServiceReqPara));

            return cudRspID;
        } finally {
            ThreadContext.clearAll();
        }
    }

    /**
     * Looks up a single level-2 sub-service by ID inside the service's properties. A null lookup
     * result becomes a 404 SERVICE_NOT_EXIST before any extension runs.
     */
    public JsonNode getL2SubService(HttpContext httpContext, String serviceID, String l2SubServices,
        String l2SubServiceID)
        throws ServiceException {
        ServiceInfo serviceInfo = serviceCommonValidator.validateAndReturnService(httpContext, serviceID);

        ServiceInfoPrivacyProtector.processServiceIntent(serviceInfo);

        NodeTypeInfo rooNodeTypeInfo = ServiceTypeParser.parseRootNodeType(serviceInfo);
        SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(rooNodeTypeInfo);
        JsonNode rstSubService = operationHelper.findSubService(serviceInfo.getProperties(), topLevelSchema,
            rooNodeTypeInfo,
            l2SubServices, l2SubServiceID);
        if (null == rstSubService) {
            LOGGER.error("{} does not exist.", log(serviceInfo));
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, 404, new String[] {});
        }

        // 扩展点处理并返回
        String pkgName = ServiceTypeParser.buildPackageNameMaxVer(serviceInfo);
        return ExtensionUtil.executeQueryExtension(pkgName, rstSubService, JsonNode.class);
    }

    /**
     * Deletes a level-2 sub-service by sending the parent service a patch whose single element
     * carries the sub-service ID and the op-delete marker. The request-level fields arrive as
     * separate parameters and are copied onto the built request, and the update time is taken from
     * the stored service rather than from the caller.
     */
    @OperationLock
    public CUDRspID deleteL2SubService(HttpContext httpContext, String serviceID, String l2SubServices,
        String l2SubServiceID, String intentProvisonState, String requestID, Integer reqTimeout,
        String isAutoRollback, String reqComment, String preDraftingImplID, String customizedParam)
        throws ServiceException {
        HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);
        ValidateIntermediateData intermediateData = serviceCommonValidator.validateExistAndReturnAllDBService(serviceID);
        ServiceInfo serviceInfo = intermediateData.getServiceInfo();
        SimpleServiceInfo simpleUncommittedServiceInfo = intermediateData.getSimpleUncommittedServiceInfo();
        try {
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            String maxVersion = CatalogServiceAdapter.upgradeZVersion(serviceInfo.getServiceType(),
                serviceInfo.getServiceTypeVersion());
            serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);
            NodeTypeInfo rootNodeTypeInfo = ServiceTypeParser.parseRootNodeType(serviceInfo);
            SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(rootNodeTypeInfo);
            ServiceReqPara serviceReqPara = makeServiceReqFromDeleteSubServiceReq(topLevelSchema, rootNodeTypeInfo,
                l2SubServices, l2SubServiceID);

            // patch中专有的customizedParam字段
            JsonNode customizedParamNode = StringUtils.isEmpty(customizedParam) ?
                null : JsonUtil.toJsonNode(customizedParam);
            serviceReqPara.setCustomizedParam(customizedParamNode);

            // patch请求中还要支持的如下字段
            serviceReqPara.setIntentProvisonState(intentProvisonState);
            serviceReqPara.setRequestID(requestID);
            serviceReqPara.setIsAutoRollback(isAutoRollback);
            serviceReqPara.setReqComment(reqComment);
            serviceReqPara.setReqTimeout(reqTimeout);
            serviceReqPara.setPreDraftingImplID(preDraftingImplID);
            serviceReqPara.setUpdateTime(serviceInfo.getUpdateTime());
            // The request is logged after all fields are set, so the log shows exactly what goes
            // to validation.
            LogHelper.log(LOGGER, "deleteL2SubService", serviceReqPara);
            validator.validatePatchUpdateService(httpContext, serviceInfo, serviceReqPara, simpleUncommittedServiceInfo);
            CUDRspID updateResult = patchUpdateServiceHandler.patchService(httpContext, serviceInfo, serviceReqPara);
            // The patch handler's response is about the parent service, so its service ID is
            // overwritten with the deleted sub-service's ID from the path.
            updateResult.setServiceID(l2SubServiceID);

            // Uses the request ID returned by the patch, which may differ from the one the caller
            // passed in.
            resetContext.resetContextStatus(httpContext, updateResult.getRequestID());
            return updateResult;
        } finally {
            ThreadContext.clearAll();
        }
    }

    /**
     * Same flow as createL2SubService, but the path's sub-service ID is passed to the builder, so
     * a body whose ID field differs from the path is rejected with SERVICE_ID_INCONSISTENT.
     */
    @OperationLock
    public CUDRspID patchL2SubService(HttpContext httpContext, String serviceID, String l2SubServices,
        String l2SubServiceID, ServiceReqPara subServiceReqPara) throws ServiceException {
        LOGGER.info("patchL2SubUpdateService.subServiceReqPara:{}", log(serviceID, subServiceReqPara));
        HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);
        ValidateIntermediateData intermediateData = serviceCommonValidator.validateExistAndReturnAllDBService(serviceID);
        ServiceInfo serviceInfo = intermediateData.getServiceInfo();
        SimpleServiceInfo simpleUncommittedServiceInfo = intermediateData.getSimpleUncommittedServiceInfo();

        try {
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            String maxVersion = CatalogServiceAdapter.upgradeZVersion(serviceInfo.getServiceType(),
                serviceInfo.getServiceTypeVersion());
            serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);
            NodeTypeInfo rootNodeTypeInfo = ServiceTypeParser.parseRootNodeType(serviceInfo);
            SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(rootNodeTypeInfo);
            ServiceReqPara serviceReqPara = makeServiceReqFromSubServiceReq(topLevelSchema, rootNodeTypeInfo,
                l2SubServices, l2SubServiceID,
                subServiceReqPara);
            validator.validatePatchUpdateService(httpContext, serviceInfo, serviceReqPara, simpleUncommittedServiceInfo);
            CUDRspID cudRspID = patchUpdateServiceHandler.patchService(httpContext, serviceInfo, serviceReqPara);
            // The ID from the path is returned; the builder has already confirmed that it equals
            // the ID in the body.
            cudRspID.setServiceID(l2SubServiceID);

            resetContext.resetContextStatus(httpContext, cudRspID.getRequestID());
            return cudRspID;
        } finally {
            ThreadContext.clearAll();
        }
    }

    /**
     * Creates a level-3 sub-service under an existing level-2 entry. The level-3 body is nested
     * twice, first into a level-3 patch element and then into a level-2 element keyed by the
     * path's level-2 ID, and the result is applied as a patch of the whole service. A null level-3
     * ID skips the body-versus-path ID check.
     */
    @OperationLock
    public CUDRspID createL3SubService(HttpContext httpContext, String serviceID, String l2SubServices,
        String l2SubServiceID, String l3SubServices, ServiceReqPara subServiceReqPara)
        throws ServiceException {

        LOGGER.info("createL3SubService.subServiceReqPara:{}", log(serviceID, subServiceReqPara));
        HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);

        ValidateIntermediateData intermediateData = serviceCommonValidator.validateExistAndReturnAllDBService(serviceID);
        ServiceInfo serviceInfo = intermediateData.getServiceInfo();
        SimpleServiceInfo simpleUncommittedServiceInfo = intermediateData.getSimpleUncommittedServiceInfo();
        try {
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            String maxVersion = CatalogServiceAdapter
                .upgradeZVersion(serviceInfo.getServiceType(), serviceInfo.getServiceTypeVersion());
            serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);

            NodeTypeInfo rootNodeTypeInfo = ServiceTypeParser.parseRootNodeType(serviceInfo);
            SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(rootNodeTypeInfo);
            ServiceReqPara serviceReqPara = makeL3SubServiceReqFromSubServiceReq(topLevelSchema, rootNodeTypeInfo,
                l2SubServices, l2SubServiceID, l3SubServices, null, subServiceReqPara);

            validator.validatePatchUpdateService(httpContext, serviceInfo, serviceReqPara, simpleUncommittedServiceInfo);
            CUDRspID updateResult = patchUpdateServiceHandler.patchService(httpContext, serviceInfo, serviceReqPara);
            // Resolves the level-3 schema again to read the new entry's ID from the body; the
            // builder has already checked that this key exists.
            updateResult.setServiceID(
                getL3SubServiceId(topLevelSchema, rootNodeTypeInfo, l2SubServices, l3SubServices, subServiceReqPara));

            resetContext.resetContextStatus(httpContext, updateResult.getRequestID());
            return updateResult;
        } finally {
            ThreadContext.clearAll();
        }
    }

    /**
     * Finds the level-2 entry in the service's properties, resolves the level-2 schema from the
     * path, then searches that entry for the level-3 node. A null or JSON-null result at either
     * level becomes a 404 SERVICE_NOT_EXIST.
     */
    public JsonNode getL3SubService(HttpContext httpContext, String serviceID, String l2SubServices,
        String l2SubServiceID, String l3SubServices, String l3SubServiceID)
        throws ServiceException {
        ServiceInfo serviceInfo = serviceCommonValidator.validateAndReturnService(httpContext, serviceID);

        ServiceInfoPrivacyProtector.processServiceIntent(serviceInfo);

        NodeTypeInfo rootNodeTypeInfo = ServiceTypeParser.parseRootNodeType(serviceInfo);
        SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(rootNodeTypeInfo);

        JsonNode rstL2SubService = operationHelper.findSubService(serviceInfo.getProperties(), topLevelSchema,
            rootNodeTypeInfo,
            l2SubServices, l2SubServiceID);
        if (null == rstL2SubService || rstL2SubService.isNull()) {
            LOGGER.error("{} {}does not exist.", log(serviceInfo), l2SubServiceID);
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, 404, new String[] {});
        }

        final List<String> l2PathList = operationHelper.pathToList(l2SubServices);
        // The level-3 lookup needs the level-2 schema, not the top-level one, because the search
        // starts from the level-2 node.
        SchemaNode l2SubSchema = BusinessNodeTypeProcessor.findSchema(topLevelSchema, l2PathList,
            rootNodeTypeInfo.getServiceType(), rootNodeTypeInfo.getServiceTypeVersion());

        JsonNode rstL3SubService = operationHelper.findSubService(rstL2SubService, l2SubSchema, rootNodeTypeInfo,
            l3SubServices,
            l3SubServiceID);
        if (null == rstL3SubService || rstL3SubService.isNull()) {
            LOGGER.error("{} {} does not exist.", log(serviceInfo), l3SubServiceID);
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, 404, new String[] {});
        }

        // 扩展点处理并返回
        String pkgName = ServiceTypeParser.buildPackageNameMaxVer(serviceInfo);
        return ExtensionUtil.executeQueryExtension(pkgName, rstL3SubService, JsonNode.class);
    }

    /**
     * Deletes a level-3 sub-service with a twice-nested op-delete patch. Unlike the other
     * sub-service writes, it loads only the committed service and uses the two-argument
     * validation, without the uncommitted service's view.
     */
    @OperationLock
    public CUDRspID deleteL3SubService(HttpContext httpContext, String serviceID, String l2SubServices,
        String l2SubServiceID, String l3SubServices, String l3SubServiceID, String intentProvisonState, String requestID,
        Integer reqTimeout, String isAutoRollback, String reqComment, String preDraftingImplID, String customizedParam)
            throws ServiceException {
        HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);
        ServiceInfo serviceInfo = serviceCommonValidator.validateExistAndReturnService(serviceID);
        try {
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            String maxVersion = CatalogServiceAdapter
                .upgradeZVersion(serviceInfo.getServiceType(), serviceInfo.getServiceTypeVersion());
            serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);

            NodeTypeInfo nodeTypeInfo = ServiceTypeParser.parseRootNodeType(serviceInfo);
            SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(nodeTypeInfo);
            // The level-2 ID is written into the outer patch element, so the delete reaches only
            // the level-3 entry under that level-2 entry.
            ServiceReqPara serviceReqPara = makeServiceReqFromDeleteL3SubServiceReq(topLevelSchema, nodeTypeInfo,
                l2SubServices, l2SubServiceID, l3SubServices, l3SubServiceID);

            // patch中专有的customizedParam字段
            JsonNode customizedParamNode = StringUtils.isEmpty(customizedParam) ?
                null : JsonUtil.toJsonNode(customizedParam);
            serviceReqPara.setCustomizedParam(customizedParamNode);

            // patch请求中还要支持的如下字段
            serviceReqPara.setIntentProvisonState(intentProvisonState);
            serviceReqPara.setRequestID(requestID);
            serviceReqPara.setIsAutoRollback(isAutoRollback);
            serviceReqPara.setReqComment(reqComment);
            serviceReqPara.setReqTimeout(reqTimeout);
            serviceReqPara.setPreDraftingImplID(preDraftingImplID);
            serviceReqPara.setUpdateTime(serviceInfo.getUpdateTime());

            // The two-argument overload is used here, matching the committed-only lookup above.
            validator.validatePatchUpdateService(serviceInfo, serviceReqPara);
            CUDRspID updateResult = patchUpdateServiceHandler.patchService(httpContext, serviceInfo, serviceReqPara);
            updateResult.setServiceID(l3SubServiceID);

            resetContext.resetContextStatus(httpContext, updateResult.getRequestID());
            return updateResult;
        } finally {
            ThreadContext.clearAll();
        }
    }

    /**
     * Patches a level-3 sub-service. Both path IDs go to the builder: the level-2 ID keys the
     * outer patch element, and the level-3 ID must equal the ID in the body.
     */
    @OperationLock
    public CUDRspID patchL3SubService(HttpContext httpContext, String serviceID, String l2SubServices,
        String l2SubServiceID, String l3SubServices, String l3SubServiceID, ServiceReqPara subServiceReqPara)
        throws ServiceException {
        LOGGER.info("patchL3SubService.subServiceReqPara:{}", log(serviceID, subServiceReqPara));
        HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);

        ValidateIntermediateData intermediateData = serviceCommonValidator.validateExistAndReturnAllDBService(serviceID);
        ServiceInfo serviceInfo = intermediateData.getServiceInfo();
        SimpleServiceInfo simpleUncommittedServiceInfo = intermediateData.getSimpleUncommittedServiceInfo();
        try {
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            String maxVersion = CatalogServiceAdapter
                .upgradeZVersion(serviceInfo.getServiceType(), serviceInfo.getServiceTypeVersion());
            serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);
            NodeTypeInfo rootNodeTypeInfo = ServiceTypeParser.parseRootNodeType(serviceInfo);
            SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(rootNodeTypeInfo);
            ServiceReqPara serviceReqPara = makeL3SubServiceReqFromSubServiceReq(topLevelSchema, rootNodeTypeInfo,
                l2SubServices, l2SubServiceID, l3SubServices, l3SubServiceID, subServiceReqPara);

            validator.validatePatchUpdateService(httpContext, serviceInfo, serviceReqPara, simpleUncommittedServiceInfo);
            CUDRspID updateResult = patchUpdateServiceHandler.patchService(httpContext, serviceInfo, serviceReqPara);
            updateResult.setServiceID(l3SubServiceID);

            resetContext.resetContextStatus(httpContext, updateResult.getRequestID());
            return updateResult;
        } finally {
            ThreadContext.clearAll();
        }
    }

    /**
     * A missing level-2 entry is an error (404, logged as a warning), but a missing or JSON-null
     * level-3 collection returns an empty result. Found collections are copied into a list and
     * passed through the query extension like the level-2 list.
     */
    public BatchSubServiceQueryResult getL3SubServiceList(HttpContext httpContext, String serviceID,
        String l2SubServices, String l2ServiceID, String l3SubServices, Integer limit, Integer offset,
        String sort, String sortType, String sortSubServiceType, String filters)
        throws ServiceException {
        ServiceInfo serviceInfo = serviceCommonValidator.validateAndReturnService(httpContext, serviceID);

        ServiceInfoPrivacyProtector.processServiceIntent(serviceInfo);

        NodeTypeInfo rootNodeTypeInfo = ServiceTypeParser.parseRootNodeType(serviceInfo);
        SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(rootNodeTypeInfo);

        JsonNode l2SubService = operationHelper.findSubService(serviceInfo.getProperties(), topLevelSchema,
            rootNodeTypeInfo,
            l2SubServices, l2ServiceID);
        if (null == l2SubService || l2SubService.isNull()) {
            LOGGER.warn("{} SubService {} does not exist.", log(serviceInfo), l2ServiceID);
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, 404, new String[] {});
        }

        String serviceType = serviceInfo.getServiceType();
        String serviceTypeVersion = serviceInfo.getServiceTypeVersion();
        // The level-2 schema is resolved from the path segments using the service's stored type
        // and version.
        final List<String> l2PathList = operationHelper.pathToList(l2SubServices);
        SchemaNode l2SubSchema = BusinessNodeTypeProcessor
            .findSchema(topLevelSchema, l2PathList, serviceType, serviceTypeVersion);

        // A null ID makes findSubService return the whole level-3 collection instead of one entry.
        JsonNode l3SubService = operationHelper.findSubService(l2SubService, l2SubSchema, rootNodeTypeInfo,
            l3SubServices, null);
        if (null == l3SubService || l3SubService.isNull()) {
            return new BatchSubServiceQueryResult();
        }

        BatchSubServiceQueryResult queryResult = convertJsonArrayToList(l3SubService);
        String pkgName = ServiceTypeParser.buildPackageNameMaxVer(serviceInfo);
        return getBatchSubServiceQueryResult(pkgName, queryResult);
    }

    /**
     * Resolves the level-2 schema from the path, asks it for the ID field name, and reads that
     * field from the request body as text.
     */
    private String getL2SubServiceId(SchemaNode topLevelSchema, NodeTypeInfo rootNodeTypeInfo, String l2SubServices,
        ServiceReqPara subServiceReqPara) throws ServiceException {
        List<String> pathList = operationHelper.pathToList(l2SubServices);
        SchemaNode subSchema = BusinessNodeTypeProcessor.findSchema(topLevelSchema, pathList,
            rootNodeTypeInfo.getServiceType(),
            rootNodeTypeInfo.getServiceTypeVersion());
        String idFieldName = operationHelper.getSubServiceId(subSchema, l2SubServices);
        return subServiceReqPara.getProperties().get(idFieldName).textValue();
    }

    /**
     * Resolves the level-2 schema, then the level-3 schema beneath it, and reads the level-3 ID
     * field from the request body.
     */
    private String getL3SubServiceId(SchemaNode topLevelSchema, NodeTypeInfo rootNodeTypeInfo, String l2SubServices,
        String l3SubServices, ServiceReqPara subServiceReqPara) throws ServiceException {
        final List<String> l2PathList = operationHelper.pathToList(l2SubServices);
        SchemaNode l2SubSchema = BusinessNodeTypeProcessor.findSchema(topLevelSchema, l2PathList,
            rootNodeTypeInfo.getServiceType(), rootNodeTypeInfo.getServiceTypeVersion());

        final List<String> l3PathList = operationHelper.pathToList(l3SubServices);
        SchemaNode l3SubSchema = BusinessNodeTypeProcessor.findSchema(l2SubSchema, l3PathList,
            rootNodeTypeInfo.getServiceType(),
            rootNodeTypeInfo.getServiceTypeVersion());

        String idFieldName = operationHelper.getSubServiceId(l3SubSchema, l3SubServices);
        return subServiceReqPara.getProperties().get(idFieldName).textValue();
    }

    /**
     * Turns a level-2 sub-service body into a whole-service patch request. It checks that the body
     * has the schema's ID field and, when a path ID is given, that the two IDs match. The
     * request-level fields are then copied, and the body is wrapped in a one-element array and
     * converted by patchReqFromSubService. Example: path "sites", ID field "siteId", body
     * {"siteId":"s1"}, path ID "s2" causes a mismatch error. A non-text ID field has a null
     * textValue and always mismatches a non-null path ID.
     */
    private ServiceReqPara makeServiceReqFromSubServiceReq(SchemaNode topLevelSchema, NodeTypeInfo rootNodeTypeInfo,
        String l2SubServices, String l2SubServiceID, ServiceReqPara subServiceReqPara)
        throws ServiceException {
        List<String> pathList = operationHelper.pathToList(l2SubServices);
        SchemaNode subSchema = BusinessNodeTypeProcessor.findSchema(topLevelSchema, pathList,
            rootNodeTypeInfo.getServiceType(),
            rootNodeTypeInfo.getServiceTypeVersion());
        String idString = operationHelper.getSubServiceId(subSchema, l2SubServices);
        JsonNode subService = subServiceReqPara.getProperties();
        // Checked before anything else is built, so a body without its ID is rejected as empty
        // properties.
        if (subService == null || subService.get(idString) == null) {
            LOGGER.error("Parameter detailProperties is null " + "or can not find id property in subService");
            throw new BadReqException(ExceptionErrorCode.REQUESTPARAM_IS_EMPTY, "properties");
        }

        ServiceReqPara serviceReqPara = buildServiceReqPara(subServiceReqPara);
        if (l2SubServiceID != null && !StringUtils.equals(l2SubServiceID, subService.get(idString).textValue())) {
            LOGGER.error("{} Sub Service Id {} misMatch.", log(serviceReqPara), l2SubServiceID);
            throw new BadReqException(ExceptionErrorCode.SERVICE_ID_INCONSISTENT);
        }

        // patchReqFromSubService takes an array of elements, so the single body becomes a
        // one-element array.
        ArrayNode arrayNode = new ArrayNode(MAPPER.getNodeFactory()).add(subService);
        JsonNode patchDetailProperties = operationHelper.patchReqFromSubService(arrayNode, l2SubServices);
        serviceReqPara.setProperties(patchDetailProperties);
        return serviceReqPara;
    }

    /**
     * Builds a whole-service patch for a level-3 body by nesting it twice. Example: level-2 path
     * "sites" with key "siteId" and ID "x", and level-3 path "links" with key "linkId" and body
     * {"linkId":"l1"}. [{"linkId":"l1"}] is converted for "links"; "siteId":"x" is added to that
     * fragment; the fragment is wrapped again and converted for "sites". The body must carry the
     * level-3 key, and when a level-3 ID is given it must match that key's value.
     */
    private ServiceReqPara makeL3SubServiceReqFromSubServiceReq(SchemaNode topLevelSchema,
        NodeTypeInfo rootNodeTypeInfo, String l2SubServices, String l2SubServiceID, String l3SubServices,
        String l3SubServiceID, ServiceReqPara subServiceReqPara)
        throws ServiceException {
        // Copied first so that the error logs below can include the request's metadata.
        ServiceReqPara serviceReqPara = buildServiceReqPara(subServiceReqPara);

        JsonNode l3SubService = subServiceReqPara.getProperties();
        if (null == l3SubService) {
            LOGGER.error("{} Parameter detailProperties is null", log(serviceReqPara));
            throw new BadReqException(ExceptionErrorCode.REQUESTPARAM_IS_EMPTY, "properties");
        }

        final List<String> l2PathList = operationHelper.pathToList(l2SubServices);
        final List<String> l3PathList = operationHelper.pathToList(l3SubServices);
        SchemaNode l2SubSchema = BusinessNodeTypeProcessor.findSchema(topLevelSchema, l2PathList,
            rootNodeTypeInfo.getServiceType(), rootNodeTypeInfo.getServiceTypeVersion());
        SchemaNode l3SubSchema = BusinessNodeTypeProcessor.findSchema(l2SubSchema, l3PathList,
            rootNodeTypeInfo.getServiceType(), rootNodeTypeInfo.getServiceTypeVersion());

        String l3SubServiceKey = operationHelper.getSubServiceId(l3SubSchema, l3SubServices);
        if (l3SubService.get(l3SubServiceKey) == null) {
            LOGGER.error("can not find key {} property by SchemaNode {} in serviceReqPara {} ", l3SubServiceKey,
                (l3SubSchema == null ? null : l3SubSchema.getPackageName()), log(serviceReqPara));
            throw new BadReqException(ExceptionErrorCode.SUBSERVICE_KEY_NOTDEFINED, l3SubServices);
        }
        if (l3SubServiceID != null && !StringUtils
            .equals(l3SubServiceID, l3SubService.get(l3SubServiceKey).textValue())) {
            LOGGER.error("{} L3SubService Id {} misMatch.", log(serviceReqPara), l3SubServiceID);
            throw new BadReqException(ExceptionErrorCode.SERVICE_ID_INCONSISTENT);
        }

        ArrayNode l3ArrayNode = new ArrayNode(MAPPER.getNodeFactory()).add(l3SubService);
        // The cast assumes the level-3 fragment is a JSON object, since the level-2 key is added
        // to it next.
        ObjectNode l3SubServiceProp = (ObjectNode) operationHelper.patchReqFromSubService(l3ArrayNode, l3SubServices);

        String l2SubServiceKey = operationHelper.getSubServiceId(l2SubSchema, l2SubServices);
        // A null level-2 ID would be stored as a JSON null here rather than being omitted.
        l3SubServiceProp.put(l2SubServiceKey, l2SubServiceID);
        ArrayNode l2ArrayNode = new ArrayNode(MAPPER.getNodeFactory()).add(l3SubServiceProp);
        JsonNode l2SubServiceProp = operationHelper.patchReqFromSubService(l2ArrayNode, l2SubServices);
        serviceReqPara.setProperties(l2SubServiceProp);
        return serviceReqPara;
    }

    /**
     * Copies only request-level metadata: timeout, request ID, auto-rollback flag, comment, update
     * time, customized parameter and pre-drafting ID. Properties and the provision state are not
     * copied, so the caller sets the properties and the ID checks run on the original body.
     */
    private ServiceReqPara buildServiceReqPara(ServiceReqPara subServiceReqPara) {
        ServiceReqPara serviceReqPara = new ServiceReqPara();
        serviceReqPara.setReqTimeout(subServiceReqPara.getReqTimeout());
        serviceReqPara.setRequestID(subServiceReqPara.getRequestID());
        serviceReqPara.setIsAutoRollback(subServiceReqPara.getIsAutoRollback());
        serviceReqPara.setReqComment(subServiceReqPara.getReqComment());
        serviceReqPara.setUpdateTime(subServiceReqPara.getUpdateTime());
        serviceReqPara.setCustomizedParam(subServiceReqPara.getCustomizedParam());
        serviceReqPara.setPreDraftingImplID(subServiceReqPara.getPreDraftingImplID());
        return serviceReqPara;
    }

    /**
     * Builds a level-2 delete as a patch: a single element holding the schema's ID field set to
     * the path ID and patchOperation "op-delete", wrapped and converted for the level-2 path.
     * Example: ID field "siteId" and ID "s1" give [{"siteId":"s1","patchOperation":"op-delete"}].
     * Request-level fields are left unset for the caller to fill in.
     */
    private ServiceReqPara makeServiceReqFromDeleteSubServiceReq(SchemaNode parentSchema, NodeTypeInfo rootNodeTypeInfo,
        String l2SubServices, String l2SubServiceID)
        throws ServiceException {
        ServiceReqPara serviceReqPara = new ServiceReqPara();
        List<String> pathList = operationHelper.pathToList(l2SubServices);
        SchemaNode subSchema = BusinessNodeTypeProcessor.findSchema(parentSchema, pathList,
            rootNodeTypeInfo.getServiceType(),
            rootNodeTypeInfo.getServiceTypeVersion());
        String idString = operationHelper.getSubServiceId(subSchema, l2SubServices);
        ObjectNode subService = new ObjectNode(MAPPER.getNodeFactory());
        subService.put(idString, l2SubServiceID);
        subService.put("patchOperation", "op-delete");
        ArrayNode arrayNode = new ArrayNode(MAPPER.getNodeFactory()).add(subService);
        JsonNode patchDetailProperties = operationHelper.patchReqFromSubService(arrayNode, l2SubServices);

        serviceReqPara.setProperties(patchDetailProperties);
        return serviceReqPara;
    }

    /**
     * Builds a level-3 delete with the same double nesting as the level-3 patch: the op-delete
     * element keyed by the level-3 ID is converted for the level-3 path, that fragment is given
     * the level-2 key and ID, and it is converted again for the level-2 path.
     */
    private ServiceReqPara makeServiceReqFromDeleteL3SubServiceReq(SchemaNode topLevelSchema,
        NodeTypeInfo rootNodeTypeInfo, String l2SubServices, String l2SubServiceID, String l3SubServices,
        String l3SubServiceID)
        throws ServiceException {
        ServiceReqPara serviceReqPara = new ServiceReqPara();

        final List<String> l2PathList = operationHelper.pathToList(l2SubServices);
        SchemaNode l2SubSchema = BusinessNodeTypeProcessor.findSchema(topLevelSchema, l2PathList,
            rootNodeTypeInfo.getServiceType(), rootNodeTypeInfo.getServiceTypeVersion());

        final List<String> l3PathList = operationHelper.pathToList(l3SubServices);
        SchemaNode l3SubSchema = BusinessNodeTypeProcessor.findSchema(l2SubSchema, l3PathList,
            rootNodeTypeInfo.getServiceType(),
            rootNodeTypeInfo.getServiceTypeVersion());

        String l3ServiceKey = operationHelper.getSubServiceId(l3SubSchema, l3SubServices);
        ObjectNode l3SubService = new ObjectNode(MAPPER.getNodeFactory());
        l3SubService.put(l3ServiceKey, l3SubServiceID);
        l3SubService.put("patchOperation", "op-delete");
        ArrayNode l3ArrayNode = new ArrayNode(MAPPER.getNodeFactory()).add(l3SubService);
        ObjectNode l2PatchDetailProperties = (ObjectNode) operationHelper
            .patchReqFromSubService(l3ArrayNode, l3SubServices);

        String l2ServiceKey = operationHelper.getSubServiceId(l2SubSchema, l2SubServices);
        l2PatchDetailProperties.put(l2ServiceKey, l2SubServiceID);
        ArrayNode l2ArrayNode = new ArrayNode(MAPPER.getNodeFactory()).add(l2PatchDetailProperties);
        JsonNode patchDetailProperties = operationHelper.patchReqFromSubService(l2ArrayNode, l2SubServices);
        serviceReqPara.setProperties(patchDetailProperties);
        return serviceReqPara;
    }

    /**
     * Expects an array node. The total is the array's element count, and the elements are appended
     * to the result's data list in order; for example, an array of three elements gives a total of
     * 3 and three entries.
     */
    private BatchSubServiceQueryResult convertJsonArrayToList(JsonNode jsonNode) {
        BatchSubServiceQueryResult queryResult = new BatchSubServiceQueryResult();
        queryResult.setTotalNum((long) jsonNode.size());
        for (int nodeIdx = 0; nodeIdx < jsonNode.size(); ++nodeIdx) {
            queryResult.getData().add(jsonNode.get(nodeIdx));
        }
        return queryResult;
    }

}
