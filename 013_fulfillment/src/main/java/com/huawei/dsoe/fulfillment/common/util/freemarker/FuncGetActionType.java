/*
 * Template function that returns the action type value of the task node wrapped in its single
 * argument. It returns null when the argument is missing or wraps something other than a task
 * node.
 */
package com.huawei.dsoe.fulfillment.common.util.freemarker;

import com.huawei.dsoe.fulfillment.model.TaskNode;

import freemarker.template.TemplateModelException;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuncGetActionType extends FreeMarkerMethodExt {

    private static final Logger LOGGER = LoggerFactory.getLogger(FuncGetActionType.class);

    @Override
    public Object execute(List<Object> argList) throws TemplateModelException {
        // Reads the wrapped argument directly, without unwrapArgs, because it needs the task-node
        // model itself.
        Object firstArg = argList.get(0);
        if (null == firstArg) {
            LOGGER.warn("firstArg is null.");
            return null;
        }

        // Wrong types are logged as warnings and give null instead of failing the template.
        if (!(firstArg instanceof TaskNodeTemplateModel)) {
            LOGGER.warn("firstArg not a TaskNodeTemplateMode instance: {}", firstArg.getClass().getName());
            return null;
        }

        Object obj = ((TaskNodeTemplateModel) firstArg).getObj();
        if (!(obj instanceof TaskNode)) {
            LOGGER.warn("TaskNodeTemplateModel.obj not a TaskNode instance");
            return null;
        }
        return ((TaskNode) obj).getActionType().getValue();
    }

    @Override
    void validate(List<Object> argList) throws TemplateModelException {
        // Exactly one argument is allowed; zero or two arguments end rendering with an exception.
        if (CollectionUtils.isEmpty(argList) || argList.size() != 1) {
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER, MessageFormat.format("args size not equals 1. size: {0}", argList.size()));
        }
    }
}
