/*
 * Works out, from a node's resource description, the node's key ID, lower-data flag, ignore flag,
 * action names, child resources and dry-run entries. doProcess marks nodes with no resource name
 * as ignored. For nodes that are neither ignored nor reprocessing, it loads the ActionDesc and
 * builds template parameters. It then makes the node the thread's current task in TaskContextMgr,
 * fills key IDs (first pass only) and then actions, and restores the previous current task
 * afterwards. A key ID value comes from rendering a template against the node, or from climbing
 * "parent" segments and then walking a dotted path through property maps.
 */
package com.huawei.dsoe.fulfillment.tosca.framework.action;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.enums.ResourceNodeTypeEnum;
import com.huawei.dsoe.fulfillment.common.template.ActionDescUtil;
import com.huawei.dsoe.fulfillment.common.template.ResourceUtil;
import com.huawei.dsoe.fulfillment.common.util.ActionHelper;
import com.huawei.dsoe.fulfillment.common.util.TaskContextMgr;
import com.huawei.dsoe.fulfillment.common.util.freemarker.TemplateCommonUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.DryrunEnum;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.fulfillment.respkg.util.ParamUtil;
import com.huawei.dsoe.respkg.model.ActionDesc;
import com.huawei.dsoe.respkg.model.ActionInfo;
import com.huawei.netmatrix.unicbb.freemarker.FreeMarkerCommonUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * action description<br>
 * 
 */
public class TaskActionDescFilledAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskActionDescFilledAction.class);

    /**
     * A leading path segment with this name moves one node up the parent chain; when it is the
     * last segment, it is read as an ordinary property key instead.
     */
    private static final String KEYID_PARENT = "parent";

    /**
     * A node with an empty resource name is marked ignored and returns at once; nodes already
     * ignored or reprocessing are left unchanged.
     */
    public void doProcess(TaskNode tn, Message message, boolean isPostProcess)
            throws ServiceException {
        if (StringUtils.isEmpty(tn.getResourceName())) {
            // 设置当前节点为ignore跳过
            tn.setIgnore(true);
            return;
        }

        if (!tn.isIgnore() && !tn.isReprocessing()) {

            processKeyIdsAndFillActionDesc(tn, message, isPostProcess);
        }
    }

    /**
     * Throws a template exception when the package has no description for the resource name; the
     * template parameters are built before the current task is switched.
     */
    private void processKeyIdsAndFillActionDesc(TaskNode tn, Message message, boolean isPostProcess)
            throws ServiceException {
        // action_desc means resource desc file
        ActionDesc ad = ResourceUtil.getActionDesc(tn.getResourcePackage(), tn.getResourceName());
        // action desc对应的资源文件不存在
        if (ad == null) {
            LOGGER.error("The resource file is not exist. resPkg: {}, resName: {}",
                    tn.getResourcePackage(), tn.getResourceName());
            throw TemplateCommonUtil.buildResTemplateException("fulfillment.access_res_file.failed",
                    tn);
        }
        Map<String, Object> paras = ActionDescUtil.constructFreemarkerParas(tn, message);

        // The current task is swapped only when it differs from tn by equals, so the finally block
        // puts back exactly the task that was set before, even when filling throws.
        TaskNode threadTaskNode = TaskContextMgr.getCurrentTask();
        // 设置为当前任务
        boolean cachedTaskChanged = !tn.equals(threadTaskNode);
        try {
            if (cachedTaskChanged) {
                TaskContextMgr.setCurrentTask(tn);
            }

            // Key ID, lower-data and the empty-actions ignore check run only in the first pass; a
            // post-process pass only refills the action list.
            if (!isPostProcess) {
                fillKeyIDs(tn, ad, paras);
            }
            fillActionDesc(tn, ad, message);
        } finally {
            if (cachedTaskChanged) {
                TaskContextMgr.setCurrentTask(threadTaskNode);
            }
        }
    }

    private void fillKeyIDs(TaskNode tn, ActionDesc ad, Map<String, Object> paras)
            throws ServiceException {
        // 计算当前节点KeyID
        String keyValues = getValuesOfKeyIds(tn, ad);
        LOGGER.info("keyId: {}, {}", keyValues, tn);
        if (StringUtils.isNotBlank(keyValues)) {
            tn.setKeyId(keyValues);
        }

        boolean lowData = ParamUtil.parseBoolean(ad.getLowerData(), paras);
        tn.setLowerData(lowData);

        // Marking the node ignored here makes fillActionDesc skip the action lookup and go
        // straight to setTaskNodeIgnore.
        if (CollectionUtils.isEmpty(ad.getActions())) {
            tn.setIgnore(true);
            LOGGER.warn("<ignore>: actions is empty. {}", tn);
        }
    }

    /**
     * A lookup failure is stored on the node as a temp exception and not rethrown, and the node's
     * action names and child resources stay as they were.
     */
    private void fillActionDesc(TaskNode tn, ActionDesc ad, Message message)
            throws ServiceException {
        TaskActionType taskActionType = tn.getActionType();
        List<ActionInfo> ais = null;
        if (!tn.isIgnore()) {
            try {
                ais = getOneActionInfo(taskActionType, ad, tn, message);
            } catch (ServiceException se) {
                tn.setTempException(se);
                return;
            }
        }
        // ais is still null for an ignored node, so setTaskNodeIgnore runs and may clear the
        // ignore flag, for instance when post-processing flagged changed properties.
        if (CollectionUtils.isEmpty(ais)) {
            setTaskNodeIgnore(tn, message);
            return;
        }

        // Action names keep the order of ais, child resources are the union of every action's
        // include nodes without duplicates, and only dry-run actions get a RESOURCE_DESC entry in
        // the dry-run map.
        List<String> actionNameList = Lists.newArrayListWithCapacity(ais.size());
        Set<String> newChildResoureSet = Sets.newHashSet();
        ais.forEach(ai -> {
            actionNameList.add(ai.getAction());
            if (CollectionUtils.isNotEmpty(ai.getIncludeNodes())) {
                newChildResoureSet.addAll(ai.getIncludeNodes());
            }
            if (ai.isDryRun()) {
                tn.getDryRunMap().put(ai.getAction(), DryrunEnum.RESOURCE_DESC);
            }
        });
        tn.setActionNames(actionNameList);
        tn.setChildResource(newChildResoureSet);
    }

    /**
     * Outside rollback, the node is ignored only when no post-process property change was flagged.
     * In rollback it also stays active when the origin action has a rollback. For example, no
     * rollback and no prop change gives ignore true, while having a rollback gives ignore false
     * either way. A non-null action name from that lookup becomes the node's only action.
     */
    private void setTaskNodeIgnore(TaskNode tn, Message message) throws ServiceException {
        boolean noPropChange = !tn.isPostProcChangedProps();
        // 非ROLLBACK阶段
        if (!TaskJobType.ROLLBACK.equals(message.getJobType())) {
            tn.setIgnore(noPropChange);
            LOGGER.warn("<ignore>: can not find matched action. {}, no prop change:{}.", tn,
                    noPropChange);
        } else {// ROLLBACK阶段
            Pair<Boolean, String> p = ResourceUtil.getOriginActionHasRollback(tn, message);
            boolean hasRollbackFlag = p.getKey();
            tn.setIgnore(!hasRollbackFlag && noPropChange);
            if (p.getValue() != null) {
                tn.setActionNames(Collections.singletonList(p.getValue()));
            }
            LOGGER.warn(
                    "<ignore>: can not find matched action. {}, no rollback desc:{}, no prop change:{}.",
                    tn, !hasRollbackFlag, noPropChange);
        }
    }

    /**
     * Values are joined with no separator: ids ["a", "parent.b"] with own property a = "x" and
     * parent property b = 5 give "x5". Values that are not String, Integer or Long, null included,
     * are skipped, so the result can be "" and fillKeyIDs then ignores it. An empty id list
     * returns null, with a warning unless the type is resource allocate.
     */
    String getValuesOfKeyIds(TaskNode tn, ActionDesc ad) throws ServiceException {
        List<String> ids = ad.getKeyId();
        if (CollectionUtils.isEmpty(ids)) {
            if (!StringUtils.equals(ad.getType(),
                    ResourceNodeTypeEnum.RESOURCE_ALLOCATE.getValue())) {
                LOGGER.warn("keyId is empty. {}:{}", tn.getResourcePackage(), tn.getResourceName());
            }
            return null;
        }
        StringBuilder str = new StringBuilder();
        for (String id : ids) {
            Object s;
            if (FreeMarkerCommonUtil.isFtl(id)) {
                s = getKeyIdValue(id, tn);
            } else {
                s = getObjectKeyByPath(id, tn);
            }
            if (s instanceof String || s instanceof Integer || s instanceof Long) {
                str.append(s);
            }
        }
        return str.toString();
    }

    /**
     * Only the wrapped node is bound, under "requestData", not the parameters built in
     * processKeyIdsAndFillActionDesc.
     */
    private String getKeyIdValue(String id, TaskNode tn) throws ServiceException {
        Map<String, Object> paras = new HashMap<>();
        paras.put("requestData", TemplateCommonUtil.wrap(tn));
        return TemplateCommonUtil.parseData(id, paras);
    }

    /**
     * "parent.parent.vpc.id" climbs two parents and then reads propertyMap["vpc"]["id"]. A lone
     * "parent" reads key "parent" from tn's own map. Null is returned when a parent is missing or
     * a step hits a non-Map value, a null property map included. StringUtils.split merges adjacent
     * dots, so "a..b" acts like "a.b".
     */
    private Object getObjectKeyByPath(String path, TaskNode tn) {
        if (StringUtils.isBlank(path) || tn == null) {
            return null;
        }
        TaskNode tNode = tn;
        String[] pathNodeList = StringUtils.split(path, ".");
        int idx = 0;
        while (idx < pathNodeList.length - 1 && KEYID_PARENT.equals(pathNodeList[idx])) {
            // 一直向上节点找parent
            tNode = tNode.getParent();
            if (tNode == null) {
                return null;
            }
            idx++;
        }
        // 到达最后节点取值
        Object result = tNode.getPropertyMap();
        for (; idx < pathNodeList.length; ++idx) {
            if (!(result instanceof Map)) {
                return null;
            }
            result = ((Map) result).get(pathNodeList[idx]);
        }
        return result;
    }

    /**
     * CREATE, DELETE, SYNC and READ look up at most one action by the type's name. UPDATE takes
     * whatever list getUpdateAction returns, which replaces the preallocated one. Any other type
     * logs a warning and gives an empty list.
     */
    private List<ActionInfo> getOneActionInfo(final TaskActionType taskActionType,
            final ActionDesc ad, final TaskNode task, Message message) throws ServiceException {
        List<ActionInfo> ais = Lists.newArrayListWithCapacity(16);

        switch (taskActionType) {
            case CREATE:
            case DELETE:
            case SYNC:
            case READ:
                ActionInfo ai = ActionHelper.getAction(ad, taskActionType.toString(), task,
                        message);
                if (null != ai) {
                    ais.add(ai);
                }
                break;
            case UPDATE:
                ais = ActionHelper.getUpdateAction(ad, task, message);
                break;
            default:
                LOGGER.warn("Can not find action type:{}.", taskActionType);
        }

        return ais;
    }

}
