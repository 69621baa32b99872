package com.huawei.dsoe.dsoemanagementservice.client.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.server.RoaServer;
import com.huawei.dsoe.dsoemanagementservice.client.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceReqPara;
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

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The service's main job over HTTP through the client library of part 011: a service is created
 * from a template package of the local catalog, drafted and fulfilled, stored, read back, listed
 * and deleted.
 */
class ServiceLifecycleTest {
    private static final String APP_ROOT_KEY = "bsp.app.root";

    private static final String BASE_URL_KEY = "bsp.rest.baseurl";

    private static final String TYPE = "tclifecycle";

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
        // The loader fixes its catalog folder when its class is first used; an earlier test in
        // this JVM may have done so with another app root, so the package goes where it reads.
        Path catalog = Paths.get(new LocalCatalogFileLoader("x-1.0.0", "x").getPackageLocalRootDir()).getParent();
        Path created = catalog;
        while (!Files.exists(created.getParent())) {
            created = created.getParent();
        }
        Path dir = catalog.resolve("tc-lifecycle-def");
        WRITTEN.add(Files.exists(created) ? dir : created);
        // service.desc gives the category ("type"); the scripts that fulfillment always runs have
        // nothing to change in a package whose node has no actions.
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

    private static ServiceReqPara createPara(String type, String name) {
        ObjectNode properties = JsonNodeFactory.instance.objectNode()
            .put("name", name).put("serviceType", type).put("serviceTypeVersion", VERSION).put("vlan", 7);
        ServiceReqPara para = new ServiceReqPara();
        para.setProperties(properties);
        return para;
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

    @Test
    void serviceIsCreatedFulfilledReadListedAndDeleted() throws Exception {
        String name = "tc-" + UUID.randomUUID();
        CUDRspID created = services.createService(createPara(TYPE, name));
        String id = created.getServiceID();
        boolean deleted = false;
        try {
            RequestInfo request = awaitFinished(created.getRequestID());
            assertEquals("Create", request.getActionType());
            assertEquals(200, request.getResultHTTPCode(), request.getErrorInfo());

            ServiceInformation service = services.getService(id, null);
            assertEquals("Provisioned", service.getProvisonState());
            assertEquals(name, service.getName());
            assertEquals(7, service.getProperties().get("vlan").asInt());
            // stored with the category of the package's service.desc
            assertEquals("tc", service.getProperties().get("category").asText());
            assertEquals(created.getRequestID(), service.getRequestInfo().getId());

            assertTrue(services.getServiceList(TYPE, null, null, null, null, VERSION, null).getData().stream()
                .anyMatch(listed -> id.equals(listed.getProperties().get("id").asText())));

            CUDRspID deleting = services.deleteService(id, null, "false", null, null);
            RequestInfo delete = awaitFinished(deleting.getRequestID());
            deleted = true;
            assertEquals("Delete", delete.getActionType());
            assertEquals(200, delete.getResultHTTPCode(), delete.getErrorInfo());
            assertEquals(404, assertThrows(ServiceException.class, () -> services.getService(id, null)).getHttpCode());
        } finally {
            if (!deleted) {
                services.deleteService(id, null, "false", null, "true");
            }
        }
    }

    @Test
    void unknownServiceTypeAnswersModelNotExists() {
        ServiceException e = assertThrows(ServiceException.class,
            () -> services.createService(createPara("tcabsent", "tc-" + UUID.randomUUID())));
        assertEquals(530, e.getHttpCode());
        assertTrue(Arrays.toString(e.getExceptionArgs().getDetailArgs()).contains("model_not_exists"));
    }
}
