/*
 * Template function that writes key/value pairs into the extension context map held by its first
 * argument. The arguments after the first are read as key, value, key, value. Each value is
 * appended if the existing entry is a list and otherwise replaces it. It returns an empty string,
 * so calling it adds nothing to the template output.
 */
package com.huawei.dsoe.fulfillment.common.util.freemarker;

import com.huawei.dsoe.extend.DsoeExtendContext;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import freemarker.template.TemplateModelException;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuncAddExtendContext extends FreeMarkerMethodExt {

    private static final Logger LOGGER = LoggerFactory.getLogger(FuncAddExtendContext.class);

    private static final int CONTEXT_PARAM_PAIR = 2;

    @Override
    public Object execute(List<Object> argList) throws TemplateModelException {
        List<Object> args = unwrapArgs(argList);
        // A null first argument, or a context whose map is null, is logged and gives a null result
        // rather than an exception.
        Map<String, Object> extendContext = Optional.ofNullable(args.get(0))
                .map(CastUtil::<DsoeExtendContext>castModel)
                .map(DsoeExtendContext::getExtendContext)
                .orElse(null);
        if (extendContext == null) {
            LOGGER.error("extendContext is null.");
            return null;
        }
        // Stepping by two reads pairs; validate's odd-size rule keeps i + 1 in range, e.g. size 5
        // reads pairs at 1–2 and 3–4.
        for (int i = 1; i < args.size(); i += 2) {
            String key = Objects.isNull(args.get(i)) ? null : String.valueOf(args.get(i));
            Object value = args.get(i + 1);
            if (StringUtils.isEmpty(key) || Objects.isNull(value)) {
                FreeMarkerHelper.throwNewTemplateModelException(LOGGER, "Extend context can not accept null!");
            }
            Object exitedValue = extendContext.get(key);
            // With args [ctx, "k", 1, "k", 2] and no list under "k", the second pair overwrites
            // the first, leaving k = 2; had "k" held a list, both values would be appended.
            if (exitedValue instanceof List) {
                List<Object> objects = CastUtil.castList(exitedValue);
                objects.add(value);
            } else {
                extendContext.put(key, value);
            }
        }
        return "";
    }

    @Override
    void validate(List<Object> argList) throws TemplateModelException {
        // Sizes 3, 5, 7 and so on pass: one context plus at least one complete pair.
        if (CollectionUtils.isEmpty(argList) || argList.size() <= CONTEXT_PARAM_PAIR || argList.size() % 2 != 1) {
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER, MessageFormat.format("Args size:{0} not odd number.", argList.size()));
        }
    }

}
