package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.QueryParamPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * mapper
 */
public interface ServiceInfoUpgradeMapper {
    /**
     * queryServiceTypeVersionList
     *
     * @param serviceType serviceType
     * @param type type
     * @return List<String>
     */
    List<String> queryServiceTypeVersionList(@Param("serviceType") String serviceType,
        @Param("type") String type);

    /**
     * queryXVersionUpgradeVersions
     *
     * @param serviceType serviceType
     * @param startVersion startVersion
     * @param type type
     * @return List<String>
     */
    List<String> queryXVersionUpgradeVersions(@Param("serviceType") String serviceType,
        @Param("xVersion") String startVersion, @Param("type") String type);

    /**
     * queryYVersionUpgradeVersions
     *
     * @param serviceType serviceType
     * @param xVersion xVersion
     * @param startVersion startVersion
     * @param type type
     * @return List<String>
     */
    List<String> queryYVersionUpgradeVersions(@Param("serviceType") String serviceType,
        @Param("xVersion") String xVersion, @Param("yVersion") String startVersion,
        @Param("type") String type);

    /**
     * queryZVersionUpgradeVersions
     *
     * @param serviceType serviceType
     * @param version version
     * @param type type
     * @return List<String>
     */
    List<String> queryZVersionUpgradeVersions(@Param("serviceType") String serviceType,
        @Param("yVersion") String version, @Param("type") String type);

    /**
     * countNeedToXVersionUpgradeServices
     *
     * @param serviceType serviceType
     * @param serviceTypeVersion serviceTypeVersion
     * @param lockValue lockValue
     * @return long
     */
    long countNeedToXVersionUpgradeServices(@Param("serviceType") String serviceType,
        @Param("version") String serviceTypeVersion,
        @Param("type") String lockValue);

    /**
     * queryNeedToXUpgradeServiceIds
     *
     * @param serviceType serviceType
     * @param serviceTypeVersion serviceTypeVersion
     * @param maxRecordNumPerBatch maxRecordNumPerBatch
     * @param lastQueryRecordId lastQueryRecordId
     * @param lockValue lockValue
     * @return List<byte[]>
     */
    List<byte[]> queryNeedToXUpgradeServiceIds(@Param("serviceType") String serviceType,
        @Param("version") String serviceTypeVersion,
        @Param("limit") int maxRecordNumPerBatch,
        @Param("offset") int lastQueryRecordId, @Param("type") String lockValue);

    /**
     * countNeedToUpgradeServices
     *
     * @param queryParam queryParam
     * @param lockValue lockValue
     * @param sqlName sqlName
     * @param isRecycleBinService isRecycle
     * @return long
     */
    long countNeedToUpgradeServices(@Param("queryParam") QueryParamPo queryParam,
        @Param("type") String lockValue, @Param("nodeType") String sqlName,
        @Param("isRecycleBinService") boolean isRecycleBinService);

    /**
     * queryNeedToUpgradeServiceIds
     *
     * @param queryParam queryParam
     * @param lockValue lockValue
     * @param sqlName sqlName
     * @param isRecycle isRecycle
     * @return List<byte[]>
     */
    List<byte[]> queryNeedToUpgradeServiceIds(@Param("queryParam") QueryParamPo queryParam,
        @Param("type") String lockValue, @Param("nodeType") String sqlName,
        @Param("isRecycleBinService") boolean isRecycle);

    /**
     * queryNeedToUpgradeHistoryRequestIds
     *
     * @param queryParam queryParam
     * @param nodeType nodeType
     * @return List<byte[]>
     */
    List<byte[]> queryNeedToUpgradeHistoryRequestIds(@Param("queryParam") QueryParamPo queryParam,
        @Param("nodeType") String nodeType);

    /**
     * updateServiceTypeVersion
     *
     * @param lockValue lockValue
     * @param serviceIds serviceIds
     * @param xVersion xVersion
     */
    void updateServiceTypeVersion(@Param("type") String lockValue,
        @Param("list") List<byte[]> serviceIds, @Param("serviceTypeVersion") String xVersion);

    /**
     * updateImplPackageVersion
     *
     * @param implIds implIds
     * @param implPackageVersion implPackageVersion
     */
    void updateImplPackageVersion(@Param("list") List<byte[]> implIds,
        @Param("packageVersion") String implPackageVersion);


    /**
     * updateServiceYVersion
     *
     * @param lockValue lockValue
     * @param serviceType serviceType
     * @param sourceYVersion sourceYVersion
     * @param targetYVersion targetYVersion
     */
    void updateServiceYVersion(@Param("type") String lockValue,
        @Param("serviceType") String serviceType, @Param("sourceVersion") String sourceYVersion,
        @Param("targetVersion") String targetYVersion);

    /**
     * updateImplYVersion
     *
     * @param lockValue lockValue
     * @param serviceType serviceType
     * @param currentYVersion currentYVersion
     * @param implPackageVersion implPackageVersion
     */
    void updateImplYVersion(@Param("type") String lockValue,
        @Param("serviceType") String serviceType,
        @Param("sourceVersion") String currentYVersion,
        @Param("packageVersion") String implPackageVersion);
}
