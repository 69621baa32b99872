/*
 * Starts one server with the tc-lifecycle-def package for TYPE. Each test creates a service
 * through ServiceResource and waits for its asynchronous request with awaitFinished. It then
 * checks the stored service or the attributes of its root node and deletes the service. Two tests
 * write further packages at run time with inline YAML node types, and read the computed attributes
 * through rootAttributes. Cleanup deletes pass "true" as the last argument wherever the create may
 * not have finished well. Unlike the other classes, stop only stops the server.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.VERSION;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.awaitFinished;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.reqPara;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.serviceProperties;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.startWithPackage;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.stopServer;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.writePackage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.client.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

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
    private static final String TYPE = "tclifecycle";

    @TempDir
    static Path appRoot;

    private final ServiceResource services = new ServiceResource();

    @BeforeAll
    static void start() throws Exception {
        // Runs once, before any test, so that creates of TYPE find their package.
        startWithPackage(appRoot, "tc-lifecycle-def", TYPE);
    }

    @AfterAll
    static void stop() throws IOException {
        stopServer();
    }

    @Test
    void serviceIsCreatedFulfilledReadListedAndDeleted() throws Exception {
        // A random name lets the read and the listing below pick out this particular service.
        String name = "tc-" + UUID.randomUUID();
        CUDRspID created = services.createService(reqPara(serviceProperties(TYPE, 7).put("name", name)));
        String id = created.getServiceID();
        // Tells the finally block whether the test's own delete already ran.
        boolean deleted = false;
        try {
            // The create runs asynchronously: awaitFinished blocks until its request is done. The
            // request's errorInfo serves as the failure message.
            RequestInfo request = awaitFinished(created.getRequestID());
            assertEquals("Create", request.getActionType());
            assertEquals(200, request.getResultHTTPCode(), request.getErrorInfo());

            ServiceInformation service = services.getService(id, null);
            assertEquals("Provisioned", service.getProvisonState());
            assertEquals(name, service.getName());
            assertEquals(7, service.getProperties().get("vlan").asInt());
            // stored with the category of the package's service.desc
            assertEquals("tc", service.getProperties().get("category").asText());
            // The stored service points back to the request that created it.
            assertEquals(created.getRequestID(), service.getRequestInfo().getId());

            // without a version, all versions of the type are listed
            assertTrue(services.getServiceList(TYPE, null, null, null, null, null, null).getData().stream()
                .anyMatch(listed -> id.equals(listed.getProperties().get("id").asText())));

            CUDRspID deleting = services.deleteService(id, null, "false", null, null);
            RequestInfo delete = awaitFinished(deleting.getRequestID());
            // Set right after the delete request finishes and before its result is checked, so a
            // failed delete result is not retried in finally.
            deleted = true;
            assertEquals("Delete", delete.getActionType());
            assertEquals(200, delete.getResultHTTPCode(), delete.getErrorInfo());
            assertEquals(404, assertThrows(ServiceException.class, () -> services.getService(id, null)).getHttpCode());
        } finally {
            if (!deleted) {
                // Reached only when the test failed before its own delete finished.
                services.deleteService(id, null, "false", null, "true");
            }
        }
    }

    @Test
    void unknownServiceTypeAnswersModelNotExists() {
        ServiceException e = assertThrows(ServiceException.class,
            () -> services.createService(reqPara(serviceProperties("tcabsent", 7))));
        assertEquals(530, e.getHttpCode());
        // The detail args are joined into one string, so the check does not depend on which
        // position holds model_not_exists.
        assertTrue(Arrays.toString(e.getExceptionArgs().getDetailArgs()).contains("model_not_exists"));
    }

    @Test
    void fractionalValueOfAnIntegerPropertyIsRefused() throws Exception {
        // The put replaces the integer 7 with 7.5. The create is accepted, and only its
        // asynchronous request fails.
        CUDRspID created = services.createService(reqPara(serviceProperties(TYPE, 7).put("vlan", 7.5)));
        try {
            RequestInfo request = awaitFinished(created.getRequestID());
            assertEquals(500, request.getResultHTTPCode());
            assertTrue(request.getErrorInfo().contains("input or default is not integer"), request.getErrorInfo());
        } finally {
            // A service row exists even though fulfillment failed, so it must be deleted.
            services.deleteService(created.getServiceID(), null, "false", null, "true");
        }
    }

    @Test
    void attributeFunctionsTakeTheirValues() throws Exception {
        // Declares a float property ratio and three attributes: mode through if_else on ratio,
        // pairs through a nested repeat, and numbers through list_unique.
        writePackage("tc-functions-def", "tcfunctions", VERSION, "      ratio: {type: float}\n"
            + "    attributes:\n      mode:\n        type: string\n        value:\n"
            + "          if_else: {condition: {get_property: [SELF, ratio]}, success: up, otherwise: down}\n"
            + "      pairs:\n        type: json\n        value:\n          repeat:\n"
            + "            for_each: {'<%a%>': [1, 2]}\n"
            + "            template: [{repeat: {for_each: {'<%b%>': []}, template: '<%b%>'}}, '<%a%>']\n"
            + "      numbers: {type: json, value: {list_unique: [[2, 1.5, 2]]}}\n");
        // ratio is 0.0, so the if_else condition takes its otherwise branch.
        CUDRspID created = services.createService(reqPara(serviceProperties("tcfunctions", 7).put("ratio", 0.0)));
        try {
            JsonNode attributes = rootAttributes(created);
            // a decimal zero is false
            assertEquals("down", attributes.get("mode").asText());
            // an empty inner repeat leaves the variables of the outer one
            assertEquals("[[[],1],[[],2]]", attributes.get("pairs").toString());
            // integers and decimals together
            assertEquals("[1.5,2]", attributes.get("numbers").toString());
        } finally {
            services.deleteService(created.getServiceID(), null, "false", null, "true");
        }
    }

    @Test
    void coalesceWaitsForAnAttributeOfAChild() throws Exception {
        // The root attribute first coalesces the child part's attribute zero with the fallback 7,
        // and the child type sets zero to 0.
        writePackage("tc-coalesce-def", "tccoalesce", VERSION, "    attributes:\n"
            + "      first: {type: integer, value: {coalesce: [{get_attribute: [part, zero]}, 7]}}\n"
            + "    node_templates:\n      part: {type: tccoalesce.Part}\n"
            + "  tccoalesce.Part:\n    attributes:\n      zero: {type: integer, value: 0}\n");
        CUDRspID created = services.createService(reqPara(serviceProperties("tccoalesce", 7)));
        try {
            JsonNode attributes = rootAttributes(created);
            // the child's attribute is known only in the second pass, and 0 is false
            assertEquals(7, attributes.get("first").asInt());
        } finally {
            services.deleteService(created.getServiceID(), null, "false", null, "true");
        }
    }

    /** Waits for the create to succeed and gives the attributes of the service's root node. */
    private JsonNode rootAttributes(CUDRspID created) throws Exception {
        // Fails here with the request's errorInfo if the create did not end with 200.
        RequestInfo request = awaitFinished(created.getRequestID());
        assertEquals(200, request.getResultHTTPCode(), request.getErrorInfo());
        String implId = services.getService(created.getServiceID(), null).getImplID();
        // The service impl is turned into a JSON tree, and the root node is found under its
        // service id. If that path is absent, at gives a missing node rather than null.
        return new ObjectMapper().valueToTree(new ServiceImplResource().getServiceImpl(implId, null))
            .at("/fulfillmentImpl/nodes/" + created.getServiceID() + "/attributes");
    }
}
