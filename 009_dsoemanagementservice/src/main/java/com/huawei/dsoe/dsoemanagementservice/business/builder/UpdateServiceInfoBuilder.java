/*
 * Produces the new ServiceInfo model for patch, put and redraft operations, and resets request
 * progress on an action parameter. Patch merges or replaces fields through ServiceHandler; the
 * committed variant also clones the old impl record under a new id. Put and redraft deep-copy the
 * old service, reset it to INIT, stamp the modifier taken from the thread's HttpContext, assign a
 * new impl id and attach a new MODIFY request from CommonHandler. The dependencies are injected
 * lazily, and each build reads the global HttpContext from the thread-local holder.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.parser.HttpRequestParser;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.ServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class UpdateServiceInfoBuilder {

    @Resource
    @Lazy
    private CommonHandler commonHandler;
    @Resource
    @Lazy
    private ImplDao implDao;
    @Resource
    @Lazy
    private ServiceHandler serviceHandler;



    // 针对Patch接口，更新部分属性值，因此需要新老数据合并后赋值给新的数据模型
    public ServiceInfo buildPatchServiceInfo(ServiceInfo oldServiceInfo, ServiceReqPara serviceReqPara,boolean isMergeProperties)
            throws ServiceException {
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        // The merge is told to leave the impl alone, so copyImplInfo below gives the new service
        // an impl of its own.
        ServiceInfo newServiceInfo = serviceHandler.mergeOrReplacePatchServiceInfoNoImpl(
                context, oldServiceInfo, serviceReqPara,isMergeProperties,false);
        // 修改: 拷贝oldImpl为newImpl
        copyImplInfo(oldServiceInfo, newServiceInfo);
        return newServiceInfo;
    }

    // 针对Patch接口，待提交修改，合并或替换属性值后生成新的数据模型，不处理实现数据
    public ServiceInfo buildPatchUncommittedServiceInfo(ServiceInfo oldServiceInfo, ServiceReqPara serviceReqPara,boolean isMergeProperties)
            throws ServiceException {
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        // 创建新的model对象
        return serviceHandler.mergeOrReplacePatchServiceInfoNoImpl(
                context, oldServiceInfo, serviceReqPara,isMergeProperties, false);
    }

    /**
     * Reuses the loaded impl object, overwrites its id with a fresh UUID and inserts it as a new
     * record. Old and new services then point at separate impl rows with the same content. The new
     * id is set on newServiceInfo before addMo, so the service already holds it if the insert
     * throws.
     */
    private void copyImplInfo(ServiceInfo oldServiceInfo,
            ServiceInfo newServiceInfo) throws ServiceException {
        // 1. 从老的service中读impl
        ImplInfo oldImplInfo = implDao.getMoById(oldServiceInfo.getImplID());
        // 2. 为读到的impl生成一个新的id
        String newImplID = UUIDUtils.createUuid();
        oldImplInfo.setId(newImplID);
        // 3. 将新的implID绑定到新的service对象中，并把复制的impl保存到db
        newServiceInfo.setImplID(newImplID);
        implDao.addMo(oldImplInfo);
    }

    /**
     * Put replaces the whole property set with the request's properties. The stored fields are
     * then restored from the old service, so the client cannot change them. This restore must come
     * after setProperties, or the request's values would win.
     */
    public ServiceInfo buildPutServiceInfo(ServiceInfo oldServiceInfo, ServiceReqPara serviceReqPara)
            throws ServiceException {
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        // 1. 深拷贝一个新的model对象
        ServiceInfo newServiceInfo = DeepCopyOperator.copy(oldServiceInfo);
        // 2. 用客户请求参数覆盖老的model对象
        newServiceInfo.setProperties(serviceReqPara.getProperties());
        newServiceInfo.modifyUpdateTime();
        // An empty or missing intent state in the request leaves the intent state copied from the
        // old service.
        if (StringUtils.isNotEmpty(serviceReqPara.getIntentProvisonState())) {
            newServiceInfo.setIntentProvisonState(serviceReqPara.getIntentProvisonState());
        }
        // Put always restarts provisioning from INIT, whatever state the old service was in.
        newServiceInfo.setProvisonState(ProvisionStateEnum.INIT.getName());

        // 用老的service对象存量属性覆盖回来
        newServiceInfo.modifyProperties("serviceType", oldServiceInfo.getServiceType());
        newServiceInfo.modifyProperties("serviceTypeVersion", oldServiceInfo.getServiceTypeVersion());
        newServiceInfo.setCreateTime(oldServiceInfo.getCreateTime());
        newServiceInfo.modifyProperties("creator", oldServiceInfo.getCreator());
        newServiceInfo.modifyProperties("category", oldServiceInfo.getCategory());
        // 设置修改人
        String userName = HttpRequestParser.extractUserName(context);
        newServiceInfo.modifyProperties("modifier", userName);

        // 3. 生成新的implID
        newServiceInfo.setImplID(UUIDUtils.createUuid());

        // 4. 生成新的request
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(ActionType.MODIFY, serviceReqPara.getRequestID(),
                serviceReqPara.getReqComment(), serviceReqPara.getIsAutoRollback(), serviceReqPara.getReqTimeout());
        // The request is made last, from the fully modified copy, with ActionType MODIFY and the
        // caller's request id.
        newServiceInfo.setRequestInfo(commonHandler.makeRequestInfo(context, newServiceInfo, reqBasicInfo,
                serviceReqPara.getCustomizedParam()));
        return newServiceInfo;
    }

    /**
     * Redraft works like put but keeps the old properties and intent state. Only the update time,
     * modifier, INIT state, impl id and request change.
     */
    public ServiceInfo buildRedraftingServiceInfo(ServiceInfo oldServiceInfo, OperationReqPara reqPara)
            throws ServiceException {
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();

        // 1. 深拷贝一个新的model对象
        ServiceInfo newServiceInfo = DeepCopyOperator.copy(oldServiceInfo);
        newServiceInfo.modifyUpdateTime();
        newServiceInfo.setProvisonState(ProvisionStateEnum.INIT.getName());
        // 设置修改人
        String userName = HttpRequestParser.extractUserName(context);
        newServiceInfo.modifyProperties("modifier", userName);

        // 2. 生成新的implID
        newServiceInfo.setImplID(UUIDUtils.createUuid());

        // 3. 生成新的request
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(ActionType.MODIFY, reqPara.getRequestID(),
                reqPara.getReqComment(), reqPara.getIsAutoRollback(), reqPara.getReqTimeout());
        newServiceInfo.setRequestInfo(commonHandler.makeRequestInfo(context, newServiceInfo, reqBasicInfo,
                reqPara.getCustomizedParam()));
        return newServiceInfo;
    }

    /**
     * Returns the current service's request to its starting point: not finished, finish time
     * converted from 0L, and progress at RequestProgressEnum.START_PROGRESS.
     */
    public void initActionParameter(ActionParameter parameter) throws ServiceException {
        parameter.getDataParameter().getCurrService().getRequestInfo().setIsFinished(IsFinish.FALSE.getName());
        parameter.getDataParameter().getCurrService().getRequestInfo().setReqFiniTime(TimeConverterUtil.timeLongToStr(0L));
        parameter.getDataParameter().getCurrService().getRequestInfo()
                .setProgress(RequestProgressEnum.START_PROGRESS.getValue());
    }
}
