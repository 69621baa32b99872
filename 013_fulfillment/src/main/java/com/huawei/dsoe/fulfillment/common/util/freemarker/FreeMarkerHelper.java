/*
 * Static helpers shared by the template functions in this package. They test argument kinds, get a
 * task node's property map, unwrap a sequence into a Java list, and log then throw template
 * errors. The only shared state is the bean wrapper used to unwrap sequence elements.
 */
package com.huawei.dsoe.fulfillment.common.util.freemarker;

import com.google.common.collect.Lists;
import com.huawei.dsoe.fulfillment.model.TaskNode;

import freemarker.ext.beans.BeansWrapper;
import freemarker.ext.beans.BeansWrapperBuilder;
import freemarker.template.Configuration;
import freemarker.template.SimpleHash;
import freemarker.template.SimpleSequence;
import freemarker.template.TemplateModelException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FreeMarkerHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(FreeMarkerHelper.class);

    /**
     * Built for the running template engine version; toList uses it to turn each sequence element
     * back into its underlying Java object.
     */
    private static BeansWrapper beansWrapper = new BeansWrapperBuilder(Configuration.getVersion()).build();

    private FreeMarkerHelper() {
    }

    /**
     * 判断arg是否是JSON对象或TaskNode对象
     *
     * @param arg 参数
     * @return boolean
     */
    public static boolean isJsonObjOrTaskNodeTemplateModel(Object arg) {
        // Scalars and numbers return false; only these three model kinds count as structured
        // values.
        return arg instanceof SimpleHash
            || arg instanceof SimpleSequence
            || arg instanceof TaskNodeTemplateModel;
    }

    /**
     * 获取节点属性
     *
     * @param taskNodeTemplateModel TaskNodeTemplateModel
     * @return Object
     * @throws TemplateModelException TemplateModelException
     */
    public static Object getTaskNodeProperties(TaskNodeTemplateModel taskNodeTemplateModel)
        throws TemplateModelException {
        Object obj = taskNodeTemplateModel.getObj();
        // Any other wrapped object is rejected with an exception, so callers get either the
        // property map or a failure, never null.
        if (obj instanceof TaskNode) {
            return ((TaskNode)obj).getPropertyMap();
        }
        LOGGER.error("TaskNodeTemplateModel obj not TaskNode instance");
        throw new TemplateModelException("TaskNodeTemplateModel obj not TaskNode instance");
    }

    /**
     * unwrap
     *
     * @param simpleSequence 简单序列
     * @return List
     * @throws TemplateModelException TemplateModelException
     */
    public static List<Object> toList(SimpleSequence simpleSequence) throws TemplateModelException {
        // A null or empty sequence yields a new empty list rather than null, so callers can
        // iterate without a null check.
        if (null != simpleSequence && simpleSequence.size() > 0) {
            int size = simpleSequence.size();
            List<Object> resultList = Lists.newArrayListWithCapacity(size);
            for (int index = 0; index < size; index++) {
                // For a sequence holding scalars "a" and "b", the result is a list of the two
                // strings.
                resultList.add(beansWrapper.unwrap(simpleSequence.get(index)));
            }
            return resultList;
        } else {
            return Lists.newArrayList();
        }
    }

    /**
     * 记录错误日志并抛出TemplateModelException
     *
     * @param logger 日志
     * @param errorInfo errorInfo
     * @throws TemplateModelException TemplateModelException
     */
    public static void throwNewTemplateModelException(Logger logger, String errorInfo) throws TemplateModelException {
        // A null logger only skips logging; the exception is thrown in every case, so this method
        // never returns normally.
        if (null != logger) {
            logger.error(errorInfo);
        }
        throw new TemplateModelException(errorInfo);
    }
}
