/*
 * Declares storage for service upgrade info records per ServiceInfoType and for node upgrade info
 * records. It covers a count and paged id queries, an existence check, batch insert and update,
 * and deletes. It also has queries by service ids or by unique ids.
 */
package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.NodeUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceUpgradeInfoMO;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;

import java.util.List;

public interface ServiceUpgradeInfoDao {

    long count(ServiceInfoType serviceInfoType) throws ServiceException;

    /**
     * Pairs with count for the same type, so a caller can walk all upgrade info ids page by page
     * using index and size.
     */
    List<String> pageQueryUpgradeInfoIds(ServiceInfoType serviceInfoType, int index, int size)
        throws ServiceException;

    boolean checkUpgradeInfoExist(ServiceInfoType serviceInfoType) throws ServiceException;

    void insert(List<ServiceUpgradeInfoMO> upgradeInfoMOs, ServiceInfoType type) throws ServiceException;

    void update(List<ServiceUpgradeInfoMO> upgradeInfoMOs, ServiceInfoType type) throws ServiceException;

    /**
     * deleteDirectly takes String ids while deleteServiceUpgradeInfo and deleteNodeUpgradeInfo
     * take byte arrays, so callers must use the form matching the ids they hold.
     */
    void deleteDirectly(List<String> uniqueIds, ServiceInfoType type) throws ServiceException;

    void deleteServiceUpgradeInfo(List<byte[]> uniqueIds, ServiceInfoType type) throws ServiceException;

    void deleteNodeUpgradeInfo(List<byte[]> uniqueIds) throws ServiceException;

    /**
     * query and queryServiceUpgradeInfo share the same signature; queryNodeUpgradeInfo reads node
     * records by unique id instead.
     */
    List<ServiceUpgradeInfoMO> query(List<String> serviceIds, ServiceInfoType type) throws ServiceException;

    List<ServiceUpgradeInfoMO> queryServiceUpgradeInfo(List<String> serviceIds, ServiceInfoType type)
        throws ServiceException;

    List<NodeUpgradeInfoMO> queryNodeUpgradeInfo(List<String> uniqueIds) throws ServiceException;
}
