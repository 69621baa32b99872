/*
 * Integration tests for the upgrade and timed-task jobs. They start the server once over a
 * temporary application root that holds two template packages, and each test creates its own
 * services through the shared support helpers. The upgrade test installs a second version of one
 * package, starts an upgrade task and polls it until it finishes. The recycle test makes one
 * deleted service overdue by rewriting its row before it runs the clean job.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.VERSION;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.assertFinishedWell;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.deleteCreatedAndStop;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.inRecycleBin;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.jdbc;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.serviceProperties;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.startServer;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.useAppRoot;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.writePackage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskCreateResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeVersionInfo;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The maintenance jobs of the REST API over HTTP through the client library of part 011: the
 * upgrade task that moves the services of a package to its new version, and the timed tasks.
 */
class ServiceUpgradeApiTest {
    private static final String TYPE = "tcmaintenance";

    private static final String UPGRADE_TYPE = "tcupgrade";

    @TempDir
    static Path appRoot;

    private final ServiceResource services = new ServiceResource();

    /**
     * useAppRoot runs first so that the package writes and the server start that follow use the
     * temporary root.
     */
    @BeforeAll
    static void start() throws Exception {
        useAppRoot(appRoot);
        writePackage("tc-maintenance-def", TYPE, VERSION, "");
        writePackage("tc-upgrade-def", UPGRADE_TYPE, VERSION, "");
        startServer();
    }

    @AfterAll
    static void stop() throws Exception {
        deleteCreatedAndStop();
    }

    /**
     * Only the service id is returned. The value 7 is passed to serviceProperties as it stands.
     */
    private static String create(String type) throws Exception {
        return ServiceTestSupport.create(serviceProperties(type, 7)).getServiceID();
    }

    /**
     * The request holds exactly one version entry, for UPGRADE_TYPE only, so the check and the
     * task cover just that package.
     */
    private static UpgradeTaskReqPara upgradeTo(String version) {
        UpgradeVersionInfo versionInfo = new UpgradeVersionInfo();
        versionInfo.setServiceType(UPGRADE_TYPE);
        versionInfo.setTargetServiceTypeVersion(version);
        UpgradeTaskReqPara para = new UpgradeTaskReqPara();
        para.getUpgradeVersionInfo().add(versionInfo);
        return para;
    }

    @Test
    void upgradeTaskMovesTheServicesOfAPackageToItsNewVersion() throws Exception {
        String id = create(UPGRADE_TYPE);
        ServiceUpgradeSvcResource upgrades = new ServiceUpgradeSvcResource();
        // When the target version equals the one installed, checkUpgrade answers with the string
        // "false", not a boolean.
        assertEquals("false", upgrades.checkUpgrade(upgradeTo(VERSION)));

        // Version 2.0.0 of the package is installed in place of 1.0.0.
        writePackage("tc-upgrade-def", UPGRADE_TYPE, "2.0.0", "");
        // After 2.0.0 is written over the package, the same check for that version answers "true".
        assertEquals("true", upgrades.checkUpgrade(upgradeTo("2.0.0")));
        UpgradeTaskCreateResult task = upgrades.createServiceUpgradeTask(upgradeTo("2.0.0"));
        assertNotNull(task.getId());
        UpgradeTaskInfo info = upgrades.queryTaskInfo(task.getId());
        // The task is polled at most 600 times, 100 ms apart, which is about 60 seconds. The loop
        // stops as soon as isFinished is "true", and the assertion below fails if it never is.
        for (int i = 0; i < 600 && !"true".equals(info.getIsFinished()); i++) {
            Thread.sleep(100);
            info = upgrades.queryTaskInfo(task.getId());
        }
        assertEquals("true", info.getIsFinished());
        // The task's error info is the failure message, so a failed upgrade shows why it failed.
        assertEquals(200, info.getResultHTTPCode(), info.getErrorInfo());
        // The service was created under the old version and now reports 2.0.0 in its properties.
        assertEquals("2.0.0", services.getService(id, null).getProperties().get("serviceTypeVersion").asText());
        // After the upgrade the installed version is 2.0.0, so the check gives "false" again.
        assertEquals("false", upgrades.checkUpgrade(upgradeTo("2.0.0")));
    }

    @Test
    void recycleCleanRemovesOverdueRecycledServices() throws Exception {
        // Both services are deleted into the recycle bin. Only the overdue one then has its
        // update_time moved back.
        String overdue = create(TYPE);
        String recent = create(TYPE);
        for (String id : List.of(overdue, recent)) {
            assertFinishedWell(services.deleteService(id, null, null, null, null).getRequestID());
        }
        // Recycled forty days ago: past the thirty days the bin keeps a service.
        jdbc().update("UPDATE tbl_service SET update_time = ? WHERE id = ?",
            System.currentTimeMillis() - 40L * 24 * 3600 * 1000, UUIDUtil.uuidToByteArray(overdue));

        // The row rewrite above writes 40L so that 40 × 24 × 3600 × 1000 = 3,456,000,000 ms is
        // computed as a long. In int it would pass 2,147,483,647 and overflow. The clean removes
        // only the service older than the bin's keeping time.
        new TimedTaskResource().recycleserviceclean();
        assertFalse(inRecycleBin(overdue));
        assertTrue(inRecycleBin(recent));
    }
}
