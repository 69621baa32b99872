/*
 * Resolves model metadata and service-type versions against the catalog for the management
 * service. Node types and node-type names are loaded through IESCatalogLoaderUnite, using a
 * package name built from the service type and version. Parse failures are logged and rethrown as
 * CatalogException with MODEL_SCHEMA_NOT_EXISTS. The version lookups share one static
 * MaxVersionCacheManager: getMaxVersion caches under an empty version key, upgradeZVersion under
 * the caller's version, and both run ModelSchemaMgr.checkAllModelSchema before caching.
 * checkAndUpdateZVersion writes the Z-version lookup back into a ServiceInfo.
 */
package com.huawei.dsoe.dsoemanagementservice.catalog;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.cache.MaxVersionCacheManager;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model.ModelSchemaMgr;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.CatalogException;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.loader.IESCatalogClient;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.ModelLoaderOption;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.upgrade.UpgradeVersionDecider;
import com.huawei.dsoe.util.SchemaConstruct;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * catalog service适配层
 *
 */
public final class CatalogServiceAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(CatalogServiceAdapter.class);

    /**
     * Shared by every version lookup below. The version argument acts as part of the cache key,
     * and an empty string stands for the overall latest version.
     */
    private static final MaxVersionCacheManager MAX_VERSION_CACHE_MANAGER = new MaxVersionCacheManager();

    private CatalogServiceAdapter() {
    }

    /**
     * constructSchemaNode
     *
     * @param nodeType the NodeType
     *
     * @return the SchemaNode
     */
    public static SchemaNode constructSchemaNode(NodeType nodeType) {
        // Whatever SchemaConstruct sets, the returned node carries the node type's package name,
        // because the setter runs after construction.
        SchemaNode schemaNode = SchemaConstruct.constructSchemaNode(nodeType);
        schemaNode.setPackageName(nodeType.getPackageName());
        return schemaNode;
    }

    /**
     * getNodeType
     *
     * @param serviceType the serviceType
     * @param serviceTypeVersion the serviceTypeVersion
     * @param nodeTypeName the nodeTypeName
     * @return the NodeType
     */
    public static NodeType getNodeType(String serviceType, String serviceTypeVersion, String nodeTypeName) throws ServiceException {
        try {
            // The package name comes from ServiceTypeParser.buildPackageName, the same builder
            // LocalServicePackageAdapter uses for its package list.
            return IESCatalogLoaderUnite.getInstance().loadNodeType(
                    ServiceTypeParser.buildPackageName(serviceType, serviceTypeVersion), nodeTypeName);
        } catch (MetaModelParseException e) {
            String tip = MessageFormat.format("null nodeType."
                    + "serviceType:{0},serviceTypeVersion:{1},nodeTypeName:{2}",
                    serviceType, serviceTypeVersion, nodeTypeName);
            LOGGER.error(tip, e);
            // The error argument joins the node type and the version, so nodeTypeName "vm" with
            // version "1.0" becomes "vm-1.0"; an empty or null version leaves just "vm".
            String fullNodeTypeName = nodeTypeName;
            if (StringUtils.isNotEmpty(serviceTypeVersion)) {
                fullNodeTypeName = nodeTypeName + "-" + serviceTypeVersion;
            }
            throw new CatalogException(ExceptionErrorCode.MODEL_SCHEMA_NOT_EXISTS, new String[]{fullNodeTypeName});
        }
    }

    /**
     * getNodeTypeNames
     * @param serviceType the serviceType
     * @param serviceTypeVersion the serviceTypeVersion
     * @return NodeTypeNames
     */
    public static Collection<String> getAllNodeTypeNames(String serviceType, String serviceTypeVersion) throws ServiceException {
        try {
            return IESCatalogLoaderUnite.getInstance().allNodeTypeNames(
                    ServiceTypeParser.buildPackageName(serviceType, serviceTypeVersion));
        } catch (MetaModelParseException e) {
            LOGGER.error(MessageFormat.format("null NodeTypeNames."
                    + "serviceType:{0},serviceTypeVersion:{1}",
                    serviceType, serviceTypeVersion), e);
            // Here the argument joins the service type and the version, so "vnf" and "2.1" give
            // "vnf-2.1"; the version is not checked for emptiness.
            String fullNodeTypeName = serviceType + "-" + serviceTypeVersion;
            throw new CatalogException(ExceptionErrorCode.MODEL_SCHEMA_NOT_EXISTS, new String[]{fullNodeTypeName});
        }
    }

    /**
     * 获取最新版本
     * @param serviceType serviceType
     * @return 最新版本
     * @throws ServiceException 异常
     */
    public static String getMaxVersion(String serviceType) throws ServiceException {
        // The empty version key keeps this entry apart from the per-version entries that
        // upgradeZVersion writes. A blank cached value counts as a miss.
        String cacheVersion = MAX_VERSION_CACHE_MANAGER.getMaxVersion(serviceType, "");
        if (StringUtils.isNotBlank(cacheVersion)) {
            return cacheVersion;
        }
        String maxVersion;
        try {
            // The catalog client is called only on a cache miss. An IOException while reading its
            // response is reported as MODEL_SCHEMA_NOT_EXISTS for the service type.
            maxVersion = new IESCatalogClient().getLatestVersion(serviceType, false);
            //从Catalog获取的版本号
            LOGGER.info("{} max version {}", serviceType, maxVersion);
        } catch (IOException e) {
            LOGGER.error("parse catalog response to json failed.", e);
            throw new CatalogException(ExceptionErrorCode.MODEL_SCHEMA_NOT_EXISTS, new String[]{serviceType});
        }
        // A null latest version is reported with the same error code as a failed request.
        if (maxVersion == null) {
            throw new CatalogException(ExceptionErrorCode.MODEL_SCHEMA_NOT_EXISTS, new String[]{serviceType});
        }
        //检查包依赖是否正确
        SpringContextUtil.getBean(ModelSchemaMgr.class).checkAllModelSchema(serviceType, maxVersion, false);
        //将数据缓存，降低调用Catalog的次数
        MAX_VERSION_CACHE_MANAGER.addMaxVersion(serviceType, "", maxVersion);
        // This line is reached only after the schema check returns and the value is cached. If
        // checkAllModelSchema throws, nothing is cached and the next call queries the catalog
        // again.
        return maxVersion;
    }

    /**
     * 判断两个版本号的开头两个值是否相同，如果相同就不需要升级
     * @param fromVer 原始版本号
     * @param toVer 调用Catalog获取的升级版本号
     * @return true:不需要升级， false：需要升级
     */
    public static boolean noNeedUpgradeYVersion(String fromVer, String toVer) {
        // Both null guards return true. With no target version, or when tripYVersion yields
        // nothing for the source, no upgrade is reported. If only the target yields null, equals
        // returns false and an upgrade is reported.
        if (toVer == null) {
            return true;
        }
        String yFrom = UpgradeVersionDecider.tripYVersion(fromVer);
        if (yFrom == null) {
            return true;
        }
        String yTo = UpgradeVersionDecider.tripYVersion(toVer);
        return yFrom.equals(yTo);
    }

    /**
     * 检查并自动升级Z版本
     * @param serviceInfo ServiceInfo
     * @throws ServiceException ServiceException
     */
    public static void checkAndUpdateZVersion(ServiceInfo serviceInfo) throws ServiceException {
        // A null ServiceInfo is a no-op. Otherwise the resolved version is written into the
        // serviceTypeVersion property.
        if (serviceInfo == null) {
            return;
        }
        String maxVersion = upgradeZVersion(serviceInfo.getServiceType(), serviceInfo.getServiceTypeVersion());
        serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);
    }

    /**
     * 返回同版本 最大的（x.y）z版本号
     * @param serviceType serviceType
     * @param serviceTypeVersion serviceTypeVersion
     * @return 同版本 最大的（x.y）z版本号
     * @throws ServiceException ServiceException
     */
    public static String upgradeZVersion(String serviceType, String serviceTypeVersion) throws ServiceException {
        // Delegates with ignoreGroovyError set to false, so no script-tolerant loader is created
        // up front.
        return upgradeZVersion(serviceType, serviceTypeVersion, false);
    }

    /**
     * 返回同版本 最大的（x.y）z版本号
     * @param serviceType serviceType
     * @param serviceTypeVersion serviceTypeVersion
     * @param ignoreGroovyError ignoreGroovyError
     * @return 同版本 最大的（x.y）z版本号
     * @throws ServiceException ServiceException
     */
    public static String upgradeZVersion(String serviceType, String serviceTypeVersion, boolean ignoreGroovyError) throws ServiceException {
        // The cache is keyed by the starting version here, so lookups from different starting
        // versions use separate entries.
        String cacheVersion = MAX_VERSION_CACHE_MANAGER.getMaxVersion(serviceType, serviceTypeVersion);
        if (StringUtils.isNotBlank(cacheVersion)) {
            return cacheVersion;
        }
        // On a miss, the static getMaxZVer call supplies the version. Its result feeds the package
        // name, the schema check and the cache.
        String maxVersion = IESCatalogClient.getMaxZVer(serviceType, serviceTypeVersion);

        if (ignoreGroovyError) {
            // When script errors are to be ignored, the loader for the resolved package is created
            // first with IGNORE_ERROR_IN_SCRIPT, before the schema check below runs on that
            // version. A parse failure is reported with the package name.
            String packageName = ServiceTypeParser.buildPackageName(serviceType, maxVersion);
            try {
                IESCatalogLoaderUnite.getInstance().getOrCreateModelLoader(packageName, ModelLoaderOption.IGNORE_ERROR_IN_SCRIPT);
            } catch (MetaModelParseException e) {
                LOGGER.error("Load package {} occurs exception.", packageName, e);
                throw new CatalogException(ExceptionErrorCode.MODEL_SCHEMA_NOT_EXISTS, new String[]{packageName});
            }
        }

        LOGGER.info("{}-{} max Z version {}", serviceType, serviceTypeVersion, maxVersion);
        //检查包依赖是否正确
        SpringContextUtil.getBean(ModelSchemaMgr.class).checkAllModelSchema(serviceType, maxVersion, false);
        //将数据缓存，降低调用Catalog的次数
        MAX_VERSION_CACHE_MANAGER.addMaxVersion(serviceType, serviceTypeVersion, maxVersion);
        return maxVersion;
    }
}
