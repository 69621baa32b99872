package com.huawei.dsoe.exception;

import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.netmatrix.unicbb.exception.util.ExceptionUtil;
import com.huawei.netmatrix.unicbb.util.log.ExceptionStackLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 从PackageFileLoader中获取本地化的消息
 *
 */
class DSOEMessageGetter {
    static final String DEFAULT_ERROR_MESSAGE = "";
    static final String DEFAULT_STRING_RESOURCE = "";
    private static final Logger LOGGER = LoggerFactory.getLogger(DSOEMessageGetter.class);
    private static final String ERRORCODE_RESOURCE_NAME = "errorcode.properties";
    private static final String RESOURCES_RESOURCE_NAME = "resources.properties";
    // 默认语言
    private static final String DEFAULT_DIR = "en_US";

    /**
     * Keyed by packageName/lang without the resource name, which is why error codes and string
     * resources need separate maps.
     */
    private static final Map<String, Properties> ERRORCODE_MAP = new ConcurrentHashMap<>();
    // 语言-内部错误码
    private static final Map<String, Properties> ERRORCODE_INTERNAL = new ConcurrentHashMap<>();
    /**
     * Holds resources.properties contents, with the same key form as ERRORCODE_MAP.
     */
    private static final Map<String, Properties> RESOURCE_MAP = new ConcurrentHashMap<>();

    DSOEMessageGetter() {
    }

    /**
     * 获取错误码信息 会优先从包中获取
     * 主要错误码 资源属性文件放在包内pub/i18n/xx_XX/errorcode.properties中
     * 次要错误码 资源属性文件放在classpath下i18n/xx_XX/sdnobasecbb_errorcode.properties中
     *
     * 包内有资源文件但无该错误码时从classpath内部错误码获取，仍没有则返回错误码本身；包内无资源文件时返回空串
     *
     * @param fileLoader fileLoader 不可为空 fileLoader.getPackageName不可为空
     * @param code code
     * @param locale 本地 不能为空
     * @return 错误信息
     */
    String getErrorMessage(PackageFileLoader fileLoader, String code, Locale locale) {
        // locale.toString gives a directory name such as en_US; any Chinese locale, for example
        // zh_TW, is forced to zh_CN below.
        String lang = locale.toString();
        // 中文的情况进行特殊处理。一般locale对象中language是zh,country是CN.
        if (locale.getLanguage().equals(new Locale("zh").getLanguage())) {
            lang = "zh_CN";
        }
        Properties prop = getProperties(fileLoader, lang, ERRORCODE_RESOURCE_NAME, ERRORCODE_MAP);
        String resDefine = DEFAULT_ERROR_MESSAGE;
        // When no package file exists in either language, the default message is returned without
        // consulting the classpath file.
        if (prop != null) {
            resDefine = prop.getProperty(code, null);
            if(resDefine == null) {
                return internalErrorMessage(code, lang);
            }
        }
        return resDefine;
    }

    private String internalErrorMessage(String code, String langDir) {
        Properties prop = ERRORCODE_INTERNAL.get(langDir);
        // The Properties object is cached even when the resource was missing or failed to load. So
        // the classpath is read once per language, unless two threads race on the first lookup.
        if(prop == null) {
            prop = new Properties();
            // 内部错误码在classpath路径下
            try(InputStream is = getClass().getClassLoader().getResourceAsStream("i18n" + "/" + langDir
                + "/" + "sdnobasecbb_errorcode.properties") ) {
                if (is != null) {
                    prop.load(is);
                }
            } catch (IOException e) {
                LOGGER.error("get sdnobasecbb_errorcode.properties failed. {}", ExceptionUtil.getCallStack(e));
            }
            ERRORCODE_INTERNAL.put(langDir, prop);
        }
        // A missing code returns the code itself, for example E1 gives E1.
        return prop.getProperty(code, code);
    }

    /**
     * 从包内获取自带的resources.properties文件中的资源
     *
     * @param fileLoader 包加载器，不能空
     * @param code code
     * @param locale 本地 不能为空
     * @return 资源字符串，找不到时返回code
     */
    String getStringResource(PackageFileLoader fileLoader, String code, Locale locale) {
        String lang = locale.toString();
        // 中文的情况进行特殊处理。一般locale对象中language是zh,country是CN.
        if (locale.getLanguage().equals(new Locale("zh").getLanguage())) {
            lang = "zh_CN";
        }
        Properties prop = getProperties(fileLoader, lang, RESOURCES_RESOURCE_NAME, RESOURCE_MAP);
        String resDefine = code;
        if (prop != null) {
            // A missing key, or a missing file, returns the code unchanged.
            resDefine = prop.getProperty(code, code);
        }
        return resDefine;
    }

    private Properties getProperties(PackageFileLoader fileLoader, String langDir, String resourceName,
                   Map<String, Properties> propertiesMap) {
        String packageName = fileLoader.getPackageName();
        // 优先从缓存获取
        Properties pro = propertiesMap.get(packageName + "/" + langDir);
        // An empty cached entry is the placeholder written below and does not count as a hit, so
        // such lookups retry the package file on every call.
        if(pro != null && !pro.isEmpty()) {
            return pro;
        }
        pro = loadPropertiesFile(fileLoader, getFilePath(langDir, resourceName));
        if(pro != null) {
            propertiesMap.put(packageName + "/" + langDir, pro);
            return pro;
        }
        // 如果不是英文,,尝试获取英文
        if (!DEFAULT_DIR.equals(langDir)) {
            // The en_US call cannot recurse again because langDir then equals DEFAULT_DIR. The
            // English result is also cached under the requested key, for example pkg/fr_FR.
            pro = getProperties(fileLoader, DEFAULT_DIR, resourceName, propertiesMap);
        }
        if (pro != null) {
            propertiesMap.put(packageName + "/" + langDir, pro);
            return pro;
        }
        // 包内无对应文件，没有错误码.这里放一个空的进去
        propertiesMap.put(packageName + "/" + langDir, new Properties());
        LOGGER.error("get resource failed, language " + DEFAULT_DIR);
        // Null tells callers that the package has the file in neither language.
        return null;
    }

    private String getFilePath(String language, String resourceName) {
        // pub/i18n/en_US/errorcode.properties
        return "pub/i18n/" + language + "/" + resourceName;
    }

    private Properties loadPropertiesFile(PackageFileLoader fileLoader, String filename) {
        InputStream inputStream = null;
        try {
            // A null from loadFile means the file is absent; the content is turned back into UTF-8
            // bytes for Properties.load.
            String file = fileLoader.loadFile(filename);
            if (null == file) {
                return null;
            }
            inputStream = new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8));
            Properties properties = new Properties();
            properties.load(inputStream);
            return properties;
        } catch (IOException ioExc) {
            // 此处只将异常堆栈记录到日志，不再抛异常
            LOGGER.warn("loadPropertiesFile failed! File Path:{},Stack:{}", filename,
                ExceptionStackLogger.getCallStack(ioExc));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOGGER.error("inputStream.close failed! {}", ExceptionStackLogger.getCallStack(e));
                }
            }
        }
        // IO errors are logged and give null, the same as a missing file, so getProperties goes on
        // to try English.
        return null;
    }
}
