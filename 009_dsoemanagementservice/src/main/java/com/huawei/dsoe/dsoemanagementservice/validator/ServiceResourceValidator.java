/*
 * Checks create and patch requests for services against what the DAOs hold. It covers id format
 * and uniqueness, name uniqueness, parent existence, the pre-drafting implementation id,
 * request-id reuse and an optimistic updateTime match. validateCreateService normalizes the id and
 * fills a missing serviceTypeVersion from the catalog in a request wrapper, then runs the
 * uniqueness checks and returns the final id. The patch-style entry points share
 * validatePatchUpdateServiceImpl and combine it with ServiceCommonValidator.checkResultHttpCode
 * and the termination check. Each failure is reported as an exception, mostly BadReqException.
 */
package com.huawei.dsoe.dsoemanagementservice.validator;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.SimpleServiceDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.HugePatchServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqParaWrapper;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleServiceInfo;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.Locale;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 服务资源数据校验类
 */
@Component
@Lazy
public class ServiceResourceValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceResourceValidator.class);

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Resource(name = "simpleServiceDao")
    @Lazy
    private SimpleServiceDao simpleServiceDao;

    /**
     * Bean named simpleUncommittedServiceDao; it is used only to look up the record compared in
     * checkPreDrafting.
     */
    @Resource(name = "simpleUncommittedServiceDao")
    @Lazy
    private SimpleServiceDao simpleUncommittedServiceDao;

    @Resource
    @Lazy
    private ServiceCommonValidator commonValidator;

    /**
     * Writes normalized values into the wrapper and returns its id after normalization. The id is
     * settled before checkExistedService runs, so an upper-case form of an existing lower-case id
     * is caught as a conflict.
     */
    public String validateCreateService(ServiceReqPara serviceReqPara) throws ServiceException {
        ServiceReqParaWrapper serviceReqParaWrapper = new ServiceReqParaWrapper(serviceReqPara);
        String serviceID = serviceReqParaWrapper.getId();
        if (StringUtils.isEmpty(serviceID)) {
            // A null or empty id gets a freshly generated UUID, and every later check uses that
            // value.
            serviceReqParaWrapper.modifyProperties("id", UUIDUtils.createUuid());
        } else {
            try {
                UUIDUtils.checkUuid(serviceID);
            } catch (ServiceException e) {
                LOGGER.error("invalid uuid {}", serviceID, e);
                // A malformed id surfaces as InnerServiceException with REQUESTPARAM_FORMAT_ERROR
                // naming "serviceID", not as the original ServiceException.
                throw new InnerServiceException(
                    ExceptionErrorCode.REQUESTPARAM_FORMAT_ERROR, "serviceID");
            }
            // Locale.ROOT keeps the lower-casing independent of the server's default locale.
            serviceReqParaWrapper.modifyProperties("id",
                serviceID.toLowerCase(Locale.ROOT));
        }
        checkExistedService(serviceReqParaWrapper.getId());
        ServiceTypeParser.checkValid(serviceReqParaWrapper.getServiceType());
        String serviceType = serviceReqParaWrapper.getServiceType();
        String serviceTypeVersion = serviceReqParaWrapper.getServiceTypeVersion();
        // The version is filled only when absent, using the catalog's maximum version for the
        // already-validated type.
        if (StringUtils.isEmpty(serviceTypeVersion)) {
            String findPackageVersion = CatalogServiceAdapter.getMaxVersion(serviceType);
            serviceReqParaWrapper.modifyProperties(
                    "serviceTypeVersion", findPackageVersion);
        }
        String reqServiceName = serviceReqParaWrapper.getName();
        if (StringUtils.isEmpty(reqServiceName)) {
            LOGGER.error("Service name can't be empty.");
            throw new BadReqException(ExceptionErrorCode.REQUESTPARAM_IS_EMPTY, "name");
        }
        if (isNameExist(reqServiceName)) {
            LOGGER.error("Service name {} duplicated.", reqServiceName);
            throw new BadReqException(ExceptionErrorCode.SERVICE_NAME_CONFLICT, reqServiceName);
        }

        String parentServiceId = serviceReqParaWrapper.getParentServiceId();
        // The parent is looked up only when an id is given; an empty parentServiceId means no
        // parent and passes.
        if (StringUtils.isNotEmpty(parentServiceId) && !serviceDao.isExisted(parentServiceId)) {
            LOGGER.error("Parent service {} not exist.", parentServiceId);
            throw new BadReqException(ExceptionErrorCode.PARENT_SERVICE_NOTEXIST);
        }
        // May be null when no uncommitted record exists for the id; checkPreDrafting handles that
        // case.
        SimpleServiceInfo unCommitService = simpleUncommittedServiceDao
        .querySimpleServiceInfoById(serviceReqParaWrapper.getId());
        checkPreDrafting(serviceReqPara.getPreDraftingImplID(), unCommitService);
        return serviceReqParaWrapper.getId();
    }

    /**
     * Returns quietly when no service has this id; otherwise it always throws. The code depends on
     * state and root-ness: terminated root gives SERVICE_ID_CONFLICT_WITH_RECYCLE, terminated
     * member gives MEMBER_SERVICE_ID_CONFLICT_WITH_RECYCLE, live root gives SERVICE_ID_CONFLICT,
     * live member gives MEMBER_SERVICE_ID_CONFLICT.
     */
    public void checkExistedService(String id) throws ServiceException {

        if (!serviceDao.isExisted(id)) {
            return;
        }
        LOGGER.error("Service id {} conflicts.", id);
        ServiceInfo dbServiceInfo = serviceDao.getMoById(id);

        if (ProvisionStateEnum.TERMINATED.getName().equals(dbServiceInfo.getProvisonState())) {
            if (dbServiceInfo.isRoot()) {
                throw new BadReqException(ExceptionErrorCode.SERVICE_ID_CONFLICT_WITH_RECYCLE,
                        id, dbServiceInfo.getName());
            }

            // For a terminated member, the message names its root service, fetched through
            // getRootServiceId, instead of the member itself.
            ServiceInfo rootServiceInfo = serviceDao.getMoById(dbServiceInfo.getRootServiceId());
            throw new BadReqException(ExceptionErrorCode.MEMBER_SERVICE_ID_CONFLICT_WITH_RECYCLE,
                    id, rootServiceInfo.getName());
        }

        if (dbServiceInfo.isRoot()) {
            throw new BadReqException(ExceptionErrorCode.SERVICE_ID_CONFLICT, id,
                    dbServiceInfo.getName());
        }

        throw new BadReqException(ExceptionErrorCode.MEMBER_SERVICE_ID_CONFLICT, id,
                dbServiceInfo.getName());
    }

    private boolean isNameExist(String name) throws ServiceException {
        // Any non-zero count, including one that would match the service being renamed, counts as
        // taken.
        return 0 != simpleServiceDao.countNameNum(name);
    }

    /**
     * A null preDraftingImplID skips the check. Otherwise it fails when there is no uncommitted
     * record, when ProvisionStateValidator.preDraftingProvisionState returns true for it, or when
     * the impl ids differ. The comparison is case-sensitive, so "Abc" against "abc" is rejected.
     */
    private void checkPreDrafting(String preDraftingImplID, SimpleServiceInfo unCommitService) throws ServiceException {
        if (preDraftingImplID != null && (unCommitService == null
        || ProvisionStateValidator.preDraftingProvisionState(unCommitService)
        || !StringUtils.equals(preDraftingImplID, unCommitService.getImplID()))) {
            LOGGER.error("Pre Drafting Impl ID {} error.", preDraftingImplID);
            throw new BadReqException(ExceptionErrorCode.REQUESTPARAM_ERROR, "preDraftingImplID");
        }
    }

    /**
     * The result-code check runs first, so a service whose last request failed is reported as such
     * even if it is also terminated.
     */
    public void validateWhiteBoxPatchService(ServiceInfo serviceInfo) throws ServiceException {
        LOGGER.info("validateWhiteBoxPatchService service");
        commonValidator.checkResultHttpCode(serviceInfo);
        checkServiceHasBeenDeleted(serviceInfo);
    }

    /**
     * Looks up the uncommitted record itself. The overload below takes one from the caller instead
     * and otherwise runs the same steps.
     */
    public void validatePatchUpdateService(ServiceInfo serviceInfo,
                                           ServiceReqPara serviceReqParameter)
            throws ServiceException {
        validatePatchUpdateServiceImpl(serviceInfo, serviceReqParameter);
        commonValidator.checkResultHttpCode(serviceInfo);
        SimpleServiceInfo unCommitService = simpleUncommittedServiceDao
                .querySimpleServiceInfoById(serviceInfo.getId());
        checkPreDrafting(serviceReqParameter.getPreDraftingImplID(), unCommitService);
    }

    public void validatePatchUpdateService(HttpContext context, ServiceInfo serviceInfo,
                                           ServiceReqPara serviceReqParameter, SimpleServiceInfo unCommitService)
            throws ServiceException {
        validatePatchUpdateServiceImpl(serviceInfo, serviceReqParameter);
        commonValidator.checkResultHttpCode(serviceInfo);
        checkPreDrafting(serviceReqParameter.getPreDraftingImplID(), unCommitService);
    }

    /**
     * A null commitService skips the committed-side checks. The uncommitted service must have a
     * provisioned intent and an inactive provision state, and the field checks, including
     * updateTime, are applied to it, not to the committed one.
     */
    public void validatePatchUpdateUncommittedService(ServiceInfo commitService,
                                                      ServiceInfo unCommitService, ServiceReqPara serviceReqParameter) throws ServiceException {
        checkNullOrExistAndSuccessCommitService(commitService);
        ProvisionStateValidator.checkServiceIntentStateIsProvisioned(unCommitService);
        ProvisionStateValidator.checkServiceStateIsProvisionInactive(unCommitService);
        validatePatchUpdateServiceImpl(unCommitService, serviceReqParameter);
    }

    private void checkNullOrExistAndSuccessCommitService(ServiceInfo commitService)
            throws ServiceException {
        if (commitService == null) {
            return;
        }
        commonValidator.checkResultHttpCode(commitService);
        checkServiceHasBeenDeleted(commitService);
    }

    /**
     * Both TERMINATED and TERMINATEFAILED intent states reject with 409, each with its own error
     * code.
     */
    private void checkServiceHasBeenDeleted(ServiceInfo commitService)
            throws BadReqException {
        if (ProvisionStateEnum.TERMINATED.getName()
                .equals(commitService.getIntentProvisonState())) {
            LOGGER.error("Service {} intentProvisonState is Terminated, can't not be updated.",
                    commitService.getName());
            throw new BadReqException(ExceptionErrorCode.TERMINATE_SERVICE_OPERATION, 409);
        }
        if (ProvisionStateEnum.TERMINATEFAILED.getName()
                .equals(commitService.getIntentProvisonState())) {
            LOGGER.error("Service {} intentProvisonState is Terminated failed, can't not be updated.",
                    commitService.getName());
            throw new BadReqException(ExceptionErrorCode.TERMINATEFAILED_SERVICE_OPERATION, 409);
        }
    }

    public void validateRedraftingService(ServiceInfo serviceInfo,
                                          OperationReqPara reqPara) throws ServiceException {
        commonValidator.checkResultHttpCode(serviceInfo);
        checkServiceHasBeenDeleted(serviceInfo);
    }

    /**
     * Checks run in a fixed order: request id matches the stored id (case-insensitive, only when
     * one is given), request id not reused, name free, service not terminated, then the optimistic
     * lock. A HugePatchServiceReqPara with a positive lockTimeout skips the updateTime comparison;
     * for example, 30 skips it, while 0 or null still compares.
     */
    private void validatePatchUpdateServiceImpl(ServiceInfo serviceInfo,
                                                ServiceReqPara serviceReqParameter) throws ServiceException {
        ServiceReqParaWrapper serviceReqPara = new ServiceReqParaWrapper(serviceReqParameter);

        if (StringUtils.isNotEmpty(serviceReqPara.getId()) && !StringUtils
                .equalsIgnoreCase(serviceInfo.getId(), serviceReqPara.getId())) {
            LOGGER.error("Service Id misMatch.");
            throw new BadReqException(ExceptionErrorCode.SERVICE_ID_INCONSISTENT);
        }

        validateRequestIdInReqPara(serviceInfo, serviceReqParameter);
        checkName(serviceInfo, serviceReqPara);
        checkServiceHasBeenDeleted(serviceInfo);
        if (serviceReqParameter instanceof HugePatchServiceReqPara && isValidInputLockTimeout(
        ((HugePatchServiceReqPara) serviceReqParameter).getLockTimeout())) {
            LOGGER.warn("Service {} has input lockTimeout: {}, it doesn't need to check updateTime",
            serviceInfo.getId(), ((HugePatchServiceReqPara) serviceReqParameter).getLockTimeout());
            return;
        }
        // StringUtils.equals is null-safe, so both updateTimes being null counts as a match.
        // Otherwise the strings must be identical, or the stale update is rejected.
        if (!StringUtils.equals(serviceReqParameter.getUpdateTime(), serviceInfo.getUpdateTime())) {
            LOGGER.warn("Service {} to update is overdue, please refresh the service. req:{}, rsp:{}",
                serviceInfo.getId(), serviceReqParameter
                .getUpdateTime(), serviceInfo.getUpdateTime());
            throw new BadReqException(ExceptionErrorCode.SERVICE_MODIFY_CONFLICT);

        }
    }

    private boolean isValidInputLockTimeout(Integer lockTimeout) {
        return lockTimeout != null && lockTimeout > 0;
    }

    /**
     * A null name means no rename and passes. Keeping the current name skips the count, which
     * would otherwise find the service itself and report a false duplicate.
     */
    public void checkName(ServiceInfo serviceInfo, ServiceReqParaWrapper serviceReqPara)
            throws ServiceException {
        if (serviceReqPara.getName() == null) {
            return;
        }

        if (!StringUtils.equals(serviceReqPara.getName(), serviceInfo.getName()) && isNameExist(
                serviceReqPara.getName())) {
            LOGGER.error("Service name {} duplicated.", serviceReqPara.getName());
            throw new BadReqException(ExceptionErrorCode.SERVICE_NAME_CONFLICT,
                    serviceReqPara.getName());
        }
    }

    /**
     * Conflicts only when the given non-empty requestID equals the service's current request id,
     * ignoring case. A missing or empty stored id becomes null, and equalsIgnoreCase(null) is
     * false, so it never conflicts.
     */
    private void validateRequestIdInReqPara(ServiceInfo serviceInfo, ServiceReqPara reqPara)
    throws ServiceException {
        String userInputRequestId = Optional.ofNullable(reqPara)
        .map(ServiceReqPara::getRequestID)
        .filter(StringUtils::isNotEmpty)
        .orElse(null);
        if (userInputRequestId == null) {
            return;
        }

        String existedRequestId = Optional.ofNullable(serviceInfo).
        map(ServiceInformation::getRequestInfo)
        .map(RequestInfo::getId)
        .filter(StringUtils::isNotEmpty)
        .orElse(null);

        if (userInputRequestId.equalsIgnoreCase(existedRequestId)) {
            LOGGER.error("User input requestId:{} is existed.", userInputRequestId);
            throw new BadReqException(ExceptionErrorCode.SERVICE_REQUEST_ID_CONFLICT,
                userInputRequestId);
        }
    }

}
