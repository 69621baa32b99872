/*
 * Template method that serialises one value to JSON and returns it to the template as a string
 * scalar. execute unwraps a hash to a map, a sequence to a list or a task node wrapper to its
 * properties, then passes the result to JsonUtil.toJson. validate admits exactly one non-null
 * argument of those three kinds.
 */
package com.huawei.dsoe.fulfillment.common.util.freemarker;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import freemarker.template.SimpleHash;
import freemarker.template.SimpleScalar;
import freemarker.template.SimpleSequence;
import freemarker.template.TemplateModelException;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述: json对象转json string<br/>
 *
 */
public class JsonStringNonNull extends FreeMarkerMethodExt {

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonStringNonNull.class);

    private final static ObjectMapper MAPPER  = new ObjectMapper();

    static{
        // 序列化时忽略null值
        MAPPER.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    @Override
    public Object execute(List<Object> args) throws TemplateModelException {
        // Anything that is not a hash or sequence is treated as a task node wrapper, the only
        // other kind validate admits.
        Object arg = args.get(0);
        if (arg instanceof SimpleHash) {
            return new SimpleScalar(JsonUtil.toJson(((SimpleHash)arg).toMap()));
        }

        if (arg instanceof SimpleSequence) {
            return new SimpleScalar((JsonUtil.toJson(FreeMarkerHelper.toList((SimpleSequence)arg))));
        }

        return new SimpleScalar(JsonUtil.toJson(FreeMarkerHelper.getTaskNodeProperties((TaskNodeTemplateModel)arg)));
    }

    @Override
    void validate(List<Object> args) throws TemplateModelException {
        if (CollectionUtils.isEmpty(args)) {
            LOGGER.error("args is empty.");
            throw new TemplateModelException("args is empty");
        }

        if (args.size() != 1) {
            LOGGER.error("args size is not correct.");
            throw new TemplateModelException("args size is not correct");
        }

        if (null == args.get(0)) {
            LOGGER.error("args[0] is null.");
            throw new TemplateModelException("args[0] is null");
        }

        if (!FreeMarkerHelper.isJsonObjOrTaskNodeTemplateModel(args.get(0))) {
            String errorInfo = MessageFormat.format("args[0] type is not correct: {0}", args.get(0).getClass().getName());
            LOGGER.error(errorInfo);
            throw new TemplateModelException(errorInfo);
        }
    }
}
