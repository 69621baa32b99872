/*
 * Holds the inputs for one fulfilment job. The constructor takes the previous and current ImplInfo
 * from a TaskInfo and, based on the task's action, picks which draft tree and which fulfilment
 * tree count as "previous" and which as "current". It also decides whether the job is a semi task
 * and whether a last fulfilled state exists. getDraftNode and getFulfillNode look up nodes in
 * those chosen trees. The setters can replace any value afterwards, but they recompute nothing.
 */
package com.huawei.dsoe.fulfillment.impl;

import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.DryRunAction;
import com.huawei.dsoe.plan.model.ToscaNodeAction;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * fulfillment framework 执行过程中的上下文
 */
public class TaskImplContext
{
    private TaskJobType jobType;

    private ServiceImplExt context;

    private ServiceImplementation preDraftImpl;

    private ServiceImplementation currDraftImpl;

    private ServiceImplExt preFulfillImpl;

    private ServiceImplExt semiFulfillImpl;

    /**
     * True when the tree that stands for the last fulfilled state is missing: the semi tree for
     * semi tasks, the previous fulfilment tree otherwise.
     */
    private boolean noLastImpl;

    /**
     * True for any job type other than NORMAL, and for a NORMAL job whose dry-run action is
     * COMMIT.
     */
    private boolean isSemiTask;

    /**
     * The constructor never fills this in; it stays null until setPreDefinedAction is called.
     */
    private Map<String, ToscaNodeAction> preDefinedAction = null;

    private Map<String, String> preNodeGroup = null;

    private Map<String, String> curNodeGroup = null;

    /**
     * @param taskInfo the task to build the context from
     * @param jobType the job type
     * @param context the fulfillment context
     */
    public TaskImplContext(TaskInfo taskInfo, TaskJobType jobType, ServiceImplExt context)
    {
        this.jobType = jobType;
        this.context = context;
        // Must be set before initImpl runs, because initImpl reads it. For example, RETRY gives
        // true, NORMAL with COMMIT gives true, and NORMAL with any other dry-run action gives
        // false.
        this.isSemiTask = TaskJobType.NORMAL != jobType
                || DryRunAction.COMMIT == taskInfo.getDryRunAction();
        this.initImpl(taskInfo);
    }

    private void initImpl(TaskInfo taskInfo)
    {
        // These start as the task's own groups; the DELETE branch below overrides them.
        this.curNodeGroup = taskInfo.getCurNodeGroup();
        this.preNodeGroup = taskInfo.getPreNodeGroup();

        // Switching on an enum throws NullPointerException when the action is null.
        switch (taskInfo.getAction())
        {
            // DELETE treats the current ImplInfo's draft as the previous draft. The previous
            // fulfilment tree comes from the previous ImplInfo for semi tasks and from the current
            // one otherwise. The current node group becomes the previous group, and the current
            // group is emptied.
            case DELETE:
                this.preDraftImpl = this.getDraftImpl(taskInfo, false);
                this.preFulfillImpl = this.getFulfillImpl(taskInfo, this.isSemiTask());
                this.preNodeGroup = taskInfo.getCurNodeGroup();
                this.curNodeGroup = Collections.emptyMap();
                break;
            // CREATE sets no previous trees, so a non-semi CREATE always ends with noLastImpl
            // true.
            case CREATE:
                this.currDraftImpl = this.getDraftImpl(taskInfo, false);
                break;
            // Both trees come from the current ImplInfo.
            case RETRIEVE:
            case SYNCHRONIZE:
                this.currDraftImpl = this.getDraftImpl(taskInfo, false);
                this.preFulfillImpl = this.getFulfillImpl(taskInfo, false);
                break;
            // Any other action takes the current draft from the current ImplInfo and both previous
            // trees from the previous ImplInfo.
            default:
                this.currDraftImpl = this.getDraftImpl(taskInfo, false);
                this.preDraftImpl = this.getDraftImpl(taskInfo, true);
                this.preFulfillImpl = this.getFulfillImpl(taskInfo, true);
                break;
        }

        if (this.isSemiTask)
        {
            // The semi tree always comes from the current ImplInfo and is filled in only for semi
            // tasks.
            this.semiFulfillImpl = this.getFulfillImpl(taskInfo, false);
        }

        // Example: a NORMAL UPDATE-like action with no previous ImplInfo gives isSemiTask false
        // and preFulfillImpl null, so noLastImpl is true. A RETRY whose current ImplInfo has a
        // fulfilment tree gives false.
        this.noLastImpl = (this.isSemiTask && this.semiFulfillImpl == null) || (
                !this.isSemiTask && this.preFulfillImpl == null);
    }

    /**
     * Returns null when the chosen ImplInfo is missing, instead of failing.
     */
    private ServiceImplementation getDraftImpl(TaskInfo taskInfo, boolean isPre)
    {
        ImplInfo implInfo = this.getImplInfo(taskInfo, isPre);
        return implInfo != null ? implInfo.getDraftingImpl() : null;
    }

    private ServiceImplExt getFulfillImpl(TaskInfo taskInfo, boolean isPre)
    {
        ImplInfo implInfo = this.getImplInfo(taskInfo, isPre);
        return implInfo != null ? implInfo.getFulfillmentImpl() : null;
    }

    /**
     * isPre true selects the previous ImplInfo and false selects the current one; either may be
     * null.
     */
    private ImplInfo getImplInfo(TaskInfo taskInfo, boolean isPre)
    {
        return isPre ? taskInfo.getPrevImplInfo() : taskInfo.getCurrImplInfo();
    }

    /**
     * A null or empty id returns null; isPre picks the previous draft over the current draft, and
     * a missing tree also gives null.
     */
    public NodeInstance getDraftNode(String nodeId, boolean isPre)
    {
        if (StringUtils.isEmpty(nodeId))
        {
            return null;
        }

        ServiceImplementation impl = isPre ? this.preDraftImpl : this.currDraftImpl;
        return impl != null ? impl.getNodeInstance(nodeId) : null;
    }

    /**
     * The non-previous side reads the semi tree, not a current fulfilment tree. For non-semi tasks
     * it therefore returns null unless setSemiFulfillImpl has supplied one.
     */
    public NodeInstance getFulfillNode(String nodeId, boolean isPre)
    {
        if (StringUtils.isEmpty(nodeId))
        {
            return null;
        }

        ServiceImplExt impl = isPre ? this.preFulfillImpl : this.semiFulfillImpl;
        return impl != null ? impl.getNodeInstance(nodeId) : null;
    }

    /**
     * @return the jobType
     */
    public TaskJobType getJobType()
    {
        return jobType;
    }

    /**
     * @return the context
     */
    public ServiceImplExt getContext()
    {
        return context;
    }

    /**
     * @return the preDraftImpl
     */
    public ServiceImplementation getPreDraftImpl()
    {
        return preDraftImpl;
    }

    /**
     * @return the currDraftImpl
     */
    public ServiceImplementation getCurrDraftImpl()
    {
        return currDraftImpl;
    }

    /**
     * @return the preFulfillImpl
     */
    public ServiceImplExt getPreFulfillImpl()
    {
        return preFulfillImpl;
    }

    /**
     * @return the semiFulfillImpl
     */
    public ServiceImplExt getSemiFulfillImpl()
    {
        return semiFulfillImpl;
    }

    /**
     * @return the noLastImpl
     */
    public boolean isNoLastImpl()
    {
        return noLastImpl;
    }

    /**
     * @return the semiTask
     */
    public boolean isSemiTask()
    {
        return isSemiTask;
    }

    /**
     * @return the preDefinedAction
     */
    public Map<String, ToscaNodeAction> getPreDefinedAction()
    {
        return preDefinedAction;
    }

    public Map<String, String> getPreNodeGroup()
    {
        return preNodeGroup;
    }

    public Map<String, String> getCurNodeGroup()
    {
        return curNodeGroup;
    }

    /**
     * @param jobType the jobType to set
     */
    public void setJobType(TaskJobType jobType)
    {
        this.jobType = jobType;
    }

    /**
     * @param context the context to set
     */
    public void setContext(ServiceImplExt context)
    {
        this.context = context;
    }

    /**
     * @param preDraftImpl the preDraftImpl to set
     */
    public void setPreDraftImpl(ServiceImplementation preDraftImpl)
    {
        this.preDraftImpl = preDraftImpl;
    }

    /**
     * @param currDraftImpl the currDraftImpl to set
     */
    public void setCurrDraftImpl(ServiceImplementation currDraftImpl)
    {
        this.currDraftImpl = currDraftImpl;
    }

    /**
     * @param preFulfillImpl the preFulfillImpl to set
     */
    public void setPreFulfillImpl(ServiceImplExt preFulfillImpl)
    {
        // Replacing a tree through this or the other tree setters does not recompute noLastImpl;
        // callers that need it consistent must also call setNoLastImpl.
        this.preFulfillImpl = preFulfillImpl;
    }

    /**
     * @param semiFulfillImpl the semiFulfillImpl to set
     */
    public void setSemiFulfillImpl(ServiceImplExt semiFulfillImpl)
    {
        this.semiFulfillImpl = semiFulfillImpl;
    }

    /**
     * @param noLastImpl the noLastImpl to set
     */
    public void setNoLastImpl(boolean noLastImpl)
    {
        this.noLastImpl = noLastImpl;
    }

    /**
     * @param isSemiTask the isSemiTask to set
     */
    public void setSemiTask(boolean isSemiTask)
    {
        // Changing this after construction does not re-run initImpl, so the trees already chosen
        // stay as they were.
        this.isSemiTask = isSemiTask;
    }

    /**
     * @param preDefinedAction the preDefinedAction to set
     */
    public void setPreDefinedAction(Map<String, ToscaNodeAction> preDefinedAction)
    {
        this.preDefinedAction = preDefinedAction;
    }

    public void setPreNodeGroup(Map<String, String> preNodeGroup)
    {
        this.preNodeGroup = preNodeGroup;
    }

    public void setCurNodeGroup(Map<String, String> curNodeGroup)
    {
        this.curNodeGroup = curNodeGroup;
    }

}
