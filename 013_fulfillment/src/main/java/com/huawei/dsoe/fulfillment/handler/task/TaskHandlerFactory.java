/*
 * Maps a task job type to one of four handler instances that are created once when the class loads
 * and shared by all callers; unknown types are rejected.
 */
package com.huawei.dsoe.fulfillment.handler.task;

import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TaskHandlerFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(TaskHandlerFactory.class);

    /**
     * Each handler is a single shared instance, so the same object serves every task of its job
     * type.
     */
    private static final NormalTaskHandler NORMAL = new NormalTaskHandler();

    private static final RetryTaskHandler RETRY = new RetryTaskHandler();

    private static final ResumeTaskHandler RESUME = new ResumeTaskHandler();

    private static final RollbackTaskHandler ROLLBACK = new RollbackTaskHandler();

    private TaskHandlerFactory() {
    }

    /**
     * 依据TaskJob的类型获取TaskHandler
     */
    public static ITaskHandler getTaskHandler(TaskJobType jobType) throws InnerServiceException {
        // A null jobType throws NullPointerException from the switch before any case is tried.
        switch (jobType) {
            case NORMAL:
                return NORMAL;
            case RETRY:
                return RETRY;
            case RESUME_PENDING:
                return RESUME;
            case ROLLBACK:
                return ROLLBACK;
            // Any job type not listed is logged and raised as an InnerServiceException naming the
            // type.
            default:
                String errMsg = String.format(Locale.ENGLISH, "execute task job type (%s) is not support", jobType);
                LOGGER.error(errMsg);
                throw new InnerServiceException("fulfillment.inner_process.failed", errMsg);
        }
    }
}
