/*
 * Sets the package name of node instances in an ImplInfo's drafting and fulfillment
 * implementations to a given name. A node is changed only when its current name differs from the
 * given one and PkgNameVer.separateType gives the same result for both. The name comes either from
 * the caller or from a ServiceInfo. The class also checks whether two versions share the Y part
 * extracted by UpgradeVersionDecider.
 */
package com.huawei.dsoe.dsoemanagementservice.util;

import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.upgrade.UpgradeVersionDecider;
import com.huawei.dsoe.util.PkgNameVer;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public final class ServiceTypeVersionUtil {
    private static final String TYPE_VER_SPLIT = "-";

    private ServiceTypeVersionUtil() {
    }

    /**
     * Returns false when either Y part comes back empty, so two versions with no Y part never
     * count as equal.
     */
    public static boolean compareYVersion(String srcVersion, String targetVersion) {
        String srcYVersion = UpgradeVersionDecider.tripYVersion(srcVersion);
        String targetYVersion = UpgradeVersionDecider.tripYVersion(targetVersion);

        return !StringUtils.isEmpty(srcYVersion) && !StringUtils.isEmpty(targetYVersion)
            && srcYVersion.equals(targetYVersion);
    }

    public static void updateServiceTypeVersion(ImplInfo implInfo, String packageName) {
        if (Objects.isNull(implInfo) || StringUtils.isEmpty(packageName)) {
            return;
        }
        ServiceTypeVersionUtil.updateServiceTypeVersion(implInfo.getDraftingImpl(), packageName);
        ServiceTypeVersionUtil.updateServiceTypeVersion(implInfo.getFulfillmentImpl(), packageName);
    }

    /**
     * The target name is built as type, hyphen, version: type "vpn" with version "2.0" gives
     * "vpn-2.0", and a null type gives "null-2.0".
     */
    public static void updateServiceTypeVersion(ImplInfo implInfo, ServiceInfo serviceInfo) {
        if (Objects.isNull(implInfo) || Objects.isNull(serviceInfo)) {
            return;
        }
        String packageName = getPackageName(serviceInfo);
        ServiceTypeVersionUtil.updateServiceTypeVersion(implInfo, packageName);
    }

    private static void updateServiceTypeVersion(ServiceImplementation implNode, String packageName) {
        if (implNode == null || StringUtils.isEmpty(packageName)) {
            return;
        }

        Map<String, NodeInstance> nodes = implNode.getNodes();
        if (nodes == null) {
            return;
        }

        // Nodes are changed in place and the map itself is not modified, so walking the key
        // iterator stays valid.
        Iterator<String> nodeIDs = nodes.keySet().iterator();
        while (nodeIDs.hasNext()) {
            NodeInstance nodeIns = nodes.get(nodeIDs.next());
            if (nodeIns != null && nodeIns.getPackageName() != null
                && needUpdateVersion(packageName, nodeIns.getPackageName())) {
                nodeIns.setPackageName(packageName);
            }
        }

    }

    private static String getPackageName(ServiceInfo serviceInfo) {
        return serviceInfo.getServiceType() + TYPE_VER_SPLIT + serviceInfo.getServiceTypeVersion();
    }

    /**
     * The second argument is the node's current name. Names that are equal return false, so nodes
     * already carrying the target name are left alone.
     */
    private static boolean needUpdateVersion(String packageName, String newPackage) {
        return !StringUtils.equals(packageName, newPackage) &&
            StringUtils.equals(PkgNameVer.separateType(packageName), PkgNameVer.separateType(newPackage));
    }
}
