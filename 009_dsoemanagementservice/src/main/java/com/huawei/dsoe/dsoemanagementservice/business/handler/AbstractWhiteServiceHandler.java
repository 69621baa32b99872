/*
 * Base class for service-level white-box handlers. The root's pre-hook goes through the shared
 * helper. The member pre-hook stage walks the whole member tree, parent before children, and calls
 * the invoker's preRequest and then preCUDMemberService for each member. After a member's hooks
 * run, its drafting tree data, when present, takes the properties of the hook parameter's new
 * service info. Post-service hooks apply to the root only. Asynchronous success adds a service
 * group refresh after the inherited batch post action.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.dsoemanagementservice.business.hook.ServiceHookExecuteHelper;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.dao.group.ServiceGroupManager;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.plugin.ServiceHookInvoker;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractWhiteServiceHandler extends AbstractWhiteHandler {
    @Autowired
    protected ServiceHookInvoker serviceHookInvoker;
    /**
     * Used only by asyncExecutePostSuccess to refresh the groups.
     */
    @Autowired
    private ServiceGroupManager serviceGroupManager;

    @Override
    public void executePreHook(BatchWhiteActionParameter actionParameter) throws ServiceException {
        WhiteActionParameter rootParameter = actionParameter.getRootParameter();
        ServiceHookExecuteHelper.executePreHook(rootParameter);
    }

    @Override
    public void executePreMemberHook(BatchWhiteActionParameter actionParameter) throws ServiceException {
        WhiteActionParameter rootParameter = actionParameter.getRootParameter();
        executePreMemberHook(rootParameter);
    }

    private void executePreMemberHook(WhiteActionParameter actionParameter) throws ServiceException {
        List<WhiteActionParameter> memberActionParameterList = actionParameter.getMemberActionParameterList();
        // Each member's hooks run before its own members' hooks, giving a depth-first pre-order;
        // an empty or missing list ends the recursion.
        if (CollectionUtils.isNotEmpty(memberActionParameterList)) {
            for (WhiteActionParameter parameter : memberActionParameterList) {
                executeOne(parameter);
                executePreMemberHook(parameter);
            }
        }
    }

    @Override
    public void asyncExecutePostSuccess(BatchWhiteActionParameter actionParameter) throws ServiceException {
        // The refresh comes after the inherited batch post action and is skipped if that action
        // throws.
        super.asyncExecutePostSuccess(actionParameter);
        serviceGroupManager.refresh();
    }

    private void executeOne(WhiteActionParameter actionParameter) throws ServiceException {
        ServiceInfo curService = actionParameter.getDataParameter().getCurrService();
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        HookPluginParam pluginParam = new HookPluginParam(actionParameter);
        pluginParam.setHttpContext(context)
            .setRequestInfo(curService.getRequestInfo())
            .setOldServiceInfo(actionParameter.getDataParameter().getPrevService())
            .setNewServiceInfo(curService)
            .setActionType(actionParameter.getActionType().getName());
        // preRequest runs before preCUDMemberService for every member, and both receive the same
        // parameter object.
        serviceHookInvoker.preRequest(pluginParam);
        serviceHookInvoker.preCUDMemberService(pluginParam);
        DrafterWhiteTreeData whiteTreeData = actionParameter.getWhiteTreeData();
        if (whiteTreeData != null) {
            // The new service info is read back from the hook parameter rather than from
            // curService, so a replacement set on the parameter during the hooks is what gets
            // copied.
            ServiceInfo newServiceInfo = pluginParam.getNewServiceInfo();
            JsonNode properties = newServiceInfo.getProperties();
            // The JSON properties tree is converted into a string-keyed map through the library's
            // mapper, and that map replaces the tree data's properties.
            whiteTreeData.setProperties(JsonUtil.getMapperWithNull()
                .convertValue(properties, new TypeReference<Map<String, Object>>() {
                }));
        }
    }

    @Override
    public void executePostServiceHook(BatchWhiteActionParameter parameter) throws ServiceException {
        ServiceHookExecuteHelper.executePostServiceHook(parameter.getRootParameter());
    }
}
