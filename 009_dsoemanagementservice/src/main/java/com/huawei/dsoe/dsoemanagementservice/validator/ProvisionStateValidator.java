/*
 * Static checks on a service's current and intended provision states, each mapped to a
 * ProvisionStateEnum or compared with an enum name. The two check methods throw BadReqException
 * with the same error code, UNCOMMITED_SERVICE_NOT_SUPPORT_MODIFY. The boolean method only reports
 * a result and never throws.
 */
package com.huawei.dsoe.dsoemanagementservice.validator;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleServiceInfo;

/**
 * 校验服务的部署状态
 *     功能包括：
 *     1、校验待提交服务的当前状态和期望状态是否允许修改
 *     2、判断服务的期望状态或当前状态是否不为"designed"
 *
 */
public final class ProvisionStateValidator {

    /**
     * Private constructor so the class can't be instantiated; every member is static.
     */
    private ProvisionStateValidator() {
    }

    /**
     * 校验待提交服务的当前状态不能为provisionedInactive或provisionFailedInactive
     *
     * @param unCommittedService 服务信息
     * @throws ServiceException service exception
     */
    public static void checkServiceStateIsProvisionInactive(ServiceInfo unCommittedService) throws ServiceException {
        String state = unCommittedService.getProvisonState();
        ProvisionStateEnum stateEnum = ProvisionStateEnum.fromName(state);
        // Only these two inactive states reject the service; any other result of fromName passes
        // with no error.
        if (stateEnum == ProvisionStateEnum.PROVISIONEDINACTIVE || stateEnum == ProvisionStateEnum.PROVISIONFAILEDINACTIVE) {
            throw new BadReqException(ExceptionErrorCode.UNCOMMITED_SERVICE_NOT_SUPPORT_MODIFY);
        }
    }

    /**
     * 校验待提交的服务期望状态不能为已提交完成，必须是非"provisioned"状态
     *
     * @param unCommittedService 服务信息
     * @throws ServiceException service exception
     */
    public static void checkServiceIntentStateIsProvisioned(ServiceInfo unCommittedService) throws ServiceException {
        String intentProvisionState = unCommittedService.getIntentProvisonState();
        ProvisionStateEnum intentStateEnum = ProvisionStateEnum.fromName(intentProvisionState);
        // Only PROVISIONED as the intended state is refused; every other intent passes.
        if (intentStateEnum == ProvisionStateEnum.PROVISIONED) {
            throw new BadReqException(ExceptionErrorCode.UNCOMMITED_SERVICE_NOT_SUPPORT_MODIFY);
        }
    }

    /**
     * 期望状态或当前状态不为"designed"时返回true
     *
     * @param unCommitService 服务信息
     * @return 返回结果
     */
    public static boolean preDraftingProvisionState(SimpleServiceInfo unCommitService) {
        // True unless both fields equal DESIGNED's name. For example, intent designed with current
        // provisioned gives true. A null in either field also gives true, because equals on the
        // name returns false for null.
        return !ProvisionStateEnum.DESIGNED.getName().equals(unCommitService.getIntentProvisonState()) || !ProvisionStateEnum.DESIGNED
            .getName()
            .equals(unCommitService.getProvisonState());
    }

}
