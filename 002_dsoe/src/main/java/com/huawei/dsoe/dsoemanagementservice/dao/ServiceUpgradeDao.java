/*
 * Declares the data access used when upgrading stored services, scoped by a ServiceInfoType and
 * usually a domain. It lists versions present, counts and pages services that need an upgrade, and
 * loads services by id. It also updates versions and properties and commits upgrade results.
 * Counts pair with page queries that take an index and a size, so a caller can count first and
 * then walk the pages.
 */
package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.model.ServiceInfoAndNodeType;
import com.huawei.dsoe.dsoemanagementservice.dao.model.UpgradeDataDBSaveModel;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;

import java.util.List;
import java.util.Map;

public interface ServiceUpgradeDao {

    List<String> queryServiceTypeVersionList(ServiceInfoType serviceInfoType, String domain)
        throws ServiceException;

    List<String> queryXVersionUpgradeVersions(ServiceInfoType serviceInfoType, String domain,
        String xVersion) throws ServiceException;

    /**
     * countNeedToXUpgradeServices and pageQueryNeedToXUpgradeServices take the same type, domain
     * and xVersion, so the count bounds the pages the second one returns.
     */
    long countNeedToXUpgradeServices(ServiceInfoType serviceInfoType, String domain, String xVersion)
        throws ServiceException;

    List<ServiceInfo> pageQueryNeedToXUpgradeServices(ServiceInfoType serviceInfoType, String domain,
        String xVersion, int index, int size) throws ServiceException;

    /**
     * Unlike pageQueryNeedToUpgradeServiceIds, this count takes a name and needUpgradeFlag, while
     * that page query takes a ServiceInfoAndNodeType instead of a ServiceInfoType.
     */
    long countNeedToUpgradeServices(ServiceInfoType serviceInfoType, String domain, String name,
        String version, boolean needUpgradeFlag) throws ServiceException;

    List<ServiceInfo> batchQueryServiceInfoWithoutReq(ServiceInfoType serviceInfoType, List<String> ids)
        throws ServiceException;

    ServiceInfo queryServiceInfoWithoutReq(ServiceInfoType serviceInfoType, String serviceId)
        throws ServiceException;

    List<String> pageQueryNeedToUpgradeServiceIds(ServiceInfoAndNodeType serviceInfoAndNodeType, String domain,
        String version, int index, int size) throws ServiceException;

    List<String> pageQueryNeedToUpgradeHistoryRequestIds(String domain, String type, String id, int index,
        int size) throws ServiceException;

    /**
     * remarkYVersion is passed alongside version for a single service id of the given type.
     */
    void updateYVersion(ServiceInfoType serviceInfoType, String serviceId, String version,
        String remarkYVersion) throws ServiceException;

    void updateServiceProperties(ServiceInfoType serviceInfoType, List<ServiceInfo> serviceInfos)
        throws ServiceException;

    /**
     * Commits prepared upgrade data for several service types in one call, keyed by
     * ServiceInfoType.
     */
    void commitUpgradeData(Map<ServiceInfoType, UpgradeDataDBSaveModel> arrayData) throws ServiceException;

    /**
     * Commits one merged upgrade record for an implementation id, taking the upgrade info, the
     * service and its ImplInfo together.
     */
    void commitUpgradeMergeInfo(String implID, ServiceInfoType serviceInfoType,
        ServiceUpgradeInfoMO upgradeInfoMO, ServiceInfo serviceInfo, ImplInfo implInfo) throws ServiceException;
}
