/*
 * Parses the OM token from the request held in an HTTP context, using the shared token manager. An
 * authentication failure becomes a ServiceException with code authentication.bad_param and status
 * 400, and only a fixed message is logged.
 */
package com.huawei.dsoe.cbb.rightgroupsparser;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException;
import com.huawei.cloudsop.common.tokenhelper.token.CommonTokenManager;
import com.huawei.cloudsop.common.tokenhelper.token.OMToken;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ContextUtil {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ContextUtil.class);
    
    private ContextUtil() {
        
    }
    
    /**
     * 从上下文中获取user信息
     */
    public static OMToken getToken(HttpContext context) throws ServiceException {
        // The context must be non-null; only AuthServiceException is translated here, and any
        // other exception passes through.
        try {
            return CommonTokenManager.getInstanse()
                    .parserOMToken(context.getHttpServletRequest());
        } catch (AuthServiceException e) {
            LOGGER.error("auth failed");
            throw new ServiceException("authentication.bad_param", 400);
        }

    }
}
