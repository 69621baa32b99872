/*
 * Looks up service records through several DAOs and either returns them or throws a
 * BadReqException with an error code, and sometimes an HTTP status, when a record is missing or in
 * a blocked state. The lookups cover committed, uncommitted, simple, member and request data. Most
 * checks treat a null record and one whose provisioning state is TERMINATED alike, as "service not
 * exist" with 404; the recycle-bin checks reverse this and require TERMINATED. Methods build on
 * each other: validateExistAndReturnService delegates to validateExistAndReturnAllDBService, which
 * runs checkServiceExisted and then checkUnCommitState, and validateRetryMemberServiceAndRequest
 * ends with checkRollbackAndFinishedService. Apart from the injected DAOs the class keeps no
 * state, so calls can come in any order.
 */
package com.huawei.dsoe.dsoemanagementservice.validator;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.catalog.LocalServicePackageAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.VersionUpgradeMode;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.SimpleServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.MemberServiceDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.RecoverReq;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.util.ServiceTypeVersionUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.CannotCreateTransactionException;

/**
 * 校验共同规则
 */
@Component
@Lazy
public class ServiceCommonValidator {
    /**
     * log.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceCommonValidator.class);

    /**
     * SERVICE DAO.
     */
    @Resource(name = "serviceDao")
    private ServiceDao serviceDao;

    /**
     * 未提交的SERVICE DAO.
     */
    @Resource(name = "uncommittedServiceDao")
    @Lazy
    private ServiceDao unCommitServiceDao;

    /**
     * 未提交服务的简单信息DAO.
     */
    @Resource(name = "simpleUncommittedServiceDao")
    @Lazy
    private SimpleServiceDao simpleUncommittedServiceDao;

    /**
     * simpleServiceDao
     */
    @Resource(name = "simpleServiceDao")
    @Lazy
    private SimpleServiceDao simpleServiceDao;

    /**
     * memberServiceDao DAO.
     */
    @Resource(name = "memberServiceDao")
    @Lazy
    private MemberServiceDaoImpl memberServiceDao;

    /**
     * uncommittedMemberServiceDao DAO.
     */
    @Resource(name = "uncommittedMemberServiceDao")
    @Lazy
    private MemberServiceDaoImpl uncommittedMemberServiceDao;
    
    /**
     * 运维请求 DAO.
     */
    @Resource
    @Lazy
    private RequestDao requestDao;

    /**
     * 校验Service存在，并返回ServiceInfo信息
     *
     * @param httpContext 请求上下文
     * @param id ServiceID
     * @return ServiceInfo
     * @throws ServiceException ServiceException
     */
    public ServiceInfo validateAndReturnService(HttpContext httpContext, String id) throws ServiceException {
        ServiceInfo serviceInfo;
        try {
            // Only CannotCreateTransactionException, raised when no transaction can be opened, is
            // turned into OPERATE_DB_FAILED; any other exception from getMoById propagates
            // unchanged.
            serviceInfo = serviceDao.getMoById(id);
        } catch (CannotCreateTransactionException e) {
            // 捕获数据库异常，返回自定义异常
            LOGGER.error(e.getMessage(), e);
            throw new InnerServiceException(ExceptionErrorCode.OPERATE_DB_FAILED, "DataBase Exception");
        }

        // A TERMINATED service counts as absent, so a caller never gets back a service that sits
        // in the recycle bin.
        if (null == serviceInfo || StringUtils.equals(serviceInfo.getProvisonState(), ProvisionStateEnum.TERMINATED.getName())) {
            LOGGER.warn("Service {} is not exist.", id);
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, HttpStatus.NOT_FOUND_404);
        }

        return serviceInfo;
    }

    /**
     * 校验服务是否存在。
     *
     * @param id
     * @return ServiceInfo
     * @throws ServiceException
     */
    public ServiceInfo validateAndGetSimpleService(String id) throws ServiceException {
        // The try covers both reads, from simpleServiceDao and from requestDao, so a transaction
        // failure in either becomes OPERATE_DB_FAILED; only that exception type is caught.
        try {
            // 判断是否存在该服务,并获得服务的简单信息
            SimpleServiceInfo simpleServiceInfo = simpleServiceDao.querySimpleServiceInfoById(id);

            if ((null == simpleServiceInfo)
                    || StringUtils.equals(simpleServiceInfo.getProvisonState(), ProvisionStateEnum.TERMINATED.getName()))
            {
                LOGGER.warn("Service id:{} is not exist!", id);
                throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, HttpStatus.NOT_FOUND_404);
            }
            // 转换为服务的完整信息
            ServiceInfo serviceInfo =
                    (ServiceInfo)JsonUtil.fromJson(JsonUtil.toJsonWithNull(simpleServiceInfo), ServiceInfo.class);

            // 设置运维请求的简单信息
            if (StringUtils.isNotEmpty(simpleServiceInfo.getRequestID())) {
                // Request info is loaded only when the simple record has a non-empty request ID;
                // otherwise it stays as the JSON conversion above left it.
                RequestInfo simpleRequestInfo = requestDao.getMoWithoutExById(simpleServiceInfo.getRequestID());
                serviceInfo.setRequestInfo(simpleRequestInfo);
            }
            // The returned object comes from a JSON round-trip of the simple record, with nulls
            // kept, so only properties whose names match between SimpleServiceInfo and ServiceInfo
            // are filled.
            return serviceInfo;
        } catch (CannotCreateTransactionException e) {
            // 捕获数据库异常，返回自定义异常
            LOGGER.error(e.getMessage(), e);
            throw new InnerServiceException(ExceptionErrorCode.OPERATE_DB_FAILED, "DataBase Exception");
        }
    }

    /**
     * 校验服务是否存在，并判断版本升级状态。
     *
     * @param serviceId serviceId
     * @return ServiceInfo，服务不存在时返回null
     * @throws ServiceException ServiceException
     */
    public ServiceInfo validateExistAndReturnServiceWithoutException(String serviceId) throws ServiceException {
        // Unlike validateAndReturnService, a missing or TERMINATED service gives null instead of
        // an exception, and DB transaction failures are not translated here.
        ServiceInfo serviceInfo = serviceDao.getMoById(serviceId);
        if (null == serviceInfo
            || StringUtils.equals(serviceInfo.getProvisonState(), ProvisionStateEnum.TERMINATED.getName()))
        {
            return null;
        }
        
        // 校验服务是否变更为未激活状态
        ServiceInfo unCommitServiceInfo = unCommitServiceDao.getMoById(serviceId);
        // An uncommitted copy whose intended state is DESIGNED or PROVISIONEDINACTIVE blocks the
        // call; no copy, or any other intended state, lets it pass.
        if (null != unCommitServiceInfo) {
            String intentProvisionState = unCommitServiceInfo.getIntentProvisonState();
            if (ProvisionStateEnum.DESIGNED.getName().equals(intentProvisionState)
                || ProvisionStateEnum.PROVISIONEDINACTIVE.getName().equals(intentProvisionState))
            {
                throw new BadReqException(ExceptionErrorCode.UNCOMMITED_SERVICE_EXIST);
            }
        }
        
        // 校验版本升级处于失败状态禁止删除
        RequestInfo requestInfo = serviceInfo.getRequestInfo();
        // This runs after the uncommitted check, so when both apply UNCOMMITED_SERVICE_EXIST is
        // the error reported; any last request that VersionUpgradeMode classes as a
        // version-upgrade scene is rejected.
        if (null != requestInfo) {
            String versionUpgradeMode = requestInfo.getVersionUpgradeMode();
            if (VersionUpgradeMode.isVersionUpgradeScene(versionUpgradeMode)) {
                LOGGER.error("Request {} version upgrade failed, can not do rollback.", requestInfo.getId());
                throw new BadReqException(ExceptionErrorCode.VERSION_UPGRADEFAILED_NOTSUPPORT_DELETE);
            }
        }
        
        return serviceInfo;
    }

    /**
     * 校验服务是否存在。
     *
     * @param id
     * @return ServiceInfo
     * @throws ServiceException
     */
    public ServiceInfo validateExistAndReturnService(String id) throws ServiceException {
        // The uncommitted simple record gathered by the delegate is dropped; callers that need it
        // use validateExistAndReturnAllDBService directly.
        ValidateIntermediateData validateIntermediateData = validateExistAndReturnAllDBService(id);
        return validateIntermediateData.getServiceInfo();
    }

    /**
     * 校验服务是否存在。
     *
     * @param id
     * @return ValidateIntermediateData
     * @throws ServiceException
     */
    public ValidateIntermediateData validateExistAndReturnAllDBService(String id) throws ServiceException {

        // 判断是否存在该服务
        ServiceInfo serviceInfo = serviceDao.getMoById(id);
        // checkServiceExisted throws on null or TERMINATED, so checkUnCommitState below always
        // gets a non-null service to read the ID from.
        checkServiceExisted(id, serviceInfo);

        //判断服务是否存在激活状态
        SimpleServiceInfo unCommitServiceInfo = checkUnCommitState(serviceInfo);

        // The holder carries the committed record and the uncommitted simple record, which is null
        // when none exists, so callers can reuse both without querying again.
        ValidateIntermediateData validateIntermediateData = new ValidateIntermediateData();
        validateIntermediateData.setServiceInfo(serviceInfo);
        validateIntermediateData.setSimpleUncommittedServiceInfo(unCommitServiceInfo);

        return validateIntermediateData;
    }

    /**
     * 校验服务是否存在
     *
     * @param serviceId
     * @param serviceInfo
     * @throws ServiceException
     */
    public void checkServiceExisted(String serviceId, ServiceInfo serviceInfo) throws ServiceException {
        // Same existence rule as the other lookups, but it is logged at error level.
        if (null == serviceInfo ||
                StringUtils.equals(serviceInfo.getProvisonState(), ProvisionStateEnum.TERMINATED.getName())) {
            LOGGER.error("Service {} is not exist.", serviceId);
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, HttpStatus.NOT_FOUND_404);
        }
    }

    /**
     * 校验Service在回收站里存在，并校验是否重名
     *
     * @param recoverReq
     * @param serviceId
     * @return serviceInfo
     * @throws ServiceException
     */
    public ServiceInfo validateRecycleBinExistAndReturnService(RecoverReq recoverReq, String serviceId)
            throws ServiceException {

        // 判断是否存在该服务
        ServiceInfo serviceInfo = serviceDao.getMoById(serviceId);
        // After this call serviceInfo is known to be non-null and TERMINATED, so the getters below
        // cannot hit a null service.
        validateRecycleBinExist(serviceId, serviceInfo);
        // 校验恢复前后,serviceTypeVersion的Y版本是否发生变化,"complete-recover"策略下不允许变化
        String serviceType = serviceInfo.getServiceType();
        String serviceTypeVersion = serviceInfo.getServiceTypeVersion();
        String targetServiceTypeVersion = LocalServicePackageAdapter.getCurrVersionByServiceType(serviceType);

        // compareYVersion is false when the Y versions differ, as the log states, but the request
        // is rejected only under the "complete-recover" policy; any other policy, including null,
        // lets a changed Y version through.
        if (!ServiceTypeVersionUtil.compareYVersion(serviceTypeVersion, targetServiceTypeVersion)
            && "complete-recover".equals(recoverReq.getRecoverPolicy()))
        {
            LOGGER.error("srcVersion and targetVersion has different Y Version, can't do operation.");
            throw new BadReqException(ExceptionErrorCode.YVERSION_CHANGE_NOTSUPPORT_RECOVER);
        }

        //判断是父服务还是子服务，如果是父服务，判断名字是否重复
        if (isRootService(serviceInfo)) {
            String serviceName = serviceInfo.getName();
            //判断是否重名
            if (StringUtils.isNotEmpty(serviceName) && isNameExist(serviceName)) {
                LOGGER.error("Service name {} duplicated.", serviceName);
                throw new BadReqException(ExceptionErrorCode.SERVICE_NAME_CONFLICT, serviceName);
            }
            return serviceInfo;
        }

        //子服务，如果parentServiceId不为空，父服务是否存在，如果父服务软删除，则恢复成功
        //如果父服务非软删除，判断父服务是否已恢复
        if (StringUtils.isNotEmpty(serviceInfo.getParentServiceId())) {
            // The parent is read with no state filter, so a TERMINATED parent is still found and
            // only a null result means it does not exist.
            ServiceInfo parentSvc = serviceDao.getMoById(serviceInfo.getParentServiceId());

            //父服务不存在，不能恢复子服务
            if (parentSvc == null) {
                LOGGER.error("Parent Service {} dose not exist.", serviceInfo.getParentServiceId());
                throw new BadReqException(ExceptionErrorCode.SERVICE_RECYCLEBIN_PARENTSERVICE_NOTEXIST);
            }

            //如果父服务非软删除，并且父服务不在已恢复状态，不能恢复子服务
            if (!isSoftDelete(serviceInfo) &&
                    !ProvisionStateEnum.PROVISIONED.getName().equals(parentSvc.getProvisonState())) {
                LOGGER.error("Parent Service {} not exist or not recovered", serviceInfo.getParentServiceId());
                throw new BadReqException(ExceptionErrorCode.SERVICE_RECYCLEBIN_DEPEND_FAILED, parentSvc.getName());
            }
        }

        return serviceInfo;
    }

    /**
     * 是否为父服务软删除的子服务
     *
     * @param serviceInfo
     * @return 是否软删除
     */
    private boolean isSoftDelete(ServiceInfo serviceInfo) {
        // Walks customizedParam, then fulfillment, then softDelete, and returns false at the first
        // node that JsonUtil reports as null.
        JsonNode customizedParam = serviceInfo.getRequestInfo().getCustomizedParam();
        if (JsonUtil.isNull(customizedParam)) {
            return false;
        }
        JsonNode fulfillmentNode = customizedParam.get("fulfillment");
        if (JsonUtil.isNull(fulfillmentNode)) {
            return false;
        }
        JsonNode softDeleteNode = fulfillmentNode.get("softDelete");
        if (JsonUtil.isNull(softDeleteNode)) {
            return false;
        }

        // The node's text is compared with "true" ignoring case, so a JSON boolean true and the
        // string "TRUE" both count; any other value gives false.
        return Boolean.TRUE.toString().equalsIgnoreCase(softDeleteNode.asText());
    }

    /**
     * 判断本服务是否为根服务
     * @param serviceInfo
     * @return 是否为根服务
     */
    private boolean isRootService(ServiceInfo serviceInfo) {
        String rootServiceId = serviceInfo.getRootServiceId();
        // Example: root ID "a" with ID "a" is a root, root ID "a" with ID "b" is a child, and an
        // empty root ID is always a root.
        return (StringUtils.isEmpty(rootServiceId) || rootServiceId.equals(serviceInfo.getId()));
    }

    private boolean isNameExist(String name) throws ServiceException {
        return 0 != simpleServiceDao.countNameNum(name);
    }

    /**
     * 校验该Service是否在回收站里
     *
     * @param serviceId
     * @param serviceInfo
     * @throws BadReqException
     */
    public void validateRecycleBinExist(String serviceId, ServiceInfo serviceInfo) throws BadReqException {
        // 判断是否查询到服务
        if (null == serviceInfo) {
            // A null record gives SERVICE_NOT_EXIST with 404, while an existing record that is not
            // TERMINATED gives SERVICE_NOTIN_RECYCLEBIN with no explicit status.
            LOGGER.error("Service {} does not exist.", serviceId);
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, HttpStatus.NOT_FOUND_404);
        }

        // 判断该服务是否在回收站里
        if (!StringUtils.equals(serviceInfo.getProvisonState(), ProvisionStateEnum.TERMINATED.getName())) {
            LOGGER.error("Service {} is not in recyclebin, can't be recovered.", serviceInfo.getId());
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOTIN_RECYCLEBIN);
        }
    }

    /**
     * 校验service name非空,长度最大可达255.
     *
     * @param name 需要判断的name
     * @exception ServiceException ServiceException
     *
     */
    public void validateName(String name) throws ServiceException {
        // isBlank covers null, empty and whitespace-only names alike.
        if (StringUtils.isBlank(name)) {
            LOGGER.error("Service name is null after patch.");
            throw new BadReqException(ExceptionErrorCode.REQUESTPARAM_IS_EMPTY, "name");
        }
        // The limit is 255 as counted by String.length (UTF-16 units): a 255-unit name passes and
        // a 256-unit name fails.
        if (name.length() > 255) {
            LOGGER.error("Service name is max than 200 after patch. name = {}", name);
            throw new BadReqException(ExceptionErrorCode.SERVICE_NAME_TOO_LONG);
        }
    }    
    
    /**
     * 校验Service是否存在，不存在则返回错误信息.
     * 
     * @param id
     *            待校验的serviceID
     * @exception ServiceException
     *                校验不通过
     */
    public void validateService(String id) throws ServiceException {
        // Only serviceDao.isExisted decides here; unlike the lookups above, no provisioning state
        // is read.
        boolean isServiceExist = serviceDao.isExisted(id);
        if (!isServiceExist) {
            LOGGER.error("Service {} does not exist.", id);
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, HttpStatus.NOT_FOUND_404);
        }
    }    

    /**
     * 校验服务是否可以更新,状态为成功且完成
     *
     * @param serviceInfo 服务
     * @throws ServiceException ServiceException
     */
    public void checkResultHttpCode(ServiceInfo serviceInfo) throws ServiceException {
        // A null service or a null request info passes at once; otherwise the last request must
        // have a success HTTP code (2xx per Jetty's HttpStatus) and be marked finished, else 409
        // is thrown. For example, code 500, or an unfinished request with code 200, is rejected.
        if ((null != serviceInfo) && (null != serviceInfo.getRequestInfo())) {
            if (HttpStatus.isSuccess(serviceInfo.getRequestInfo().getResultHTTPCode())
                && IsFinish.TRUE.getName().equals(serviceInfo.getRequestInfo().getIsFinished()))
            {
                return;
            }
        } else {
            return;
        }
        
        LOGGER.error("Service name {}, Service Id {} last request is failed, please rollback or retry it first.",
            serviceInfo.getName(), serviceInfo.getId());
        throw new BadReqException(ExceptionErrorCode.OPERATE_FAILEDSERVICE_CONFLICT, HttpStatus.CONFLICT_409,
            serviceInfo.getName());
    }

    /**
     * 校验Service存在，并返回ServiceInfo信息
     *
     * @param serviceId ServiceID
     * @return ServiceInfo
     * @throws ServiceException ServiceException
     */
    public ServiceInfo validateAndReturnWhiteBoxService(String serviceId) throws ServiceException {
        ServiceInfo serviceInfo;
        // Same rule as validateAndReturnService, but it takes no HttpContext and does not
        // translate DB transaction failures.
        serviceInfo = serviceDao.getMoById(serviceId);
        if (null == serviceInfo
            || StringUtils.equals(serviceInfo.getProvisonState(), ProvisionStateEnum.TERMINATED.getName()))
        {
            LOGGER.warn("Service {} is not exist.", serviceId);
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, HttpStatus.NOT_FOUND_404);
        }
        
        return serviceInfo;
    }

    /**
     * 校验成员Service是否存在，并且判断是否可以重试
     *
     * @param memberServiceId ServiceID
     * @exception ServiceException ServiceException
     *
     */
    public ServiceInfo validateRetryMemberServiceAndRequest(String memberServiceId) throws ServiceException {
        ServiceInfo serviceInfo;
        // A missing or TERMINATED member service is returned as-is, possibly null, instead of
        // throwing, so callers must check the result.
        serviceInfo = memberServiceDao.getMoById(memberServiceId);
        if (null == serviceInfo
                || StringUtils.equals(serviceInfo.getProvisonState(), ProvisionStateEnum.TERMINATED.getName()))
        {
            LOGGER.warn("Service is not exist，ServiceId: {}.", memberServiceId);
            return serviceInfo;
        }
        
        // 校验服务是否变更为未激活状态
        ServiceInfo unCommitServiceInfo = uncommittedMemberServiceDao.queryById(memberServiceId);
        if (null != unCommitServiceInfo) {
            String intentProvisionState = unCommitServiceInfo.getIntentProvisonState();
            if (ProvisionStateEnum.DESIGNED.getName().equals(intentProvisionState)
                || ProvisionStateEnum.PROVISIONEDINACTIVE.getName().equals(intentProvisionState))
            {
                throw new BadReqException(ExceptionErrorCode.UNCOMMITED_SERVICE_EXIST);
            }
        }
        
        // Reached only with a non-null, non-TERMINATED service, which
        // checkRollbackAndFinishedService needs because it dereferences the service and its
        // request info.
        checkRollbackAndFinishedService(serviceInfo);

        return serviceInfo;
    }
    
    /**
     * 判断本次请求是否为回滚，以及是否结束
     *
     * @param serviceInfo ServiceInfo
     * @exception ServiceException ServiceException
     *
     */
    public void checkRollbackAndFinishedService(ServiceInfo serviceInfo) throws ServiceException {
        // The auto-rollback flag must equal exactly "true", with case significant; this case and a
        // ROLLBACKED intended state below share the error code SERVICE_RETRY_AUTOROLLBACK.
        String autoRollbackStatus = serviceInfo.getRequestInfo().getIsAutoRollback();
        if (StringUtils.equals(autoRollbackStatus, "true")) {
            LOGGER.error("Auto Rollback Request {} can not Retry.", serviceInfo.getRequestInfo().getId());
            throw new BadReqException(ExceptionErrorCode.SERVICE_RETRY_AUTOROLLBACK);
        }
        if (StringUtils.equals(serviceInfo.getIntentProvisonState(), ProvisionStateEnum.ROLLBACKED.getName())) {
            LOGGER.error("Rollback failed Request {} can not Retry.", serviceInfo.getRequestInfo().getId());
            throw new BadReqException(ExceptionErrorCode.SERVICE_RETRY_AUTOROLLBACK);
        }
        // 判断上次请求是否结束
        IsFinish requestFinished = IsFinish.fromName(serviceInfo.getRequestInfo().getIsFinished());
        // Only a value that maps to IsFinish.FALSE blocks the retry, with 409 and the service
        // name.
        if (IsFinish.FALSE.equals(requestFinished)) {
            LOGGER.error("Request {} does not finish.", serviceInfo.getRequestInfo().getId());
            throw new BadReqException(ExceptionErrorCode.OPER_UNFINISHEDSERVICE_CONFLICT, HttpStatus.CONFLICT_409,
                    serviceInfo.getName());
        }
    }

    /**
     * 校验服务是否存在未激活状态
     *
     * @param serviceInfo
     * @return SimpleServiceInfo
     * @throws ServiceException
     */
    public SimpleServiceInfo checkUnCommitState(ServiceInfo serviceInfo) throws ServiceException {
        // 判断是否存在未提交的服务,获取激活状态
        SimpleServiceInfo unCommitServiceInfo =
            simpleUncommittedServiceDao.querySimpleServiceInfoById(serviceInfo.getId());
        // Returns the uncommitted simple record, or null when there is none, once its intended
        // state is allowed, so callers can reuse it.
        if (null != unCommitServiceInfo) {
            String intentProvisionState = unCommitServiceInfo.getIntentProvisonState();
            if (ProvisionStateEnum.DESIGNED.getName().equals(intentProvisionState)
                || ProvisionStateEnum.PROVISIONEDINACTIVE.getName().equals(intentProvisionState))
            {
                throw new BadReqException(ExceptionErrorCode.UNCOMMITED_SERVICE_EXIST);
            }
        }

        return unCommitServiceInfo;
    }

    /**
     * 根据id校验未提交的Service是否存在,不存在则返回错误信息.
     *
     * @param isMemberService 是否是成员服务
     * @param id id
     * @throws ServiceException ServiceException
     * @return ServiceInfo
     */
    public ServiceInfo checkUnCommitServiceExist(String id, boolean isMemberService)
            throws ServiceException {
        ServiceInfo unCommitServiceInfo;
        // 成员服务校验
        if (isMemberService) {
            unCommitServiceInfo = uncommittedMemberServiceDao.getMoById(id);
        } else {
            unCommitServiceInfo = unCommitServiceDao.getMoById(id);
        }

        // An uncommitted copy in TERMINATED state is also reported as not existing.
        if (null == unCommitServiceInfo
                || StringUtils.equals(unCommitServiceInfo.getProvisonState(), ProvisionStateEnum.TERMINATED.getName()))
        {
            LOGGER.error("Service:{} is not exist!, isMemberService:{}.", id, isMemberService);
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, HttpStatus.NOT_FOUND_404);
        }

        return unCommitServiceInfo;
    }
}
