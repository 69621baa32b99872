/*
 * Takes the sub-tasks built for one root task and pushes each onto the shared "member" Redis queue
 * as a TaskMessage. Each message carries the root and sub-task IDs, the original request headers
 * and the current trace ID. A failed push is logged and skipped, so the remaining sub-tasks are
 * still sent and the caller is not told which ones were lost.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.redisqueue.producer;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.BatchRecoverTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.TaskMessage;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.redisqueue.RedisQueueProxy;
import com.huawei.talc.impl.TalcMgr;
import com.huawei.talc.impl.TalcThreadCtxExchange;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubTaskProducer {

    private static final Logger LOGGER = LoggerFactory.getLogger(SubTaskProducer.class);

    private final List<BatchRecoverTaskInfo> subRecTaskList;

    /**
     * The same header map is placed in every message this producer sends.
     */
    private final Map<String, String> header;

    public SubTaskProducer(List<BatchRecoverTaskInfo> subRecTaskList, Map<String, String> reqHeader) {
        this.subRecTaskList = subRecTaskList;
        this.header = reqHeader;
    }

    // produce the message to the queue
    public void produceSubTask() {
        // A null or empty list sends nothing.
        if (CollectionUtils.isNotEmpty(subRecTaskList)) {
            for (BatchRecoverTaskInfo batchRecoverTaskInfo : subRecTaskList) {
                dispatch(batchRecoverTaskInfo);
            }
        }
    }

    // send the sub task to the redis queue
    private void dispatch(BatchRecoverTaskInfo msg) {
        // The trace ID is read from the TalcMgr context of the calling thread, so produceSubTask
        // must run on a thread that already carries that context.
        TaskMessage message =
            new TaskMessage(msg.getRootTaskId(), msg.getTaskId(), header, ((TalcThreadCtxExchange) TalcMgr.getInstance()
                .getThreadLocal().get()).getTraceID());
        try {
            LOGGER.warn("<<Batch Recovery MSG>> send msg, taskId = {}", message.getTaskId());
            RedisQueueProxy.getInstance().produceMessage("member", message);
        } catch (ServiceException ex) {
            LOGGER.error("<<Batch Recovery MSG>> add task error", ex);
        }
    }

}
