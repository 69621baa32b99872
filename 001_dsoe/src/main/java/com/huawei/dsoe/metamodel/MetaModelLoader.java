package com.huawei.dsoe.metamodel;

import com.huawei.dsoe.pkgloader.PackageFileLoader;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * Loads node types, data types and raw files per package; parse failures surface as
 * MetaModelParseException.
 */
public interface MetaModelLoader {

    Collection<String> allNodeTypeNames(final String pkgName) throws MetaModelParseException;

    NodeType loadNodeType(final String pkgName, final String nodeTypeName) throws MetaModelParseException;

    SchemaNode loadDataType(final String pkgName, final String dataTypeName) throws MetaModelParseException;

    /**
     * Throws IOException, not a parse exception, unlike the type loaders.
     */
    PackageFileLoader getOrCreateFileLoader(final String pkgName) throws IOException;

    /**
     * get the absolute path name of the metamodel root directory for
     * a package.
     *
     * @param pkgName - package name
     * @return absolute path name of the package root directory in the file system,
     *     or null by default
     */
    default String getPackageLocalRootDir(String pkgName) {
        return null;
    }

    boolean isFileExist(String pkgName, String filename);

    String loadFile(String pkgName, String filename) throws IOException;

    /**
     * isSorted selects ordered contents; values are raw file bytes.
     */
    Map<String, byte[]> getFolderContents(String pkgName, String folderName, boolean isSorted);

    /**
     * Declares no checked exception, unlike the load methods.
     */
    NodeTypeDecompose getNodeTypeDecompose(final String pkgName, final String nodeTypeName);

    NodeTypeWorkflow loadNodeTypeWorkflow(final String pkgName, final String nodeTypeName) throws MetaModelParseException;

    NodeTypeDecompose loadNodeTypeEvent(final String pkgName, final String nodeTypeName) throws MetaModelParseException;

    ResourceMapping loadResourceMapping(final String pkgName, final String nodeTypeName) throws MetaModelParseException;

    Map<String, Object> getMappings();

    SensitiveInfo getSensitiveInfo(String pkgName) throws MetaModelParseException;

    NodeTypeDecompose loadNodeTypeAlarm(String pkgName, String nodeTypeName) throws MetaModelParseException;
}
