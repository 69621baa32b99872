/*
 * Answers the property and attribute lookups that template functions make while a member is
 * calculated. A target name is resolved to a child of the box container's root node, optionally
 * narrowed by primary key, and the child's properties or attributes are read along a JSON path.
 * The path "ALL" returns the whole map. Property lookups also accept PARENT, which reads the box
 * root's inputs, and SELF, which reads the member's inputs and falls back to its template. The
 * other named-target lookups throw unless setBoxImpl has supplied an implementation with a root
 * node.
 */
package com.huawei.dsoe.box;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.dsoe.util.SimplePathCompiler;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ManualNodeFuncContext extends FuncExecuteContext {

    private static final String TARGET_NOT_FOUND1 = "can't find target %s.";
    private static final String TARGET_NOT_FOUND2 = "can't find target %s[%s].";
    private static final String NO_BOX_IMPL = "function is not support here.";
    /**
     * Properties of the box root node, filled by setBoxImpl or overridden by setBoxInputs; the
     * whichever is called last wins.
     */
    private Map<String, Object> boxInputs;
    private ServiceImplementation boxImpl;
    private NodeInstance boxRootNode;
    /**
     * Member inputs and template copy are read by SELF lookups and set by ManualNodeCalculator
     * just before execution.
     */
    private Map<String, Object> memberInputs;
    private Object copyTemplate;
    /**
     * Returned by getOldProperty; it holds the old member's root properties when a member is
     * updated.
     */
    private Object memberOldData;

    public void setBoxImpl(ServiceImplementation boxImpl) {
        this.boxImpl = boxImpl;
        // The root node is resolved once here, and every box-dependent lookup below requires both
        // boxImpl and boxRootNode to be set.
        if (boxImpl != null) {
            this.boxRootNode = boxImpl.getNodeInstance(boxImpl.getRootNode());
            if (boxRootNode != null) {
                this.boxInputs = CastUtil.castMap(this.boxRootNode.getProperties());
            }
        } else {
            this.boxRootNode = null;
        }
    }

    protected void setMemberInputs(Map<String, Object> memberInputs) {
        this.memberInputs = memberInputs;
    }

    protected void setCopyTemplate(Object copyTemplate) {
        this.copyTemplate = copyTemplate;
    }

    @Override
    public Object getOldProperty() {
        return memberOldData;
    }

    @Override
    public Object getAllProperty(String targetName, String jsonPath) throws ExceptionWithJsonPath {
        List<NodeInstance> instances = this.getAllInstance(targetName);

        // For each instance, ALL is passed on as a null path. The single-target lookups instead
        // return the map directly.
        jsonPath = "ALL".equals(jsonPath) ? null : jsonPath;
        List<Object> jsonList = new ArrayList<>(instances.size());
        for (NodeInstance node : instances) {
            // The list holds one entry per child instance, in the order that listChildrenId gives.
            jsonList.add(FuncExecutor.getIntoDictWithoutFunc(node.getProperties(), jsonPath));
        }
        return jsonList;
    }

    @Override
    public Object getProperty(String targetName, String jsonPath) throws ExceptionWithJsonPath, ScriptExecuteException {
        if ("PARENT".equals(targetName)) {
            // PARENT passes no template, so a path missing from the box inputs yields null rather
            // than a template lookup.
            return this.impl(this.boxInputs, null, jsonPath);
        } else if ("SELF".equals(targetName)) {
            return this.impl(this.memberInputs, this.copyTemplate, jsonPath);
        } else if (this.boxImpl != null && this.boxRootNode != null) {
            // Without a primary key, the child is located by role name alone.
            String targetId = this.boxRootNode.getChildId(targetName);
            NodeInstance target = this.boxImpl.getNodeInstance(targetId);
            if (target == null) {
                throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH, TARGET_NOT_FOUND1, targetName));
            } else if ("ALL".equals(jsonPath)) {
                return target.getProperties();
            } else {
                return FuncExecutor.getIntoDictWithoutFunc(target.getProperties(), jsonPath);
            }
        } else {
            throw new ExceptionWithJsonPath(NO_BOX_IMPL);
        }
    }

    @Override
    public Object getProperty(String targetName, Object primaryKey, String jsonPath) throws ExceptionWithJsonPath {
        if (this.boxImpl != null && this.boxRootNode != null) {
            String targetId = this.boxRootNode.getChildId(targetName, primaryKey);
            NodeInstance target = this.boxImpl.getNodeInstance(targetId);
            if (target == null) {
                // The primary key appears in the message alongside the role name, as in role[key].
                throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH, TARGET_NOT_FOUND2, targetName, primaryKey.toString()));
            } else if ("ALL".equals(jsonPath)) {
                return target.getProperties();
            } else {
                return FuncExecutor.getIntoDictWithoutFunc(target.getProperties(), jsonPath);
            }
        } else {
            throw new ExceptionWithJsonPath(NO_BOX_IMPL);
        }
    }

    /**
     * A null or empty path yields null, and ALL yields the input map itself. Otherwise the path is
     * compiled. If the input map holds its first element, the value is read from the input. If it
     * does not, the value is sought in the template from its root. With neither source, the result
     * is null.
     */
    private Object impl(Map<String, Object> input, Object tpl, String jsonPath) throws ExceptionWithJsonPath, ScriptExecuteException {
        if (jsonPath != null && !jsonPath.isEmpty()) {
            if ("ALL".equals(jsonPath)) {
                return input;
            } else {
                List<Object> path = (new SimplePathCompiler()).compile(jsonPath);
                Object json;
                if (input != null && input.containsKey(path.get(0))) {
                    json = FuncExecutor.getIntoDictWithoutFunc(input, jsonPath);
                } else if (tpl != null) {
                    // The template seek reports into its own collector rooted at properties, so
                    // its errors are kept apart from this context's errors.
                    JsonPathErrorCollector collector = new JsonPathErrorCollector();
                    collector.pushLocator("properties");
                    json = FuncExecutor.seekFromRoot(this, collector, tpl, path);
                } else {
                    json = null;
                }
                return json;
            }
        } else {
            return null;
        }
    }

    @Override
    public Object getAllAttribute(String targetName, String jsonPath) throws ExceptionWithJsonPath {
        List<NodeInstance> instances = this.getAllInstance(targetName);

        jsonPath = "ALL".equals(jsonPath) ? null : jsonPath;
        List<Object> jsonList = new ArrayList<>(instances.size());
        for (NodeInstance node : instances) {
            jsonList.add(FuncExecutor.getIntoDictWithoutFunc(node.getAttributes(), jsonPath));
        }
        return jsonList;
    }

    /**
     * Gives every child instance of a role. A role the root node does not list causes
     * TARGET_NOT_FOUND1 to be thrown.
     */
    private List<NodeInstance> getAllInstance(String targetName) throws ExceptionWithJsonPath {
        if (boxImpl != null && boxRootNode != null) {
            List<String> instIdList = boxRootNode.listChildrenId(targetName);
            if (instIdList == null) {
                throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH, TARGET_NOT_FOUND1, targetName));
            }
            List<NodeInstance> instances = new ArrayList<>(instIdList.size());
            for (String instId : instIdList) {
                instances.add(this.boxImpl.getNodeInstance(instId));
            }
            return instances;
        } else {
            throw new ExceptionWithJsonPath(NO_BOX_IMPL);
        }
    }

    /**
     * Works like the property lookup but reads attributes, and has no PARENT or SELF form.
     */
    @Override
    public Object getAttribute(String targetName, String jsonPath) throws ExceptionWithJsonPath {
        if (boxImpl != null && boxRootNode != null) {
            String targetId = boxRootNode.getChildId(targetName);
            NodeInstance target = boxImpl.getNodeInstance(targetId);
            if (target == null) {
                throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH, TARGET_NOT_FOUND1, targetName));
            } else if ("ALL".equals(jsonPath)) {
                return target.getAttributes();
            } else {
                return FuncExecutor.getIntoDictWithoutFunc(target.getAttributes(), jsonPath);
            }
        } else {
            throw new ExceptionWithJsonPath(NO_BOX_IMPL);
        }
    }

    @Override
    public Object getAttribute(String targetName, Object primaryKey, String jsonPath) throws ExceptionWithJsonPath {
        if (boxImpl != null && boxRootNode != null) {
            String targetId = boxRootNode.getChildId(targetName, primaryKey);
            NodeInstance target = boxImpl.getNodeInstance(targetId);
            if (target == null) {
                throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH, TARGET_NOT_FOUND2, targetName, primaryKey.toString()));
            } else if ("ALL".equals(jsonPath)) {
                return target.getAttributes();
            } else {
                return FuncExecutor.getIntoDictWithoutFunc(target.getAttributes(), jsonPath);
            }
        } else {
            throw new ExceptionWithJsonPath(NO_BOX_IMPL);
        }
    }

    /**
     * Overrides the root properties that setBoxImpl derived, so it must be called after setBoxImpl
     * to take effect.
     */
    public void setBoxInputs(Map<String, Object> boxInputs) {
        this.boxInputs = boxInputs;
    }

    public void setMemberOldData(Object memberOldData) {
        this.memberOldData = memberOldData;
    }
}
