package com.huawei.dsoe.dsoemanagementservice.client.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.server.RoaServer;
import com.huawei.dsoe.dsoemanagementservice.client.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskCreateResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeVersionInfo;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.loader.LocalCatalogFileLoader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The maintenance jobs of the REST API over HTTP through the client library of part 011: the
 * upgrade task that moves the services of a package to its new version, and the timed tasks.
 */
class ServiceUpgradeApiTest {
    private static final String APP_ROOT_KEY = "bsp.app.root";

    private static final String BASE_URL_KEY = "bsp.rest.baseurl";

    private static final String TYPE = "tcmaintenance";

    private static final String UPGRADE_TYPE = "tcupgrade";

    private static final String VERSION = "1.0.0";

    @TempDir
    static Path appRoot;

    private static String oldAppRoot;

    private static String oldBaseUrl;

    private static RoaServer server;

    private static JdbcTemplate jdbc;

    private static Path catalog;

    private static final List<Path> WRITTEN = new ArrayList<>();

    private static final List<String> CREATED = new ArrayList<>();

    private final ServiceResource services = new ServiceResource();

    @BeforeAll
    static void start() throws Exception {
        oldAppRoot = System.getProperty(APP_ROOT_KEY);
        oldBaseUrl = System.getProperty(BASE_URL_KEY);
        System.setProperty(APP_ROOT_KEY, appRoot.toString());
        // The loader fixes its catalog folder when its class is first used, so the packages go
        // where it reads.
        catalog = Paths.get(new LocalCatalogFileLoader("x-1.0.0", "x").getPackageLocalRootDir()).getParent();
        Path created = catalog;
        while (!Files.exists(created.getParent())) {
            created = created.getParent();
        }
        if (!Files.exists(created)) {
            WRITTEN.add(created);
        }
        writePackage("tc-maintenance-def", TYPE, VERSION);
        writePackage("tc-upgrade-def", UPGRADE_TYPE, VERSION);

        System.setProperty(RoaServer.PORT_KEY, "0");
        server = RoaServer.start();
        System.setProperty(BASE_URL_KEY, "http://127.0.0.1:" + server.getPort());
        jdbc = new JdbcTemplate(server.getContext().getBean("dsoeDataSource", DataSource.class));
    }

    @AfterAll
    static void stop() throws Exception {
        try {
            for (String id : CREATED) {
                try {
                    new ServiceResource().deleteService(id, null, "false", null, "true");
                } catch (ServiceException e) {
                    // already deleted by its test
                }
                try {
                    new RecycleServiceResource().deleteRecycleService(id);
                } catch (ServiceException e) {
                    // not in the recycle bin
                }
                jdbc.update("DELETE FROM tbl_service_group_waiting WHERE service_id = ?", UUIDUtil.uuidToByteArray(id));
            }
        } finally {
            if (server != null) {
                server.stop();
            }
            restore(APP_ROOT_KEY, oldAppRoot);
            restore(BASE_URL_KEY, oldBaseUrl);
            for (Path path : WRITTEN) {
                FileUtils.deleteDirectory(path.toFile());
            }
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** The smallest package that the create path accepts, as in ServiceLifecycleTest. */
    private static void writePackage(String serviceDefId, String type, String version) throws IOException {
        Path dir = catalog.resolve(serviceDefId);
        if (!WRITTEN.contains(dir)) {
            WRITTEN.add(dir);
        }
        write(dir, "service.desc", "{\"name\":\"" + type + "\",\"version\":\"" + version + "\",\"type\":\"tc\"}");
        write(dir, "TOSCA-Metadata/TOSCA.meta", "Entry-Definitions: Definitions/main.yaml\n");
        write(dir, "Definitions/main.yaml", "node_types:\n"
            + "  " + type + ":\n"
            + "    properties:\n"
            + "      name: {type: string, required: true}\n"
            + "      vlan: {type: integer}\n");
        write(dir, "script/afterAction.groovy", "// fulfillment nodes are args[0]\n");
        write(dir, "script/mergeServiceInfoAction.groovy", "// service properties are args[0]\n");
    }

    private static void write(Path dir, String file, String content) throws IOException {
        Path path = dir.resolve(file);
        Files.createDirectories(path.getParent());
        Files.write(path, content.getBytes(StandardCharsets.UTF_8));
    }

    private static String create(String type) throws Exception {
        ObjectNode properties = JsonNodeFactory.instance.objectNode().put("name", "tc-" + UUID.randomUUID())
            .put("serviceType", type).put("serviceTypeVersion", VERSION).put("vlan", 7);
        ServiceReqPara para = new ServiceReqPara();
        para.setProperties(properties);
        CUDRspID created = new ServiceResource().createService(para);
        CREATED.add(created.getServiceID());
        assertFinishedWell(created.getRequestID());
        return created.getServiceID();
    }

    private static void assertFinishedWell(String requestID) throws Exception {
        RequestResource requests = new RequestResource();
        for (int i = 0; i < 300; i++) {
            RequestInfo request = requests.getRequest(requestID);
            if ("true".equals(request.getIsFinished())) {
                assertEquals(200, request.getResultHTTPCode(), request.getErrorInfo());
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("request " + requestID + " did not finish");
    }

    private static UpgradeTaskReqPara upgradeTo(String version) {
        UpgradeVersionInfo versionInfo = new UpgradeVersionInfo();
        versionInfo.setServiceType(UPGRADE_TYPE);
        versionInfo.setTargetServiceTypeVersion(version);
        UpgradeTaskReqPara para = new UpgradeTaskReqPara();
        para.getUpgradeVersionInfo().add(versionInfo);
        return para;
    }

    private static boolean inRecycleBin(String id) throws ServiceException {
        List<com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation> listed =
            new RecycleServiceResource().getRecycleServiceList(1000, 0, null, null, null).getData();
        return listed != null
            && listed.stream().anyMatch(service -> id.equals(service.getProperties().get("id").asText()));
    }

    @Test
    void upgradeTaskMovesTheServicesOfAPackageToItsNewVersion() throws Exception {
        String id = create(UPGRADE_TYPE);
        ServiceUpgradeSvcResource upgrades = new ServiceUpgradeSvcResource();
        assertEquals("false", upgrades.checkUpgrade(upgradeTo(VERSION)));

        // Version 2.0.0 of the package is installed in place of 1.0.0.
        writePackage("tc-upgrade-def", UPGRADE_TYPE, "2.0.0");
        assertEquals("true", upgrades.checkUpgrade(upgradeTo("2.0.0")));
        UpgradeTaskCreateResult task = upgrades.createServiceUpgradeTask(upgradeTo("2.0.0"));
        assertNotNull(task.getId());
        UpgradeTaskInfo info = upgrades.queryTaskInfo(task.getId());
        for (int i = 0; i < 600 && !"true".equals(info.getIsFinished()); i++) {
            Thread.sleep(100);
            info = upgrades.queryTaskInfo(task.getId());
        }
        assertEquals("true", info.getIsFinished());
        assertEquals(200, info.getResultHTTPCode(), info.getErrorInfo());
        assertEquals("2.0.0", services.getService(id, null).getProperties().get("serviceTypeVersion").asText());
        assertEquals("false", upgrades.checkUpgrade(upgradeTo("2.0.0")));
    }

    @Test
    void recycleCleanRemovesOverdueRecycledServices() throws Exception {
        String overdue = create(TYPE);
        String recent = create(TYPE);
        for (String id : List.of(overdue, recent)) {
            assertFinishedWell(services.deleteService(id, null, null, null, null).getRequestID());
        }
        // Recycled forty days ago: past the thirty days the bin keeps a service.
        jdbc.update("UPDATE tbl_service SET update_time = ? WHERE id = ?",
            System.currentTimeMillis() - 40L * 24 * 3600 * 1000, UUIDUtil.uuidToByteArray(overdue));

        new TimedTaskResource().recycleserviceclean();
        assertFalse(inRecycleBin(overdue));
        assertTrue(inRecycleBin(recent));
    }
}
