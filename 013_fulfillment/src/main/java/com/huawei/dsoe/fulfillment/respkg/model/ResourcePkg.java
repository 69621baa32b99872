/*
 * Holds what is loaded from one resource package: name-keyed caches for action descriptions,
 * template action maps, other files, include files, error-code properties and notify templates. It
 * also holds the package's class loader, FreeMarker configuration and file loader. The caches are
 * final and created empty, and loaders fill them through the getters. The other three fields stay
 * null until they are set.
 */
package com.huawei.dsoe.fulfillment.respkg.model;

import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.respkg.model.ActionDesc;

import freemarker.template.Configuration;

import java.util.Map;
import java.util.Properties;

public class ResourcePkg
{

    private final ResFileCache<ActionDesc> resDesc = new ResFileCache<>();

    /**
     * Keyed by template file name with "_template.yaml" removed, as ResTemplateLoader writes it;
     * each value is the map built by ActionImplParser.
     */
    private final ResFileCache<Map<String, ActionImpl>> resTemplate = new ResFileCache<>();

    private final ResFileCache<String> otherFile = new ResFileCache<>();

    /**
     * ResTemplateLoader's include processor reads this cache by full file name when resolving
     * includes.
     */
    private final ResFileCache<Object> includeFile = new ResFileCache<>();

    private final ResFileCache<Properties> errorCode = new ResFileCache<>();

    /** 消息模板文件 */
    private final ResFileCache<Map<String, Object>> notifyFile = new ResFileCache<>();

    private ClassLoader classLoader;

    private Configuration freeMarkerConfig;

    /**
     * 资源源包文件加载器
     */
    private PackageFileLoader fileLoader;

    public ResFileCache<ActionDesc> getResDesc()
    {
        return resDesc;
    }

    public ResFileCache<Map<String, ActionImpl>> getResTemplate()
    {
        return resTemplate;
    }

    public ResFileCache<String> getOtherFile()
    {
        return otherFile;
    }

    public ResFileCache<Object> getIncludeFile()
    {
        return includeFile;
    }

    public ResFileCache<Properties> getErrorCode()
    {
        return errorCode;
    }

    public ResFileCache<Map<String, Object>> getNotifyFile()
    {
        return notifyFile;
    }

    public ClassLoader getClassLoader()
    {
        return classLoader;
    }

    public Configuration getFreeMarkerConfig()
    {
        return freeMarkerConfig;
    }

    public PackageFileLoader getFileLoader()
    {
        return fileLoader;
    }


    public void setClassLoader(ClassLoader classLoader)
    {
        this.classLoader = classLoader;
    }

    public void setFreeMarkerConfig(Configuration freeMarkerConfig)
    {
        this.freeMarkerConfig = freeMarkerConfig;
    }

    public void setFileLoader(PackageFileLoader fileLoader)
    {
        this.fileLoader = fileLoader;
    }

}
