/*
 * Holds how a node type maps to resource indexes, in one of two forms. The fixed form is a single
 * index. The switch form uses a switch path whose value selects among per-case indexes, with a
 * default fallback. An optional deletion policy can also be set. ResourceMappingParser fills it,
 * and getResourceIdx(type) resolves the switch form.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.ResourceMapping;

import java.util.List;
import java.util.Map;

public class ResourceMappingImpl implements ResourceMapping {
    private List<Object> switchPath;
    private Map<String, String> resourceIdx;
    private Map<String, Map<String, String>> multiResIdx;
    private Map<String, String> defaultResIdx;
    private String deletionPolicy;

    @Override
    public List<Object> getSwitchPath() {
        return switchPath;
    }

    @Override
    public Map<String, String> getResourceIdx() {
        return resourceIdx;
    }

    /**
     * Returns the case map for type when one exists, otherwise defaultResIdx, which may be null;
     * e.g. cases {vm: ...} give the vm map for "vm" and the default for "bm".
     */
    @Override
    public Map<String, String> getResourceIdx(String type) {
        if (multiResIdx != null && multiResIdx.containsKey(type)) {
            return multiResIdx.get(type);
        }
        return defaultResIdx;
    }

    @Override
    public String getDeletionPolicy() {
        return deletionPolicy;
    }

    public void setSwitchPath(List<Object> path) {
        switchPath = path;
    }

    public void setResourceIdx(Map<String, String> idx) {
        resourceIdx = idx;
    }

    public void setMultiResIdx(Map<String, Map<String, String>> mrIdx) {
        multiResIdx = mrIdx;
    }

    public void setDefaultResIdx(Map<String, String> dIdx) {
        defaultResIdx = dIdx;
    }

    public void setDeletionPolicy(String policy) {
        deletionPolicy = policy;
    }
}
