/*
 * Scans task nodes for a stored temporary ServiceException. On the first one found, it logs it,
 * stores its formatted text as the node's exception message and throws it, which stops further
 * processing.
 */
package com.huawei.dsoe.fulfillment.extensions.impl.delegator;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.template.ExceptionTranslateHelper;
import com.huawei.dsoe.fulfillment.model.TaskNode;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TaskDelegatorUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskDelegatorUtil.class);

    private TaskDelegatorUtil() {
        super();
    }

    /**
     * 有临时异常时，抛出异常，中断处理
     */
    public static void checkTempException(Set<TaskNode> taskNodes) throws ServiceException {
        // Only the first node with a temp exception, in the set's iteration order, gets its
        // message recorded; later nodes are left unchanged.
        for (TaskNode taskNode : taskNodes) {
            ServiceException exception = taskNode.getTempException();
            if (exception != null) {
                LOGGER.error(taskNode.toString(), exception);
                String exceptionMsg = ExceptionTranslateHelper.formatException(exception);
                taskNode.setExcepMsg(exceptionMsg);
                throw exception;
            }
        }
    }
}
