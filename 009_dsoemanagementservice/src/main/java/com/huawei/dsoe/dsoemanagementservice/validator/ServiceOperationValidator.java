/*
 * Decides whether a stored service may be synced, drafted, resumed or upgraded, and throws
 * BadReqException when it may not. Most entry points first get the ServiceInfo from
 * ServiceCommonValidator. They then compare the service's intent and current provision states with
 * enum names and return the same object so callers can reuse it. validateDraftingExecuteImmediate
 * instead checks a ServiceInfo the caller already holds. The white-box sync path also writes a new
 * serviceTypeVersion into the returned object.
 */
package com.huawei.dsoe.dsoemanagementservice.validator;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.PendingStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import javax.annotation.Resource;

import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ServiceOperationValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceOperationValidator.class);

    @Resource
    @Lazy
    private ServiceCommonValidator serviceValidator;

    public ServiceInfo validateSyncService(String serviceID) throws ServiceException {
        ServiceInfo serviceInfo = serviceValidator.validateExistAndReturnService(serviceID);
        validateSyncService(serviceID, serviceInfo);
        return serviceInfo;
    }

    /**
     * Shared by both sync paths. A TERMINATED intent state rejects any service. A provision state
     * other than PROVISIONED rejects only root services, so a member service with an unprovisioned
     * state still passes.
     */
    private void validateSyncService(String serviceID, ServiceInfo serviceInfo) throws BadReqException {
        String serviceName = serviceInfo.getName();
        if (ProvisionStateEnum.TERMINATED.getName().equals(serviceInfo.getIntentProvisonState())) {
            LOGGER.error("ServiceID:{}, ServiceName:{}, intentProvisonState is Terminated, can't not sync.",
                serviceID, serviceName);
            throw new BadReqException(ExceptionErrorCode.SERVICE_CANNOT_SYNC, 400, serviceName);
        }
        // Both failures carry the service name as the message argument, unlike the draft and
        // resume checks, which pass an empty array.
        if (!ProvisionStateEnum.PROVISIONED.getName().equals(serviceInfo.getProvisonState()) && serviceInfo.isRoot()) {
            LOGGER.error("ServiceID:{}, ServiceName:{}, provisonState is {}, not provisioned, can't not sync.",
                serviceID, serviceName, serviceInfo.getProvisonState());
            throw new BadReqException(ExceptionErrorCode.SERVICE_CANNOT_SYNC, 400, serviceName);
        }
    }

    /**
     * The state checks run before the version is changed, so a rejected service is never modified.
     * On success, serviceTypeVersion in the returned ServiceInfo is replaced by
     * CatalogServiceAdapter.upgradeZVersion's result for the current type and version.
     */
    public ServiceInfo validateSyncWhiteBoxService(String serviceID) throws ServiceException {
        ServiceInfo serviceInfo = serviceValidator.validateAndReturnWhiteBoxService(serviceID);
        validateSyncService(serviceID, serviceInfo);
        String maxVersion = CatalogServiceAdapter.upgradeZVersion(serviceInfo.getServiceType(),
            serviceInfo.getServiceTypeVersion());
        serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);
        return serviceInfo;
    }

    /**
     * Unlike sync, the PROVISIONED requirement applies to root and member services alike.
     */
    public void validateDraftingExecuteImmediate(String serviceID, ServiceInfo serviceInfo) throws ServiceException {
        if (ProvisionStateEnum.TERMINATED.getName().equals(serviceInfo.getIntentProvisonState())) {
            LOGGER.error("Service {} intentProvisonState is Terminated, can't not draft.", serviceID);
            throw new BadReqException(
                ExceptionErrorCode.SERVICE_CANNOT_DRAFT,
                400,
                new String[0]);
        }
        if (!ProvisionStateEnum.PROVISIONED.getName().equals(serviceInfo.getProvisonState())) {
            LOGGER.error("Service {} provisonState is not provisioned, can't not draft.", serviceID);
            throw new BadReqException(
                ExceptionErrorCode.SERVICE_CANNOT_DRAFT,
                400,
                new String[0]);
        }
    }

    /**
     * Three checks run in order: intent not terminated, state provisioned, pending. Only a
     * pendingState exactly equal to PendingStateEnum.FALSE's name is rejected, so any other value,
     * including null, is treated as pending and passes.
     */
    public ServiceInfo validateResumePendingService(String serviceID) throws ServiceException {
        ServiceInfo serviceInfo = serviceValidator.validateExistAndReturnService(serviceID);
        if (ProvisionStateEnum.TERMINATED.getName().equals(serviceInfo.getIntentProvisonState())) {
            LOGGER.error("Service {} intentProvisonState is Terminated, can't not resume.", serviceID);
            throw new BadReqException(
                ExceptionErrorCode.SERVICE_CANNOT_RESUME,
                400,
                new String[0]);
        }
        if (!ProvisionStateEnum.PROVISIONED.getName().equals(serviceInfo.getProvisonState())) {
            LOGGER.error("Service {} provisonState is not provisioned, can't not resume.", serviceID);
            throw new BadReqException(
                ExceptionErrorCode.SERVICE_CANNOT_RESUME,
                400,
                new String[0]);
        }
        if (PendingStateEnum.FALSE.getName().equals(serviceInfo.getPendingState())) {
            LOGGER.error("Service {} pendingState is false, can't not resume.", serviceID);
            throw new BadReqException(
                ExceptionErrorCode.SERVICE_CANNOT_RESUME,
                400,
                new String[0]);
        }
        return serviceInfo;
    }

    public ServiceInfo validateUpgradeService(HttpContext context, String serviceID) throws ServiceException {
        ServiceInfo serviceInfo = serviceValidator.validateExistAndReturnService(serviceID);
        if (ProvisionStateEnum.TERMINATED.getName().equals(serviceInfo.getIntentProvisonState())) {
            LOGGER.error("Service {} intentProvisonState is Terminated, can't not upgrade.",
                serviceID);
            throw new BadReqException(
                ExceptionErrorCode.SERVICE_CANNOT_UPGRADE, 400, new String[0]);
        }
        // HttpStatus.isSuccess accepts only 2xx codes. A failed last request therefore yields 409
        // with the service name, not the 400 used for a terminated intent.
        if (!HttpStatus.isSuccess(serviceInfo.getRequestInfo().getResultHTTPCode())) {
            LOGGER.error("Service {} last request is failed, please rollback or retry it first.",
                serviceInfo.getName());
            throw new BadReqException(
                ExceptionErrorCode.OPERATE_FAILEDSERVICE_CONFLICT,
                409, new String[] {serviceInfo.getName()});
        }
        return serviceInfo;
    }

}
