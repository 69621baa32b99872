/*
 * Caps how many nodes sharing one resource name may run at once, using a counter per name that
 * acquire decrements and release increments. init sets each counter once from the action's
 * configured concurrency size, and names left out of the map are never limited.
 */
package com.huawei.dsoe.fulfillment.business.execution.concurrency;

import com.google.common.util.concurrent.AtomicLongMap;
import com.huawei.dsoe.fulfillment.common.template.ActionDescUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程并发限制计数器，主要功能如下：
 *      1、初始化每一个接口的并发数
 *      2、接口执行结束时获取可并发数+1，接口待执行时，获取可并发数-1
 */

public class TaskLimiter {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskLimiter.class);

    /**
     * 并发限制，最多不超过20
     */
    private static final int CONCURRENCY = 20;

    /**
     * 用来记录流程中每一个接口操作可以并发的数量
     */
    private final AtomicLongMap<String> identicalNodeCounter = AtomicLongMap.create();

    /**
     * Guards acquire's check-then-decrement so two callers cannot both take the last slot; release
     * increments atomically without it.
     */
    private final Object lock = new Object();


    /**
     * 初始化缓存Map
     *
     * @param taskNodeList 待处理的节点集合
     */
    public void init(List<TaskNode> taskNodeList) {
        for (TaskNode taskNode : taskNodeList) {
            String resourceName = taskNode.getResourceName();

            // Only the first node seen for a name sets its counter; later nodes with the same name
            // are skipped.
            if (resourceName == null || identicalNodeCounter.containsKey(resourceName)) {
                continue;
            }

            int concurrentSize = ActionDescUtil.getActionConcurrentSize(taskNode);
            // Sizes of 0 or less, or 20 or more, leave the name untracked, so acquire and release
            // ignore it; for example, a size of 3 is stored and lets three nodes hold slots, while
            // a size of 20 is not stored.
            if (concurrentSize <= 0 || concurrentSize >= CONCURRENCY) {
                continue;
            }

            identicalNodeCounter.put(resourceName, concurrentSize);
        }

        LOGGER.warn("InitIdenticalNodeCounter, init:{}.", identicalNodeCounter);
    }

    /**
     * 接口执行结束时调用，接口缓存计数器+1
     */
    public void release(TaskNode taskNode) {
        String resourceName = taskNode.getResourceName();
        // Untracked names are ignored, matching acquire, which never decremented them.
        if (resourceName == null || !identicalNodeCounter.containsKey(resourceName)) {
            return;
        }

        long count = identicalNodeCounter.incrementAndGet(resourceName);
        LOGGER.warn("InitIdenticalNodeCounter, {}:{} execute finished, now remain counter is {}.", resourceName,
                taskNode.getNodeId(), count);
    }

    /**
     * 接口待执行时调用，接口缓存计数器-1，返回值表示此节点是否被允许执行
     * 若scorpio不需要做并发控制，直接返回true
     */
    public boolean acquire(TaskNode taskNode) {
        String resourceName = taskNode.getResourceName();
        if (resourceName == null || !identicalNodeCounter.containsKey(resourceName)) {
            return true;
        }

        synchronized (lock) {
            // Example: a counter initialised to 2 allows two acquires (2→1→0); the third returns
            // false without changing the count until a release brings it back to 1.
            if (identicalNodeCounter.get(resourceName) <= 0) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("InitIdenticalNodeCounter, {} has no more count.", resourceName);
                }
                return false;
            }
            long count = identicalNodeCounter.decrementAndGet(resourceName);
            LOGGER.info("InitIdenticalNodeCounter, {}:{} is ready, now remain counter is {}.", resourceName,
                    taskNode.getNodeId(), count);
            return true;
        }
    }

}
