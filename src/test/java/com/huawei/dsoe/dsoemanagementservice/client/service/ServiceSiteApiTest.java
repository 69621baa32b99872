/*
 * Checks that the site and intent read APIs give the same results as the inner API. It also runs
 * site history, drafting, rollback, recycle-bin, topology, work-plan and workflow calls against a
 * running server. start writes a package with a workflow whose single step calls a Groovy function
 * that throws, and a topology script that builds a JSON object from its three arguments. It then
 * starts the server and creates one shared service with vlan 7. Tests that change or delete a
 * service create their own with a distinct vlan, so the shared one keeps 7. stop deletes this
 * type's model rows, and its finally runs the usual cleanup even if that delete throws.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.VERSION;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.assertFinishedWell;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.awaitFinished;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.create;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.deleteCreatedAndStop;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.inRecycleBin;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.jdbc;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.serviceProperties;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.startServer;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.useAppRoot;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.write;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.writePackage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.client.model.HisRollbackReq;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverReq;
import com.huawei.dsoe.dsoemanagementservice.client.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.UIDraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.client.model.WorkPlan;
import com.huawei.dsoe.dsoemanagementservice.model.BriefServiceHistory;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceRecycleInfo;
import com.huawei.dsoe.dsoemanagementservice.constant.RecycleBinRecoverPolicy;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The open-API ("site") and intent-API reads, the site history, drafting and recycle-bin jobs, the
 * topology a package script draws, the work plan of an implementation and a workflow, over HTTP
 * through the client library of part 011, on services of a template package in the local catalog
 * as ServiceLifecycleTest writes it, here with a topology script and a workflow.
 */
class ServiceSiteApiTest {
    /**
     * Used as the package name, its node type, the topology template key and the type filter of
     * the list test.
     */
    private static final String TYPE = "tcsite";

    /**
     * Turns objects of different client and model classes into trees, so results of different APIs
     * can be compared field by field.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @TempDir
    static Path appRoot;

    private static CUDRspID shared;

    private final ServiceResource services = new ServiceResource();

    @BeforeAll
    static void start() throws Exception {
        // The app root must be set before writePackage, because the package folder is resolved
        // under it.
        useAppRoot(appRoot);
        // The extra YAML starts at column zero, so the topology template sits beside node_types.
        // Its workflow failing has one step whose activity runs the fail function of the workflow
        // script with no arguments.
        Path dir = writePackage("tc-site-def", TYPE, VERSION, ""
            + "topology_templates:\n"
            + "  " + TYPE + ":\n"
            + "    workflows:\n"
            + "      failing:\n"
            + "        steps:\n"
            + "          one:\n"
            + "            activities:\n"
            + "              - groovy_execute: '{\"workflow.fail\": []}'\n");
        // Throws on every call, so running the workflow ends its request with 500.
        write(dir, "script/workflow.groovy", "def fail() { throw new IllegalStateException('step fails') }\n");
        // the script gets the request context, the service properties and the fulfilled implementation
        write(dir, "script/TopologyDisplay.groovy", ""
            + "def topology = com.fasterxml.jackson.databind.node.JsonNodeFactory.instance.objectNode()\n"
            + "topology.put('context', args[0] != null)\n"
            + "topology.put('name', args[1].get('name').asText())\n"
            + "topology.set('nodes', args[2].get('nodes'))\n"
            + "return topology\n");
        // Starts only after both scripts are written, on a free port, and points the client at it.
        startServer();
        // Vlan 7 is what the implementation and topology tests read back.
        shared = create(serviceProperties(TYPE, 7));
    }

    @AfterAll
    static void stop() throws Exception {
        try {
            // deleteCreated does not touch tbl_model, so this type's rows are removed here.
            jdbc().update("DELETE FROM tbl_model WHERE service_type = ?", TYPE);
        } finally {
            deleteCreatedAndStop();
        }
    }

    /**
     * Compares by JSON content, so two result classes with the same fields count as equal.
     */
    private static JsonNode tree(Object value) {
        return MAPPER.valueToTree(value);
    }

    @Test
    void siteApiReadsServiceRequestAndImplAsTheInnerApiDoes() throws Exception {
        String id = shared.getServiceID();
        ServiceInformation service = services.getService(id, null);
        // The site read must match the inner read in every field.
        assertEquals(tree(service), tree(new ServiceSiteResource().getService(id)));
        assertEquals(tree(new RequestResource().getRequest(shared.getRequestID())),
            tree(new RequestSiteResource().getRequest(shared.getRequestID())));

        // the inner model of the implementation, with the state of each node
        JsonNode impl = tree(new ServiceImplSiteResource().getServiceImpl(service.getImplID(), null));
        assertEquals(id, impl.get("serviceID").asText());
        assertEquals(7, impl.at("/fulfillmentImpl/nodes/" + id + "/properties/vlan").asInt());
        // nodeInfos holds the node state beside the node properties, both keyed by the service id.
        assertEquals("Created", impl.at("/fulfillmentImpl/nodeInfos/" + id + "/status").asText());

        String unknown = UUID.randomUUID().toString();
        // The site read answers 404 for an unknown id, as the inner read does.
        assertEquals(404,
            assertThrows(ServiceException.class, () -> new ServiceSiteResource().getService(unknown)).getHttpCode());
    }

    @Test
    void intentApiReadsServiceFullOrSimpleListsByTypeAndReadsRequestAndImpl() throws Exception {
        String id = shared.getServiceID();
        ServiceApiResource api = new ServiceApiResource();
        ServiceInformation service = services.getService(id, null);
        // A null simple flag gives the full form, equal to the inner read.
        assertEquals(tree(service), tree(api.getService(id, null)));

        // the simple form leaves the properties out
        ServiceInformation simple = api.getService(id, "true");
        assertNull(simple.getProperties());
        assertEquals(service.getName(), simple.getName());
        assertEquals(shared.getRequestID(), simple.getRequestInfo().getId());

        // This list holds the server-side model class, which has the same simple name as the
        // imported client class. The id is read from its properties.
        List<com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation> listed =
            api.getServiceList(100, 0, null, null, TYPE, VERSION, null).getData();
        assertTrue(listed.stream().anyMatch(listedService -> id.equals(listedService.getProperties().get("id").asText())));
        // A version no package has gives a total of 0, so the list is filtered by version as well
        // as by type.
        assertEquals(0, api.getServiceList(100, 0, null, null, TYPE, "9.9.9", null).getTotalNum());

        assertEquals("Create", new RequestApiResource().getRequest(shared.getRequestID()).getActionType());
        JsonNode impl = tree(new ServiceImplApiResource().getServiceImpl(service.getImplID(), null));
        assertEquals(id, impl.get("serviceID").asText());
        assertEquals(7, impl.at("/fulfillmentImpl/nodes/" + id + "/properties/vlan").asInt());
    }

    @Test
    void siteHistoryListsAnUpdateDraftsItsStateAndRollsBackToIt() throws Exception {
        // Starts at vlan 9 so that the history entry (9) and the current state (10) can be told
        // apart.
        String id = create(serviceProperties(TYPE, 9)).getServiceID();
        ServiceReqPara para = new ServiceReqPara();
        para.setProperties(JsonNodeFactory.instance.objectNode().put("vlan", 10));
        para.setUpdateTime(services.getService(id, null).getUpdateTime());
        String update = services.patchUpdateService(id, para).getRequestID();
        // Waits for the Modify request and the lock release, so the history reads below see the
        // update.
        assertFinishedWell(update);

        ServiceHistorySiteResource history = new ServiceHistorySiteResource();
        List<BriefServiceHistory> briefs = history.getServiceHistory(id);
        // The test expects the Create entry first in the brief history list.
        assertEquals("Create", briefs.get(0).getRequestInfo().getActionType());
        String historyRequest = briefs.get(0).getRequestInfo().getId();
        // Reads the properties as they stood at that historical request: vlan 9, not the current
        // 10.
        ServiceInformation before = history.queryServicePropertiesByRequestID(id, historyRequest);
        assertEquals(9, before.getProperties().get("vlan").asInt());

        UIDraftingRequest draft = new UIDraftingRequest();
        draft.setRequestID(historyRequest);
        // A draft given a request id drafts that historical state: the drafted vlan is 9, while
        // the stored one stays 10.
        JsonNode drafted = MAPPER.readTree(new ServiceOperationSiteResource().draftingExecuteImmediate(id, draft));
        assertEquals(200, drafted.get("resultHTTPCode").asInt(), drafted.toString());
        assertEquals(9, drafted.at("/implInfo/draftingImpl/nodes/" + id + "/properties/vlan").asInt());
        assertEquals(10, services.getService(id, null).getProperties().get("vlan").asInt());

        HisRollbackReq rollback = new HisRollbackReq();
        rollback.setHisRequestID(historyRequest);
        // the request the caller last saw, as a guard against a stale rollback
        rollback.setLastRequestID(update);
        // The rollback runs as a request. Once it ends well, the stored vlan is back to 9.
        assertFinishedWell(history.rollback2History(id, rollback).getRequestID());
        assertEquals(9, services.getService(id, null).getProperties().get("vlan").asInt());
    }

    @Test
    void siteRecycleBinListsRecoversAndDeletesAService() throws Exception {
        // Vlan 11 shows that the recovered service is this one.
        String id = create(serviceProperties(TYPE, 11)).getServiceID();
        RecycleServiceSiteResource recycle = new RecycleServiceSiteResource();
        assertFinishedWell(services.deleteService(id, null, null, null, null).getRequestID(), "Delete");

        // The site list gives ServiceRecycleInfo with the id on the object, while inRecycleBin
        // reads it from the properties.
        List<ServiceRecycleInfo> listed = recycle.getRecycleServiceList(100, 0, null, null, null).getData();
        assertTrue(listed.stream().anyMatch(service -> id.equals(service.getId())));

        RecoverReq recover = new RecoverReq();
        recover.setRecoverPolicy(RecycleBinRecoverPolicy.INTENT_RECOVER);
        // Recovery runs as a Create request and brings back vlan 11.
        assertFinishedWell(recycle.recoverService(id, recover).getRequestID(), "Create");
        assertEquals(11, services.getService(id, null).getProperties().get("vlan").asInt());
        assertFalse(inRecycleBin(id));

        assertFinishedWell(services.deleteService(id, null, null, null, null).getRequestID(), "Delete");
        // Deleting the recovered service puts it back in the bin for the bulk delete below.
        assertTrue(inRecycleBin(id));
        // The bulk delete reports its outcome as a result code in the body, not as an exception.
        assertEquals(200, recycle.deleteRecycleServices(id).getResultHTTPCode());
        assertFalse(inRecycleBin(id));
    }

    @Test
    void topologyIsWhatThePackageScriptDrawsOfTheServiceAndItsImpl() throws Exception {
        String id = shared.getServiceID();
        // Runs the package's TopologyDisplay script. context is true only if the request context
        // argument was not null.
        JsonNode topology = new ServiceTopology().getServiceTopology(id);
        assertTrue(topology.get("context").asBoolean());
        assertEquals(services.getService(id, null).getName(), topology.get("name").asText());
        // The nodes come from the fulfilled implementation, so the shared service's vlan 7 appears
        // under its id.
        assertEquals(7, topology.at("/nodes/" + id + "/properties/vlan").asInt());
    }

    @Test
    void workPlanOfTheImplListsTheNodesItCreated() throws Exception {
        String id = shared.getServiceID();
        String implID = services.getService(id, null).getImplID();
        WorkPlan plan = new WorkPlanService().getBusinessWorkPlan(implID);
        // The package's node type has no templates, so the plan holds one node: the service
        // itself, with action create.
        assertEquals(1, plan.getNodes().size());
        assertEquals(id, plan.getNodes().get(0).getNodeId());
        assertEquals("create", plan.getNodes().get(0).getAction());
        // The site work plan must match the inner one field by field.
        assertEquals(tree(plan), tree(new WorkPlanServiceSite().getBusinessWorkSitePlan(implID)));
    }

    @Test
    void workflowStepWhoseScriptFailsFailsTheRequest() throws Exception {
        // A service of its own, so the failed workflow request is not left on the shared one.
        String id = create(serviceProperties(TYPE, 13)).getServiceID();
        String request = new ServiceOperationResource()
            .execWorkflowForServiceInstance(id, "failing", new RpcReqPara()).getRequestID();
        // awaitFinished is used instead of assertFinishedWell, because that one would fail on the
        // expected 500.
        RequestInfo finished = awaitFinished(request);
        assertEquals(500, finished.getResultHTTPCode());
        // The error info carries the key of the script execution error; the message shows it if it
        // differs.
        assertTrue(finished.getErrorInfo().contains("fulfillment.script_execute.error"), finished.getErrorInfo());
    }
}
