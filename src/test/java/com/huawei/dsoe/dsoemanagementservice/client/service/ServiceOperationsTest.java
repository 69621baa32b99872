/*
 * Runs update, recycle-bin, request, drafting and implementation calls against a server that runs
 * in this JVM, all on one package type. start writes the package and adds a Groovy pre-request
 * hook that throws while a system property is set. It then creates one shared service that the
 * read tests use and the update tests change, so no test relies on a value another test may have
 * changed. Tests that delete a service create their own. Each change is followed by
 * assertFinishedWell, which waits for the request to end and for the service lock to be freed
 * before the next call on that service.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.assertFinishedWell;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.deleteCreatedAndStop;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.inRecycleBin;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.serviceProperties;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.startWithPackage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.drafting.api.model.SyncDraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverReq;
import com.huawei.dsoe.dsoemanagementservice.client.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.constant.RecycleBinRecoverPolicy;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The operation jobs of the REST API over HTTP through the client library of part 011, on services
 * created from a template package of the local catalog as ServiceLifecycleTest does: update, the
 * recycle bin, requests, drafting and the service implementation.
 */
class ServiceOperationsTest {
    /**
     * The service type is written into the package by startWithPackage and into every service's
     * serviceType by serviceProperties, which ties each created service to this package.
     */
    private static final String TYPE = "tcoperations";

    /** While this system property is set, the package's pre-request hook refuses the request. */
    private static final String REFUSE = "tc.operations.refuse";

    /**
     * Turns client results and JSON strings into trees, so that nested fields keyed by the service
     * id can be read by JSON pointer.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @TempDir
    static Path appRoot;

    /**
     * Set once in start and kept for every test. The update tests change its properties, and JUnit
     * does not fix the order of the tests.
     */
    private static CUDRspID shared;

    /**
     * JUnit makes a new instance for each test by default, so each test gets fresh client objects.
     */
    private final ServiceResource services = new ServiceResource();

    private final RequestResource requests = new RequestResource();

    @BeforeAll
    static void start() throws Exception {
        // Sets the app root, writes the smallest package for TYPE, starts the server on a free
        // port and points the client at it.
        startWithPackage(appRoot, "tc-operations-def", TYPE);
        // the package is read when first used, by the create below
        ServiceTestSupport.write(ServiceTestSupport.packageDir("tc-operations-def"), "script/preRequestHook.groovy",
            "if (System.getProperty('" + REFUSE + "') != null) { throw new IllegalStateException('tc refuse') }\n");
        // Waits until the Create request ends with 200 and the lock is free. The id is tracked, so
        // stop deletes it.
        shared = create();
    }

    @AfterAll
    static void stop() throws Exception {
        // Deletes the tracked services through the API and the recycle bin. It then stops the
        // server and restores the properties even if a delete fails.
        deleteCreatedAndStop();
    }

    private static CUDRspID create() throws Exception {
        // The recycle-bin test expects vlan 7 to come back after recovery.
        return ServiceTestSupport.create(serviceProperties(TYPE, 7));
    }

    @Test
    void updateStoresTheNewPropertiesAndFinishesItsRequest() throws Exception {
        String id = shared.getServiceID();
        ServiceReqPara para = new ServiceReqPara();
        para.setProperties(JsonNodeFactory.instance.objectNode().put("vlan", 9));
        // The update time read just now acts as a concurrency check;
        // updateOfAStaleServiceIsRefused shows that an older time gets 400.
        para.setUpdateTime(services.getService(id, null).getUpdateTime());
        CUDRspID patched = services.patchUpdateService(id, para);
        assertEquals(id, patched.getServiceID());
        // The PATCH runs as an asynchronous request whose action type is Modify.
        assertFinishedWell(patched.getRequestID(), "Modify");

        ServiceInformation service = services.getService(id, null);
        assertEquals(9, service.getProperties().get("vlan").asInt());
        assertEquals("Provisioned", service.getProvisonState());
        // After the update, the service's request info points to the Modify request, not the
        // create.
        assertEquals(patched.getRequestID(), service.getRequestInfo().getId());

        // PUT replaces the properties as a whole: the vlan it leaves out is gone
        para.setProperties(JsonNodeFactory.instance.objectNode().put("name", service.getName()));
        // Uses the time read after the PATCH, because the time from before it would be stale.
        para.setUpdateTime(service.getUpdateTime());
        assertFinishedWell(services.putUpdateService(id, para).getRequestID(), "Modify");
        service = services.getService(id, null);
        // The message shows the whole property object if vlan is still there.
        assertTrue(service.getProperties().path("vlan").isMissingNode(), service.getProperties().toString());
        // The category comes from the type in service.desc, not from the PUT body, so it is still
        // there after the replace.
        assertEquals("tc", service.getProperties().get("category").asText());
    }

    @Test
    void updateRefusedByThePackageHookEndsItsLongRunningTask() throws Exception {
        HealthCheckResource health = new HealthCheckResource();
        // Counted before the refused call. An equal count afterwards shows the refusal ended its
        // long-running task.
        int before = health.healthCheck("longrunningtask").getLongRunningTaskNum();
        ServiceReqPara para = new ServiceReqPara();
        para.setProperties(JsonNodeFactory.instance.objectNode().put("vlan", 11));
        para.setUpdateTime(services.getService(shared.getServiceID(), null).getUpdateTime());
        // setProperty records the earlier value so stopServer can restore it. The finally clears
        // the property at once, so later tests are not refused by the hook.
        ServiceTestSupport.setProperty(REFUSE, "true");
        try {
            assertThrows(ServiceException.class, () -> services.patchUpdateService(shared.getServiceID(), para));
        } finally {
            System.clearProperty(REFUSE);
        }
        // If the refused request had left its task open, this count would be one higher.
        assertEquals(before, health.healthCheck("longrunningtask").getLongRunningTaskNum());
    }

    @Test
    void updateOfAStaleServiceIsRefused() {
        ServiceReqPara para = new ServiceReqPara();
        para.setProperties(JsonNodeFactory.instance.objectNode().put("vlan", 10));
        // A time long before any service here was created, so the check always sees it as stale.
        para.setUpdateTime("2000-01-01 00:00:00");
        ServiceException e = assertThrows(ServiceException.class,
            () -> services.patchUpdateService(shared.getServiceID(), para));
        assertEquals(400, e.getHttpCode());
        // The conflict is recognised by the key modify_conflict among the exception's detail
        // arguments.
        assertTrue(Arrays.toString(e.getExceptionArgs().getDetailArgs()).contains("modify_conflict"));
    }

    @Test
    void deletedServiceGoesToTheRecycleBinIsRenamedThereAndRecoveredOrDeletedForGood() throws Exception {
        // Uses a service of its own so the shared one is never deleted. create tracks it, so
        // cleanup still tries to remove it and ignores the failure if this test already did.
        String id = create().getServiceID();
        RecycleServiceResource recycle = new RecycleServiceResource();

        assertFinishedWell(services.deleteService(id, null, null, null, null).getRequestID(), "Delete");
        // Once deleted, the normal read answers 404 while the service sits in the recycle bin.
        assertEquals(404, assertThrows(ServiceException.class, () -> services.getService(id, null)).getHttpCode());
        assertTrue(inRecycleBin(id));
        // a package whose node type has no metadata
        String name = "tc-" + UUID.randomUUID();
        // A random name, so the renamed service clashes with no other. The check after recovery
        // shows the rename survives.
        recycle.updateRecycleService(id, JsonNodeFactory.instance.objectNode().put("name", name));

        RecoverReq recover = new RecoverReq();
        recover.setRecoverPolicy(RecycleBinRecoverPolicy.INTENT_RECOVER);
        // The recovery runs as a new request with action type Create.
        CUDRspID recovered = recycle.recoverService(id, recover);
        assertFinishedWell(recovered.getRequestID(), "Create");
        // The vlan of 7 from before the delete comes back with the recovered service.
        assertEquals(7, services.getService(id, null).getProperties().get("vlan").asInt());
        assertEquals(name, services.getService(id, null).getName());
        assertFalse(inRecycleBin(id));

        assertFinishedWell(services.deleteService(id, null, null, null, null).getRequestID(), "Delete");
        // Removes it for good. The inRecycleBin check that follows shows it is gone.
        recycle.deleteRecycleService(id);
        assertFalse(inRecycleBin(id));
    }

    @Test
    void requestsAreListedAndReadById() throws Exception {
        // The request that created the shared service in start.
        RequestInfo request = requests.getRequest(shared.getRequestID());
        assertEquals(shared.getServiceID(), request.getServiceID());
        assertEquals("Create", request.getActionType());

        String unknown = UUID.randomUUID().toString();
        // Ids are joined by commas. An unknown id is left out of the list, while the single read
        // of it below answers 404.
        List<RequestInfo> listed = requests.getRequestList(shared.getRequestID() + "," + unknown);
        assertEquals(1, listed.size());
        assertEquals(shared.getRequestID(), listed.get(0).getId());
        assertEquals(404, assertThrows(ServiceException.class, () -> requests.getRequest(unknown)).getHttpCode());
    }

    @Test
    void draftingRunsWithoutStoringAndTheServiceImplIsRead() throws Exception {
        String id = shared.getServiceID();
        ServiceInformation service = services.getService(id, null);
        // The client object is made into a tree, so that the node keyed by the service id can be
        // reached by pointer.
        JsonNode impl = MAPPER.valueToTree(new ServiceImplResource().getServiceImpl(service.getImplID(), null));
        assertEquals(id, impl.get("serviceID").asText());
        assertEquals(service.getName(), impl.at("/fulfillmentImpl/nodes/" + id + "/properties/name").asText());

        SyncDraftingRequest draft = new SyncDraftingRequest();
        draft.setProperties(JsonNodeFactory.instance.objectNode().put("vlan", 12));
        // The immediate draft returns a JSON string carrying its own result code, so it is parsed
        // before it is checked.
        JsonNode result = MAPPER.readTree(new ServiceOperationResource().draftingExecuteImmediate(id, draft));
        // The whole body is the message if the code is not 200.
        assertEquals(200, result.get("resultHTTPCode").asInt(), result.toString());
        // The drafted implementation holds the draft's vlan of 12, not the stored one.
        assertEquals(12, result.at("/implInfo/draftingImpl/nodes/" + id + "/properties/vlan").asInt());
        // a draft changes nothing stored
        assertEquals(service.getProperties(), services.getService(id, null).getProperties());
    }
}
