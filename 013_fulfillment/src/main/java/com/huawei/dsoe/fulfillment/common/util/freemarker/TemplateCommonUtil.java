/*
 * Turns request text into its final form by running it as a FreeMarker template when it looks like
 * one. parseData trims the input and picks the current resource package's configuration, falling
 * back to a default built once at class load. getTemplate then compiles the text, and execTemplate
 * renders it with the caller's parameters. Failures are reported through
 * buildResTemplateException, which tags the error with the current task's package name, version
 * and resource name. Configurations built here register the package's own template functions plus
 * a fixed set of built-in JSON and helper functions.
 */
package com.huawei.dsoe.fulfillment.common.util.freemarker;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.util.TaskContextMgr;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.respkg.loader.ResourcePkgLoader;
import com.huawei.dsoe.fulfillment.respkg.model.ResourcePkg;
import com.huawei.dsoe.fulfillment.respkg.util.NameAndVerUtil;
import com.huawei.dsoe.respkg.freemarker.FileLoaderForFreeMarker;
import com.huawei.dsoe.respkg.freemarker.FreeMarkerFuncSearcher;
import com.huawei.netmatrix.unicbb.freemarker.FreeMarkerCommonUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateMethodModelEx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模板处理的工具
 */
public final class TemplateCommonUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateCommonUtil.class);

    /**
     * 插件包自带函数
     */
    private static final String EQUALS_JSON = "equalsJson";

    private static final String JSON_QUERY = "jsonQuery";

    private static final String TO_JSON_NON_NULL = "toJsonNonNull";

    private static final String BUILD_JSON = "buildJson";

    private static final String GET_ACTION_TYPE = "getActionType";

    private static final String CLASS_EXECUTE = "classExecute";

    /**
     * Default configuration, built once with no template loader and only the functions found for a
     * null package name; it is used when no resource package is loaded, and its wrapper is used by
     * wrap.
     */
    private static final Configuration FREEMARKER_CFG =
        FreeMarkerCommonUtil.initFreeMarkerCfg(null, false, () -> getFreemarkerMethod(null));

    private TemplateCommonUtil() {
    }

    /**
     * @param data 模板内容
     * @return 模板对象
     */
    private static Template getTemplate(final String data, final Configuration freeMarkerCfg) throws ServiceException {
        LOGGER.info("enter getTemplate");
        try (BufferedReader bufferedReader = new BufferedReader(new StringReader(data))) {
            // A null configuration falls back to the default, so a resource package whose
            // getFreeMarkerConfig returns null still renders.
            return new Template(null, bufferedReader, freeMarkerCfg == null ? FREEMARKER_CFG : freeMarkerCfg);
        } catch (IOException e) {
            LOGGER.error("the template text trans to template failed.", e);
            throw buildResTemplateException("fulfillment.exec_res_template.failed");
        }
    }

    /**
     * 执行模板转换. 注意：外部请不要调用这个方法
     * 
     * @param template 模板对象
     * @param parameters 数据映射表
     * @return 转换后的结果
     * @throws ServiceException
     */
    private static String execTemplate(final Template template, final Map<String, Object> parameters)
        throws ServiceException {
        if (template == null) {
            LOGGER.error("template is null.");
            throw buildResTemplateException("fulfillment.exec_res_template.failed");
        }

        try (StringWriter writer = new StringWriter()) {
            LOGGER.info("execTemplate begin.");
            template.process(parameters, writer, null);
            LOGGER.info("execTemplate process end.");
            return writer.toString();
        } catch (Throwable throwable) {
            LOGGER.error("mapping failed!", throwable);
            throw buildResTemplateException("fulfillment.exec_res_template.failed");
        }
    }

    /**
     * 用例数据是否为一个模板. 如果是，按模板格式处理，如果不是，直接返回请求的用例数据
     * 
     * @param reqData 请求体
     * @param paras 参数
     * @return 解析后文本
     * @throws ServiceException 调用失败时抛出异常
     */
    public static String parseData(final String reqData, final Map<String, Object> paras) throws ServiceException {
        // Null input passes through as null; other input is trimmed before the template check, so
        // surrounding whitespace is removed even when the data is returned unchanged.
        if (reqData == null) {
            return null;
        }

        String data = StringUtils.trim(reqData);
        if (FreeMarkerCommonUtil.isFtl(data)) {
            // 获取当前任务所在资源包自己的配置
            ResourcePkg currResPkg = ResourcePkgLoader.loadResourcePkg();
            Configuration cfg = currResPkg != null ? currResPkg.getFreeMarkerConfig() : FREEMARKER_CFG;

            // 如果是freemarker语句，则解析数据
            Template template = getTemplate(data, cfg);
            // The rendered output is trimmed as well, e.g. a template producing a newline, a JSON
            // body and a newline returns just the JSON body.
            return StringUtils.trim(execTemplate(template, paras));
        } else {
            return data;
        }
    }

    /**
     * 根据错误码名构建异常对象
     * 
     * @param errorCode 错误码名
     * @return 异常对象
     */
    public static ServiceException buildResTemplateException(final String errorCode) {
        return buildResTemplateException(errorCode, TaskContextMgr.getCurrentTask());
    }

    /**
     * 根据errorcode和node的名称、版本号、节点名称组装为错误内容,返回异常对象
     * 
     * @param errorCode
     * @param task
     * @return
     */
    public static ServiceException buildResTemplateException(final String errorCode, final TaskNode task) {
        // The three array entries fill the error message in order: package name, package version,
        // resource name; without a current task all three are null.
        if (task != null) {
            return new InnerServiceException(errorCode,
                new String[] {NameAndVerUtil.getName(task.getResourcePackage()),
                    NameAndVerUtil.getVersion(task.getResourcePackage()), task.getResourceName()});
        } else {
            return new InnerServiceException(errorCode, new String[] {null, null, null});
        }
    }

    /**
     * 从packageName的返回加装configuration配置
     * 
     * @param packageName 当前资源包
     * @return configuration 配置
     */
    public static Configuration buildConfiguration(String packageName, Map<String, String> ftlFiles) {
        // ftlFiles backs the template loader of the new configuration, and packageName selects
        // which package's functions are searched.
        TemplateLoader templateLoader = new FileLoaderForFreeMarker(ftlFiles);
        return FreeMarkerCommonUtil.initFreeMarkerCfg(templateLoader, false,
            () -> getFreemarkerMethod(packageName));
    }

    /**
     * 增加插件包自定义函数
     * 
     * @return
     */
    private static Map<String, TemplateMethodModelEx> getFreemarkerMethod(String packageName) {
        // Built-in functions are put after the package's own, so a package function with the same
        // name as a built-in is replaced.
        Map<String, TemplateMethodModelEx> hooks = FreeMarkerFuncSearcher.searchOnePackage(packageName);
        hooks.put(TO_JSON_NON_NULL, new JsonStringNonNull());
        hooks.put(EQUALS_JSON, new JsonComparator());
        hooks.put(JSON_QUERY, new JsonQuery());
        hooks.put(BUILD_JSON, new JsonBuilder());
        hooks.put(CLASS_EXECUTE, new FuncClassExecute());
        hooks.put(GET_ACTION_TYPE, new FuncGetActionType());
        hooks.put("addExtendContext", new FuncAddExtendContext());

        if (LOGGER.isInfoEnabled()) {
            // The isInfoEnabled guard avoids serialising the name set to JSON when info logging is
            // off.
            LOGGER.info("<ExtendFunction>: {}", JsonUtil.toJson(hooks.keySet()));
        }
        return hooks;
    }

    // 用默认配置的对象包装器包装任务节点
    public static TaskNodeTemplateModel wrap(TaskNode task) {
        // Nodes rendered under a resource package configuration still get the default
        // configuration's wrapper here.
        return new TaskNodeTemplateModel(task, FREEMARKER_CFG.getObjectWrapper());
    }

}
