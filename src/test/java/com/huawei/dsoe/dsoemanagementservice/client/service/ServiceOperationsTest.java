package com.huawei.dsoe.dsoemanagementservice.client.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.server.RoaServer;
import com.huawei.dsoe.drafting.api.model.SyncDraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverReq;
import com.huawei.dsoe.dsoemanagementservice.client.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;
import com.huawei.dsoe.dsoemanagementservice.constant.RecycleBinRecoverPolicy;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.loader.LocalCatalogFileLoader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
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
 * The operation jobs of the REST API over HTTP through the client library of part 011, on services
 * created from a template package of the local catalog as ServiceLifecycleTest does: update, the
 * recycle bin, requests, drafting and the service implementation.
 */
class ServiceOperationsTest {
    private static final String APP_ROOT_KEY = "bsp.app.root";

    private static final String BASE_URL_KEY = "bsp.rest.baseurl";

    private static final String TYPE = "tcoperations";

    private static final String VERSION = "1.0.0";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @TempDir
    static Path appRoot;

    private static String oldAppRoot;

    private static String oldBaseUrl;

    private static RoaServer server;

    private static final List<Path> WRITTEN = new ArrayList<>();

    private static final List<String> CREATED = new ArrayList<>();

    private static CUDRspID shared;

    private final ServiceResource services = new ServiceResource();

    private final RequestResource requests = new RequestResource();

    @BeforeAll
    static void start() throws Exception {
        oldAppRoot = System.getProperty(APP_ROOT_KEY);
        oldBaseUrl = System.getProperty(BASE_URL_KEY);
        System.setProperty(APP_ROOT_KEY, appRoot.toString());
        // The loader fixes its catalog folder when its class is first used, so the package goes
        // where it reads.
        Path catalog = Paths.get(new LocalCatalogFileLoader("x-1.0.0", "x").getPackageLocalRootDir()).getParent();
        Path created = catalog;
        while (!Files.exists(created.getParent())) {
            created = created.getParent();
        }
        Path dir = catalog.resolve("tc-operations-def");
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
        shared = create();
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
            }
            // deleting and recovering queue the services for the group refresh
            JdbcTemplate jdbc = new JdbcTemplate(server.getContext().getBean("dsoeDataSource", DataSource.class));
            for (String id : CREATED) {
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

    private static void write(Path dir, String file, String content) throws IOException {
        Path path = dir.resolve(file);
        Files.createDirectories(path.getParent());
        Files.write(path, content.getBytes(StandardCharsets.UTF_8));
    }

    private static CUDRspID create() throws Exception {
        ObjectNode properties = JsonNodeFactory.instance.objectNode().put("name", "tc-" + UUID.randomUUID())
            .put("serviceType", TYPE).put("serviceTypeVersion", VERSION).put("vlan", 7);
        ServiceReqPara para = new ServiceReqPara();
        para.setProperties(properties);
        CUDRspID created = new ServiceResource().createService(para);
        CREATED.add(created.getServiceID());
        assertFinishedWell(created.getRequestID(), "Create");
        return created;
    }

    private static RequestInfo assertFinishedWell(String requestID, String actionType) throws Exception {
        RequestResource requests = new RequestResource();
        for (int i = 0; i < 300; i++) {
            RequestInfo request = requests.getRequest(requestID);
            if ("true".equals(request.getIsFinished())) {
                assertEquals(actionType, request.getActionType());
                assertEquals(200, request.getResultHTTPCode(), request.getErrorInfo());
                return request;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("request " + requestID + " did not finish");
    }

    private static boolean inRecycleBin(String id) throws ServiceException {
        // an empty page comes without data
        List<com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation> listed =
            new RecycleServiceResource().getRecycleServiceList(1000, 0, null, null, null).getData();
        return listed != null
            && listed.stream().anyMatch(service -> id.equals(service.getProperties().get("id").asText()));
    }

    @Test
    void updateStoresTheNewPropertiesAndFinishesItsRequest() throws Exception {
        String id = shared.getServiceID();
        ServiceReqPara para = new ServiceReqPara();
        para.setProperties(JsonNodeFactory.instance.objectNode().put("vlan", 9));
        para.setUpdateTime(services.getService(id, null).getUpdateTime());
        CUDRspID patched = services.patchUpdateService(id, para);
        assertEquals(id, patched.getServiceID());
        assertFinishedWell(patched.getRequestID(), "Modify");

        ServiceInformation service = services.getService(id, null);
        assertEquals(9, service.getProperties().get("vlan").asInt());
        assertEquals("Provisioned", service.getProvisonState());
        assertEquals(patched.getRequestID(), service.getRequestInfo().getId());

        // PUT replaces the properties as a whole: the vlan it leaves out is gone
        para.setProperties(JsonNodeFactory.instance.objectNode().put("name", service.getName()));
        para.setUpdateTime(service.getUpdateTime());
        assertFinishedWell(services.putUpdateService(id, para).getRequestID(), "Modify");
        service = services.getService(id, null);
        assertTrue(service.getProperties().path("vlan").isMissingNode(), service.getProperties().toString());
        assertEquals("tc", service.getProperties().get("category").asText());
    }

    @Test
    void updateOfAStaleServiceIsRefused() {
        ServiceReqPara para = new ServiceReqPara();
        para.setProperties(JsonNodeFactory.instance.objectNode().put("vlan", 10));
        para.setUpdateTime("2000-01-01 00:00:00");
        ServiceException e = assertThrows(ServiceException.class,
            () -> services.patchUpdateService(shared.getServiceID(), para));
        assertEquals(400, e.getHttpCode());
        assertTrue(Arrays.toString(e.getExceptionArgs().getDetailArgs()).contains("modify_conflict"));
    }

    @Test
    void deletedServiceGoesToTheRecycleBinAndIsRecoveredOrDeletedForGood() throws Exception {
        String id = create().getServiceID();
        RecycleServiceResource recycle = new RecycleServiceResource();

        assertFinishedWell(services.deleteService(id, null, null, null, null).getRequestID(), "Delete");
        assertEquals(404, assertThrows(ServiceException.class, () -> services.getService(id, null)).getHttpCode());
        assertTrue(inRecycleBin(id));

        RecoverReq recover = new RecoverReq();
        recover.setRecoverPolicy(RecycleBinRecoverPolicy.INTENT_RECOVER);
        CUDRspID recovered = recycle.recoverService(id, recover);
        assertFinishedWell(recovered.getRequestID(), "Create");
        assertEquals(7, services.getService(id, null).getProperties().get("vlan").asInt());
        assertFalse(inRecycleBin(id));

        assertFinishedWell(services.deleteService(id, null, null, null, null).getRequestID(), "Delete");
        recycle.deleteRecycleService(id);
        assertFalse(inRecycleBin(id));
    }

    @Test
    void requestsAreListedAndReadById() throws Exception {
        RequestInfo request = requests.getRequest(shared.getRequestID());
        assertEquals(shared.getServiceID(), request.getServiceID());
        assertEquals("Create", request.getActionType());

        String unknown = UUID.randomUUID().toString();
        List<RequestInfo> listed = requests.getRequestList(shared.getRequestID() + "," + unknown);
        assertEquals(1, listed.size());
        assertEquals(shared.getRequestID(), listed.get(0).getId());
        assertEquals(404, assertThrows(ServiceException.class, () -> requests.getRequest(unknown)).getHttpCode());
    }

    @Test
    void draftingRunsWithoutStoringAndTheServiceImplIsRead() throws Exception {
        String id = shared.getServiceID();
        ServiceInformation service = services.getService(id, null);
        JsonNode impl = MAPPER.valueToTree(new ServiceImplResource().getServiceImpl(service.getImplID(), null));
        assertEquals(id, impl.get("serviceID").asText());
        assertEquals(service.getName(), impl.at("/fulfillmentImpl/nodes/" + id + "/properties/name").asText());

        SyncDraftingRequest draft = new SyncDraftingRequest();
        draft.setProperties(JsonNodeFactory.instance.objectNode().put("vlan", 12));
        JsonNode result = MAPPER.readTree(new ServiceOperationResource().draftingExecuteImmediate(id, draft));
        assertEquals(200, result.get("resultHTTPCode").asInt(), result.toString());
        assertEquals(12, result.at("/implInfo/draftingImpl/nodes/" + id + "/properties/vlan").asInt());
        // a draft changes nothing stored
        assertEquals(service.getProperties(), services.getService(id, null).getProperties());
    }
}
