/*
 * Template method that reports whether two JSON values are unchanged, returning true when nothing
 * differs or every difference is excluded and false otherwise. Both arguments are turned into JSON
 * text by toJsonStr and parsed into JsonNode trees, then the Spring-managed JsonNodeUtil collects
 * the paths of differing properties into a set. An optional third sequence lists properties to
 * ignore, which existExcludeProperties matches against each changed path.
 */
package com.huawei.dsoe.fulfillment.common.util.freemarker;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Sets;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.fulfillment.common.json.JsonNodeUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import freemarker.template.SimpleHash;
import freemarker.template.SimpleScalar;
import freemarker.template.SimpleSequence;
import freemarker.template.TemplateModelException;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述: 对比两个json内容是否变化<br/>
 *
 */
public class JsonComparator extends FreeMarkerMethodExt {
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonComparator.class);

    private static final int TWO_ARG_SIZE = 2;

    /**
     * The third argument, the exclusion sequence, is optional.
     */
    private static final int THREE_ARG_SIZE = 3;

    @Override
    public Object execute(List<Object> args) throws TemplateModelException {
        try {
            String oldProperties = toJsonStr(args.get(0));
            // A null argument becomes a null tree rather than an error, leaving the
            // null-versus-value case to calcDeepChangedPros.
            JsonNode oldJsonNode = null == oldProperties ? null : JsonUtil.fromJson(oldProperties, JsonNode.class);

            String newProperties = toJsonStr(args.get(1));
            JsonNode newJsonNode = null == newProperties ? null : JsonUtil.fromJson(newProperties, JsonNode.class);

            JsonNodeUtil jsonNodeUtil = SpringContextUtil.getBean(JsonNodeUtil.class);
            Set<String> changedProperties = Sets.newHashSetWithExpectedSize(16);
            jsonNodeUtil.calcDeepChangedPros("", changedProperties, oldJsonNode, newJsonNode);
            // An empty change set means the values count as unchanged, whatever the exclusions
            // say.
            if (CollectionUtils.isEmpty(changedProperties)) {
                return true;
            }

            // 日志记录有变化的属性键值
            LOGGER.info("changedProperties: {}", JsonUtil.toJsonWithNull(changedProperties));

            // Without exclusions, or with a null third argument, any change counts.
            if (args.size() == TWO_ARG_SIZE || null == args.get(TWO_ARG_SIZE)) {
                return false;
            }

            List<String> excludeProperties = CastUtil.castList(FreeMarkerHelper.toList((SimpleSequence)args.get(TWO_ARG_SIZE)));
            // 日志记录排除属性键值
            LOGGER.info("excludeProperties: {}", JsonUtil.toJsonWithNull(excludeProperties));
            // Returns false at the first changed path that no exclusion covers, and true only if
            // each one is covered.
            for (String actualProperty : changedProperties) {
                // 如果变化属性不包含在排除属性里，则判断有变化
                if (!existExcludeProperties(actualProperty, excludeProperties)) {
                    return false;
                }
            }
            return true;
        } catch (InnerServiceException e) {
            LOGGER.error("compareJson error.", e);
            throw new TemplateModelException("compareJson error", e);
        }
    }

    @Override
    void validate(List<Object> args) throws TemplateModelException {
        if (CollectionUtils.isEmpty(args)) {
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER, "args is empty");
        }
        if (args.size() != TWO_ARG_SIZE && args.size() != THREE_ARG_SIZE) {
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER,
                MessageFormat.format("args length is not correct. size:{0}", args.size()));
        }
        if (args.size() == THREE_ARG_SIZE && null != args.get(TWO_ARG_SIZE) &&
            !(args.get(TWO_ARG_SIZE) instanceof SimpleSequence)) {
            String errorInfo = MessageFormat.format("the third arg type error: {0}", args.get(TWO_ARG_SIZE).getClass().getName());
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER, errorInfo);
        }
    }

    /**
     * Converts a supported template value to JSON text: a scalar is taken as already being JSON, a
     * hash or sequence is unwrapped and serialised, and a task node wrapper contributes its
     * properties; null yields null.
     */
    private String toJsonStr(Object arg) throws TemplateModelException, InnerServiceException {
        if (null == arg) {
            return null;
        }

        if (arg instanceof SimpleScalar) {
            return ((SimpleScalar)arg).getAsString();
        }

        if (arg instanceof SimpleHash) {
            return JsonUtil.toJsonWithNull(((SimpleHash)arg).toMap());
        }

        if (arg instanceof SimpleSequence) {
            return JsonUtil.toJsonWithNull(FreeMarkerHelper.toList((SimpleSequence)arg));
        }

        if (arg instanceof TaskNodeTemplateModel) {
            return JsonUtil.toJsonWithNull(FreeMarkerHelper.getTaskNodeProperties((TaskNodeTemplateModel)arg));
        }

        String errorInfo = MessageFormat.format("The type not support: {0}", arg.getClass().getName());
        LOGGER.error(errorInfo);
        throw new TemplateModelException(errorInfo);
    }

    /**
     * Tells whether one changed path is covered: "*" covers everything, "p.*" covers p itself and
     * anything under "p.", otherwise only an exact match counts. Example: "a.*" covers "a" and
     * "a.b" because "a." and "a.b." start with "a.", but not "ab".
     */
    private boolean existExcludeProperties(String actualProperty, List<String> excludeProperties) {
        for (String excludeProperty : excludeProperties) {
            // 略过当前属性，表示当前属性一定没变化
            if (StringUtils.equals("*", excludeProperty)) {
                return true;
            }

            if (StringUtils.endsWith(excludeProperty, ".*")) {
                // Dropping only the '*' keeps the trailing dot, so the prefix test respects
                // segment boundaries.
                String startStr = StringUtils.substring(excludeProperty, 0, excludeProperty.length() - 1);

                // 当前变更的参数名如果包含在排除属性下，可以排除
                if (StringUtils.startsWith(actualProperty + ".", startStr)) {
                    return true;
                }
            }

            if (StringUtils.equals(actualProperty, excludeProperty)) {
                return true;
            }
        }
        return false;
    }
}
