/*
 * Applies a patch to a service that takes part in cascading, then hands the update to an executor
 * that runs it asynchronously. patchService merges the request into a new ServiceInfo and wraps
 * the old and new info in a MODIFY parameter. It then runs that parameter through the inherited
 * process method. processAction drafts the service's references: each drafted member becomes a
 * member action parameter, and the result for the service itself is folded into the target
 * parameter. It then marks the change uncommitted and starts the asynchronous run.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.modify;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.box.MemberServiceDrafterRet;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.drafting.cascade.CascadingDrafterData;
import com.huawei.dsoe.drafting.impl.service.CascadingDraftService;
import com.huawei.dsoe.dsoemanagementservice.business.builder.PatchActionParameterCascaBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.executor.cascading.CascadingUpdateExecutor;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractCascadingHandler;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.BoxForDraftingDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.handle.ServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class CascadingServiceUpdateHandler extends AbstractCascadingHandler {
    private static final Logger LOGGER = LoggerFactory
        .getLogger(CascadingServiceUpdateHandler.class);

    /**
     * Passed to the cascading draft service in buildRef as the data source for drafting.
     */
    @Autowired
    private BoxForDraftingDaoImpl boxForDraftingDao;

    @Autowired
    private CascadingUpdateExecutor updateExecutor;

    /**
     * Injected lazily; in this class it is used only to merge the patch into the stored service
     * info.
     */
    @Resource
    @Lazy
    private ServiceHandler serviceHandler;

    public CUDRspID patchService(ServiceInfo serviceInfo, ServiceReqPara serviceReqPara)
        throws ServiceException {
        // The finally block clears the thread-local parameters on every exit, normal or
        // exceptional, including anything added to them while the parameter was being processed.
        try {
            HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
            ServiceInfo newServiceInfo = serviceHandler.mergeOrReplacePatchServiceInfoNoImpl(context, serviceInfo, serviceReqPara, true, false);
            LogHelper.log(LOGGER, "patchUpdateServiceImpl", newServiceInfo);
            CascadingActionParameter actionParam = new CascadingActionParameter(serviceInfo, newServiceInfo,
                ActionType.MODIFY);
            // The container id comes from the merged info's root service id; buildRef later passes
            // it to the drafter.
            actionParam.getDataParameter().setContainerId(newServiceInfo.getRootServiceId());
            actionParam.getDataParameter().setPreDraftingImplID(serviceReqPara.getPreDraftingImplID());
            return process(actionParam);
        } finally {
            ThreadContextTransfer.clearLocalParam();
        }
    }

    @Override
    protected void processAction(CascadingActionParameter actionParameter) throws ServiceException {
        PatchActionParameterCascaBuilder builder = new PatchActionParameterCascaBuilder(actionParameter);
        buildRef(actionParameter, builder);
        // Keep this order: references are built into the parameter first, then the change is
        // marked uncommitted. Only after that is the builder stored under CASCADING_UPDATE_BUILDER
        // and the asynchronous run started with a fresh ThreadContextTransfer.
        updateExecutor.unCommit(actionParameter);
        ThreadContextTransfer.appendThreadExtParam("CASCADING_UPDATE_BUILDER", builder);
        updateExecutor.asyncExecute(actionParameter, new ThreadContextTransfer());
    }

    private void buildRef(CascadingActionParameter actionParameter, PatchActionParameterCascaBuilder builder)
        throws ServiceException {
        String packageName = ServiceTypeParser
            .buildPackageName(actionParameter.getDataParameter().getCurrService());
        ServiceInfo currService = actionParameter.getDataParameter().getCurrService();
        // The drafter gets the package name, container id, node type, id, a null fifth argument,
        // and the current properties converted into a Map<String, Object>.
        CascadingDrafterData drafterData = new CascadingDrafterData(packageName,
            actionParameter.getDataParameter().getContainerId(), currService.getNodeType(),
            currService.getId(), null,
            JsonUtil.getMapperWithNull().convertValue(currService.getProperties(),
                new TypeReference<Map<String, Object>>() {
                }));
        List<MemberServiceDrafterRet> draftRets = new CascadingDraftService(drafterData, boxForDraftingDao)
            .drafting();
        // Results are split by id. If the current id is "a" and the results are "a", "b" and "c",
        // the builder updates the target once from "a", and two member parameters for "b" and "c"
        // are appended to the member list.
        for (MemberServiceDrafterRet draftRet : draftRets) {
            if (!draftRet.getId().equals(currService.getId())) {
                CascadingActionParameter refParameter = builder.buildMemberActionParameter(draftRet);
                actionParameter.getMemberActionParameterList().add(refParameter);
            } else {
                builder.updateTargetActionParameter(draftRet);
            }
        }
    }
}
