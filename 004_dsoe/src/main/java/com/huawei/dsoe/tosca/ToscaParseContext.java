package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.util.JsonPathErrorCollector;

/**
 * Created once per file by ServicePkgLoader.parseOneFile. It pairs error path tracking with the
 * package name, model loader and file loader that parsers may need. Every field stays null until
 * its setter is called.
 */
public class ToscaParseContext extends JsonPathErrorCollector {
    private String packageName;

    private MetaModelLoader modelLoader;

    private PackageFileLoader fileLoader;

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @return the modelLoader
     */
    public MetaModelLoader getModelLoader() {
        return modelLoader;
    }

    /**
     * @return the fileLoader
     */
    public PackageFileLoader getFileLoader() {
        return fileLoader;
    }

    /**
     * @param packageName
     *            the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @param modelLoader
     *            the modelLoader to set
     */
    public void setModelLoader(MetaModelLoader modelLoader) {
        this.modelLoader = modelLoader;
    }

    /**
     * @param fileLoader
     *            the fileLoader to set
     */
    public void setFileLoader(PackageFileLoader fileLoader) {
        this.fileLoader = fileLoader;
    }

}
