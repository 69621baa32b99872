/*
 * Starts a server with a box package whose afterAction script throws while the FAIL property is
 * set. The class setup creates one box service of that type, and the member operations run against
 * it. The box ID is shared by all tests. Teardown awaits the box's deletion, then removes the
 * type's stored model rows and stops the server. Members are created through the cascading
 * resource with a nodeType of the port type and a random portId. Each request is awaited through
 * ServiceTestSupport until it finishes.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.assertFinishedWell;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.awaitFinished;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.awaitRequest;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.reqPara;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.serviceProperties;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.huawei.dsoe.dsoemanagementservice.client.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Members added to a box service one at a time, over HTTP through the client library of part 011:
 * a member created in the box is patched and read back, and a failed one is retried.
 */
class CascadeServiceTest {
    private static final String TYPE = "tccasc";

    private static final String PORT = "tccascport";

    /** While this system property is set, the package's afterAction script fails the request. */
    private static final String FAIL = "tc.casc.fail";

    @TempDir
    static Path appRoot;

    private static String box;

    @BeforeAll
    static void start() throws Exception {
        ServiceTestSupport.useAppRoot(appRoot);
        Path dir = ServiceTestSupport.writeBoxPackage("tc-casc-def", TYPE, PORT);
        // The script is written into the package before the server starts, so it is in place for
        // every request on the box.
        ServiceTestSupport.write(dir, "script/afterAction.groovy",
            "if (System.getProperty('" + FAIL + "') != null) { throw new IllegalStateException('tc fail') }\n");
        ServiceTestSupport.startServer();
        CUDRspID created = new HugeServiceResource().createService(reqPara(serviceProperties(TYPE, 7)));
        box = created.getServiceID();
        // Setup fails if the box creation does not finish well, so no test runs without a box.
        assertFinishedWell(created.getRequestID(), "Create");
    }

    @AfterAll
    static void stop() throws Exception {
        try {
            // box stays null when setup failed before the creation returned, and then there is
            // nothing to delete.
            if (box != null) {
                awaitFinished(new HugeServiceResource().deleteService(box, null, "false").getRequestID());
            }
            ServiceTestSupport.jdbc().update("DELETE FROM tbl_model WHERE service_type = ?", TYPE);
        } finally {
            ServiceTestSupport.stopServer();
        }
    }

    @Test
    void memberIsCreatedAndPatched() throws Exception {
        CascadingServiceResource cascade = new CascadingServiceResource();
        CUDRspID added = cascade.createService(box, reqPara(serviceProperties(TYPE, 8).put("nodeType", PORT)
            .put("portId", UUID.randomUUID().toString())));
        assertFinishedWell(added.getRequestID(), "Create");
        // the second patch finds the member by the role and key that the first one kept
        for (int vlan : new int[] {699, 700}) {
            CUDRspID patched = cascade.patchUpdateService(added.getServiceID(),
                reqPara(JsonNodeFactory.instance.objectNode().put("vlan", vlan)));
            assertFinishedWell(patched.getRequestID(), "Modify");
            // Each patch is checked by reading the member back through the plain service resource.
            assertEquals(vlan, new ServiceResource().getService(added.getServiceID(), null)
                .getProperties().get("vlan").asInt());
        }
    }

    @Test
    void memberPropertiesGiveItsNodeType() {
        // There is no server call here: getNodeType is read from the nodeType set in the
        // properties.
        ServiceInfo member = new ServiceInfo();
        member.setProperties(serviceProperties(TYPE, 8).put("nodeType", PORT));
        assertEquals(PORT, member.getNodeType());
    }

    @Test
    void memberImplsAreFilteredByAnImplFieldWithoutSubServiceType() throws Exception {
        // a filter item that names no sub-service type is not taken as a field of the member itself
        assertNotNull(new SubServiceResource().getSubServiceImpls(PORT,
            "{\"andList\":[{\"field\":\"impl.vlan\",\"op\":\"eq\",\"fieldValue\":\"8\"}]}",
            10, 0, null, null, null));
    }

    @Test
    void failedMemberCreateIsRetriedOntoAStoredImpl() throws Exception {
        // With the property set, the afterAction script throws, so the create ends with 500.
        ServiceTestSupport.setProperty(FAIL, "true");
        CUDRspID added;
        try {
            added = new CascadingServiceResource().createService(box, reqPara(serviceProperties(TYPE, 9)
                .put("nodeType", PORT).put("portId", UUID.randomUUID().toString())));
            assertEquals(500, awaitFinished(added.getRequestID()).getResultHTTPCode());
        } finally {
            // The property is cleared in finally, so the retry and later tests run without the
            // forced failure.
            System.clearProperty(FAIL);
        }
        new CascadeRequestResource().retryFailedRequest(added.getRequestID());
        // The retry keeps the request ID. The predicate therefore waits for a finished state whose
        // URI ends with /retry, instead of accepting the earlier failed one.
        RequestInfo request = awaitRequest(added.getRequestID(), reached -> "true".equals(reached.getIsFinished())
            && reached.getReqUri().endsWith("/retry"), "finish the retry");
        assertEquals(200, request.getResultHTTPCode(), request.getErrorInfo());
        // the retried member points at an impl that is still stored
        assertEquals(1, ServiceTestSupport.jdbc().queryForObject("SELECT count(*) FROM tbl_member_service m "
            + "JOIN impl_basic i ON i.id = m.impl_id WHERE m.id = ?", Integer.class,
            (Object) UUIDUtil.uuidToByteArray(added.getServiceID())));
    }
}
