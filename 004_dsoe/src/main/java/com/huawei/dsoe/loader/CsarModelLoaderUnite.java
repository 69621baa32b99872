/*
 * Each model query resolves its package's MetaModelLoader through getOrCreateModelLoader. On first
 * use that method obtains the package's file loader from PackageFileLoaderUnite, applies any
 * options, builds a ServicePkgLoader with the two parser builders, caches the result and runs the
 * post-load hooks. File queries go to the file loader directly without building a model.
 * getNodeTypeDecompose and getPackageLocalRootDir only consult loaders already cached and never
 * trigger loading.
 */
package com.huawei.dsoe.loader;

import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.ModelLoaderOption;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;
import com.huawei.dsoe.metamodel.NodeTypeWorkflow;
import com.huawei.dsoe.metamodel.ResourceMapping;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.metamodel.SensitiveInfo;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.pkgloader.PackageFileLoaderUnite;
import com.huawei.dsoe.tosca.ServicePkgLoader;
import com.huawei.dsoe.tosca.ToscaParserBuilder;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按包名将模型和文件的加载请求分发给各包的加载器，加载器在首次使用时创建
 */
public class CsarModelLoaderUnite implements MetaModelLoader {
    /**
     * One map instance handed out by every getMappings call, so a change made by one caller is
     * seen by all.
     */
    private static final Map<String, Object> DEFAULT_MAPPING = new HashMap<>();

    protected final PackageFileLoaderUnite fileLoaderUnite;
    protected final ToscaParserBuilder forDrafting;
    protected final ToscaParserBuilder forWorkflow;
    /**
     * A ConcurrentHashMap so the unlocked first read in getOrCreateModelLoader is safe; entries
     * are written only while holding lock.
     */
    protected final Map<String, MetaModelLoader> packageNameToLoader;
    private final Object lock = new Object();

    public CsarModelLoaderUnite(PackageFileLoaderUnite fileLoaderUnite, ToscaParserBuilder forDrafting,
                                ToscaParserBuilder forWorkflow) {
        this.fileLoaderUnite = fileLoaderUnite;
        this.forDrafting = forDrafting;
        this.forWorkflow = forWorkflow;
        packageNameToLoader = new ConcurrentHashMap<>();
    }

    @Override
    public Collection<String> allNodeTypeNames(String packageName) throws MetaModelParseException {
        MetaModelLoader subLoader = getOrCreateModelLoader(packageName);
        return subLoader.allNodeTypeNames(packageName);
    }

    @Override
    public NodeType loadNodeType(String packageName, String typename) throws MetaModelParseException {
        MetaModelLoader subLoader = getOrCreateModelLoader(packageName);
        return subLoader.loadNodeType(packageName, typename);
    }

    @Override
    public NodeTypeDecompose getNodeTypeDecompose(String packageName, String name) {
        // Reads the cache only; a package that has not been loaded yet gives null rather than
        // being loaded here.
        MetaModelLoader subLoader = packageNameToLoader.get(packageName);
        if (subLoader != null) {
            return subLoader.getNodeTypeDecompose(packageName, name);
        }
        return null;
    }

    @Override
    public NodeTypeWorkflow loadNodeTypeWorkflow(String packageName, String typename) throws MetaModelParseException {
        // A null package returns null before reaching getOrCreateModelLoader, where
        // ConcurrentHashMap.get(null) would throw NullPointerException.
        if (packageName == null) {
            return null;
        }

        MetaModelLoader subLoader = getOrCreateModelLoader(packageName);
        return subLoader.loadNodeTypeWorkflow(packageName, typename);
    }

    @Override
    public ResourceMapping loadResourceMapping(String packageName, String typename) throws MetaModelParseException {
        if (packageName == null) {
            return null;
        }

        MetaModelLoader subLoader = getOrCreateModelLoader(packageName);
        return subLoader.loadResourceMapping(packageName, typename);
    }

    @Override
    public NodeTypeDecompose loadNodeTypeEvent(String packageName, String typename) throws MetaModelParseException {
        if (packageName == null) {
            return null;
        }

        MetaModelLoader subLoader = getOrCreateModelLoader(packageName);
        return subLoader.loadNodeTypeEvent(packageName, typename);
    }

    @Override
    public NodeTypeDecompose loadNodeTypeAlarm(String pkgName, String typeName) throws MetaModelParseException {
        if (pkgName == null) {
            return null;
        }
        return getOrCreateModelLoader(pkgName).loadNodeTypeAlarm(pkgName, typeName);
    }

    @Override
    public SchemaNode loadDataType(String packageName, String typename) throws MetaModelParseException {
        if (packageName == null) {
            return null;
        }

        MetaModelLoader subLoader = getOrCreateModelLoader(packageName);
        return subLoader.loadDataType(packageName, typename);
    }

    @Override
    public Map<String, Object> getMappings() {
        return DEFAULT_MAPPING;
    }

    @Override
    public SensitiveInfo getSensitiveInfo(String packageName) throws MetaModelParseException {
        MetaModelLoader subLoader = getOrCreateModelLoader(packageName);
        return subLoader.getSensitiveInfo(packageName);
    }

    public boolean isFileExist(String packageName, String fileName) {
        if (packageName == null) {
            return false;
        }

        // Failing to obtain the package is reported as the file being absent.
        try {
            PackageFileLoader subLoader = getOrCreateFileLoader(packageName);
            return subLoader.isFileExist(fileName);
        } catch (IOException noPkg) {
            return false;
        }
    }

    public String loadFile(String packageName, String fileName) throws IOException {
        if (packageName == null) {
            return null;
        }
        // Unlike isFileExist, a failure to obtain the package propagates as IOException.
        PackageFileLoader subLoader = getOrCreateFileLoader(packageName);
        return subLoader.loadFile(fileName);
    }

    public Map<String, byte[]> getFolderContents(String packageName, String folderName, boolean includeSubDir) {
        if (packageName == null) {
            return null;
        }
        try {
            PackageFileLoader subLoader = getOrCreateFileLoader(packageName);
            return subLoader.getFolderContents(folderName, includeSubDir);
        } catch (IOException noPkg) {
            return null;
        }
    }

    @Override
    public String getPackageLocalRootDir(String pkgName) {
        MetaModelLoader subLoader = packageNameToLoader.get(pkgName);
        if (subLoader != null) {
            return subLoader.getPackageLocalRootDir(pkgName);
        }
        return null;
    }

    public MetaModelLoader getOrCreateModelLoader(String packageName, ModelLoaderOption ... options)
            throws MetaModelParseException {
        // Double-checked lookup: the unlocked get keeps already loaded packages off the lock, and
        // the second get under the lock makes two threads racing on one package build only one
        // loader.
        MetaModelLoader subLoader = packageNameToLoader.get(packageName);
        if (subLoader == null) {
            synchronized (lock) {
                subLoader = packageNameToLoader.get(packageName);
                if (subLoader == null) {
                    PackageFileLoader fileLoader;
                    try {
                        fileLoader = getOrCreateFileLoader(packageName);
                        // Options reach the file loader before the model is parsed, and only when
                        // the loader is created here; options passed for an already cached package
                        // are ignored.
                        for (ModelLoaderOption opt : options) {
                            fileLoader.setOption(opt);
                        }
                    } catch (IOException loadPkgErr) {
                        // IOException is wrapped so callers of model methods see only
                        // MetaModelParseException.
                        throw new MetaModelParseException(packageName, null, loadPkgErr.getMessage(), loadPkgErr);
                    }


                    subLoader = implLoadServicePkg(fileLoader);
                    // The loader is cached before the post hook runs and still inside the lock, so
                    // the hook runs once per package creation.
                    packageNameToLoader.put(packageName, subLoader);
                    TemplateLoaderHookMgr.execPostHook(fileLoader);
                }
            }
        }
        return subLoader;
    }

    /**
     * The new loader gets this instance as its parent before load() runs, so it already has the
     * parent while parsing.
     */
    MetaModelLoader implLoadServicePkg(PackageFileLoader fileLoader) throws MetaModelParseException {
        ServicePkgLoader loader = new ServicePkgLoader(fileLoader, forDrafting, forWorkflow);
        loader.setParentLoader(this);
        return loader.load();
    }


    public PackageFileLoader getOrCreateFileLoader(String packageName)
            throws IOException {
        // Always passes null as the second argument to the shared file loader registry.
        return fileLoaderUnite.getOrCreateFileLoader(packageName, null);
    }
}
