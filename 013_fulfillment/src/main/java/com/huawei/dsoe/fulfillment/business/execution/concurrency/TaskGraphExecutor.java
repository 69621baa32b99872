/*
 * Runs each node of a message's task graph once its dependencies allow, writing each node's
 * outcome into the task status map, which both the scheduling loop and the pool threads read.
 * executeTasks first seeds the per-resource limiter. startTask then repeatedly scans the waiting
 * list for nodes whose dependency nodes have finished: ignored or reprocessing nodes run inline on
 * the calling thread, and the rest go to the shared thread pool behind a 20-permit semaphore.
 * Dependencies are predecessors in the graph, or successors when setReverse(true) has been called
 * before executeTasks. Once the waiting list drains, wait4Finish polls the status map until every
 * entry reports finished.
 */
package com.huawei.dsoe.fulfillment.business.execution.concurrency;

import com.google.common.graph.MutableGraph;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.bean.task.GroupEndNode;
import com.huawei.dsoe.fulfillment.common.util.ActionGroupUtil;
import com.huawei.dsoe.fulfillment.common.util.FulfillmentThreadPool;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskGraphExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(TaskGraphExecutor.class);

    /**
     * Permits of the semaphore, so at most 20 pool tasks from one executor are in flight at once;
     * ignored and reprocessing nodes run inline and take no permit.
     */
    private static final int CONCURRENCY = 20;

    /**
     * Polling period in milliseconds, used both while no node is ready and while waiting for the
     * last pool tasks.
     */
    private static final int INTERVAL = 100;

    private final MutableGraph<TaskNode> taskGraph;

    private final Message message;

    private final Map<String, TaskStatus> taskStatusMap;

    /**
     * Starts as a copy of the graph's nodes; a node leaves it when it is dispatched, marked STOP,
     * or found already past INIT.
     */
    private final List<TaskNode> waitingList;

    private final ITaskExecutor worker;

    private final Semaphore semaphore;

    private final TaskLimiter concurrentHelper = new TaskLimiter();

    /**
     * 逐个执行节点模型：
     * 1、正执行，每次都是从根节点遍历，找到一个可执行的无依赖节点，若执行成功，则标记为已执行
     * 2、逆执行，每次从叶子节点遍历，找到一个无依赖可执行的节点，若执行成功，则标记为已执行
     * 3、如果没有节点在执行，但是所有节点都标记为已执行，则流程执行完毕
     */
    private boolean reverse;
    private final boolean isDryRun;

    public TaskGraphExecutor(Message message, Map<String, TaskStatus> taskStatusMap, ITaskExecutor worker) {
        this.message = message;
        this.taskStatusMap = taskStatusMap;
        this.worker = worker;
        this.taskGraph = message.getGraph();
        this.waitingList = new ArrayList<>(taskGraph.nodes());
        this.semaphore = new Semaphore(CONCURRENCY, false);
        this.isDryRun = message.getCtrlParam().isDryRunNormal();
    }

    public void executeTasks() throws ServiceException {
        // 初始化接口并发控制Map
        concurrentHelper.init(waitingList);
        startTask();
        wait4Finish();
    }

    private void startTask() throws ServiceException {

        // An empty waiting list only means every node has been dispatched or stopped; pool tasks
        // may still be running, which is why wait4Finish is called afterwards.
        while (!waitingList.isEmpty()) {
            // 1、找到可执行节点
            List<TaskNode> readyTasks = getReadyTasks();
            if (readyTasks.isEmpty()) {
                sleep();
                continue;
            }

            // 2、如果选出的待执行节点都是聚合、跳过和重编排的，同步执行
            List<TaskNode> simpleTasks = readyTasks.stream().filter(this::isSimpleTask).collect(Collectors.toList());
            syncRun(simpleTasks);

            // 3、RPC,异步执行
            List<TaskNode> complexTasks = new ArrayList<>(CollectionUtils.removeAll(readyTasks, simpleTasks));
            asyncRun(complexTasks);
        }
    }

    private void syncRun(List<TaskNode> tasks) {

        for (TaskNode task : tasks) {
            worker.doTaskNode(task, this.message, this.taskStatusMap);
        }
    }

    private void asyncRun(List<TaskNode> tasks) throws ServiceException {

        for (TaskNode task : tasks) {
            try {
                // Blocks this scheduling thread while 20 pool tasks are running; on interrupt it
                // logs and still waits for a permit, so the node is not skipped.
                semaphore.acquire();
            } catch (InterruptedException e) {
                LOGGER.warn("semaphore interrupted");
                semaphore.acquireUninterruptibly();
            }
            FulfillmentThreadPool.getInstance().execute(
                    () -> {
                        try {
                            // dryRun重启流程，当前正向聚合内如果有重编排节点或handwork节点，应该stop
                            if (isDryRun && ActionGroupUtil.isAbendGroupHasStopNode(this.taskGraph, task, taskStatusMap)) {
                                // A node stopped here still passes through the finally block,
                                // returning both its limiter slot and its permit.
                                this.taskStatusMap.put(task.getTaskId(), TaskStatus.STOP);
                                return;
                            }
                            worker.doTaskNode(task, this.message, this.taskStatusMap);
                        } finally {
                            // 移除流程中已经执行的接口相同节点, 并发控制计数器更新
                            concurrentHelper.release(task);
                            semaphore.release();
                        }
                    });
        }
    }

    private void wait4Finish() {
        while (true) {
            // Returns only when every value in the map is finished, checking every 100 ms.
            boolean isAllNodesFinished = this.taskStatusMap.values().stream().allMatch(TaskStatus::isFinished);
            if (isAllNodesFinished) {
                return;
            }
            sleep();
        }
    }

    private void sleep() {
        try {
            // An interrupt is logged and swallowed, so the caller simply polls again.
            TimeUnit.MILLISECONDS.sleep(INTERVAL);
        } catch (InterruptedException e) {
            LOGGER.warn("InterruptedException occurred");
        }
    }

    private List<TaskNode> getReadyTasks() {
        List<TaskNode> readyTasks = new ArrayList<>();

        Iterator<TaskNode> iterator = this.waitingList.iterator();

        while (iterator.hasNext()) {
            TaskNode taskNode = iterator.next();

            // Any status other than INIT, including no entry at all, counts as already handled, so
            // the node is dropped without running.
            if (isExecuted(taskNode)) {
                iterator.remove();
                continue;
            }

            // Three outcomes: ready when all dependencies are FINISH; when any dependency is STOP,
            // the node is either stopped or, if it is a group end whose begin finished, ready once
            // every dependency is finished in any way; otherwise, for example while a dependency
            // is still running, it stays in the list for the next scan.
            boolean isReady = false;
            // A node with no dependency nodes passes, since allMatch on an empty set is true, so
            // roots (or leaves in reverse) are ready on the first scan.
            if (isDepFinished(taskNode)) {
                isReady = true;
            } else if (hasDepFailed(taskNode)) {
                // 若依赖节点失败，对于聚合判断是否需要执行
                if (!isGroupEndNeedRun(taskNode)) {
                    // 非正向聚合，或正向聚合失败之后跳过聚合执行
                    this.taskStatusMap.put(taskNode.getTaskId(), TaskStatus.STOP);
                    iterator.remove();
                    continue;
                } else {
                    // 执行聚合节点，若满足聚合执行条件，非聚合节点异常，依赖非聚合节点执行完成即认为满足聚合依赖，否则依赖聚合开始完成即认为满足聚合依赖
                    isReady = isGroupEndDependentFinished(taskNode);
                }
            }

            // The limiter is consulted only for ready non-simple nodes, and the node is removed
            // only when a slot is granted; a refused node stays waiting and is retried on the next
            // scan.
            if (isReady && (isSimpleTask(taskNode) || concurrentHelper.acquire(taskNode))) {
                readyTasks.add(taskNode);
                iterator.remove();
            }
        }

        return readyTasks;

    }

    private boolean isSimpleTask(TaskNode taskNode) {
        return taskNode.isIgnore() || taskNode.isReprocessing();
    }

    private boolean isGroupEndNeedRun(TaskNode taskNode) {
        // True only for a group end node whose begin task reached FINISH.
        return (taskNode instanceof GroupEndNode) && (TaskStatus.FINISH.equals(this.taskStatusMap.get(((GroupEndNode) taskNode).getBeginTaskId())));
    }

    private boolean isGroupEndDependentFinished(TaskNode groupEndTask) {
        if (!(groupEndTask instanceof GroupEndNode)) {
            return false;
        }
        Set<TaskNode> depNodes = getDependTasks(groupEndTask);
        return depNodes.stream()
                .allMatch(depNode -> {
                    TaskStatus status = this.taskStatusMap.get(depNode.getTaskId());
                    // A dependency with no status entry counts as unfinished.
                    return status != null && status.isFinished();
                });

    }

    private boolean isExecuted(TaskNode taskNode) {
        TaskStatus taskStatus = this.taskStatusMap.get(taskNode.getTaskId());
        return TaskStatus.INIT != taskStatus;
    }

    private boolean isDepFinished(TaskNode taskNode) {
        Set<TaskNode> depNodes = getDependTasks(taskNode);
        return depNodes.stream()
                .allMatch(dep -> TaskStatus.FINISH.equals(taskStatusMap.get(dep.getTaskId())));
    }

    private boolean hasDepFailed(TaskNode taskNode) {
        Set<TaskNode> depNodes = getDependTasks(taskNode);

        return depNodes.stream()
                .anyMatch(dep -> TaskStatus.STOP.equals(taskStatusMap.get(dep.getTaskId())));
    }

    private Set<TaskNode> getDependTasks(TaskNode taskNode) {
        // Sets the direction for the whole executor; in reverse mode a node waits on its
        // successors, so leaves run first.
        return this.reverse ? this.taskGraph.successors(taskNode) : this.taskGraph.predecessors(taskNode);
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
