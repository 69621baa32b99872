package com.huawei.dsoe.dsoemanagementservice.client.service;

import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.assertFinishedWell;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.awaitFinished;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.reqPara;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.serviceProperties;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Members added to a box service one at a time, over HTTP through the client library of part 011:
 * a member created in the box is patched and read back.
 */
class CascadeServiceTest {
    private static final String TYPE = "tccasc";

    private static final String PORT = "tccascport";

    @TempDir
    static Path appRoot;

    private static String box;

    @BeforeAll
    static void start() throws Exception {
        ServiceTestSupport.useAppRoot(appRoot);
        ServiceTestSupport.writeBoxPackage("tc-casc-def", TYPE, PORT);
        ServiceTestSupport.startServer();
        CUDRspID created = new HugeServiceResource().createService(reqPara(serviceProperties(TYPE, 7)));
        box = created.getServiceID();
        assertFinishedWell(created.getRequestID(), "Create");
    }

    @AfterAll
    static void stop() throws Exception {
        try {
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
            assertEquals(vlan, new ServiceResource().getService(added.getServiceID(), null)
                .getProperties().get("vlan").asInt());
        }
    }

    @Test
    void memberImplsAreFilteredByAnImplFieldWithoutSubServiceType() throws Exception {
        // a filter item that names no sub-service type is not taken as a field of the member itself
        assertNotNull(new SubServiceResource().getSubServiceImpls(PORT,
            "{\"andList\":[{\"field\":\"impl.vlan\",\"op\":\"eq\",\"fieldValue\":\"8\"}]}",
            10, 0, null, null, null));
    }
}
