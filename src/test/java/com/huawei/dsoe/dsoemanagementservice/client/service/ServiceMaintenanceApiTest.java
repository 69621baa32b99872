/*
 * start writes a package whose device property maps a controlled vm resource, along with a
 * resource mapping file and a capability file, then starts the server and keeps a JdbcTemplate.
 * Tests create services through the local create helper and, where needed, set up state directly
 * in the database before calling a timed task or a lookup endpoint. stop deletes the created
 * services first and then their history, request rows and model schema. Finally, it removes the
 * package Spring context and stops the server, both in a finally block so they run even when a
 * delete fails.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.VERSION;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.assertFinishedWell;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.baseUrl;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.created;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.deleteCreated;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.deleteRows;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.jdbc;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.serviceProperties;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.startServer;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.stopServer;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.useAppRoot;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.write;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.writePackage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.client.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.paracfg.provider.ParaCfgObject;
import com.huawei.dsoe.dsoemanagementservice.paracfg.provider.RegisterURLToConfig;
import com.huawei.dsoe.plugincbb.annotation.RestPlugin;
import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The maintenance jobs of the REST API over HTTP through the client library of part 011: the
 * timeout check and the history cleanup of the timed tasks, services found by the resource their
 * package maps, the capability file of a resource and the extend-operation plug-in routes.
 */
class ServiceMaintenanceApiTest {
    private static final String TYPE = "tcmaintain";

    /**
     * The name under which the plug-in test registers its package context. stop removes it as
     * well.
     */
    private static final String PACKAGE_CONTEXT = "SDN_ComposedVPN-tcmaintain";

    @TempDir
    static Path appRoot;

    /**
     * Static because stop, which is static, also uses it. It is set only after the server has
     * started.
     */
    private static JdbcTemplate jdbc;

    private final ServiceResource services = new ServiceResource();

    @BeforeAll
    static void start() throws Exception {
        // Set before the package is written and the server is started.
        useAppRoot(appRoot);
        // The device property of the service maps a controlled resource of type vm.
        Path dir = writePackage("tc-maintain-def", TYPE, VERSION, ""
            + "      device: {type: string}\n"
            + "    metadata:\n"
            + "      resourceMapping: device::vm::controlled\n");
        // Maps the resource type vm to the capability file inside the package directory.
        write(dir, "RES_MAPPING.json", "{\"vm\":\"capability/vm.json\"}");
        // The capability test expects this content back verbatim.
        write(dir, "capability/vm.json", "{\"maxVlan\":4094}");
        startServer();
        jdbc = jdbc();
    }

    @AfterAll
    static void stop() throws Exception {
        try {
            deleteCreated();
            // The service rows go first through deleteCreated, then their history rows.
            deleteRows("DELETE FROM tbl_history_service WHERE id = ?", created());
            // The request_info_ex rows are found through request_info, so they must be deleted
            // before the request_info rows they are selected by.
            deleteRows("DELETE FROM request_info_ex WHERE id IN (SELECT id FROM request_info WHERE service_id = ?)",
                created());
            deleteRows("DELETE FROM request_info WHERE service_id = ?", created());
            // the model schema that the first create stored for the package
            jdbc.update("DELETE FROM tbl_model WHERE service_type = ?", TYPE);
        } finally {
            // Runs even if one of the deletes throws, so the server is always stopped.
            SpringContextHelper.removeSubApplicationContext(PACKAGE_CONTEXT);
            stopServer();
        }
    }

    private static CUDRspID create(String device) throws Exception {
        // Adds the device to the base properties, with vlan fixed at 7.
        return ServiceTestSupport.create(serviceProperties(TYPE, 7).put("device", device));
    }

    private String patch(String id, int vlan) throws Exception {
        ServiceReqPara para = new ServiceReqPara();
        para.setProperties(JsonNodeFactory.instance.objectNode().put("vlan", vlan));
        // Reads the current update time so the patch carries it along with the new vlan.
        para.setUpdateTime(services.getService(id, null).getUpdateTime());
        CUDRspID patched = services.patchUpdateService(id, para);
        assertFinishedWell(patched.getRequestID());
        // The request id identifies the history version that this patch leaves behind.
        return patched.getRequestID();
    }

    @Test
    void timeoutCheckFailsAServiceWhoseRequestIsOverdue() throws Exception {
        CUDRspID created = create("vm-" + UUID.randomUUID());
        // The tables key rows by UUIDs stored as byte arrays.
        byte[] id = UUIDUtil.uuidToByteArray(created.getServiceID());
        byte[] requestId = UUIDUtil.uuidToByteArray(created.getRequestID());
        // As a modification left it when its process ended: an uncommitted copy in Provisioning
        // (9) towards Provisioned (10), its request unfinished and started an hour ago.
        jdbc.update("INSERT INTO tbl_uncommitted_service SELECT * FROM tbl_service WHERE id = ?", (Object) id);
        jdbc.update("INSERT INTO tbl_uncommitted_service_vertex SELECT * FROM tbl_service_vertex WHERE root_id = ?",
            (Object) id);
        jdbc.update("UPDATE tbl_uncommitted_service SET provison_state = 9, intent_provison_state = 10 WHERE id = ?",
            (Object) id);
        // The start time is set 3,600,000 ms (one hour) in the past, against a req_timeout of 60.
        jdbc.update("UPDATE request_info SET finished = 0, req_timeout = 60, req_start_time = ? WHERE id = ?",
            System.currentTimeMillis() - 3600 * 1000L, requestId);

        // Called directly, without waiting for any schedule.
        new TimedTaskResource().timeoutCheck();

        RequestInfo request = new RequestResource().getRequest(created.getRequestID());
        assertEquals("true", request.getIsFinished());
        // The overdue request is closed with 504, and the service falls to ProvisionFailed.
        assertEquals(504, request.getResultHTTPCode());
        assertEquals("ProvisionFailed", services.getService(created.getServiceID(), null).getProvisonState());
        // The check also removes the uncommitted copy.
        assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM tbl_uncommitted_service WHERE id = ?",
            Integer.class, (Object) id));
    }

    @Test
    void serviceHistoryCleanRemovesTheOldestHistoryBeyondTheKeptSize() throws Exception {
        CUDRspID created = create("vm-" + UUID.randomUUID());
        String id = created.getServiceID();
        // each modification keeps the version before it as history
        String first = patch(id, 8);
        patch(id, 9);
        // Each of the two patches leaves one history row.
        assertEquals(2, new ServiceHistoryResource().getServiceHistory(id).size());
        byte[] key = UUIDUtil.uuidToByteArray(id);
        // The version of the create is the oldest history of all, that of the first modification next.
        jdbc.update("UPDATE tbl_history_service SET update_time = CASE WHEN request_id = ? THEN 2 ELSE 1 END "
            + "WHERE id = ?", UUIDUtil.uuidToByteArray(first), key);

        // Set in the parameter service as the service registers its keys: 100 % of a size one below
        // the present count are kept, so one row goes.
        long size = jdbc.queryForObject("SELECT count(*) FROM tbl_history_service", Long.class) - 1;
        Map.of("serviceHistorySize", String.valueOf(size), "serviceHistoryCleanHighThreshold", "100",
            "serviceHistoryCleanLowThreshold", "100").forEach((cfgKey, value) -> {
                ParaCfgObject item = new ParaCfgObject();
                item.setDomain("DSOE");
                item.setKey(cfgKey);
                item.setValue(value);
                // Each of the three keys is registered under the DSOE domain, and each register
                // call must report success.
                assertTrue(RegisterURLToConfig.register(item));
            });
        new TimedTaskResource().serviceHistoryClean();

        List<ServiceInformation> history = new ServiceHistoryResource().getServiceHistory(id);
        assertEquals(1, history.size());
        // The remaining row is the one that the earlier UPDATE gave update_time 2.
        assertEquals(first, history.get(0).getRequestInfo().getId());
        // the request of the removed version goes with it
        assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM request_info WHERE id = ?", Integer.class,
            (Object) UUIDUtil.uuidToByteArray(created.getRequestID())));
    }

    @Test
    void serviceIsFoundByTheResourceItsPackageMaps() throws Exception {
        String device = "vm-" + UUID.randomUUID();
        String id = create(device).getServiceID();
        ServiceResourceMapping mapping = new ServiceResourceMapping();
        // The lookup takes the resource id and its type. The package maps only vm, so port finds
        // nothing.
        List<JsonNode> found = mapping.getSrvBriefsByResID(device, "vm");
        assertEquals(List.of(id), found.stream().map(brief -> brief.get("ID").asText()).collect(Collectors.toList()));
        assertTrue(mapping.getSrvBriefsByResID(device, "port").isEmpty());
    }

    @Test
    void capabilityAnswersTheFileThePackageMapsTheResourceTo() throws Exception {
        create("vm-" + UUID.randomUUID());
        CapabilityResource capability = new CapabilityResource();
        // Capabilities are looked up by type and version joined with "-". For the unmapped port,
        // the value prints as empty rather than "null", which String.valueOf would give for null.
        assertEquals("{\"maxVlan\":4094}", String.valueOf(capability.getCapability(TYPE + "-" + VERSION, "vm")));
        assertEquals("", String.valueOf(capability.getCapability(TYPE + "-" + VERSION, "port")));
    }

    /** A REST plug-in as a package's own Spring context declares one. */
    @RestPlugin("tcEcho")
    @com.huawei.dsoe.plugincbb.annotation.Path("/tcecho")
    public static class EchoPlugin {
        @GET
        @com.huawei.dsoe.plugincbb.annotation.Path("/names/{name}")
        public Map<String, String> echo(HttpContext context, @PathParam("name") String name) {
            // Echoes the {name} path segment back in a one-entry map.
            return Map.of("name", name);
        }
    }

    @Test
    void extendOperationRoutesToTheRestPluginOfAPackage() throws Exception {
        GenericApplicationContext packageContext = new GenericApplicationContext();
        packageContext.registerBean("tcEchoPlugin", EchoPlugin.class);
        // The context must be refreshed before it is registered, so that its plug-in bean exists
        // when the route looks it up.
        packageContext.refresh();
        SpringContextHelper.addSubApplicationContext(PACKAGE_CONTEXT, packageContext);
        try {
            HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(baseUrl() + "/rest/dsoe-management/v1/extend-operation/tcecho/names/r42")).GET().build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            assertEquals(200, response.statusCode(), response.body());
            assertEquals("r42", new ObjectMapper().readTree(response.body()).get("name").asText());
            // the bare route names no plug-in method
            assertEquals(404, assertThrows(ServiceException.class,
                () -> new ExtendOperationResource().extendOperationGet()).getHttpCode());
        } finally {
            // The context is removed from the helper before it is closed, so no request finds a
            // closed context.
            SpringContextHelper.removeSubApplicationContext(PACKAGE_CONTEXT);
            packageContext.close();
        }
    }
}
