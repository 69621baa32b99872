/*
 * Turns change-notification messages into changed node instances, then pairs each change with the
 * (serviceId, nodeId) pairs related to its resource key. parseMessage finds a notify template for
 * the message topic and parses the JSON payload against it. Its result has the shape
 * processMessage takes. processMessage runs under a lock: it looks up relations for the new keys
 * and for keys parked earlier in the message cache, then returns one NotifyNode per pair. Reports
 * with no relation are parked in the cache, merged with later reports for the same key, and
 * dropped once older than 30 minutes. Both public methods log failures and return empty results.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.NodeRelationDao;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.cache.IMessageCache;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.model.NotifyNode;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.model.UnMatchedNode;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.util.NotifyEventParser;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.util.NotifyNodeHelper;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEResourceTemplateDelegate;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * message processor
 *
 */
@Component("DSOEChangeNotifyProcessor")
@Lazy
public class MessageProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageProcessor.class);

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the longest time an unmatched change may sit in the cache.
     */
    private static final long AGING_TIME = 30 * 60 * 1000;

    /**
     * Serializes matchNodes, which reads the unmatched cache and then rewrites it.
     */
    private final Lock parseLock = new ReentrantLock();

    @Lazy
    @Resource
    private NodeRelationDao nodeRelationDao;

    /**
     * Used only to look up the notify template for a topic.
     */
    @Lazy
    @Autowired
    private DSOEResourceTemplateDelegate templateDelegate;

    /**
     * Used only to clear the delegate context in parseMessage's finally block.
     */
    @Lazy
    @Autowired
    private DSOEResourceTemplateDelegate resTemplateDelegate;

    @Lazy
    @Autowired
    private IMessageCache msgCache;

    /**
     * parse message content into node instances
     *
     * @param event message
     * @return changed nodes
     */
    public Map<String, NodeInstance> parseMessage(SDNOMessage event) {
        // This return comes before the try, so removeContext is not called for an empty payload.
        if (StringUtils.isEmpty(event.getPayload())) {
            LOGGER.info("<<MSG>> msg is empty.");
            return Collections.emptyMap();
        }
        try {
            String topic = event.getHeaders().getTopic();
            Map<String, Object> notifyTemplate = templateDelegate.getNotifyTemplate(topic);
            if (MapUtils.isEmpty(notifyTemplate)) {
                LOGGER.warn("<<MSG>> topic {} has no matched template", topic);
                return Collections.emptyMap();
            }
            return NotifyEventParser.parseEventMsg(notifyTemplate, convert(event.getPayload()));
        } catch (Throwable ex) {
            LOGGER.warn("<<MSG>> process message failed, topic = {}, content = {}, error = {}",
                event.getId(),
                event.getPayload(),
                ex.toString()
                );
            return Collections.emptyMap();
        } finally {
            // Runs after every return inside the try: the no-template path, the parsed path and
            // the failure path.
            resTemplateDelegate.removeContext();
        }
    }

    /**
     * process changed nodes
     *
     * @param changedNodes changed nodes
     * @return notify nodes
     */
    public List<NotifyNode> processMessage(Map<String, NodeInstance> changedNodes) {
        try {
            // Taken inside the try; finally releases it even when matching throws.
            parseLock.lock();

            return matchNodes(changedNodes);
        } catch (Throwable ex) {
            LOGGER.warn("<<MSG>> process message failed", ex);
            return Collections.emptyList();
        } finally {
            parseLock.unlock();
        }
    }

    /**
     * convert string content to json object
     *
     * @param msg string content
     * @return converted object
     */
    private Object convert(String msg) {
        if (StringUtils.isBlank(msg)) {
            return msg;
        }
        try {
            // Other exceptions propagate to parseMessage's catch. A blank string, or text that
            // throws IllegalArgumentException, is passed on as the raw string.
            return JsonUtil.fromJson(JsonUtil.getMapperWithNull(), msg, Object.class);
        } catch (IllegalArgumentException e) {
            LOGGER.warn("<<MSG>> convert message failed: msg = {} , error = {}", msg, e.toString());
            return msg;
        }
    }

    /**
     * match node
     *
     * @param reportNodes changes nodes
     * @return match nodes
     *
     * @throws ServiceException service exception
     */
    private List<NotifyNode> matchNodes(Map<String, NodeInstance> reportNodes) throws ServiceException {
        // LocalMessageCache returns its own map here, so the removals below and in
        // removeAgingNodes change the cache directly.
        Map<String, UnMatchedNode> unMatchedChanges = msgCache.getUnMatchedChanges();
        Set<String> resKeyIDs = new HashSet<>();
        resKeyIDs.addAll(reportNodes.keySet());
        resKeyIDs.addAll(unMatchedChanges.keySet());
        // Parked keys are queried with the new ones, so a change that failed to match earlier can
        // match once its relation exists.
        Map<String, Map<String, String>> relationMap = nodeRelationDao.queryNodeRelations(new ArrayList<>(resKeyIDs));
        if (MapUtils.isEmpty(relationMap)) {
            msgCache.putUnmatchedChanges(reportNodes);
            removeAgingNodes(unMatchedChanges);

            return Collections.emptyList();
        }
        List<NotifyNode> notifyNodes = new ArrayList<>();
        Map<String, List<Pair<String, String>>> matchedResKey = getMatchedResKey(relationMap);
        for (Entry<String, List<Pair<String, String>>> entry : matchedResKey.entrySet()) {
            String resKey = entry.getKey();
            // Both removals leave only unmatched keys behind. reportNodes is the caller's map, so
            // the caller sees it shrink.
            UnMatchedNode unMatchedChange = unMatchedChanges.remove(resKey);
            NodeInstance unMatchedNode = unMatchedChange != null ? unMatchedChange.getNodeInstance() : null;
            NodeInstance reportNode = reportNodes.remove(resKey);
            NodeInstance actualNode = getActualNode(reportNode, unMatchedNode);
            // A key that has relations but no data in either map yields no notifications.
            if (actualNode == null) {
                continue;
            }
            for (Pair<String, String> pair : entry.getValue()) {
                notifyNodes.add(new NotifyNode(pair.getKey(), pair.getValue(), actualNode));
            }
        }
        // Only reports whose key had no relation remain, and they are parked for a later message.
        msgCache.putUnmatchedChanges(reportNodes);
        removeAgingNodes(unMatchedChanges);

        return notifyNodes;
    }

    /**
     * get actual node instance
     *
     * @param reportNode report node
     * @param unMatchedNode unmatched node
     * @return node instance
     */
    private NodeInstance getActualNode(NodeInstance reportNode, NodeInstance unMatchedNode) {
        if (reportNode == null && unMatchedNode == null) {
            return null;
        }
        // The new report is passed to mergeNodeInstance first and the cached instance second. The
        // cached instance is then returned, as LocalMessageCache.putUnmatchedChanges also does.
        if (reportNode != null && unMatchedNode != null) {
            NotifyNodeHelper.mergeNodeInstance(reportNode, unMatchedNode);

            return unMatchedNode;
        }

        return reportNode != null ? reportNode : unMatchedNode;
    }

    /**
     * remove aging nodes from cache
     *
     * @param unMatchedChanges unmatched changed nodes
     */
    private void removeAgingNodes(Map<String, UnMatchedNode> unMatchedChanges) {
        Iterator<Entry<String, UnMatchedNode>> iterator = unMatchedChanges.entrySet().iterator();
        long currentTimeMillis = System.currentTimeMillis();
        while (iterator.hasNext()) {
            Entry<String, UnMatchedNode> entry = iterator.next();
            // The comparison is strictly greater. An entry stamped at t is kept at t + 1,800,000
            // and removed at t + 1,800,001.
            if (currentTimeMillis - entry.getValue().getTimestamp() > AGING_TIME) {
                LOGGER.warn("<<MSG>> changes for {} was out of data", entry.getKey());
                iterator.remove();
            }
        }

    }

    /**
     * get matched resources keys
     *
     * @param relationMap node relations
     * @return matched node info
     */
    private Map<String, List<Pair<String, String>>> getMatchedResKey(Map<String, Map<String, String>> relationMap) {
        // Inverts service -> (resKey -> nodeId) into resKey -> pairs. For example, {s1:{r1:n1,
        // r2:n2}, s2:{r1:n3}} becomes {r1:[(s1,n1),(s2,n3)], r2:[(s1,n2)]}.
        Map<String, List<Pair<String, String>>> result = new HashMap<>();
        for (Entry<String, Map<String, String>> entry : relationMap.entrySet()) {
            String serviceId = entry.getKey();
            Map<String, String> resMap = entry.getValue();
            for (Entry<String, String> resEntry : resMap.entrySet()) {
                String resKey = resEntry.getKey();
                String nodeId = resEntry.getValue();
                List<Pair<String, String>> pairList = result.get(resKey);
                if (pairList == null) {
                    pairList = new ArrayList<>();
                    result.put(resKey, pairList);
                }
                pairList.add(Pair.of(serviceId, nodeId));
            }
        }

        return result;
    }
}
