/*
 * Picks, from a resource package's action list, the actions of one type whose conditions hold for
 * a given task node and order message. getCandidateActions takes a shortcut when no action of that
 * type has a condition and returns all of them. Otherwise it builds FreeMarker parameters from the
 * node and message. It then makes that node the thread's current task through TaskContextMgr while
 * the conditions are evaluated, and restores the earlier task afterwards. filterByCondition
 * prefers actions whose condition evaluated true and falls back to the unconditioned ones.
 */
package com.huawei.dsoe.fulfillment.common.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.template.ActionDescUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.respkg.util.ParamUtil;
import com.huawei.dsoe.respkg.model.ActionInfo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public final class ActionConditionFilter {
    private static final Logger LOGGER = LoggerFactory.getLogger(ActionConditionFilter.class);

    private ActionConditionFilter() {

    }

    /**
     * 获取候选的Action列表
     *
     * @param actionInfos Action列表
     * @param type Action类型
     * @param taskNode 当前节点
     * @param msg          工单消息体
     * @return 符合条件的Action
     * @throws ServiceException 内部异常
     */
    public static List<ActionInfo> getCandidateActions(List<ActionInfo> actionInfos, String type, final TaskNode taskNode,
            final Message msg) throws ServiceException {
        // A null or empty list is handed back as it came, so a null input yields null rather than
        // an empty list.
        if (CollectionUtils.isEmpty(actionInfos)) {
            return actionInfos;
        }
        // A non-null result means no action of this type has a condition, so no parameters are
        // built and no task switch happens.
        List<ActionInfo> results = allConditionIsNull(actionInfos, type);
        if (results != null) {
            return results;
        }
        Map<String, Object> paras = ActionDescUtil.constructFreemarkerParas(taskNode, msg);
        TaskNode threadTaskNode = TaskContextMgr.getCurrentTask();
        // Setting the node as current task also switches the thread's Spring context key to the
        // node's resource package (see TaskContextMgr.setCurrentTask) while the conditions are
        // evaluated. When no task is cached, equals(null) is false, so the switch is made.
        boolean cachedTaskChanged = !taskNode.equals(threadTaskNode);
        try {
            if (cachedTaskChanged) {
                TaskContextMgr.setCurrentTask(taskNode);
            }
            return filterByCondition(actionInfos, type, paras);
        } finally {
            // Runs even when evaluation throws. If no task was cached before, passing null clears
            // the task and puts back the Spring key saved by the set above.
            if (cachedTaskChanged) {
                TaskContextMgr.setCurrentTask(threadTaskNode);
            }
        }
    }

    /**
     * Returns null as soon as one action of the requested type has a non-null condition. Otherwise
     * it returns every action of that type in list order, which is an empty list when none has
     * that type.
     */
    private static List<ActionInfo> allConditionIsNull(List<ActionInfo> actionInfos, String type) {
        for (ActionInfo eachAct : actionInfos) {
            if (StringUtils.equals(eachAct.getType(), type)) {
                if (eachAct.getCondition() != null) {
                    return null;
                }
            }
        }
        List<ActionInfo> results = new ArrayList<ActionInfo>();
        for (ActionInfo eachAct : actionInfos) {
            if (StringUtils.equals(eachAct.getType(), type)) {
                results.add(eachAct);
            }
        }
        return results;
    }

    /**
     * Example: for actions A (no condition), B (condition true) and C (condition false), the
     * result is [B]. For A and C alone it is [A]. Both lists keep the input order, and a failing
     * condition parse propagates as ServiceException.
     */
    private static List<ActionInfo> filterByCondition(List<ActionInfo> actionInfos, String type,
            Map<String, Object> paras) throws ServiceException {
        List<ActionInfo> results = new ArrayList<ActionInfo>();
        List<ActionInfo> resultsTrueOnly = new ArrayList<ActionInfo>();
        for (ActionInfo eachAct : actionInfos) {
            if (!StringUtils.equals(eachAct.getType(), type)) {
                continue;
            }

            if (eachAct.getCondition() == null) {
                results.add(eachAct);
                continue;
            }
            if (ParamUtil.parseBoolean(eachAct.getCondition(), paras)) {
                results.add(eachAct);
                resultsTrueOnly.add(eachAct);
            }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("List<ActionInfo> results:{}", JsonUtil.toJson(results));
        }

        return resultsTrueOnly.isEmpty() ? results : resultsTrueOnly;
    }
}
