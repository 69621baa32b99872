/*
 * Keeps per-thread state for the task being processed: the current TaskNode and the Spring context
 * key that was active before it was set. Setting a task switches the thread's Spring context key
 * to the task's resource package, and clearing the task restores the remembered key. Because the
 * values live in ThreadLocals, a thread from a pool keeps them until they are cleared, so each set
 * needs a later clear or set back on the same thread.
 */
package com.huawei.dsoe.fulfillment.common.util;

import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TaskContextMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskContextMgr.class);

    private static final ThreadLocal<TaskNode> CUR_THREAD_TASK_NODE = new ThreadLocal<>();

    private static final ThreadLocal<String> PRE_SPRING_KEY = new ThreadLocal<>();

    private TaskContextMgr() {
    }

    public static TaskNode getCurrentTask() {
        return CUR_THREAD_TASK_NODE.get();
    }

    /**
     * 设置当前线程正在处理的 Task
     *
     * @param taskNode 当前处理的节点，为null时清除
     */
    public static void setCurrentTask(TaskNode taskNode) {
        if (taskNode == null) {
            removeCurrentTask();
            return;
        }
        CUR_THREAD_TASK_NODE.set(taskNode);
        // Saves the key in force right now, so a later removeCurrentTask restores the key from
        // just before the most recent set, not from before the first.
        PRE_SPRING_KEY.set(SpringContextHelper.getApplicationContextKey());
        setSpringContextKey(taskNode.getResourcePackage());
    }

    public static String getCurrentResourcePkg() {
        TaskNode currentTask = getCurrentTask();
        return Objects.nonNull(currentTask) ? currentTask.getResourcePackage() : null;
    }

    public static void removeCurrentTask() {
        CUR_THREAD_TASK_NODE.remove();
        // The saved key is not cleared here. A null or empty saved key removes the thread's Spring
        // key instead of setting one.
        setSpringContextKey(PRE_SPRING_KEY.get());
    }

    /**
     * 设置当前线程的Spring上下文键，键为空时移除
     * @param key 上下文键
     */
    public static void setSpringContextKey(String key) {
        String preKey = SpringContextHelper.getApplicationContextKey();
        // Any empty key, including null, removes the thread's key.
        if (StringUtils.isEmpty(key)) {
            LOGGER.info("remove spring context key {}", preKey);
            SpringContextHelper.removeApplicationContextKey();
        } else {
            LOGGER.info("update spring context key from {} to {}", preKey, key);
            SpringContextHelper.setApplicationContextKey(key);
        }
    }
}
