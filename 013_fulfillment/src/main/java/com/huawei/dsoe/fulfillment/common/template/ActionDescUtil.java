/*
 * Reads action settings for a TaskNode. One method gets the node's maximum concurrency from the
 * action description in its resource package. The other builds the model map handed to FreeMarker
 * templates from the node, its previous draft and fulfilment nodes, and the incoming message.
 */
package com.huawei.dsoe.fulfillment.common.template;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.extend.DsoeExtendContext;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.bean.RequestData;
import com.huawei.dsoe.fulfillment.common.util.custompara.CustomizedParamUtil;
import com.huawei.dsoe.fulfillment.common.util.freemarker.TemplateCommonUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.respkg.model.ActionDesc;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ActionDescUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(ActionDescUtil.class);

    private static final int ACTION_CONCURRENT_NOT_LIMIT = 0;

    private ActionDescUtil() {
    }

    public static int getActionConcurrentSize(TaskNode taskNode) {
        ActionDesc actionDesc = null;
        try {
            actionDesc = ResourceUtil.getActionDesc(taskNode.getResourcePackage(), taskNode.getResourceName());
        } catch (ServiceException e) {
            String msg = "Get " + taskNode.getResourceName() + " max concurrent size failed!";
            LOGGER.error(msg, e);
        }
        return actionDesc == null ? ACTION_CONCURRENT_NOT_LIMIT : actionDesc.getMaxConcurrentSize();
    }

    public static Map<String, Object> constructFreemarkerParas(TaskNode taskNode, Message message) {
        Map<String, Object> paras = new HashMap<>();
        paras.put("requestData", TemplateCommonUtil.wrap(taskNode));
        // taskNode.getToscaNode() must be non-null. The oldRequestData and preRequestData keys are
        // added only when the matching node and its properties exist, so templates must cope with
        // their absence.
        NodeInstance preNodeInstance = taskNode.getToscaNode().getPreDraftNode();
        if(preNodeInstance != null && preNodeInstance.getProperties() != null){
            paras.put("oldRequestData", preNodeInstance.getProperties());
        }
        NodeInstance preFulfillNode = taskNode.getToscaNode().getPreFulfillNode();
        if(preFulfillNode != null && preFulfillNode.getProperties() != null){
            paras.put("preRequestData", preFulfillNode.getProperties());
        }

        if (message != null) {
            CustomizedParamUtil.appendCustomizedParam(paras, message);
            // message is known to be non-null here, so Optional.of cannot throw; a missing task
            // info or extend context simply leaves the key out.
            Optional<DsoeExtendContext> dsoeExtendContext = Optional.of(message)
                .map(RequestData::getTaskInfo)
                .map(TaskInfo::getDsoeExtendContext);
            // This put runs after appendCustomizedParam, so it replaces any same-named key added
            // there.
            dsoeExtendContext.ifPresent(extendContext -> paras.put("dsoeExtendContext", extendContext));
        }

        return paras;
    }
}
