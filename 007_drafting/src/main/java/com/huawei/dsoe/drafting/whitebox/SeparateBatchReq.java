/*
 * Splits one flat request into a tree. For each MANUAL member template in the type's
 * decomposition, the list at the member's nickname path is removed from the parent's inputs, and
 * each element becomes a child request, processed recursively. Validation problems are collected
 * with JSON-path locators into an error map rather than thrown. The input maps are changed in
 * place, so after separation each request's properties hold its own inputs without its members'
 * lists.
 */
package com.huawei.dsoe.drafting.whitebox;

import com.huawei.dsoe.metamodel.InstancePolicySpecial;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeTemplate;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 将简化的请求，拆解成树形结构的编排输入，并进行动态校验
 */
public class SeparateBatchReq {
    private static final String PATCH_OPERATION = "patchOperation";
    private static final String OP_DELETE = "op-delete";
    private static final String ID = "id";

    protected final MetaModelLoader modelLoader;
    /**
     * Accumulates across calls and is never cleared, so a reused instance also reports earlier
     * runs.
     */
    private final Map<String, Object> errors = new HashMap<>();

    /**
     * 获取校验发现的错误
     *
     * @return 错误为一个树，所有节点为所有校验错误
     */
    public Map<String, Object> getErrors() {
        // An empty map is reported as null, so callers only need a null check.
        return errors.isEmpty() ? null : errors;
    }

    /**
     * 将树形结构的请求的根请求作为输入，包括树形结构的编排输入
     *
     * @param id    待编排的实例id
     * @param pkgName 根实例对应的服务模型包token
     * @param typename     根实例对应的类型节点token
     * @param inputs  根实例对应的编排输入
     * @return 编排输入的树形结构
     */
    public DrafterWhiteTreeData separateTree(String id, String pkgName, String typename, Map<String, Object> inputs) {
        DrafterWhiteTreeData rootReq = new DrafterWhiteTreeData();
        rootReq.setProperties(inputs);
        rootReq.setPackageName(pkgName);
        rootReq.setTypename(typename);
        rootReq.setRootId(id);
        try {
            JsonPathErrorCollector errorCollector = new JsonPathErrorCollector();
            separateOne(rootReq, errorCollector);
            if (errorCollector.getErrors() != null) {
                errors.putAll(errorCollector.getErrors());
            }
        } catch (MetaModelParseException e) {
            errors.put(e.getPackageName(), e.getErrors());
        }
        // setId runs after separateOne so the members attached by then receive this id, possibly
        // null, as their parentId.
        rootReq.setId(id);
        // For example, inputs {"id": "x"} make a path-only request, while {"id": "x", "name": "n"}
        // do not; member lists were already removed above.
        rootReq.setPath(isPath(inputs, ID));
        return rootReq;
    }

    private void separateOne(DrafterWhiteTreeData req, JsonPathErrorCollector error) throws MetaModelParseException {
        NodeTypeDecompose decompose = getDecompose(req.getPackageName(), req.getTypename(), error);
        if (decompose == null || decompose.getNodeTemplates() == null) {
            return;
        }
        List<DrafterWhiteTreeData> membersReq = new ArrayList<>();
        for (NodeTemplate childTpl : decompose.getNodeTemplates().values()) {
            // Non-manual members are skipped, so their inputs stay in the parent's properties.
            if (childTpl.getInstancePolicy() != InstancePolicySpecial.MANUAL) {
                continue;
            }
            String keyName = getPrimaryKeyName(childTpl);
            // A member without primary_key metadata is reported under the absolute locator
            // package:type:nickname and skipped, and its inputs stay in the parent.
            if (keyName == null || keyName.isEmpty()) {
                error.reportAbsoluteError(String.format(Locale.ENGLISH, "%s:%s:%s",
                        req.getPackageName(), req.getTypename(), childTpl.getNickName()), "must define metadata.primary_key.");
                continue;
            }
            // Removing the inputs means the member list no longer appears in the parent's
            // properties.
            Object childrenInputs = removeByPath(req.getProperties(), childTpl.getNickName());
            // An absent member list is silently skipped; anything else that is not a List is
            // reported as an error.
            if (!(childrenInputs instanceof List)) {
                if (childrenInputs != null) {
                    error.reportError(childTpl.getNickName(), "input is not list.");
                }
                continue;
            }
            error.pushLocator(childTpl.getNickName());
            // Starting at -1 makes the first element's locator 0, nested under the nickname, for
            // example port then 0; both are popped in reverse order.
            int idx = -1;
            for (Object childInputs : (List<?>) childrenInputs) {
                idx++;
                error.pushLocator(idx);
                Map<String, Object> mapChildInputs = validateChildInputs(childInputs, keyName, error);
                if (mapChildInputs != null) {
                    DrafterWhiteTreeData memberReq = new DrafterWhiteTreeData();
                    // Members take the decomposition's package, which may differ from the parent
                    // request's package.
                    memberReq.setPackageName(decompose.getPackageName());
                    memberReq.setTypename(childTpl.getType());
                    memberReq.setNickname(childTpl.getNickName());
                    memberReq.setProperties(mapChildInputs);
                    // validateChildInputs has already ensured that this key value is non-null.
                    memberReq.setPrimaryKey(mapChildInputs.get(keyName));
                    memberReq.setRootId(req.getRootId());
                    memberReq.setDelete(isDeleteOperation(mapChildInputs));
                    membersReq.add(memberReq);
                    // Recursion strips this member's own member lists from mapChildInputs and
                    // nests its error locators under the current one.
                    separateOne(memberReq, error);
                    // Read after separateOne removed the nested member inputs, as for the root.
                    memberReq.setPath(isPath(mapChildInputs, keyName));
                }
                error.popLocator();
            }
            error.popLocator();
        }
        // When no valid members are found this is null rather than an empty list, which matches
        // the null checks in DrafterWhiteTree and MergeWhiteTree.
        req.setMembers(membersReq.isEmpty() ? null : membersReq);
    }

    private String getPrimaryKeyName(NodeTemplate tpl) {
        return tpl.getMetadata() != null ? tpl.getMetadata().get("primary_key") : null;
    }

    private boolean isDeleteOperation(Map<String, Object> object) {
        Object op = object.get(PATCH_OPERATION);
        // Only the exact value "op-delete" marks a deletion; an absent or different patchOperation
        // gives false.
        return OP_DELETE.equals(op);
    }

    private boolean isPath(Map<String, Object> object, String keyName) {
        if (object == null) {
            return false;
        }
        // True only when the key is the sole entry, for example {"name": "p1"} with keyName
        // "name".
        return object.size() == 1 && object.containsKey(keyName);
    }

    private Map<String, Object> validateChildInputs(Object childrenInputs, String keyName, JsonPathErrorCollector error) {
        if (!(childrenInputs instanceof Map)) {
            error.reportError("input is not object.");
            return null;
        }
        Map<String, Object> mapChildInputs = CastUtil.castMap(childrenInputs);
        // A key that is present with a null value counts as missing.
        if (mapChildInputs.get(keyName) == null) {
            error.reportError("missing primary key.");
            return null;
        }
        return mapChildInputs;
    }

    private Object removeByPath(Map<String, Object> data, String path) {
        // Only one dot level is split: "a" removes a top-level key, while "a.b.c" removes key
        // "b.c" from the map under "a".
        int idx = path.indexOf('.');
        if (idx < 0) {
            return data.remove(path);
        }
        Object level1 = data.get(path.substring(0, idx));
        if (level1 instanceof Map) {
            Map<?, ?> mapLevel1 = (Map<?, ?>) level1;
            return mapLevel1.remove(path.substring(idx + 1));
        }
        // A non-map first level yields null, which the caller treats as having no inputs.
        return null;
    }

    private NodeTypeDecompose getDecompose(String pkgName, String typename, JsonPathErrorCollector error) throws MetaModelParseException {
        NodeType nodeType = modelLoader.loadNodeType(pkgName, typename);
        if (nodeType == null) {
            error.reportAbsoluteError(String.format(Locale.ENGLISH, "%s:%s", pkgName, typename), "node type is not defined.");
            return null;
        }
        NodeTypeDecompose decompose = modelLoader.getNodeTypeDecompose(pkgName, typename);
        if (decompose != null) {
            return decompose;
        }
        // Falls back to the package the loaded type reports when the requested package has no
        // decomposition.
        return modelLoader.getNodeTypeDecompose(nodeType.getPackageName(), typename);
    }

    public SeparateBatchReq(MetaModelLoader modelLoader) {
        this.modelLoader = modelLoader;
    }
}
