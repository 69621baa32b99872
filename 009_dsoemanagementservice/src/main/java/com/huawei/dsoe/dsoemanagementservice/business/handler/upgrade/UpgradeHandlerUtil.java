/*
 * Decides whether a service instance counts as normal for an upgrade. It is normal when its
 * request result code is zero or a success code, and its provision state is not a failed state.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.upgrade;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;

/**
 *  业务升级公共处理工具类
 * 
 */
public final class UpgradeHandlerUtil
{
    private UpgradeHandlerUtil()
    {
    }
    
    /**
     * 判断服务的状态是否正常
     * @param serviceInfo 服务
     * @return 是否配置正常的状态
     * @throws ServiceException 抛出异常
     */
    public static boolean judgeServiceNormal(ServiceInfo serviceInfo) throws ServiceException
    {
        ProvisionStateEnum curProvisionState = ProvisionStateEnum.fromName(serviceInfo.getProvisonState());
        Integer rstHttpCode = serviceInfo.getRequestInfo().getResultHTTPCode();
        return checkRstHttpCodeSuccess(rstHttpCode) && !curProvisionState.isFailedStatus();
    }

    private static boolean checkRstHttpCodeSuccess(Integer rstHttpCode)
    {
        // Zero is accepted as well as success codes. So a request with no result code written yet,
        // for example 0, passes, while 500 fails. A null code would throw on unboxing.
        return 0 == rstHttpCode || HttpCode.isSucess(rstHttpCode);
    }
}
