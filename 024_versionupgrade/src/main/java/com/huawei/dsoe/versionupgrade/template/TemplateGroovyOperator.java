/*
 * Finds and runs two Groovy scripts stored at fixed paths inside a template package. The check
 * script reports what instance data upgrade each old version needs, and the data upgrade script
 * converts the data. The existence checks ask the catalog loader whether the file is present in
 * the named package. Callers such as UpgradeToolHelper.parseUpgradeParamInfo run the check script
 * only when both files exist.
 */
package com.huawei.dsoe.versionupgrade.template;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dataapi.model.ApiDataContext;
import com.huawei.dsoe.dsoemanagementservice.script.GroovyExecutor;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.plugincbb.upgrade.DataUpgradeParam;
import com.huawei.dsoe.plugincbb.upgrade.UpgradeDataInfo;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.List;
import java.util.Map;

public final class TemplateGroovyOperator {

    /**
     * 旧实例数据升级检查脚本路径
     */
    private static final String UPGRADE_CHECK_SCRIPT = "script/checkDataUpgrade.groovy";

    /**
     * 旧实例数据升级脚本路径
     */
    private static final String DATA_UPGRADE_SCRIPT = "script/dataUpgrade.groovy";

    private TemplateGroovyOperator() {
    }

    /**
     * 检查脚本是否存在
     * 
     * @param packageName 对应模板包
     * @return 检查结果
     */
    public static boolean checkCheckUpgradeScriptExist(String packageName) {
        return IESCatalogLoaderUnite.getInstance().isFileExist(packageName, UPGRADE_CHECK_SCRIPT);
    }

    /**
     * 升级脚本是否存在
     * 
     * @param packageName 模板包
     * @return 检查结果
     */
    public static boolean checkDataUpgradeScriptExist(String packageName) {
        return IESCatalogLoaderUnite.getInstance().isFileExist(packageName, DATA_UPGRADE_SCRIPT);
    }

    /**
     * 执行升级检查脚本
     * 
     * @param packageName 执行模板包
     * @param versionList 需要升级的版本列表
     * @return 各个版本数据检查结果
     * @throws ServiceException 脚本执行失败
     */
    public static Map<String, DataUpgradeParam> executeCheckUpgradeScript(String packageName,
            List<String> versionList) throws ServiceException {
        // The whole version list is passed as the script's single argument rather than spread over
        // several arguments.
        Object[] args = new Object[] { versionList };
        // Whatever the script returns is cast to a map keyed by string, so the keys come from the
        // script and need not match versionList.
        return CastUtil.castMap(GroovyExecutor.execute(packageName, UPGRADE_CHECK_SCRIPT, args));
    }

    /**
     * 执行数据升级脚本
     * 
     * @param packageName 模板包
     * @param apiDataContext 升级上下文
     * @param dataUpgradeInfo 升级需要的基本信息
     * @return 脚本执行结果
     * @throws ServiceException 脚本执行失败
     */
    public static boolean executeUpgradeScript(String packageName, ApiDataContext apiDataContext,
            UpgradeDataInfo dataUpgradeInfo) throws ServiceException {
        Object[] args = new Object[] { apiDataContext, dataUpgradeInfo };
        // The script must return a Boolean, which is unboxed here; its arguments are the context
        // first and the upgrade info second.
        return (Boolean) GroovyExecutor.execute(packageName, DATA_UPGRADE_SCRIPT, args);
    }

}
