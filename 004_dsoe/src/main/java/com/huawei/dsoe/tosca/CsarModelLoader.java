/*
 * Holds the parsed models of one TOSCA package in name-keyed maps, filled by the package-private
 * add and set methods, and answers lookups from them. Node types and data types that the package
 * imports from another package are recorded by addExternalDefinition as a type name to package
 * name map; on a local miss, the lookups forward them to the parent loader. setParentLoader must
 * therefore be called before addExternalDefinition, and both before replaceDerivedFrom and
 * copyNodeTypeToDataType. Most lookup methods ignore their pkgName argument and answer for this
 * package only.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;
import com.huawei.dsoe.metamodel.NodeTypeWorkflow;
import com.huawei.dsoe.metamodel.ResourceMapping;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.metamodel.SensitiveInfo;
import com.huawei.dsoe.pkgloader.PackageFileLoader;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class CsarModelLoader implements MetaModelLoader {
    private final String packageName;
    private final PackageFileLoader fileLoader;

    // models of this CSAR
    private final Map<String, SchemaNode> allDataTypes;
    private final Map<String, NodeType> allNodeTypes;
    private final Map<String, NodeTypeDecompose> allNodeTypeDecompose;
    private final Map<String, NodeTypeDecompose> allNodeTypeEvent;
    private final Map<String, NodeTypeDecompose> allNodeTypeAlarm;
    private final Map<String, NodeTypeWorkflow> allNodeTypesWorkflow;
    private final Map<String, ResourceMapping> allResourceMapping;

    // map types in this csar to other csar which defines it
    private final Map<String, String> externalNodeTypes;
    /**
     * Data type name to the name of the package defining it; copyNodeTypeToDataType also checks it
     * so that it does not shadow an imported data type.
     */
    private final Map<String, String> externalDataTypes;

    /**
     * Replaced as a whole by setMappings and returned as-is by getMappings; null until set.
     */
    private Map<String, Object> mappings;
    private SensitiveInfo sensitiveInfo;

    // parent loader which is used to load data types and node types of other packages
    private MetaModelLoader parentLoader;

    /**
     * constructor of CsarModelLoader.
     * 
     * @param pkgName csar package name
     * @param fileLoader file loader of the package files
     */
    public CsarModelLoader(String pkgName, PackageFileLoader fileLoader) {
        packageName = pkgName;
        this.fileLoader = fileLoader;
        allDataTypes = new HashMap<>();
        allNodeTypes = new HashMap<>();
        allNodeTypeDecompose = new HashMap<>();
        allNodeTypesWorkflow = new HashMap<>();
        allNodeTypeEvent = new HashMap<>();
        allNodeTypeAlarm = new HashMap<>();
        externalNodeTypes = new HashMap<>();
        externalDataTypes = new HashMap<>();
        allResourceMapping = new HashMap<>();
    }

    /**
     * A null map is ignored; putAll lets a later call replace an earlier entry with the same type
     * name.
     */
    void addDataTypes(Map<String, SchemaNode> dataTypes) {
        if (dataTypes != null) {
            allDataTypes.putAll(dataTypes);
        }
    }

    /**
     * A null node type is skipped, so no name in the map ever maps to null.
     */
    protected void addNodeType(String typename, NodeType nodeType) {
        if (nodeType != null) {
            allNodeTypes.put(typename, nodeType);
        }
    }

    void addNodeTypes(Map<String, NodeType> nodeTypes) {
        if (nodeTypes != null) {
            allNodeTypes.putAll(nodeTypes);
        }
    }

    void addNodeTypeDecompose(Map<String, NodeTypeDecompose> nodeTypeDecompose) {
        if (nodeTypeDecompose != null) {
            allNodeTypeDecompose.putAll(nodeTypeDecompose);
        }
    }

    void addNodeTypesWorkflow(Map<String, NodeTypeWorkflow> nodeTypesWorkflow) {
        if (nodeTypesWorkflow != null) {
            allNodeTypesWorkflow.putAll(nodeTypesWorkflow);
        }
    }

    void addNodeTypeEvent(Map<String, NodeTypeDecompose> nodeTypeEvent) {
        if (nodeTypeEvent != null) {
            allNodeTypeEvent.putAll(nodeTypeEvent);
        }
    }

    void addNodeTypeAlarm(Map<String, NodeTypeDecompose> nodeTypeAlarm) {
        if (nodeTypeAlarm != null) {
            allNodeTypeAlarm.putAll(nodeTypeAlarm);
        }
    }

    void addResourceMapping(Map<String, ResourceMapping> resourceMapping) {
        if (resourceMapping != null) {
            allResourceMapping.putAll(resourceMapping);
        }
    }

    void setMappings(Map<String, Object> mappings) {
        this.mappings = mappings;
    }

    void setSensitiveInfo(SensitiveInfo sensitiveInfo) {
        this.sensitiveInfo = sensitiveInfo;
    }

    /**
     * When one of the two maps is empty, this returns that map's live key view, so removing
     * through it changes the loader; otherwise it returns a new set holding the union of local and
     * imported names.
     */
    @Override
    public Collection<String> allNodeTypeNames(String pkgName) {
        if (externalNodeTypes.isEmpty()) {
            return allNodeTypes.keySet();
        }

        if (allNodeTypes.isEmpty()) {
            return externalNodeTypes.keySet();
        }

        // put all node type name to a set and return it
        Set<String> both = new HashSet<>();
        both.addAll(allNodeTypes.keySet());
        both.addAll(externalNodeTypes.keySet());
        return both;
    }

    @Override
    public NodeType loadNodeType(String pkgName, String typename) throws MetaModelParseException {
        // Local definitions win. The parent is asked only when the name is missing locally, a
        // parent is set and the name was imported. For example, a type "A" imported from "pkgB"
        // becomes parentLoader.loadNodeType("pkgB", "A"). In every other case the result is null.
        NodeType found = allNodeTypes.get(typename);
        if (found == null && parentLoader != null) {
            String otherPackage = externalNodeTypes.get(typename);
            if (otherPackage != null) {
                found = parentLoader.loadNodeType(otherPackage, typename);
            }
        }
        return found;
    }

    @Override
    public NodeTypeDecompose getNodeTypeDecompose(String pkgName, String typename) {
        // Decompose, workflow, event and alarm lookups are local only and never forwarded to the
        // parent.
        return allNodeTypeDecompose.get(typename);
    }

    @Override
    public NodeTypeWorkflow loadNodeTypeWorkflow(String pkgName, String typename) {
        return allNodeTypesWorkflow.get(typename);
    }

    @Override
    public ResourceMapping loadResourceMapping(String pkgName, String typename) throws MetaModelParseException {
        // The branch depends on whether the node type is local, not on whether a mapping exists. A
        // local type without a mapping returns null without asking the parent.
        if (allNodeTypes.containsKey(typename)) {
            return allResourceMapping.get(typename);
        } else {
            String otherPackage = externalNodeTypes.get(typename);
            if (otherPackage != null && parentLoader != null) {
                return parentLoader.loadResourceMapping(otherPackage, typename);
            } else {
                return null;
            }
        }
    }

    @Override
    public NodeTypeDecompose loadNodeTypeEvent(String pkgName, String typename) {
        return allNodeTypeEvent.get(typename);
    }

    @Override
    public NodeTypeDecompose loadNodeTypeAlarm(String pkgName, String typeName) {
        return allNodeTypeAlarm.get(typeName);
    }

    @Override
    public String getPackageLocalRootDir(String pkgName) {
        // Null when the loader was built without a file loader.
        if (fileLoader != null) {
            return fileLoader.getPackageLocalRootDir();
        }
        return null;
    }

    @Override
    public SchemaNode loadDataType(String pkgName, String typename) throws MetaModelParseException {
        // Same order as loadNodeType: local map first, then the parent, with the defining package
        // name, for imported names.
        SchemaNode found = allDataTypes.get(typename);
        if (found == null && parentLoader != null) {
            String otherPackage = externalDataTypes.get(typename);
            if (otherPackage != null) {
                found = parentLoader.loadDataType(otherPackage, typename);
            }
        }
        return found;
    }

    @Override
    public Map<String, Object> getMappings() {
        return mappings;
    }

    @Override
    public SensitiveInfo getSensitiveInfo(String pkgName) {
        return sensitiveInfo;
    }

    /**
     * Links every node type that has a derived_from name to the parent type object, resolved
     * through loadNodeType so that parents may come from other packages. All types are checked
     * first and every missing parent is collected; any reported error then fails the call once.
     * Only NodeTypeImpl instances receive the link; other types are only checked.
     */
    void replaceDerivedFrom() throws MetaModelParseException {
        ToscaParseContext errorCollector = new ToscaParseContext();
        errorCollector.pushLocator("node_types");
        for (NodeType type : allNodeTypes.values()) {
            String derived = type.getDerivedFrom();
            if (null == derived) {
                continue;
            }

            // Scopes errors under the type name; the popLocator at the end of the iteration keeps
            // the locator stack balanced for the next type.
            errorCollector.pushLocator(type.getName());
            NodeType derivedNodeType = loadNodeType(packageName, derived);
            if (null == derivedNodeType) {
                errorCollector.reportError("derived_from",
                    String.format(Locale.ENGLISH, "%s is not defined", derived));
            } else if (type instanceof NodeTypeImpl) {
                ((NodeTypeImpl) type).setDerivedFromObject(derivedNodeType);
            }

            errorCollector.popLocator();
        }

        if (errorCollector.getErrors() != null) {
            throw new MetaModelParseException(packageName, null, errorCollector.getErrors());
        }
    }

    /**
     * A non-empty import list with no parent loader is rejected, so the parent must be set first;
     * an empty list passes either way. Entries naming this package are skipped. When two imports
     * list the same type, the later package wins. others must not be null.
     */
    void addExternalDefinition(List<ImportExternalCsarImpl> others) throws MetaModelParseException {
        if (parentLoader == null && !others.isEmpty()) {
            throw new MetaModelParseException(packageName, null,
                "system don't support import definitions between CSAR");
        }

        for (ImportExternalCsarImpl otherCsar : others) {
            if (packageName.equals(otherCsar.getName())) {
                // the self reference is redundant and was skipped
                continue;
            }

            if (otherCsar.getNodeTypes() != null) {
                for (String ext : otherCsar.getNodeTypes()) {
                    externalNodeTypes.put(ext, otherCsar.getName());
                }
            }

            if (otherCsar.getDataTypes() != null) {
                for (String ext : otherCsar.getDataTypes()) {
                    externalDataTypes.put(ext, otherCsar.getName());
                }
            }
        }
    }

    /**
     * Registers each node type's properties schema as a data type under the node type's name,
     * unless a local or imported data type already uses that name. For example, a node type "Vm"
     * with properties and no data type "Vm" adds data type "Vm". Run it after data types and
     * external definitions are added, or it may claim names that they define.
     */
    void copyNodeTypeToDataType() {
        for (NodeType nodeType : allNodeTypes.values()) {
            // add complex type of node type which is not defined
            if (nodeType.getProperties() != null && !allDataTypes.containsKey(nodeType.getName())
                && !externalDataTypes.containsKey(nodeType.getName())) {
                allDataTypes.put(nodeType.getName(), nodeType.getProperties());
            }
        }
    }

    /**
     * Serves only this package's own files; any other name, including null when packageName is
     * set, raises IOException.
     */
    public PackageFileLoader getOrCreateFileLoader(String pkgName) throws IOException {
        if (StringUtils.equals(pkgName, packageName)) {
            return fileLoader;
        } else {
            throw new IOException(String.format(Locale.ENGLISH, "can't load file in %s from %s.", pkgName, packageName));
        }
    }

    /**
     * pkgName is ignored; the call goes straight to the file loader, which must not be null here,
     * unlike in getPackageLocalRootDir.
     */
    public boolean isFileExist(String pkgName, String fileName) {
        return fileLoader.isFileExist(fileName);
    }

    public String loadFile(String pkgName, String fileName) throws IOException {
        return fileLoader.loadFile(fileName);
    }

    public Map<String, byte[]> getFolderContents(String pkgName, String folderName, boolean includeSubDir) {
        return fileLoader.getFolderContents(folderName, includeSubDir);
    }

    /**
     * getter for name.
     * 
     * @return name
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * getter for data types.
     * 
     * @return data types of the csar
     */
    public Map<String, SchemaNode> getAllDataTypes() {
        // Returns the internal map itself, so changes made by the caller alter later loadDataType
        // results.
        return allDataTypes;
    }

    /**
     * parent loader is used to load data types and node types of other packages.
     * 
     * @param parentLoader a loader used to load data types and node types of other packages
     */
    public void setParentLoader(MetaModelLoader parentLoader) {
        this.parentLoader = parentLoader;
    }
}
