/*
 * Makes the terminated copy of a service that a delete request needs, with request info generated
 * by CommonHandler from the HTTP context held for the current thread. build always issues a fresh
 * implementation id and request info. dryrunBuild either commits, keeping the implementation id
 * and carrying over the original request's details, or marks the copy TERMINATEDINACTIVE with a
 * new implementation id and new request info.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class DeleteServiceInfoBuilder {

    @Resource
    @Lazy
    private CommonHandler commonHandler;

    public ServiceInfo build(final ServiceInfo serviceInfo, final JsonNode customizedParam, String toRecyclebin) throws ServiceException {
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        ServiceInfo newServiceInfo = DeepCopyOperator.copy(serviceInfo);

        // 仿照provision操作构造ServiceInfo
        newServiceInfo.setIntentProvisonState(ProvisionStateEnum.TERMINATED.getName());
        newServiceInfo.modifyUpdateTime();
        newServiceInfo.setImplID(UUIDUtils.createUuid());

        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(ActionType.DELETE, null, null, null, null);
        // Only the DELETE action is passed in; the id, comment, flag and timeout fields of the
        // basic info are all null here.
        newServiceInfo.setRequestInfo(this.commonHandler.makeRequestInfo(context, newServiceInfo, reqBasicInfo, customizedParam));
        // Set after the request info is replaced on the line above, since a value set on the
        // copied request before that would be discarded.
        newServiceInfo.getRequestInfo().setToRecycleBin(toRecyclebin);
        return newServiceInfo;
    }

    //dryrun build
    public ServiceInfo dryrunBuild(final ServiceInfo serviceInfo, final JsonNode customizedParam, String toRecyclebin, boolean isCommit) throws ServiceException {
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        ServiceInfo newServiceInfo = DeepCopyOperator.copy(serviceInfo);
        // Commit gives TERMINATED, as in build; any non-commit dry run gets TERMINATEDINACTIVE
        // instead.
        newServiceInfo.setIntentProvisonState(isCommit ? ProvisionStateEnum.TERMINATED.getName() :
                ProvisionStateEnum.TERMINATEDINACTIVE.getName());
        newServiceInfo.modifyUpdateTime();
        // On commit the copy keeps its implID, and the original request's id, comment and timeout
        // are carried into the new request together with the string false.
        if(isCommit) {
            RequestInfo requestInfo = serviceInfo.getRequestInfo();
            ReqBasicInfo reqBasicInfo = new ReqBasicInfo(ActionType.DELETE, requestInfo.getId(), requestInfo.getReqComment(),
                    Boolean.FALSE.toString(), requestInfo.getReqTimeout());
            requestInfo = this.commonHandler.makeRequestInfo(context, newServiceInfo, reqBasicInfo, customizedParam);
            requestInfo.setToRecycleBin(toRecyclebin);
            newServiceInfo.setRequestInfo(requestInfo);
        } else {
            // The non-commit path gets a new implID and a request built from all-null basic info,
            // and the recycle-bin flag is not applied to it.
            newServiceInfo.setImplID(UUIDUtils.createUuid());
            RequestInfo requestInfo = this.commonHandler.makeRequestInfo(context, newServiceInfo,
                    new ReqBasicInfo(ActionType.DELETE, null, null, null, null), customizedParam);
            newServiceInfo.setRequestInfo(requestInfo);
        }


        return newServiceInfo;
    }
}
