/*
 * Turns every *_description.yaml file of a resource package into an ActionDesc keyed by the file
 * name without its suffix. Each file's top-level map supplies the description fields, and its
 * actions list supplies the entries that become ActionInfo objects. Problems go to the error
 * collector, whose locator stack is pushed and popped around each file, key and list index so
 * reports point at the right place. Keys outside the two keyword sets are reported as unknown.
 */
package com.huawei.dsoe.respkg.loader;

import com.huawei.dsoe.respkg.model.ActionDesc;
import com.huawei.dsoe.respkg.model.ActionInfo;
import com.huawei.dsoe.tosca.BooleanParser;
import com.huawei.dsoe.tosca.NumberParser;
import com.huawei.dsoe.tosca.StringParser;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ActionDescParser {

    /**
     * Stripped from file names to get the resource type name, e.g. vm_description.yaml gives vm.
     */
    private static final String RESOURCE_DESCRIPTION_SUFFIX = "_description.yaml";

    private static final String ACTION = "action";
    private static final String ACTIONS = "actions";
    private static final String ACTION_ON_PARENT = "actionOnParent";
    private static final String DRY_RUN = "dryRun";
    private static final String EXCEPTION_WARN = "exceptionWarn";
    private static final String EXCLUDES = "excludes";
    private static final String GROUP = "group";
    private static final String INCLUDE_NODES = "includeNodes";
    private static final String KEY_ID = "keyId";
    private static final String LOWER_DATA = "lowerData";
    private static final String MAX_CONCURRENT_SIZE = "maxConcurrentSize";
    private static final String NAME = "name";
    private static final String ORDER = "order";
    private static final String UNCHANGEABLE = "unchangeable";
    private static final String SYNC_ALL = "syncAll";

    /**
     * Top-level keys accepted in a description file; checkInvalidateSections reports any other
     * key.
     */
    private static Set<String> actionDescKeyword = new HashSet<>();
    static {
        actionDescKeyword.add(ACTIONS);
        actionDescKeyword.add(EXCEPTION_WARN);
        actionDescKeyword.add(EXCLUDES);
        actionDescKeyword.add(KEY_ID);
        actionDescKeyword.add(LOWER_DATA);
        actionDescKeyword.add(MAX_CONCURRENT_SIZE);
        actionDescKeyword.add(NAME);
        actionDescKeyword.add("type");
        actionDescKeyword.add(UNCHANGEABLE);
        actionDescKeyword.add(SYNC_ALL);
    }

    /**
     * Keys accepted inside one entry of the actions list; type appears in both sets.
     */
    private static Set<String> actionInfoKeyword = new HashSet<>();
    static {
        actionInfoKeyword.add(ACTION);
        actionInfoKeyword.add(ACTION_ON_PARENT);
        actionInfoKeyword.add("condition");
        actionInfoKeyword.add(DRY_RUN);
        actionInfoKeyword.add(GROUP);
        actionInfoKeyword.add(INCLUDE_NODES);
        actionInfoKeyword.add(ORDER);
        actionInfoKeyword.add("properties");
        actionInfoKeyword.add("type");
    }

    private ActionDescParser() {
    }

    /**
     * 解析description定义文件,转换成Action声明
     *
     * @param pkgLoader 解析器
     * @return key为typeName, value为ActionDesc对象
     */
    static Map<String, ActionDesc> parseDescription(ResourcePkgLoader pkgLoader) {
        // 读取所有的description定义yaml文件
        Map<String, Object> descFiles = pkgLoader.filterYamlFile(RESOURCE_DESCRIPTION_SUFFIX);
        Map<String, ActionDesc> fileName2Desc = new HashMap<>();
        for (Map.Entry<String, Object> eachFile : descFiles.entrySet()) {
            String fileName = eachFile.getKey();
            // The file name is pushed as the error locator so messages from parsing name this
            // file; it is popped whether or not parsing succeeded.
            pkgLoader.pushLocator(fileName);
            ActionDesc actionDesc = parseActionDesc(pkgLoader, pkgLoader.getExprParser(), eachFile.getValue());
            // A null result means the content was not a map, and that file is left out of the
            // returned map.
            if (actionDesc != null) {
                // 除去后缀,获取ActionDesc跟response type对照的不带后缀的全名字符串
                String resTypeName = fileName.substring(0, fileName.length() - RESOURCE_DESCRIPTION_SUFFIX.length());
                fileName2Desc.put(resTypeName, actionDesc);

                // With no explicit name, the resource type name becomes the name, e.g. vm for
                // vm_description.yaml.
                if (actionDesc.getName() == null) {
                    // 使用文件名作为Action的名称
                    actionDesc.setName(resTypeName);
                }
            }
            pkgLoader.popLocator();
        }
        return fileName2Desc;
    }

    /**
     * 解析ActionDesc
     *
     * @param error  error collector
     * @param parser 表达式解析配置
     * @param content yaml对象
     * @return action description
     */
    public static ActionDesc parseActionDesc(JsonPathErrorCollector error, ExpressionParserWithCfg parser, Object content) {
        if (!(content instanceof Map)) {
            error.reportError("description file must be object.");
            return null;
        }
        Map<?, ?> mapContent = (Map) content;
        ActionDesc desc = new ActionDesc();
        desc.setName(StringParser.parseNullable(error, mapContent, NAME));
        desc.setType(StringParser.parseNullable(error, mapContent, "type"));
        desc.setExcludes(StringParser.parseList(error, mapContent, EXCLUDES));
        desc.setUnchangeable(StringParser.parseList(error, mapContent, UNCHANGEABLE));
        desc.setKeyId(StringParser.parseList(error, mapContent, KEY_ID));
        desc.setLowerData(parser.parseExpr(error, mapContent, LOWER_DATA));
        desc.setExceptionWarn(BooleanParser.parseNullable(error, mapContent, EXCEPTION_WARN));
        desc.setMaxConcurrentSize(NumberParser.parseInt(error, mapContent, MAX_CONCURRENT_SIZE));
        // ACTIONS is pushed so that errors in the list are located under actions and then under
        // each index.
        error.pushLocator(ACTIONS);
        desc.setActions(parseActionInfoList(error, parser, mapContent.get(ACTIONS)));
        error.popLocator();

        // 检查其他不认识的字段
        ResPkgParserUtils.checkInvalidateSections(error, actionDescKeyword, mapContent);
        return desc;
    }

    private static List<ActionInfo> parseActionInfoList(JsonPathErrorCollector error, ExpressionParserWithCfg parser,
                                                           Object actions) {
        // A missing actions key is not an error and leaves the actions null.
        if (actions == null) {
            return null;
        }
        if (!(actions instanceof List)) {
            error.reportError("actions in description file must be list.");
            return null;
        }
        List<?> actionList = (List<?>) actions;
        List<ActionInfo> actionInfos = new ArrayList<>(actionList.size());
        int idx = 0;
        // An entry that is not a map is reported and stored as null, so the list keeps one slot
        // per yaml entry.
        for (Object action : actionList) {
            error.pushLocator(idx);
            actionInfos.add(parseActionInfo(error, parser, action));
            error.popLocator();
            ++idx;
        }

        return actionInfos;
    }

    private static ActionInfo parseActionInfo(JsonPathErrorCollector error, ExpressionParserWithCfg parser,
                                                  Object action) {
        if (!(action instanceof Map)) {
            error.reportError("action in description must be object.");
            return null;
        }
        Map<?, ?> actionObj = (Map<?, ?>) action;
        ActionInfo actionInfo = new ActionInfo();
        actionInfo.setAction(StringParser.parseNullable(error, actionObj, ACTION));
        // type is required and action falls back to it, e.g. an entry with only type create gets
        // action create.
        actionInfo.setType(StringParser.parseRequired(error, actionObj, "type"));
        if (actionInfo.getAction() == null) {
            // action属性默认使用type的值
            actionInfo.setAction(actionInfo.getType());
        }
        actionInfo.setProperties(StringParser.parseList(error, actionObj, "properties"));
        actionInfo.setIncludeNodes(StringParser.parseList(error, actionObj, INCLUDE_NODES));
        actionInfo.setCondition(parser.parseExpr(error, actionObj, "condition"));
        actionInfo.setActionOnParent(parser.parseExpr(error, actionObj, ACTION_ON_PARENT));
        actionInfo.setDryRun(BooleanParser.parseNullable(error, actionObj, DRY_RUN));
        // Without an order key the ActionInfo keeps its own default order.
        if (actionObj.containsKey(ORDER)) {
            // 仅在显式配置order时设置
            actionInfo.setOrder(NumberParser.parseInt(error, actionObj, ORDER));
        }
        actionInfo.setGroup(parser.parseExpr(error, actionObj, GROUP));

        // 检查其他不认识的字段
        ResPkgParserUtils.checkInvalidateSections(error, actionInfoKeyword, actionObj);
        return actionInfo;
    }
}
