/*
 * Creates, deletes and patches cascading services by storing the HTTP context in a thread-local
 * and passing the work to dedicated handlers. Create validates the request, builds a ServiceInfo,
 * copies nodeType from the request properties, and calls the create handler with the service type
 * as the log routing key. Patch loads the existing service and calls the update handler under the
 * same key. Delete goes straight to its handler without validation or routing key.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.handler.create.CascadingServiceCreateHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.delete.CascadingServiceDeleteHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.modify.CascadingServiceUpdateHandler;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.util.JsonNodeUtil;
import com.huawei.dsoe.dsoemanagementservice.delegate.CascadingServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceCommonValidator;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceResourceValidator;

import javax.annotation.Resource;

import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class CascadingServiceResourceDelegateImpl implements CascadingServiceResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(CascadingServiceResourceDelegateImpl.class);

    /**
     * ThreadContext key under which the current service type is logged.
     */
    private static final String ROUTINGKEY = "ROUTINGKEY";

    @Lazy
    @Autowired
    private CommonHandler commonHandler;

    @Lazy
    @Autowired
    private ServiceResourceValidator validator;

    @Lazy
    @Resource
    private ServiceCommonValidator commonValidator;

    @Lazy
    @Autowired
    private CascadingServiceCreateHandler createHandler;

    @Lazy
    @Autowired
    private CascadingServiceDeleteHandler deleteHandler;

    @Lazy
    @Autowired
    private CascadingServiceUpdateHandler updateHandler;


    @Override
    public CUDRspID createService(HttpContext context, String containerId,
                                  ServiceReqPara serviceReqPara) throws ServiceException {
        HttpContextThreadLocalUtil.setGlobalHttpContext(context);
        // serviceReqPara 校验
        validator.validateCreateService(serviceReqPara);
        // 生成service对象
        ServiceInfo serviceInfo = commonHandler.makeCreateServiceInfo(context, serviceReqPara);
        // The node type comes from the raw request properties and is set after the service object
        // is built.
        String nodeType = JsonNodeUtil.stringValue(serviceReqPara.getProperties(), "nodeType");
        serviceInfo.setNodeType(nodeType);
        try {
            // Put inside the try so the finally always clears it, even when logging or creation
            // throws.
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            LOGGER.warn("create Cascading Service.{}", LogHelper.log(serviceInfo));
            // 创建级联service
            return createHandler.createService(serviceInfo, containerId);
        } finally {
            // Removes every ThreadContext entry, whereas patch removes only the routing key.
            ThreadContext.clearAll();
        }
    }

    @Override
    public CUDRspID deleteService(HttpContext context, String serviceID,
                                  String customizedParam, String toRecycleBin) throws ServiceException {
        // Validation and existence checks are left to the delete handler.
        HttpContextThreadLocalUtil.setGlobalHttpContext(context);
        // 执行删除
        return deleteHandler.deleteService(serviceID, customizedParam, toRecycleBin);
    }


    @Override
    public CUDRspID patchUpdateService(HttpContext context, String serviceID, ServiceReqPara serviceReqPara)
        throws ServiceException {
        HttpContextThreadLocalUtil.setGlobalHttpContext(context);
        // 获取已有的需要修改的service对象
        ServiceInfo serviceInfo = commonValidator.validateExistAndReturnService(serviceID);
        // Set before the try, so it is only removed once the service lookup has succeeded.
        ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
        try {
            // 开始修改
            return updateHandler.patchService(serviceInfo, serviceReqPara);
        } finally {
            // Only the routing key is removed; other ThreadContext entries set on this thread
            // stay.
            ThreadContext.remove(ROUTINGKEY);
        }
    }
}
