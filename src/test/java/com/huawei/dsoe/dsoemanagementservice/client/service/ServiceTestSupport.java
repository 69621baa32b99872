package com.huawei.dsoe.dsoemanagementservice.client.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.server.RoaServer;
import com.huawei.dsoe.dsoemanagementservice.client.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;
import com.huawei.dsoe.loader.LocalCatalogFileLoader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * What the REST tests of this package share: the service started on a free port with the client
 * pointed at it, template packages written where the local catalog reads them, services created
 * and waited for through the client, and the cleanup of all of it. A test class starts and stops
 * it once (each test class runs in a JVM of its own).
 */
final class ServiceTestSupport {
    private static final String APP_ROOT_KEY = "bsp.app.root";

    static final String BASE_URL_KEY = "bsp.rest.baseurl";

    static final String VERSION = "1.0.0";

    /** The system properties set here with their values before, restored by stopServer. */
    private static final Map<String, String> SAVED = new LinkedHashMap<>();

    /** Folders written into the catalog, deleted by stopServer. */
    private static final List<Path> WRITTEN = new ArrayList<>();

    /** Services that deleteCreated deletes. */
    private static final List<String> CREATED = new ArrayList<>();

    private static Path catalog;

    private static RoaServer server;

    private ServiceTestSupport() {
    }

    /** Sets a system property; stopServer gives it back the value it had before. */
    static void setProperty(String key, String value) {
        if (!SAVED.containsKey(key)) {
            SAVED.put(key, System.getProperty(key));
        }
        System.setProperty(key, value);
    }

    /** The app root of the service; to be set before a package is written. */
    static void useAppRoot(Path appRoot) {
        setProperty(APP_ROOT_KEY, appRoot.toString());
    }

    /**
     * The folder of a package in the local catalog, deleted by stopServer. The loader fixes its
     * catalog folder when its class is first used, so the package goes where it reads.
     */
    static Path packageDir(String serviceDefId) {
        if (catalog == null) {
            catalog = Paths.get(new LocalCatalogFileLoader("x-1.0.0", "x").getPackageLocalRootDir()).getParent();
            Path created = catalog;
            while (!Files.exists(created.getParent())) {
                created = created.getParent();
            }
            if (!Files.exists(created)) {
                WRITTEN.add(created);
            }
        }
        Path dir = catalog.resolve(serviceDefId);
        if (!WRITTEN.contains(dir)) {
            WRITTEN.add(dir);
        }
        return dir;
    }

    /**
     * Writes the smallest package that the create path accepts: service.desc gives the category
     * ("type"); the scripts that fulfillment always runs have nothing to change in a package whose
     * node has no actions. The node type has the properties name and vlan, then moreYaml.
     */
    static Path writePackage(String serviceDefId, String type, String version, String moreYaml) throws IOException {
        Path dir = packageDir(serviceDefId);
        write(dir, "service.desc", "{\"name\":\"" + type + "\",\"version\":\"" + version + "\",\"type\":\"tc\"}");
        write(dir, "TOSCA-Metadata/TOSCA.meta", "Entry-Definitions: Definitions/main.yaml\n");
        write(dir, "Definitions/main.yaml", "node_types:\n"
            + "  " + type + ":\n"
            + "    properties:\n"
            + "      name: {type: string, required: true}\n"
            + "      vlan: {type: integer}\n"
            + moreYaml);
        write(dir, "script/afterAction.groovy", "// fulfillment nodes are args[0]\n");
        write(dir, "script/mergeServiceInfoAction.groovy", "// service properties are args[0]\n");
        return dir;
    }

    static void write(Path dir, String file, String content) throws IOException {
        Path path = dir.resolve(file);
        Files.createDirectories(path.getParent());
        Files.write(path, content.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the service with the app root and one package of the smallest kind for the type. */
    static RoaServer startWithPackage(Path appRoot, String serviceDefId, String type) throws Exception {
        useAppRoot(appRoot);
        writePackage(serviceDefId, type, VERSION, "");
        return startServer();
    }

    /** Starts the service on a free port and points the client library at it. */
    static RoaServer startServer() throws Exception {
        setProperty(RoaServer.PORT_KEY, "0");
        server = RoaServer.start();
        setProperty(BASE_URL_KEY, baseUrl());
        return server;
    }

    static RoaServer server() {
        return server;
    }

    static String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    static JdbcTemplate jdbc() {
        return new JdbcTemplate(server.getContext().getBean("dsoeDataSource", DataSource.class));
    }

    /** Stops the service, restores the system properties and deletes the written packages. */
    static void stopServer() throws IOException {
        try {
            if (server != null) {
                server.stop();
            }
        } finally {
            server = null;
            SAVED.forEach((key, value) -> {
                if (value == null) {
                    System.clearProperty(key);
                } else {
                    System.setProperty(key, value);
                }
            });
            SAVED.clear();
            catalog = null;
            CREATED.clear();
            for (Path path : WRITTEN) {
                FileUtils.deleteDirectory(path.toFile());
            }
            WRITTEN.clear();
        }
    }

    /** Deletes the kept services as deleteCreated does, then stops as stopServer does. */
    static void deleteCreatedAndStop() throws Exception {
        try {
            deleteCreated();
        } finally {
            stopServer();
        }
    }

    /** The properties of a new service of the package type: a fresh name and the given vlan. */
    static ObjectNode serviceProperties(String type, int vlan) {
        return JsonNodeFactory.instance.objectNode().put("name", "tc-" + UUID.randomUUID())
            .put("serviceType", type).put("serviceTypeVersion", VERSION).put("vlan", vlan);
    }

    static ServiceReqPara reqPara(ObjectNode properties) {
        ServiceReqPara para = new ServiceReqPara();
        para.setProperties(properties);
        return para;
    }

    /** Keeps a service id for deleteCreated. */
    static String track(String serviceId) {
        CREATED.add(serviceId);
        return serviceId;
    }

    /** Creates a service, kept for deleteCreated, and waits for its create request to end well. */
    static CUDRspID create(ObjectNode properties) throws Exception {
        CUDRspID created = new ServiceResource().createService(reqPara(properties));
        track(created.getServiceID());
        assertFinishedWell(created.getRequestID(), "Create");
        return created;
    }

    /** Polls a request for up to thirty seconds until it has reached what the test waits for. */
    static RequestInfo awaitRequest(String requestID, Predicate<RequestInfo> reached, String what)
        throws Exception {
        RequestResource requests = new RequestResource();
        for (int i = 0; i < 300; i++) {
            RequestInfo request = requests.getRequest(requestID);
            if (reached.test(request)) {
                return request;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("request " + requestID + " did not " + what);
    }

    static RequestInfo awaitFinished(String requestID) throws Exception {
        return awaitRequest(requestID, request -> "true".equals(request.getIsFinished()), "finish");
    }

    /**
     * Waits for a request to end well, then for its worker to let go of the service's lock, which it
     * does just after it marks the request finished: a call on the service in between is refused.
     */
    static RequestInfo assertFinishedWell(String requestID) throws Exception {
        RequestInfo request = awaitFinished(requestID);
        assertEquals(200, request.getResultHTTPCode(), request.getErrorInfo());
        LockOperator locks = server.getContext().getBean(LockOperator.class);
        assertTrue(locks.tryLock(request.getServiceID(), 10), "the service stays locked");
        locks.unLock(request.getServiceID());
        return request;
    }

    static RequestInfo assertFinishedWell(String requestID, String actionType) throws Exception {
        RequestInfo request = assertFinishedWell(requestID);
        assertEquals(actionType, request.getActionType());
        return request;
    }

    static boolean inRecycleBin(String id) throws ServiceException {
        // an empty page comes without data
        List<ServiceInformation> listed =
            new RecycleServiceResource().getRecycleServiceList(1000, 0, null, null, null).getData();
        return listed != null
            && listed.stream().anyMatch(service -> id.equals(service.getProperties().get("id").asText()));
    }

    /**
     * Deletes the kept services through the API and from the recycle bin, and the rows that queue
     * them for the group refresh, which deleting and recovering write.
     */
    static void deleteCreated() throws ServiceException {
        for (String id : CREATED) {
            try {
                new ServiceResource().deleteService(id, null, "false", null, "true");
            } catch (ServiceException e) {
                // never stored or already deleted by its test
            }
            try {
                new RecycleServiceResource().deleteRecycleService(id);
            } catch (ServiceException e) {
                // not in the recycle bin
            }
        }
        deleteRows("DELETE FROM tbl_service_group_waiting WHERE service_id = ?", CREATED);
    }

    /** The kept services. */
    static List<String> created() {
        return CREATED;
    }

    /** Runs a statement of one id parameter for each of the ids, given as UUIDs. */
    static void deleteRows(String sql, List<String> ids) throws ServiceException {
        JdbcTemplate jdbc = jdbc();
        for (String id : ids) {
            jdbc.update(sql, (Object) UUIDUtil.uuidToByteArray(id));
        }
    }

    /**
     * Deletes the closed-loop rows of the events with these native ids: the event rows by the native
     * ids, the rows of their records by the event ids.
     */
    static void deleteClosedLoopRows(Collection<String> nativeIds) {
        JdbcTemplate jdbc = jdbc();
        String events = "SELECT id FROM tbl_closedloop_event WHERE native_id = ?";
        for (String nativeId : nativeIds) {
            jdbc.update("DELETE FROM tbl_closedloop_record_rule WHERE record_id IN "
                + "(SELECT id FROM tbl_closedloop_record WHERE event_id IN (" + events + "))", nativeId);
            jdbc.update("DELETE FROM tbl_closedloop_record WHERE event_id IN (" + events + ")", nativeId);
            jdbc.update("DELETE FROM tbl_closedloop_event_index WHERE event_id IN (" + events + ")", nativeId);
            jdbc.update("DELETE FROM tbl_closedloop_event WHERE native_id = ?", nativeId);
        }
    }

    /**
     * Writes a package as writePackage does whose box type lists its ports (type portType) as
     * manual members keyed by portId.
     */
    static Path writeBoxPackage(String serviceDefId, String type, String portType) throws IOException {
        return writePackage(serviceDefId, type, VERSION, ""
            + "    node_templates:\n"
            + "      port:\n"
            + "        type: " + portType + "\n"
            + "        instance_policy: manual\n"
            + "        metadata: {primary_key: portId}\n"
            + "  " + portType + ":\n"
            + "    properties:\n"
            + "      portId: {type: string, required: true}\n"
            + "      name: {type: string, required: true}\n"
            + "      vlan: {type: integer}\n");
    }
}
