/*
 * Creates, deletes and patch-updates services through the white-box handlers. Create validates the
 * request, builds a ServiceInfo with CommonHandler, wraps it in a CREATE WhiteActionParameter
 * inside a BatchWhiteActionParameter and runs it through WhiteBoxOperator. Delete is passed
 * straight to its handler. Patch checks that the service exists and validates the change, moves
 * the service type to its highest catalog z version and calls the patch handler. Create and patch
 * tag the log4j ThreadContext with the service type under ROUTINGKEY and clear it in finally.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.aop.HugeServicePatchLock;
import com.huawei.dsoe.dsoemanagementservice.aop.OperationLock;
import com.huawei.dsoe.dsoemanagementservice.business.handler.create.WhiteBoxServiceCreateHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.delete.WhiteBoxServiceDeleteHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.modify.WhiteBoxServicePatchHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.WhiteBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.delegate.HugeServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.HugePatchServiceReqPara;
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
@Lazy
public class HugeServiceResourceDelegateImpl implements HugeServiceResourceDelegate {

    private static final Logger LOGGER = LoggerFactory.getLogger(HugeServiceResourceDelegateImpl.class);

    /**
     * Key for the service type in the log4j ThreadContext during create and patch.
     */
    private static final String ROUTINGKEY = "ROUTINGKEY";

    @Resource
    @Lazy
    private CommonHandler commonHandler;

    @Resource
    @Lazy
    private ServiceResourceValidator validator;

    @Autowired
    @Lazy
    private WhiteBoxOperator operator;

    /**
     * Passed to WhiteBoxOperator.execute as the handler for CREATE actions rather than being
     * called directly.
     */
    @Resource(name="WhiteBoxServiceCreateHandler")
    @Lazy
    private WhiteBoxServiceCreateHandler createServiceHandlerV2;
    
    @Resource
    @Lazy
    private ServiceCommonValidator serviceCommonValidator;
    
    @Resource(name="WhiteBoxServicePatchHandler")
    @Lazy
    private WhiteBoxServicePatchHandler patchWhiteBoxServiceHandler;
    
    @Resource(name = "whiteBoxServiceDeleteHandler")
    @Lazy
    private WhiteBoxServiceDeleteHandler deleteWhiteBoxServiceHandler;
    
    @OperationLock
    @Override
    public CUDRspID createService(HttpContext context, ServiceReqPara serviceReqPara) throws ServiceException {
        //设置成全局变量，实现OO用户信息透传
        HttpContextThreadLocalUtil.setGlobalHttpContext(context);
        // 校验入参
        validator.validateCreateService(serviceReqPara);

        // Built before the try block, so a failure here or in validation leaves the ThreadContext
        // untouched and does not reach clearAll.
        ServiceInfo serviceInfo = commonHandler.makeCreateServiceInfo(context, serviceReqPara);
        try {
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            LOGGER.warn("createService.{}", LogHelper.log(serviceInfo));
            // The first constructor argument is null and the batch wrapper gets null as its
            // second, so the single service is the only payload.
            WhiteActionParameter actionParameter = new WhiteActionParameter(null, serviceInfo, ActionType.CREATE);
            BatchWhiteActionParameter batchWhiteActionParameter = new BatchWhiteActionParameter(actionParameter, null);
            // The operator runs the create handler with the batch parameter and its CUDRspID is
            // returned as is.
            return operator.execute(createServiceHandlerV2, batchWhiteActionParameter);
        } finally {
            ThreadContext.clearAll();
        }
       
    }

    @OperationLock
    @Override
    public CUDRspID deleteService(HttpContext context, String serviceID, String customizedParam, String toRecycleBin) throws ServiceException {
        //设置成全局变量，实现OO用户信息透传
        HttpContextThreadLocalUtil.setGlobalHttpContext(context);
        // No validation, routing key or version upgrade happens in this method; the service ID,
        // customized parameter and recycle-bin flag go unchanged to the delete handler.
        return deleteWhiteBoxServiceHandler.deleteService(context, serviceID, customizedParam, toRecycleBin);
    }
    
    @HugeServicePatchLock
    @Override
    public CUDRspID patchUpdateService(HttpContext context, String serviceID, HugePatchServiceReqPara serviceReqPara)
            throws ServiceException {
        //设置成全局变量，实现OO用户信息透传
        HttpContextThreadLocalUtil.setGlobalHttpContext(context);
        try {
            LOGGER.info("patchUpdateService.serviceReqPara:{}", LogHelper.log(serviceID, serviceReqPara));
            // 检验入参合法性
            ServiceInfo serviceInfo = serviceCommonValidator.validateExistAndReturnService(serviceID);
            validator.validatePatchUpdateService(serviceInfo,serviceReqPara);
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            //设置成全局变量，实现OO用户信息透传
            HttpContextThreadLocalUtil.setGlobalHttpContext(context);
            //更新serviceTypeVersion为最大版本号
            String maxVersion = CatalogServiceAdapter.upgradeZVersion(serviceInfo.getServiceType(), serviceInfo.getServiceTypeVersion());
            // Only the in-memory ServiceInfo is changed, so the patch handler receives the highest
            // z version the catalog reports for this service type.
            serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);
            return patchWhiteBoxServiceHandler.patchService(serviceInfo, serviceReqPara);
        }  finally {
            ThreadContext.clearAll();
        }
       
    }
}
