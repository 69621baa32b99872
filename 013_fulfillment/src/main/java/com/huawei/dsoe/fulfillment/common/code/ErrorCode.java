/*
 * Defines the fulfillment error codes as string keys, each tied by two annotations to a Chinese
 * and an English text for description, reason, detail and advice. Shared text pieces are declared
 * first and reused inside those annotations. Interface fields are implicitly public static final,
 * and these are built only from literals and concatenation, so they are compile-time constants,
 * which annotation elements require. Detail texts hold numbered placeholders such as {0}, and each
 * code's Chinese and English texts use the same placeholders in the same positions. Every key
 * starts with "fulfillment.".
 */
package com.huawei.dsoe.fulfillment.common.code;

import com.huawei.dsoe.cbb.exception.anno.ErrorInfoEn;
import com.huawei.dsoe.cbb.exception.anno.ErrorInfoZh;

/**
 * Every constant here can be read as ErrorCode.NAME without implementing the interface, and an
 * implementing class inherits the names unqualified.
 */
public interface ErrorCode {
    // 缺省描述信息
    String DEF_DESC_CN = "业务执行失败。";

    /**
     * English partner of DEF_DESC_CN; every annotated code below uses this pair as its desc, so
     * only reason, detail and advice tell the codes apart.
     */
    String DEF_DESC_EN = "Service execute failed.";

    // 缺省解决建议
    String DEF_ADV_CN = "该问题处理复杂，请联系Acme工程师。";

    /**
     * English partner of DEF_ADV_CN, shared as advice by JSON_TRANS_FAILED, GET_ACTION_FAILED,
     * RES_NODE_ROLLBACK_FAILED and INNER_PROCESS_FAILED; editing it changes all four.
     */
    String DEF_ADV_EN = "Contact Acme engineers to rectify the fault.";

    // 扩展信息模板描述
    String EXT_RES_PKG_CN = "资源包：{0}，版本号：{1}，资源名称：{2}。";

    /**
     * Its three placeholders are always package, version and resource name, in that order, in each
     * detail that includes it. Most codes append it after a sentence, for example "Resource file
     * invalid." + this gives "Resource file invalid.Package: {0},version: {1},resource name:
     * {2}.". CHECK_ACTION_NOT_DEFINED instead puts it in the middle, with a further sentence after
     * it.
     */
    String EXT_RES_PKG_EN = "Package: {0},version: {1},resource name: {2}.";

    // 资源检查建议
    String CHECK_RES_ADV_CN = "请检查资源文件。";

    /**
     * English partner of CHECK_RES_ADV_CN, used as advice by RES_FILE_INVALID, ACC_RES_FILE_FAILED
     * and ACC_RES_PKG_FAILED.
     */
    String CHECK_RES_ADV_EN = "Please check the resource file.";

    // 扩展信息模板描述
    String EXT_PKG_CN = "资源包：{0}，版本号：{1}，错误信息：{2}。";

    /**
     * Same first two slots as EXT_RES_PKG_EN, but slot {2} holds an error message rather than a
     * resource name; only ACC_RES_PKG_FAILED uses this pair. Its English text also has a space
     * after the last comma, unlike the resource template.
     */
    String EXT_PKG_EN = "Package: {0},version: {1}, error: {2}.";

    /**
     * The constant value below is the error key; the two annotations attached to it carry the
     * texts in each language. Here {0} is the only placeholder, and its text calls it the
     * exception message, for example "An exception occurred during JSON conversion. Error: {0}".
     * Every detail concatenation in these annotations is folded into a single string at compile
     * time.
     */
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "JSON转换失败。",
            detail = "JSON转换过程中发生异常，异常信息:{0}",
            advice = DEF_ADV_CN)
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "JSON conversion failed.",
            detail = "An exception occurred during JSON conversion. Error: {0}",
            advice = DEF_ADV_EN)
    String JSON_TRANS_FAILED = "fulfillment.json_trans.failed";



    // 执行资源模板失败
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "执行资源模板失败。",
            detail = "执行资源模板失败。" + EXT_RES_PKG_CN,
            advice = "请检查资源模板。")
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "Failed to execute resource template.",
            detail = "Failed to execute resource template." + EXT_RES_PKG_EN,
            advice = "Please check the resource template.")
    String EXEC_RES_TEMPLATE_FAILED = "fulfillment.exec_res_template.failed";

    // 资源文件无效
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "资源文件错误。",
            detail = "资源文件错误。" + EXT_RES_PKG_CN,
            advice = CHECK_RES_ADV_CN)
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "Resource file invalid.",
            detail = "Resource file invalid." + EXT_RES_PKG_EN,
            advice = CHECK_RES_ADV_EN)
    String RES_FILE_INVALID = "fulfillment.res_file_invalid.error";

    // 读取包资源失败
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "读取资源文件失败。",
            detail = "读取资源文件失败。" + EXT_RES_PKG_CN,
            advice = CHECK_RES_ADV_CN)
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "Failed to access the resource file.",
            detail = "Failed to access the resource file." + EXT_RES_PKG_EN,
            advice = CHECK_RES_ADV_EN)
    String ACC_RES_FILE_FAILED = "fulfillment.access_res_file.failed";

    /**
     * Unlike the codes built on EXT_RES_PKG_CN, this detail has its own three-slot order: resource
     * name, operation type, then reason. Arguments laid out for the shared resource template would
     * land in the wrong slots here.
     */
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "获取资源包中资源节点对应的操作失败。",
            detail = "获取Action操作名称失败。资源名称:{0},操作类型:{1}, 原因:{2}。",
            advice = DEF_ADV_CN)
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "Failed to obtain the operation corresponding to the resource node in the resource package.",
            detail = "Failed to acquire the Action name. Resource name: {0}, Type: {1}, Reason:{2}.",
            advice = DEF_ADV_EN)
    String GET_ACTION_FAILED = "fulfillment.get_action.failed";

    // 执行自定义脚本失败
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "执行自定义脚本失败。",
            detail = "执行自定义脚本过程中发生未知异常，脚本名称：{0}。",
            advice = "请检查系统日志或联系Acme工程师处理。")
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "Failed to execute the extended script.",
            detail = "An error occurred during the execution of the extended script {0}.",
            advice = "Check the error log, modify the extended script, and try again.")
    String SCRIPT_EXECUTE_ERROR = "fulfillment.script_execute.error";

    // 资源节点回滚失败
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "资源节点回滚失败。",
            detail = "资源节点回滚失败。" + EXT_RES_PKG_CN,
            advice = DEF_ADV_CN)
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "Failed to rollback the resource node.",
            detail = "Failed to rollback the resource node." + EXT_RES_PKG_EN,
            advice = DEF_ADV_EN)
    String RES_NODE_ROLLBACK_FAILED = "fulfillment.res_node_rollback.failed";

    // 内部流程异常
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "内部处理异常。",
            detail = "内部处理异常，错误信息：{0}。",
            advice = DEF_ADV_CN)
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "Inner process exception.",
            detail = "Inner process error,error info: {0}.",
            advice = DEF_ADV_EN)
    String INNER_PROCESS_FAILED = "fulfillment.inner_process.failed";

    // 业务执行超时
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "业务执行超时。",
            detail = "业务执行超时。",
            advice = "请检查下层服务是否正常或联系Acme工程师。")
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "Service process timeout.",
            detail = "Service process timeout.",
            advice = "Please check low-layer services or contact Acme engineers.")
    String SERVICE_TIMEOUT = "fulfillment.service.timeout";

    // 当前节点不支持重试修复
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "业务重试修复失败。",
            detail = "当前节点不支持重试修复。" + EXT_RES_PKG_CN,
            advice = "请检查资源模板和业务模板。")
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "Failed to retry repair the service.",
            detail = "This resource node doesn't support retry repair." + EXT_RES_PKG_EN,
            advice = "Please check resource template and service template.")
    String RES_NODE_RETRY_FAILED = "fulfillment.res_node_retry.failed";

    // 下层服务执行失败
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "下层服务执行失败。",
            detail = "下层服务执行失败。服务名：{0}, 错误信息：{1}。",
            advice = "请检查下层服务状态或联系Acme工程师。")
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "The adapter interface returns an error.",
            detail = "The adapter interface returns an error. Service name: {0}, error info: {1}.",
            advice = "Please check the low-layer service status or contact Acme engineers.")
    String LOW_LAYER_SERVICE_RESPONSE_ERROR = "fulfillment.low_layer_service_response.error";

    // 业务模板获取失败
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "业务模板获取失败。",
            detail = "无法获取指定的业务模板。业务包：{0}, 节点类型：{1}。",
            advice = "请检查业务模板是否已正确发布。")
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "Failed to obtain the service template.",
            detail = "Failed to obtain the specified service template. Package name: {0}, Node type: {1}.",
            advice = "Please check whether the service template is published correctly.")
    String MODEL_SCHEMA_NOT_EXISTS = "fulfillment.model_not_exists";

    // 下层服务执行超时
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "下层服务执行超时。",
            detail = "下层服务执行超时。服务名称：{0}。",
            advice = "请检查原子服务是否正常或联系Acme工程师。")
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "The callback of low-layer service interface times out.",
            detail = "The low-layer service execute timeout. Service name: {0}.",
            advice = "Please check the low-layer service or contact Acme engineers.")
    String REQUEST_TIMEOUT = "fulfillment.request.timeout";

    // 资源包加载失败
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "加载资源包失败。",
            detail = "加载资源包失败。" + EXT_PKG_CN,
            advice = CHECK_RES_ADV_CN)
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "Failed to load the resource package.",
            detail = "Failed to acquire the latest version of resource package." + EXT_PKG_EN,
            advice = CHECK_RES_ADV_EN)
    String ACC_RES_PKG_FAILED = "fulfillment.access_res_pkg.failed";

    // 属性不允许修改
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "属性不支持修改。",
            detail = "修改的属性：{0}，资源名称：{1}。",
            advice = "请检查资源文件或联系Acme工程师。")
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "Properties can not be modified.",
            detail = "Modified properties: {0}. Resource name: {1}.",
            advice = "Please check the resource file or contact Acme engineers.")
    String CHECK_CHANGE_PROPERTIES_FAILED = "fulfillment.check_change_properties.failed";

    // 扩展脚本执行失败
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "扩展脚本执行失败。",
            detail = "扩展脚本执行失败。资源包：{0}，脚本名称：{1}，方法名称：{2}",
            advice = "请检查错误日志并修改扩展脚本后重试。")
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "Failed to execute the extended script.",
            detail = "Failed to execute the extended script. Package: {0}. Script: {1}. Method: {2}",
            advice = "Check the error log, modify the extended script, and try again.")
    String SCRIPT_EXECUTE_FAILED = "fulfillment.script_execute_failed";

    // 节点间存在循环依赖
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "节点间存在循环依赖。",
            detail = "业务节点间存在循环依赖。",
            advice = "请检查错误日志并修改业务模板后重试。")
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "There are cyclic dependencies between nodes.",
            detail = "There are cyclic dependencies between nodes.",
            advice = "Check the error log, modify the service template, and try again.")
    String CIRCLE_DEPEND_ERROR = "fulfillment.circle_dependence_error";

    // 多动作节点未定义Check动作
    @ErrorInfoZh(desc = DEF_DESC_CN,
            reason = "执行资源模板失败。",
            detail = "执行资源模板失败。" + EXT_RES_PKG_CN + "多动作节点未定义Check动作。",
            advice = "请检查资源模板。")
    @ErrorInfoEn(desc = DEF_DESC_EN,
            reason = "Failed to execute resource template.",
            detail = "Failed to execute resource template." + EXT_RES_PKG_EN + "Multi-action node does not define check action.",
            advice = "Please check the resource template.")
    String CHECK_ACTION_NOT_DEFINED = "fulfillment.check_action.not_defined";

}
