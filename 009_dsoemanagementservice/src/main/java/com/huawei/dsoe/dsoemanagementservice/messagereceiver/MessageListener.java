/*
 * Buffers notification nodes in a message cache and applies them per service from a background
 * polling loop. accept stores nodes under procLock and starts the loop on first use. Each round,
 * the loop takes the cached changes, hands every service whose lock can be taken to
 * MessageExecutor on a worker thread, then sleeps. A semaphore caps concurrent refreshes at
 * twenty. Dispatched services are removed from the map the cache returned, while busy services or
 * those beyond the cap are left in it.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver;

import com.huawei.dsoe.dsoemanagementservice.messagereceiver.cache.IMessageCache;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.model.NotifyNode;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.util.NotifyNodeHelper;
import com.huawei.dsoe.dsoemanagementservice.util.AsyncTaskThreadUtils;
import com.huawei.dsoe.dsoemanagementservice.util.ThreadLocalUtil;
import com.huawei.dsoe.implementation.NodeInstance;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * MessageListener.
 */
@Lazy
@Component("DSOEChangeNotifyListener")
public class MessageListener {
    /**
     * logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageListener.class);
    /**
     * Number of semaphore permits, so at most this many refreshService tasks from this listener
     * run at once.
     */
    private static final int MAX_PROC_THREAD_NUM = 20;
    /**
     * Pause in milliseconds between polling rounds.
     */
    private static final int POLL_INTERVAL = 500;
    @Autowired
    @Lazy
    private MessageExecutor msgExecutor;

    @Autowired
    @Lazy
    private MessageProcessor msgProcessor;

    @Autowired
    @Lazy
    private IMessageCache msgCache;

    /**
     * Volatile so the loop thread and accept's callers see each other's writes; set true once by
     * startListener and reset to false when the loop ends.
     */
    private volatile boolean started;

    /**
     * Guards the cache so accept's writes do not interleave with a polling round's reads and
     * removals.
     */
    private final Lock procLock = new ReentrantLock();
    private final Semaphore semaphore = new Semaphore(MAX_PROC_THREAD_NUM);

    public void accept(List<NotifyNode> notifyNodes) {
        if (CollectionUtils.isEmpty(notifyNodes)) {
            return;
        }
        try {
            procLock.lock();
            msgCache.putChanges(notifyNodes);
        } finally {
            procLock.unlock();
        }
        // Unsynchronized fast check; startListener checks again under the monitor, so concurrent
        // first calls start only one loop.
        if (!started) {
            startListener();
        }
    }

    private synchronized void startListener() {
        if (!started) {
            started = true;
            startLoopCheck();
        }
    }

    /**
     * <p>
     * start Loop Check. </p>.
     */
    public void startLoopCheck() {
        AsyncTaskThreadUtils.getExecutorService().execute(() -> {
            ThreadLocalUtil.setLogRouteKey("message");
            LOGGER.warn("<<MSG>> loop check started");
            try {
                // If a round throws, the finally resets started, so the next accept starts a new
                // loop.
                while (started) {
                    pullAndProcEvents();
                    sleep(POLL_INTERVAL);
                }
            } finally {
                LOGGER.warn("<<MSG>> loop check aborted");
                started = false;
                ThreadLocalUtil.removeLogRouteKey();
            }
        });
    }

    private void pullAndProcEvents() {
        try {
            procLock.lock();
            Map<String, Map<String, NodeInstance>> changeNodes = msgCache.getChanges();
            // With no cached changes, processMessage is called with an empty map and any nodes it
            // returns are merged in for dispatch.
            if (MapUtils.isEmpty(changeNodes)) {
                List<NotifyNode> notifyNodes = msgProcessor.processMessage(new HashMap<>());
                for (NotifyNode notifyNode : notifyNodes) {
                    NotifyNodeHelper.mergeNotifyNode(notifyNode, changeNodes);
                }
            }
            Iterator<Map.Entry<String, Map<String, NodeInstance>>> iterator = changeNodes.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Map<String, NodeInstance>> entry = iterator.next();
                // Services with no nodes are dropped without taking a permit.
                if (MapUtils.isEmpty(entry.getValue())) {
                    iterator.remove();
                    continue;
                }

                // Once all twenty permits are in use, the round stops early; the remaining entries
                // wait for the next round, and finally still releases procLock.
                if (!semaphore.tryAcquire()) {
                    return;
                }

                // The permit is taken before the lock. On success it passes to the async task,
                // which releases it; on failure it is given back here, and the entry stays.
                if (msgExecutor.preCheck(entry.getKey())) {
                    applyNodeChange(entry.getKey(), entry.getValue());
                    iterator.remove();
                } else {
                    semaphore.release();
                }
            }
        } finally {
            procLock.unlock();
        }
    }

    /**
     * apply Node Change.
     *
     * @param serviceID  serviceID
     * @param nodeInsMap nodeInsMap
     */
    public void applyNodeChange(String serviceID, Map<String, NodeInstance> nodeInsMap) {
        // Runs on the shared async executor. The finally returns the permit taken in
        // pullAndProcEvents and clears the route key even when refreshService throws.
        AsyncTaskThreadUtils.getExecutorService().execute(() -> {
            try {
                ThreadLocalUtil.setLogRouteKey("message");
                msgExecutor.refreshService(serviceID, nodeInsMap);
            } catch (Throwable error) {
                // The error is the last argument, so SLF4J prints its stack trace; catching
                // Throwable keeps any failure inside this task.
                LOGGER.warn("<<MSG>> apply change notify {} failed", serviceID, error);
            } finally {
                semaphore.release();
                ThreadLocalUtil.removeLogRouteKey();
            }
        });
    }

    private void sleep(int millSeconds) {
        try {
            TimeUnit.MILLISECONDS.sleep(millSeconds);
        } catch (InterruptedException e) {
            LOGGER.warn("<<MSG>> wait interrupted");
        }
    }
}
