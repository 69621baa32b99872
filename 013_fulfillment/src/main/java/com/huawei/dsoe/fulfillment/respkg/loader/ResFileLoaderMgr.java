/*
 * Assembles a ResourcePkg from a package's map of file names to bytes. load() first prepares the
 * class loader, Spring context, FreeMarker configuration and shared include YAML. It then sends
 * each .yaml, .ftl or .properties file to the first loader whose suffix the name ends with, and
 * finally fails the whole package if any loader reported errors. All loaders write into the one
 * ResourcePkg created here and report into one shared error collector, whose locator names the
 * current file.
 */
package com.huawei.dsoe.fulfillment.respkg.loader;

import com.google.common.base.Charsets;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.util.freemarker.TemplateCommonUtil;
import com.huawei.dsoe.fulfillment.respkg.model.ResourcePkg;
import com.huawei.dsoe.fulfillment.respkg.util.NameAndVerUtil;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;

import java.io.File;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件名: ResFileLoaderMgr
 * 功能: 资源包解析实现类
 */
public class ResFileLoaderMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResFileLoaderMgr.class);

    private static final String PROPS_FILE = ".properties";

    private static final String YAML_FILE = ".yaml";

    private static final String FTL_FILE = ".ftl";

    private final String packageName;

    private final ResourcePkg resourcePkg;

    /**
     * Shared with the caller and changed by preLoad, which removes the include YAML files from it.
     */
    private final Map<String, byte[]> contentMap;

    private final JsonPathErrorCollector error = new JsonPathErrorCollector();

    private final List<ResFileLoader> resFileLoaders;

    /**
     * Null unless the file loader reports a local root that exists as a directory. A null folder
     * makes the package use the application class loader and skip its own Spring context.
     */
    private final File localRootFolder;

    public ResFileLoaderMgr(String packageName, PackageFileLoader fileLoader, Map<String, byte[]> contentMap) {
        this.packageName = packageName;
        this.resourcePkg = new ResourcePkg();
        this.resourcePkg.setFileLoader(fileLoader);
        this.contentMap = contentMap;

        this.localRootFolder = initLocalRootFolder(fileLoader);
        this.resFileLoaders = initResFileLoaders();
    }

    private File initLocalRootFolder(PackageFileLoader fileLoader) {
        // 存在部分包不是直接获取的本地目录
        if (StringUtils.isNotBlank(fileLoader.getPackageLocalRootDir())) {
            File rootFolder = Paths
                .get(Normalizer.normalize(fileLoader.getPackageLocalRootDir(), Normalizer.Form.NFKC)).toFile();
            if (rootFolder.exists() && rootFolder.isDirectory()) {
                return rootFolder;
            }
        }
        return null;
    }

    /**
     * Order matters: loadResFile stops at the first matching loader, and MiscFileLoader, which
     * matches everything, must stay last.
     */
    private List<ResFileLoader> initResFileLoaders() {
        List<ResFileLoader> loaders = new ArrayList<>();
        loaders.add(new ResDescLoader(resourcePkg));
        loaders.add(new ResTemplateLoader(resourcePkg));
        loaders.add(new ErrorCodeLoader(resourcePkg));
        loaders.add(new NotifyFileLoader(resourcePkg));
        loaders.add(new MiscFileLoader(resourcePkg));
        return loaders;
    }

    public ResourcePkg load() throws ServiceException {
        try {
            // 预处理
            preLoad();

            // 逐个文件处理
            for (Map.Entry<String, byte[]> entry : contentMap.entrySet()) {
                String fileName = entry.getKey();

                if (!shouldLoad(fileName)) {
                    continue;
                }

                byte[] fileContent = entry.getValue();

                // popLocator is skipped when a loader throws, but that exception then ends the
                // whole load.
                error.pushLocator(fileName);
                // 根据不同的文件后缀，调用不同处理器处理
                loadResFile(fileName, fileContent);
                error.popLocator();
            }

            // 处理完成
            postLoad();
        } catch (Throwable throwable) {
            // On any failure, checked or unchecked, the package's sub application context is
            // removed before the exception is rethrown.
            SpringContextHelper.removeSubApplicationContext(packageName);
            LOGGER.error("load resourcePkg failed. packageName: {}, throwable message: {}", packageName,
                throwable.getMessage());
            throw throwable;
        }

        return resourcePkg;
    }

    private void loadResFile(String fileName, byte[] content) throws ServiceException {
        for (ResFileLoader loader : resFileLoaders) {
            String matchedSuffix = loader.getFileSuffix();
            // A blank suffix matches every name, and only one loader runs per file.
            if (StringUtils.isBlank(matchedSuffix) || StringUtils.endsWith(fileName, matchedSuffix)) {
                loader.load(fileName, content, error);
                break;
            }
        }
    }

    private void preLoad() throws ServiceException {
        // This order is required: the class loader must exist before the Spring context, and the
        // FreeMarker configuration must exist before any loader runs, since ResDescLoader builds
        // its parser from it.
        JavaLibParser.initPkgClassLoader(packageName, resourcePkg, localRootFolder);

        JavaLibParser.initPkgSpringContext(packageName, resourcePkg, localRootFolder);

        // The .ftl text goes into the configuration, but the files stay in contentMap, so the main
        // loop still offers them to the loaders.
        Map<String, String> ftlFiles = filterRawFile(FTL_FILE);

        resourcePkg.setFreeMarkerConfig(TemplateCommonUtil.buildConfiguration(packageName, ftlFiles));

        // Only non-blank suffixes are excluded. YAML claimed by a suffixed loader stays for the
        // loop, while all other YAML becomes include content and is removed first.
        Set<String> knownSuffix = resFileLoaders.stream().map(ResFileLoader::getFileSuffix)
            .filter(StringUtils::isNotBlank).collect(Collectors.toSet());
        resourcePkg.getIncludeFile().putAll(IncludeYamlLoader.separateIncludeYaml(contentMap, knownSuffix));
    }

    private Map<String, String> filterRawFile(String suffix) {
        // A null file map gives null rather than an empty map; entries with null contents are
        // skipped.
        if (contentMap == null) {
            return null;
        }
        Map<String, String> files = new HashMap<>();
        for (Map.Entry<String, byte[]> eachFile : contentMap.entrySet()) {
            String fileName = eachFile.getKey();
            if (eachFile.getValue() == null) {
                continue;
            }
            if (StringUtils.endsWith(fileName, suffix)) {
                files.put(fileName, new String(eachFile.getValue(), Charsets.UTF_8));
            }
        }
        return files;
    }

    private void postLoad() throws ServiceException {
        // Errors from every file are reported together in one exception whose message includes the
        // whole error map.
        if (MapUtils.isNotEmpty(error.getErrors())) {
            LOGGER.error("load resource package {} failed : {}", packageName, error.getErrors());
            throw new InnerServiceException("fulfillment.access_res_pkg.failed",
                new String[] {NameAndVerUtil.getName(packageName), NameAndVerUtil.getVersion(packageName),
                    Objects.toString(error.getErrors())});
        }

        // 检查订阅主题是否有更新
        ResourceNotifyCache.checkAndUpdateTopic(packageName, resourcePkg.getNotifyFile());
    }

    /**
     * Other file types are ignored, even though MiscFileLoader would accept them.
     */
    private boolean shouldLoad(String fileName) {
        return StringUtils.endsWith(fileName, YAML_FILE) || StringUtils.endsWith(fileName, FTL_FILE)
            || StringUtils.endsWith(fileName, PROPS_FILE);
    }
}
