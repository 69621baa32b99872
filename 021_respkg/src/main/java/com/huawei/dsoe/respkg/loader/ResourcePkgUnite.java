/*
 * Caches ResourcePkg objects by package name so that a package is parsed once, building each
 * through ResourcePkgLoader on its first request. A load first reads the package's resource.desc
 * as JSON to pick the expression format and looks up a matching parser. The loader then parses the
 * package, and any collected error becomes a MetaModelParseException with nothing cached. First
 * requests for the same name are serialized on a per-name interned string lock, while lookups of
 * packages already cached take no lock.
 */
package com.huawei.dsoe.respkg.loader;

import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.pkgloader.PackageFileLoaderUnite;
import com.huawei.dsoe.respkg.model.ResourcePkg;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.validation.constraints.NotNull;

/**
 * 此類是ResourcePkgLoader的封裝，用於緩存，防止重複加載
 */
public class ResourcePkgUnite {
    private static final String RESOURCE_DESC = "resource.desc";

    private static final String EXPRESSION_FORMAT = "expressionFormat";

    private static final String DEFAULT_EXPR_FORMAT = "freemarker";

    /**
     * A random UUID, drawn once per class load, sets these interned lock strings apart from other
     * interned strings that equal the bare package name. This way unrelated code locking on that
     * name does not share these locks.
     */
    private static final String LOCK_PREFIX = "LOCK_" + UUIDUtils.createUuid() + '_';

    private final PackageFileLoaderUnite fileLoaderUnite;

    /**
     * A ConcurrentHashMap lets the unlocked get in loadResourcePkg run alongside puts from other
     * threads. It rejects null keys.
     */
    private final Map<String, ResourcePkg> loadedPackages;

    public ResourcePkgUnite(@NotNull PackageFileLoaderUnite fileLoaderUnite) {
        this.fileLoaderUnite = fileLoaderUnite;
        loadedPackages = new ConcurrentHashMap<>();
    }

    /**
     * 加載資源包，如果已有資源包，則直接返回
     * @param packageName 包名
     * @param callback 回調函數
     * @return ResourcePkg对象
     * @throws MetaModelParseException 資源包加載或解析失敗
     */
    public ResourcePkg loadResourcePkg(@NotNull String packageName, ResPkgLoadedCallback callback)
            throws MetaModelParseException {
        // Double-checked lookup: the second get inside the lock finds a package that another
        // thread finished while this one waited.
        ResourcePkg pkg = loadedPackages.get(packageName);
        if (pkg == null) {
            synchronized (getLockObject(packageName)) {
                pkg = loadedPackages.get(packageName);
                if (pkg == null) {
                    pkg = implLoadResourcePkg(packageName);
                    // The callback runs before the package is put in the map, so no thread gets it
                    // from the cache before the callback returns. If the callback throws, nothing
                    // is cached.
                    if (callback != null) {
                        callback.apply(packageName, pkg);
                    }
                    loadedPackages.put(packageName, pkg);
                }
            }
        }
        return pkg;
    }

    public ResourcePkg loadResourcePkg(@NotNull String packageName) throws MetaModelParseException {
        return loadResourcePkg(packageName, null);
    }

    /**
     * Failures at any stage throw and leave the cache untouched, so a later request retries the
     * whole load.
     */
    private ResourcePkg implLoadResourcePkg(String packageName) throws MetaModelParseException {
        PackageFileLoader fileLoader;
        try {
            fileLoader = fileLoaderUnite.getOrCreateFileLoader(packageName, "");
        }
        catch (IOException err) {
            throw new MetaModelParseException(packageName, null, err.getMessage(), err);
        }

        // A missing or unreadable description yields an empty map, so the format falls back to
        // freemarker.
        Map<String, Object> descFile = readDescFile(fileLoader);
        String exprFormat = findExpressionFormat(descFile);
        DefaultExpressionParser exprParser = ResourcePkgExtensionLoader.getInstance().getExpressionParser(exprFormat);

        ResourcePkgLoader resPkgLoader = new ResourcePkgLoader(fileLoader, exprParser);
        // The loader is still built, using the default parser, and this error is recorded first.
        // load() therefore returns a non-null map, and the method throws with this error plus any
        // parse errors.
        if (exprParser == null) {
            resPkgLoader.reportError(EXPRESSION_FORMAT, String.format(Locale.ENGLISH,
                "unsupported expression format %s.", exprFormat));
        }

        // Null from load() means no errors were collected.
        if (resPkgLoader.load() == null) {
            return resPkgLoader.getResPkg();
        }
        else {
            throw new MetaModelParseException(packageName, null, resPkgLoader.getErrors());
        }
    }

    /**
     * 读取并解析资源包描述文件
     * @param fileLoader 加载文件的类
     * @return 描述文件内容，读取失败则返回空Map
     */
    private Map<String, Object> readDescFile(PackageFileLoader fileLoader) {
        try {
            String rawDesc = fileLoader.loadFile(RESOURCE_DESC);
            return JsonUtil.mapFromString(rawDesc);
        }
        catch (IOException ioErr) {
            return Collections.emptyMap();
        }
    }

    /**
     * 获取资源包表达式格式
     * @param descFile 资源包内容
     * @return String 表达式格式，默认为freemarker
     */
    private String findExpressionFormat(Map<String, Object> descFile) {
        // A null map, a missing key, or a non-string value all give freemarker. For example, the
        // number 3 under expressionFormat yields freemarker.
        if (descFile == null) {
            return DEFAULT_EXPR_FORMAT;
        }
        Object rawExprFormat = descFile.get(EXPRESSION_FORMAT);
        return rawExprFormat instanceof String ? (String)rawExprFormat : DEFAULT_EXPR_FORMAT;
    }

    /**
     * intern() returns one canonical String for equal contents, so every thread asking for the
     * same package synchronizes on the same object.
     */
    private Object getLockObject(String packageName) {
        return (LOCK_PREFIX + packageName).intern();
    }
}
