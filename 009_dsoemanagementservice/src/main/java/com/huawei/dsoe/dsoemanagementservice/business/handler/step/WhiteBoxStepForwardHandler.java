/*
 * Builds the step-forward action parameters for a service tree and hands them to WhiteBoxOperator
 * together with this handler, which supplies the phase callbacks. Only the pre-hook phases do real
 * work here. They walk the parameter tree, and for each node flagged as needing an operation they
 * build a HookPluginParam and pass it to the inherited serviceHookInvoker. The HookPluginParam
 * carries the node's previous and current service, the thread's global HTTP context and the action
 * type. Commit and rollback are passed to the step-forward DB committer, and initialisation and
 * tree separation only log.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.step;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.builder.StepForwardParameterBatchBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.committer.StepForwardWhiteBoxDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractWhiteRequestHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.WhiteBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;

import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("WhiteBoxStepForwardHandler")
public class WhiteBoxStepForwardHandler extends AbstractWhiteRequestHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteBoxStepForwardHandler.class);

    @Autowired
    private WhiteBoxOperator operator;

    @Resource(name = "StepForwardWhiteBoxDBCommitter")
    private StepForwardWhiteBoxDBCommitter dbCommitter;

    /**
     * builds the step forward parameters of the service tree and executes them
     * 
     * @param rootServiceInfo
     *            root service
     * @param requestInfo
     *            request
     * @param intentProvisionState
     *            intended provision state
     * @throws ServiceException
     *             when the execution fails
     */
    public void stepForwardRequest(ServiceInfo rootServiceInfo, RequestInfo requestInfo, String intentProvisionState)
        throws ServiceException {

        LOGGER.warn("stepForwardRequest rootServiceID: {}", rootServiceInfo.getId());

        // The builder turns the root service, the request and the intended provision state into
        // one batch parameter whose root node carries the member tree walked by the hook methods
        // below.
        BatchWhiteActionParameter actionParameter =
            new StepForwardParameterBatchBuilder(rootServiceInfo, requestInfo, intentProvisionState).build();
        // Passing this handler lets the operator call back into the phase methods of this class
        // with the batch that was just built.
        operator.execute(this, actionParameter);
    }

    @Override
    public void initActionParameter(BatchWhiteActionParameter parameter) {
        LOGGER.info("Nothing to do.");
    }

    @Override
    public void separateTree(BatchWhiteActionParameter actionParameter) {
        LOGGER.info("Nothing to do.");
    }

    @Override
    public void executePreHook(BatchWhiteActionParameter actionParameter) throws ServiceException {
        // Only the root node is hooked here; its descendants are handled separately by
        // executePreMemberHook.
        executeOne(actionParameter.getRootParameter());
    }

    @Override
    public void executePreMemberHook(BatchWhiteActionParameter actionParameter) throws ServiceException {
        // Starts the recursion at the root, but the root itself is not hooked on this path, only
        // its members at every depth.
        executePreMemberHook(actionParameter.getRootParameter());
    }

    /**
     * Depth-first pre-order walk: each member is hooked before its own members. For root R with
     * members A (holding A1) and B, the order is A, A1, B. The member list is iterated directly,
     * so it must not be null, and recursion depth equals tree depth.
     */
    private void executePreMemberHook(WhiteActionParameter actionParameter) throws ServiceException {
        List<WhiteActionParameter> memberActionParameterList = actionParameter.getMemberActionParameterList();
        for (WhiteActionParameter parameter : memberActionParameterList) {
            executeOne(parameter);
            executePreMemberHook(parameter);
        }
    }

    private void executeOne(WhiteActionParameter actionParameter) throws ServiceException {
        if (actionParameter.isNeedOperate()) {
            HookPluginParam pluginParam = new HookPluginParam(actionParameter);

            // The HTTP context is read from a thread-local, so it must have been set on the thread
            // that runs the operator.
            HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();

            ServiceInfo newServiceInfo = actionParameter.getDataParameter().getCurrService();
            // The request info comes from the node's current service rather than from the request
            // passed to stepForwardRequest, so each node carries its own request.
            pluginParam.setHttpContext(context).setRequestInfo(newServiceInfo.getRequestInfo())
                .setOldServiceInfo(actionParameter.getDataParameter().getPrevService())
                .setNewServiceInfo(newServiceInfo).setActionType(actionParameter.getActionType().getName());

            serviceHookInvoker.preRequest(pluginParam);
        } else {
            // The lookup yields a null id when the node has no current service, so the warning can
            // still be logged.
            String id = Optional.of(actionParameter).map(whiteActionParameter -> {
                return whiteActionParameter.getDataParameter().getCurrService();
            }).map(ServiceInfo::getId).orElse(null);
            LOGGER.warn("WhiteBoxStepForward, service:{} is not need preHook.", id);
        }
    }

    @Override
    public void unCommit(BatchWhiteActionParameter actionParameter) throws ServiceException {
        // Rollback is fully delegated to the step-forward DB committer; this handler keeps no
        // state of its own to undo.
        dbCommitter.unCommit(actionParameter);
    }

    @Override
    public void commit(BatchWhiteActionParameter actionParameter) throws ServiceException {
        // The DB write for the whole batch is delegated to the same committer used by unCommit.
        dbCommitter.commit(actionParameter);
    }
}
