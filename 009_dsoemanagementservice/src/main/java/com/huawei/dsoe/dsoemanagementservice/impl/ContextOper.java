/*
 * Sets the HTTP response status for a request according to whether its stored request record is
 * marked finished. The record is loaded through RequestDao by request id. If no record is found,
 * the response status is left unchanged.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ContextOper {

    @Resource
    @Lazy
    private RequestDao requestDao;

    public void resetContextStatus(HttpContext context, String requestID) throws ServiceException {
        RequestInfo requestInfo = requestDao.getMoWithoutExById(requestID);
        if (null != requestInfo) {
            boolean isFinished = isServiceFinished(requestInfo);
            /**
             * 流程已完成返回200，未完成返回202（Accepted）
             */
            int httpStatus = isFinished ? 200 : 202;
            context.setResponseStatus(httpStatus);
        }

    }

    private boolean isServiceFinished(RequestInfo requestInfo) {
        // The stored isFinished value is compared with the name of IsFinish.TRUE, ignoring case. A
        // null value counts as not finished, because equalsIgnoreCase returns false for null.
        return IsFinish.TRUE.getName().equalsIgnoreCase(requestInfo.getIsFinished());
    }
}
