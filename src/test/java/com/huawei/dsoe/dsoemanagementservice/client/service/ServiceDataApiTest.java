package com.huawei.dsoe.dsoemanagementservice.client.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.server.RoaServer;
import com.huawei.dsoe.dsoemanagementservice.client.model.ConfigInfoList;
import com.huawei.dsoe.dsoemanagementservice.client.model.ReferCountReq;
import com.huawei.dsoe.dsoemanagementservice.client.model.ReferCountRsp;
import com.huawei.dsoe.dsoemanagementservice.client.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.SharedReferenceReq;
import com.huawei.dsoe.dsoemanagementservice.client.model.StatisticResult;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ConfigInfo;
import com.huawei.dsoe.dsoemanagementservice.model.MonthStatistics;
import com.huawei.dsoe.dsoemanagementservice.model.SharedReferenceRsp;
import com.huawei.dsoe.dsoemanagementservice.model.SharedReferenceRspList;
import com.huawei.dsoe.loader.LocalCatalogFileLoader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data jobs of the REST API over HTTP through the client library of part 011: configuration
 * entries, service statistics, shared references, refer counts and service history.
 */
class ServiceDataApiTest {
    private static final String APP_ROOT_KEY = "bsp.app.root";

    private static final String BASE_URL_KEY = "bsp.rest.baseurl";

    private static final String TYPE = "tcdata";

    private static final String VERSION = "1.0.0";

    @TempDir
    static Path appRoot;

    private static String oldAppRoot;

    private static String oldBaseUrl;

    private static RoaServer server;

    private static final List<Path> WRITTEN = new ArrayList<>();

    private final ServiceResource services = new ServiceResource();

    @BeforeAll
    static void start() throws Exception {
        oldAppRoot = System.getProperty(APP_ROOT_KEY);
        oldBaseUrl = System.getProperty(BASE_URL_KEY);
        System.setProperty(APP_ROOT_KEY, appRoot.toString());
        // The loader fixes its catalog folder on first use, so the package goes where it reads.
        Path catalog = Paths.get(new LocalCatalogFileLoader("x-1.0.0", "x").getPackageLocalRootDir()).getParent();
        Path created = catalog;
        while (!Files.exists(created.getParent())) {
            created = created.getParent();
        }
        Path dir = catalog.resolve("tc-data-def");
        WRITTEN.add(Files.exists(created) ? dir : created);
        write(dir, "service.desc", "{\"name\":\"" + TYPE + "\",\"version\":\"" + VERSION + "\",\"type\":\"tc\"}");
        write(dir, "TOSCA-Metadata/TOSCA.meta", "Entry-Definitions: Definitions/main.yaml\n");
        write(dir, "Definitions/main.yaml", "node_types:\n"
            + "  " + TYPE + ":\n"
            + "    properties:\n"
            + "      name: {type: string, required: true}\n"
            + "      vlan: {type: integer}\n");
        write(dir, "script/afterAction.groovy", "// fulfillment nodes are args[0]\n");
        write(dir, "script/mergeServiceInfoAction.groovy", "// service properties are args[0]\n");

        System.setProperty(RoaServer.PORT_KEY, "0");
        server = RoaServer.start();
        System.setProperty(BASE_URL_KEY, "http://127.0.0.1:" + server.getPort());
    }

    @AfterAll
    static void stop() throws IOException {
        if (server != null) {
            server.stop();
        }
        restore(APP_ROOT_KEY, oldAppRoot);
        restore(BASE_URL_KEY, oldBaseUrl);
        for (Path path : WRITTEN) {
            FileUtils.deleteDirectory(path.toFile());
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private static void write(Path dir, String file, String content) throws IOException {
        Path path = dir.resolve(file);
        Files.createDirectories(path.getParent());
        Files.write(path, content.getBytes(StandardCharsets.UTF_8));
    }

    private static RequestInfo awaitFinished(String requestID) throws Exception {
        RequestResource requests = new RequestResource();
        for (int i = 0; i < 300; i++) {
            RequestInfo request = requests.getRequest(requestID);
            if ("true".equals(request.getIsFinished())) {
                return request;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("request " + requestID + " did not finish");
    }

    /** Creates a provisioned service of the test package and returns its id. */
    private String createService(int vlan) throws Exception {
        ObjectNode properties = JsonNodeFactory.instance.objectNode().put("name", "tc-" + UUID.randomUUID())
            .put("serviceType", TYPE).put("serviceTypeVersion", VERSION).put("vlan", vlan);
        ServiceReqPara para = new ServiceReqPara();
        para.setProperties(properties);
        CUDRspID created = services.createService(para);
        RequestInfo request = awaitFinished(created.getRequestID());
        assertEquals(200, request.getResultHTTPCode(), request.getErrorInfo());
        return created.getServiceID();
    }

    private void deleteService(String id) throws Exception {
        awaitFinished(services.deleteService(id, null, "false", null, null).getRequestID());
    }

    @Test
    void configurationIsRegisteredReadUpdatedListedAndDeleted() throws Exception {
        ServiceConfiguration configs = new ServiceConfiguration();
        String name = "tc-" + UUID.randomUUID();
        ConfigInfo info = new ConfigInfo();
        info.setDomain("TCDATA");
        info.setName(name);
        info.setValue("5");
        info.setDefaultValue("1");
        info.setValidator("[0-9]+");
        info.setDescription("test entry");
        configs.register(info);
        try {
            assertEquals("5", configs.get("TCDATA", name).getValue());

            info.setValue("42");
            info.setValidator(null);
            assertEquals("42", configs.update(info).getValue());
            // the stored validator still rules an update
            info.setValue("4x");
            assertEquals(400, assertThrows(ServiceException.class, () -> configs.update(info)).getHttpCode());

            ConfigInfoList list = configs.getAll(10, 0,
                "[{\"field\":\"domain\",\"op\":\"eq\",\"fieldValue\":\"TCDATA\"}]");
            assertEquals(1L, list.getTotalNum());
            assertEquals(name, list.getConfigurations().get(0).getName());
            // the importer registers its entries at start
            assertEquals("DSOE", configs.get("DSOE", "EcaAutoMode").getDomain());
        } finally {
            configs.delete("TCDATA", name);
        }
        assertEquals(404, assertThrows(ServiceException.class, () -> configs.get("TCDATA", name)).getHttpCode());
    }

    @Test
    void statisticsCountTheStoredServices() throws Exception {
        ServiceStatisticsResource statistics = new ServiceStatisticsResource();
        String filter = "{\"andList\":[{\"field\":\"intent.serviceType\",\"op\":\"eq\",\"fieldValue\":\"" + TYPE + "\"}]}";
        String id = createService(7);
        try {
            StatisticResult result = statistics.statisticService(filter,
                "{\"groupByItems\":[{\"field\":\"intent.provisonState\"}]}");
            assertEquals(1L, result.getTotalQuantity());
            assertEquals(1, result.getGroupQuantity().size());

            YearMonth now = YearMonth.now();
            List<MonthStatistics> months = statistics.statisticServiceByMonth(now.getYear(), 1, now.getYear(),
                now.getMonthValue(), 0L);
            assertEquals(now.getMonthValue(), months.size());
            assertTrue(months.get(months.size() - 1).getQuantity() >= 1);
        } finally {
            deleteService(id);
        }
    }

    @Test
    void sharedReferenceIsCreatedReadListedAndDeleted() throws Exception {
        SharedReferenceResource refs = new SharedReferenceResource();
        String target = createService(8);
        String uuid = UUID.randomUUID().toString();
        try {
            SharedReferenceReq req = new SharedReferenceReq();
            req.setUuid(uuid);
            req.setTargetType(TYPE);
            req.setTargetId(target);
            assertEquals("OK", refs.createSharedReference(req, null).getStatus());

            SharedReferenceRsp read = refs.getSharedReference(uuid);
            assertEquals(target, read.getTargetId());
            SharedReferenceRspList list = refs.getSharedReferenceList(TYPE, target, null);
            assertEquals(1, list.getTotalNum());
            assertEquals(uuid, list.getData().get(0).getUuid());

            assertEquals("OK", refs.deleteSharedReference(uuid, null).getStatus());
            assertEquals(404, assertThrows(ServiceException.class, () -> refs.getSharedReference(uuid)).getHttpCode());
            // deleting a reference that is gone is no error: 204 without a body
            assertNull(refs.deleteSharedReference(uuid, null));
        } finally {
            refs.deleteSharedReference(uuid, null);
            deleteService(target);
        }
    }

    @Test
    void referCountIsIncreasedReadAndDecreased() throws Exception {
        ReferCountResource counts = new ReferCountResource();
        String id = UUID.randomUUID().toString();
        ReferCountReq req = new ReferCountReq();
        req.setReferId(id);
        try {
            assertEquals(1, counts.incReferCount(req).getCount());
            assertEquals(2, counts.incReferCount(req).getCount());
            ReferCountRsp read = counts.readReferCount(id);
            assertEquals(id, read.getReferId());
            assertEquals(2, read.getCount());
            assertEquals(1, counts.decReferCount(id).getCount());
            assertEquals(0, counts.decReferCount(id).getCount());
            // never below zero
            assertEquals(0, counts.decReferCount(id).getCount());
        } finally {
            // the API has no delete of a count entry
            try (Connection db = DriverManager.getConnection(System.getProperty("dsoe.db.url"),
                System.getProperty("dsoe.db.user"), System.getProperty("dsoe.db.password"));
                PreparedStatement delete = db.prepareStatement("DELETE FROM hw_tm_refer_count WHERE uuid = ?")) {
                delete.setBytes(1, MOPOConverter.toByte(id));
                delete.executeUpdate();
            }
        }
    }

    @Test
    void serviceHistoryKeepsTheStateBeforeAnUpdate() throws Exception {
        String id = createService(9);
        try {
            ObjectNode properties = JsonNodeFactory.instance.objectNode().put("vlan", 10);
            ServiceReqPara para = new ServiceReqPara();
            para.setProperties(properties);
            para.setUpdateTime(services.getService(id, null).getUpdateTime());
            CUDRspID patched = services.patchUpdateService(id, para);
            RequestInfo request = awaitFinished(patched.getRequestID());
            assertEquals(200, request.getResultHTTPCode(), request.getErrorInfo());

            List<ServiceInformation> history = new ServiceHistoryResource().getServiceHistory(id);
            assertTrue(history.stream().anyMatch(h -> h.getProperties().get("vlan").asInt() == 9));
        } finally {
            deleteService(id);
        }
    }
}
