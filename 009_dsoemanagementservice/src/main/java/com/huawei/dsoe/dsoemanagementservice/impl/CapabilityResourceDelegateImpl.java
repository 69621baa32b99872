/*
 * Returns the content of a capability file that a service package maps to a given resource. It
 * first turns the service type into a versioned package name, then loads RES_MAPPING.json from
 * that package. It looks up the resource's file name in that mapping and loads the named file from
 * the same package. A missing package, mapping or entry, or any IOException while reading, gives
 * an empty string; a ServiceException from the version lookup still propagates.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.catalog.LocalServicePackageAdapter;
import com.huawei.dsoe.dsoemanagementservice.delegate.CapabilityResourceDelegate;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * implement of CapabilityResourceDelegate
 *
 **/
@Component
public class CapabilityResourceDelegateImpl implements CapabilityResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(CapabilityResourceDelegateImpl.class);

    private static final String UNION_SYMBOL = "-";

    private static final String RES_MAPPING = "RES_MAPPING.json";

    @Override
    public String getCapability(HttpContext context, String serviceType, String resource) throws ServiceException {

        // A null name means neither the catalog nor the local packages gave a version, so there is
        // nothing to load.
        String serviceDefName = withVersionByServiceType(serviceType);
        if (StringUtils.isEmpty(serviceDefName)) {
            LOGGER.info("the package do not exist");
            return "";
        }

        try {
            // load RES_MAPPING.json
            String resMappingContent = IESCatalogLoaderUnite.getInstance().loadFile(serviceDefName, RES_MAPPING);
            if (resMappingContent == null) {
                return "";
            }

            try {
                Map<String, String> resMappingMap = JsonUtil.fromJson(resMappingContent, Map.class);
                // The resource string is the key in the mapping; a missing or empty entry ends
                // with "" before a second file load is tried.
                String capabilityFile = resMappingMap.get(resource);
                if (!StringUtils.isNotEmpty(capabilityFile)) {
                    return "";
                }
                return IESCatalogLoaderUnite.getInstance().loadFile(serviceDefName, capabilityFile);
            } catch (IOException e) {
                LOGGER.error("Get resource error.", e);
                return "";
            }
        } catch (IOException e) {
            LOGGER.info("the package do not have RES_MAPPING.json");
            return "";
        }
    }

    /**
     * A type already containing "-" is treated as versioned and returned unchanged. Otherwise the
     * catalog's max version is used, falling back to the local package version, e.g. "vpn" with
     * version "1.2" gives "vpn-1.2". Null when both give a blank version.
     */
    private String withVersionByServiceType(String serviceType) throws ServiceException {
        int firstIndexSplit = StringUtils.indexOf(serviceType, UNION_SYMBOL);
        if (firstIndexSplit > -1) {
            return serviceType;
        }
        String maxVersion = CatalogServiceAdapter.getMaxVersion(serviceType);
        if (StringUtils.isBlank(maxVersion)) {
            maxVersion = LocalServicePackageAdapter.getCurrVersionByServiceType(serviceType);
        }

        return StringUtils.isBlank(maxVersion) ? null : serviceType + UNION_SYMBOL + maxVersion;
    }
}
