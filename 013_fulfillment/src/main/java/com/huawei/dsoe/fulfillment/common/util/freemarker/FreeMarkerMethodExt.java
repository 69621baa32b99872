/*
 * Base for functions callable from templates. The engine calls exec, which casts the raw argument
 * list, runs the subclass's validate and then its execute, so checks always come before any work.
 * Subclasses may call unwrapArgs to turn template models into plain Java values, while validate
 * still sees the wrapped models.
 */
package com.huawei.dsoe.fulfillment.common.util.freemarker;

import com.google.common.collect.Lists;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import freemarker.ext.beans.BeansWrapper;
import freemarker.ext.beans.BeansWrapperBuilder;
import freemarker.template.Configuration;
import freemarker.template.SimpleHash;
import freemarker.template.SimpleSequence;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public abstract class FreeMarkerMethodExt implements TemplateMethodModelEx {

    /**
     * Shared by all subclasses for unwrapping models that need no special handling.
     */
    private static final BeansWrapper BEAN_WRAPPER = new BeansWrapperBuilder(Configuration.getVersion()).build();

    /**
     * execute
     *
     * @param args 参数
     * @return Object
     * @throws TemplateModelException TemplateModelException
     */
    @Override
    public Object exec(List args) throws TemplateModelException {
        List<Object> argList = CastUtil.castList(args);
        // A rejection here throws, so execute never runs on arguments validate refused.
        validate(argList);
        return execute(argList);
    }

    /**
     * unwrapArgs
     *
     * @param argList 参数
     * @return List
     * @throws TemplateModelException TemplateModelException
     */
    protected List<Object> unwrapArgs(List<Object> argList) throws TemplateModelException {
        List<Object> ret = Lists.newArrayListWithCapacity(argList.size());
        if (CollectionUtils.isEmpty(argList)) {
            return ret;
        }
        for (Object input : argList) {
            // A null argument stays null at the same position, so result positions match input
            // positions.
            if (null == input) {
                ret.add(null);
            } else if (input instanceof TaskNodeTemplateModel) {
                ret.add(((TaskNodeTemplateModel)input).getObj());
            } else if (input instanceof SimpleHash) {
                // Hashes are written to JSON with nulls kept and parsed back, giving a plain Map
                // detached from the template model.
                String json = JsonUtil.toJsonWithNull(((SimpleHash)input).toMap());
                ret.add(JsonUtil.fromJson(json, Map.class));
            } else if (input instanceof SimpleSequence) {
                // Sequences are first unwrapped element by element, then round-tripped through
                // JSON the same way to give a plain List.
                String json = JsonUtil.toJsonWithNull(FreeMarkerHelper.toList((SimpleSequence)input));
                ret.add(JsonUtil.fromJson(json, List.class));
            } else if (input instanceof TemplateModel) {
                // Any other model, such as a scalar or number, goes to the bean wrapper; this
                // check comes last because hashes and sequences are template models too.
                ret.add(BEAN_WRAPPER.unwrap((TemplateModel)input));
            } else {
                // A value that is not a template model at all stops the unwrapping with an
                // exception naming its class.
                String errorInfo = MessageFormat.format("unknown type. {0}", input.getClass().getName());
                throw new TemplateModelException(errorInfo);
            }
        }
        return ret;
    }

    /**
     * execute
     *
     * @param argList 参数
     * @return Object
     * @throws TemplateModelException TemplateModelException
     */
    abstract Object execute(List<Object> argList) throws TemplateModelException;

    /**
     * validate
     *
     * @param argList 参数
     * @throws TemplateModelException TemplateModelException
     */
    abstract void validate(List<Object> argList) throws TemplateModelException;
}
