/*
 * Turns every *_template.yaml file of a resource package into ActionImpl objects, grouped first by
 * the file name without its suffix and then by the operation keys inside the file. Include
 * references are resolved through pkgLoader before conversion. An operation is a single step, a
 * list of steps, or a map with normal, check, rollback and pendcheck sections plus a pendscript
 * expression. Each step goes to the ActionTemplateParser registered for its lower-cased type, and
 * the error locator stack tracks file, operation, section and step index.
 */
package com.huawei.dsoe.respkg.loader;

import com.google.common.collect.Lists;
import com.huawei.dsoe.respkg.model.ActionImpl;
import com.huawei.dsoe.respkg.model.ActionTemplate;
import com.huawei.dsoe.util.IncludeProcessor;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * Action实现解析器
 */
public final class ActionImplParser {

    /**
     * 模板文件文件名后缀
     */
    private static final String RESOURCE_TEMPLATE_SUFFIX = "_template.yaml";

    /**
     * normal模板
     */
    private static final String ACTION_IMPL_NORMAL          = "normal";

    /**
     * check模板
     */
    private static final String ACTION_IMPL_CHECK           = "check";

    /**
     * rollback模板
     */
    private static final String ACTION_IMPL_ROLLBACK        = "rollback";

    /**
     * pendingcheck模板
     */
    private static final String ACTION_PENDING_CHECK        = "pendcheck";

    /**
     * action pending脚本字段名
     */
    private static final String ACTION_PENDING_SCRIPT       = "pendscript";

    private ActionImplParser() {
    }

    /**
     * 解析模板定义文件,转换成Action实现声明
     *
     * @param pkgLoader 解析器
     * @return key为typeName, value为(key为operName, value为对应的ActionImpl实现)
     */
    static Map<String, Map<String, ActionImpl>> parseTemplate(ResourcePkgLoader pkgLoader) {
        // 读取所有的template定义yaml文件
        Map<String, Object> tempFiles = pkgLoader.filterYamlFile(RESOURCE_TEMPLATE_SUFFIX);
        // key: response type name,
        // value: (key: opertation name, value: action implementation object)
        Map<String, Map<String, ActionImpl>> byFileName = new HashMap<>();
        // include processor
        IncludeProcessor ip = new IncludeProcessor() {
            // Lets the include processor read referenced files from the same package through
            // pkgLoader.
            @Override
            protected Object readObjectFromFile(String fullFileName) {
                return pkgLoader.getYamlFile(fullFileName);
            }
        };
        for (Map.Entry<String, Object> eachFile : tempFiles.entrySet()) {
            String fileName = eachFile.getKey();
            pkgLoader.pushLocator(fileName);

            // 处理include逻辑
            ip.searchAndReplace(pkgLoader, eachFile.getValue());
            // 遍历yaml文件的内容, 按照response type name和opertation name 分别转换成ActionImpl对象
            Map<String, ActionImpl> byOperName = transContentToActionImpl(
                pkgLoader, pkgLoader.getExprParser(), eachFile.getValue());

            pkgLoader.popLocator();
            // Files that are not maps, are empty or yield no operations are left out of the
            // result; e.g. vm_template.yaml is stored under vm.
            if (byOperName != null && !byOperName.isEmpty()) {
                // 除去后缀,获取response type对照的不带后缀的全名字符串
                String resTypeName = fileName.substring(0, fileName.length() - RESOURCE_TEMPLATE_SUFFIX.length());
                byFileName.put(resTypeName, byOperName);
            }
        }
        return byFileName;
    }

    /**
     * 把模板内容转换成 xxx_templae.yaml 类型为 ActionImpl 的实现
     *
     * @param error          error collector
     * @param parser         表达式解析配置
     * @param resourceImpl   读取到的resource_tempalte的内容
     * @return key为operName, value为对应的ActionImpl实现
     */
    static Map<String, ActionImpl> transContentToActionImpl(JsonPathErrorCollector error,
                                                            ExpressionParserWithCfg parser,
                                                            Object resourceImpl) {
        if (!(resourceImpl instanceof Map)) {
            error.reportError("template.yaml file must be map.");
            return null;
        }

        Map<?, ?> resImplMap = (Map) resourceImpl;
        // An empty map is accepted without an error and yields no operations.
        if (MapUtils.isEmpty(resImplMap)) {
            return null;
        }

        Map<String, ActionImpl> resultMap = new HashMap<>();
        for (Map.Entry<?, ?> resImplMapEntry : resImplMap.entrySet()) {
            String operationName = (String) resImplMapEntry.getKey();
            Object objOperationImpl = resImplMapEntry.getValue();
            // A map operation may carry sections, while a list is always treated as the normal
            // steps.
            if (objOperationImpl instanceof Map) {
                error.pushLocator(operationName);
                ActionImpl actionImpl = transActionImpl(error, parser, (Map)objOperationImpl);
                resultMap.put(operationName, actionImpl);
                error.popLocator();
            } else if (objOperationImpl instanceof List) {
                error.pushLocator(operationName);
                ActionImpl actionImpl = transActionImpl(error, parser, (List)objOperationImpl);
                resultMap.put(operationName, actionImpl);
                error.popLocator();
            } else {
                // Values that are neither map nor list are reported and left out of the result.
                error.reportError(operationName, "template for operation must be map or list.");
            }
        }

        return resultMap;
    }


    /**
     *  把map内容构造成ActionImpl对象
     * @param error          error collector
     * @param parser         表达式解析配置
     * @param operationImpl  单个opertion对应的模板内容
     * @return 操作模板对象
     */
    private static ActionImpl transActionImpl(JsonPathErrorCollector error,
                                              ExpressionParserWithCfg parser,
                                              Map<?, ?> operationImpl) {
        ActionImpl actionImpl = new ActionImpl();
        // 没有使用normal实现
        if (!operationImpl.containsKey(ACTION_IMPL_NORMAL)) {
            // Without a normal key the whole map is one step template and becomes the only normal
            // step; check, rollback, pendcheck and pendscript are then not read, even if present.
            actionImpl.setNormal(transActionTemplates(error, parser, operationImpl));
            return actionImpl;
        }

        error.pushLocator(ACTION_IMPL_NORMAL);
        Object normalActionTemplatList = operationImpl.get(ACTION_IMPL_NORMAL);
        actionImpl.setNormal(transActionTemplates(error, parser, normalActionTemplatList));
        error.popLocator();

        error.pushLocator(ACTION_IMPL_CHECK);
        Object checkActionTemplateMap = operationImpl.get(ACTION_IMPL_CHECK);
        // check is parsed as a single template, unlike normal, rollback and pendcheck, which may
        // be lists.
        actionImpl.setCheck(transStepTemplate(error, parser, checkActionTemplateMap));
        error.popLocator();

        error.pushLocator(ACTION_IMPL_ROLLBACK);
        Object rollbackActionTemplatList = operationImpl.get(ACTION_IMPL_ROLLBACK);
        actionImpl.setRollback(transActionTemplates(error, parser, rollbackActionTemplatList));
        error.popLocator();

        error.pushLocator(ACTION_PENDING_CHECK);
        Object pendActionTemplateList = operationImpl.get(ACTION_PENDING_CHECK);
        actionImpl.setPendcheck(transActionTemplates(error, parser, pendActionTemplateList));
        error.popLocator();

        // pendscript is read as an expression straight from the operation map, with no locator of
        // its own pushed.
        actionImpl.setPendscript(parser.parseExpr(error, operationImpl, ACTION_PENDING_SCRIPT));
        return actionImpl;
    }


    /**
     * 把list内容构造成ActionImpl对象
     *
     * @param error          error collector
     * @param parser         表达式解析配置
     * @param operationImpl  单个opertion对应的模板内容
     * @return 操作模板对象
     */
    private static ActionImpl transActionImpl(JsonPathErrorCollector error,
                                              ExpressionParserWithCfg parser,
                                              List<?> operationImpl) {
        ActionImpl actionImpl = new ActionImpl();
        actionImpl.setNormal(transActionTemplates(error, parser, operationImpl));
        return actionImpl;
    }

    /**
     * * 把map或者list格式的模板内容构造成ActionTemplate对象列表
     * @param error          error collector
     * @param parser         表达式解析配置
     * @param rawActionTpl   模板定义yaml内容
     * @return ActionTemplate对象列表
     */
    private static List<ActionTemplate> transActionTemplates(JsonPathErrorCollector error,
                                                              ExpressionParserWithCfg parser, Object rawActionTpl) {
        List<ActionTemplate> actionTemplates = Lists.newArrayList();
        // A null section yields null, while a section whose steps were all invalid yields an empty
        // list.
        if (rawActionTpl == null) {
            return null;
        }
        // Invalid steps in a list are reported and skipped, so the result can be shorter than the
        // yaml list.
        if (rawActionTpl instanceof List) {
            List<?> listActionTpl = (List<?>) rawActionTpl;
            int idx = 0;
            for (Object eachStep : listActionTpl) {
                error.pushLocator(idx++);
                ActionTemplate stepTpl = transStepTemplate(error, parser, eachStep);
                if (stepTpl != null) {
                    actionTemplates.add(stepTpl);
                }
                error.popLocator();
            }
        } else if (rawActionTpl instanceof Map) {
            ActionTemplate stepTpl = transStepTemplate(error, parser, rawActionTpl);
            if (stepTpl != null) {
                actionTemplates.add(stepTpl);
            }
        } else {
            error.reportError("should be one action template or list of action template.");
        }

        // Steps are numbered from 1 only when more than one survives, e.g. three valid steps get
        // 1, 2 and 3, while a lone step keeps the step value its parser gave it.
        if (actionTemplates.size() > 1) {
            // 多个step，需要重新编号
            int stepNumber = 0;
            for (ActionTemplate step : actionTemplates) {
                ++stepNumber;
                step.setStep(stepNumber);
            }
        }
        return actionTemplates;
    }

    /**
     *  把单个模板内容构造成ActionTemplate对象
     *
     * @param error          error collector
     * @param parser         表达式解析配置
     * @param rawStepTpl     action模板配置
     * @return ActionTemplate对象
     */
    private static ActionTemplate transStepTemplate(JsonPathErrorCollector error,
                                                    ExpressionParserWithCfg parser, Object rawStepTpl) {
        if (rawStepTpl == null) {
            return null;
        }
        if (!(rawStepTpl instanceof Map)) {
            error.reportError("action template must be map.");
            return null;
        }
        Map<?, ?> mapStepTpl = (Map<?, ?>) rawStepTpl;
        // type selects the parser, so it must be a string; a missing or non-string type is
        // reported at the type key.
        Object objType = mapStepTpl.get("type");
        if (!(objType instanceof String)) {
            error.reportError("type", "action type is required, and must be string.");
            return null;
        }
        String type = (String) objType;
        // The lookup uses the lower-cased type, so JavaApi and javaapi select the same parser.
        ActionTemplateParser tplParser = ResourcePkgExtensionLoader.getInstance()
            .getActionTemplateParser(type.toLowerCase(Locale.ENGLISH));
        if (tplParser == null) {
            error.reportError("type", String.format(Locale.ENGLISH, "action type %s is not supported.", type));
            return null;
        }
        // The chosen parser builds the ActionTemplate subtype of its own kind from the full step
        // map.
        return tplParser.parse(error, parser, mapStepTpl);
    }

}
