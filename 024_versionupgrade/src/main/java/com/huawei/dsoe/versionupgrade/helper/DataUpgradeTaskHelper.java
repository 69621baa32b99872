/*
 * Static helpers for one upgrade task item. One builds the ApiDataContext handed to extension
 * points from the item's service, root service and impl info. One builds the UpgradeDataInfo that
 * names the source and target versions. One reads the change flags back from the context
 * afterwards.
 */
package com.huawei.dsoe.versionupgrade.helper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dataapi.model.ApiDataContext;
import com.huawei.dsoe.dataapi.util.ApiModelConvertHelper;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.extmodel.ServiceDetailInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.plugincbb.upgrade.UpgradeDataInfo;
import com.huawei.dsoe.versionupgrade.model.UpgradeTaskDataItem;

public final class DataUpgradeTaskHelper {
    /**
     * Private constructor, because the class is only used through its static methods.
     */
    private DataUpgradeTaskHelper() {}

    /**
     * 构造默认的扩展模型数据信息
     */
    public static ApiDataContext buildApiDataContext(UpgradeTaskDataItem taskDataItem) throws ServiceException {
        ServiceInfo serviceInfo = taskDataItem.getServiceInfo();
        ImplInfo implInfo = taskDataItem.getImplInfo();
        // A root service is its own root. A member gets the root service read with it, if its upgrade
        // param asks for it, and no root impl, as none is read.
        ServiceInfo rootServiceInfo = serviceInfo.isRoot() ? serviceInfo : taskDataItem.getRootServiceInfo();
        ImplInfo rootImplInfo = serviceInfo.isRoot() ? implInfo : null;

        // The service and its root are converted the same way. For a root service, both detail
        // objects come from the same ServiceInfo.
        ServiceDetailInfo serviceDetailInfo = ApiModelConvertHelper.convertToServiceDetailInfo(serviceInfo);
        ServiceDetailInfo rootServiceDetailInfo = ApiModelConvertHelper.convertToServiceDetailInfo(rootServiceInfo);
        // For a root service, implInfo and rootImplInfo are the same object here.
        return new ApiDataContext(serviceDetailInfo, implInfo, rootServiceDetailInfo, rootImplInfo);
    }

    /**
     * 构造扩展点的升级信息
     */
    public static UpgradeDataInfo buildUpgradeDataInfo(UpgradeTaskDataItem taskDataItem, String targetVersion) {
        UpgradeDataInfo upgradeDataInfo = new UpgradeDataInfo();
        upgradeDataInfo.setServiceInfoType(taskDataItem.getServiceInfoType());
        // The info type and the recycle-bin flag are copied from the item as they are.
        upgradeDataInfo.setRecycleBinService(taskDataItem.isRecycleBinService());
        upgradeDataInfo.setServiceID(taskDataItem.getServiceInfo().getId());
        // The source version is the one stored on the service itself and the target comes from the
        // caller, so the item moves from its current version to targetVersion.
        upgradeDataInfo.setSourceServiceVersion(taskDataItem.getServiceInfo().getServiceTypeVersion());
        upgradeDataInfo.setTargetServiceVersion(targetVersion);
        return upgradeDataInfo;
    }

    /**
     * 判断是否有修改
     */
    public static boolean judgeHasChange(ApiDataContext apiDataContext) {
        // 以下两项 都是false的时候表示无修改
        return apiDataContext.getDataUpgradeInfo().isNodeInfoHasChange()
            || apiDataContext.getDataUpgradeInfo().isServiceInfoHasChange();
    }
}
