/*
 * Template method that runs a JSON path query: the first argument, a hash, sequence or task node
 * wrapper, is turned into plain Java maps and lists, the second is the path string, and
 * JPathHelper.read evaluates it. A result that is a list of exactly one element is unwrapped to
 * that element.
 */
package com.huawei.dsoe.fulfillment.common.util.freemarker;

import com.huawei.baize.resource.jpath.JPathHelper;
import com.huawei.netmatrix.unicbb.exception.util.ExceptionUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import freemarker.template.SimpleHash;
import freemarker.template.SimpleScalar;
import freemarker.template.SimpleSequence;
import freemarker.template.TemplateModelException;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 功能描述: 执行json query<br/>
 *
 */
public class JsonQuery extends FreeMarkerMethodExt {
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonQuery.class);

    private static final int TWO_ARG_SIZE = 2;

    @Override
    public Object execute(List<Object> args) throws TemplateModelException {
        // Anything that is neither hash nor sequence is cast as a task node wrapper, matching the
        // three kinds validate accepts.
        Object firstArg = args.get(0);
        Object jsonObj;
        if (firstArg instanceof SimpleHash) {
            jsonObj = ((SimpleHash)firstArg).toMap();
        } else if (firstArg instanceof SimpleSequence) {
            jsonObj = FreeMarkerHelper.toList((SimpleSequence)firstArg);
        } else {
            jsonObj = FreeMarkerHelper.getTaskNodeProperties((TaskNodeTemplateModel)firstArg);
        }
        String jsonPath = ((SimpleScalar)args.get(1)).getAsString();
        // A blank path is rejected before querying and outside the try, so it keeps its own
        // message.
        if (StringUtils.isBlank(jsonPath)) {
            LOGGER.error("jsonPath is empty.");
            throw new TemplateModelException("jsonPath is empty");
        }

        try {
            Object result = JPathHelper.read(jsonObj, jsonPath);
            if (!(result instanceof List)) {
                return result;
            }

            List<Object> resultList = CastUtil.castList(result);
            // Zero or several matches come back as the list itself; only a single match is
            // unwrapped.
            if (resultList.size() != 1) {
                return result;
            }

            // Jackson's convertValue to Object rebuilds the element as generic maps, lists or
            // scalars.
            return JsonUtil.getMapperWithNull().convertValue(resultList.get(0), Object.class);
        } catch (Exception e) {
            LOGGER.error("JsonPath read error. jsonPath: {}, {}", jsonPath, ExceptionUtil.getCallStack(e));
            throw new TemplateModelException("JsonPath read error");
        }
    }

    @Override
    void validate(List<Object> args) throws TemplateModelException {
        if (CollectionUtils.isEmpty(args)) {
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER, "args is empty");
        }
        if (args.size() != TWO_ARG_SIZE) {
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER,
                MessageFormat.format("args size is not 2. size: {0}", args.size()));
        }

        Object firstArg = args.get(0);
        Object secondArg = args.get(1);
        if (null == firstArg || null == secondArg) {
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER, "firstArg or secondArg is null");
        }

        if (!FreeMarkerHelper.isJsonObjOrTaskNodeTemplateModel(firstArg) || !(secondArg instanceof SimpleScalar)) {
            String errorInfo = MessageFormat.format("firstArg or secondArg type is not correct. firstArg: {0}, secondArg: {1}",
                firstArg.getClass().getName(), secondArg.getClass().getName());
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER, errorInfo);
        }
    }
}
