/*
 * Integration tests for designed (uncommitted) services, the v2 list, member services and level-2
 * sub-services, run against one server started for the class. In setup the class writes a package
 * whose vlans list is keyed by vid, then creates one committed service, shared, which several
 * tests read and the sub-service test changes. Designed services record their create requests in
 * two static lists. Cleanup uses them to roll back requests still open and to delete the rows that
 * a discarded service leaves behind. Any test that steps a designed request forward or rolls it
 * back must first remove it from UNCOMMITTED, or cleanup would roll it back a second time.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.VERSION;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.awaitRequest;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.created;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.deleteCreated;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.deleteRows;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.jdbc;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.reqPara;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.server;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.serviceProperties;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.startServer;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.stopServer;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.track;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.useAppRoot;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.writePackage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.client.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.MemberServiceDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The uncommitted, v2, member-service and sub-service jobs of the REST API over HTTP through the
 * client library of part 011, on services of a template package in the local catalog as
 * ServiceLifecycleTest writes it, here with a keyed list property whose entries are sub-services.
 */
class ServiceV2ApiTest {
    private static final String TYPE = "tcvtwo";

    /**
     * The same string is the intent state asked for at creation and the state the wait expects.
     */
    private static final String DESIGNED = "Designed";

    @TempDir
    static Path appRoot;

    /** Create requests of designed services not yet stepped forward or rolled back. */
    private static final List<String> UNCOMMITTED = new ArrayList<>();

    /** Requests of designed services: a discarded service keeps its request. */
    private static final List<String> DESIGN_REQUESTS = new ArrayList<>();

    /**
     * The filter limits every list query to services whose intent.serviceType is TYPE.
     */
    private static final String FILTER =
        "{\"andList\":[{\"field\":\"intent.serviceType\",\"op\":\"eq\",\"fieldValue\":\"" + TYPE + "\"}]}";

    /**
     * shared is set in start and read by most tests. subServicesAreCreatedReadPatchedAndDeleted
     * changes its vlans entries.
     */
    private static String shared;

    private final ServiceResource services = new ServiceResource();

    private final UncommittedServiceResource uncommitted = new UncommittedServiceResource();

    @BeforeAll
    static void start() throws Exception {
        useAppRoot(appRoot);
        // the entries of vlans are the level-2 sub-services, identified by their key vid
        writePackage("tc-vtwo-def", TYPE, VERSION, ""
            + "      vlans:\n"
            + "        type: list\n"
            + "        key: [vid]\n"
            + "        entry_schema: {type: map, entry_schema: {type: string}}\n");
        startServer();
        // A null intent state is passed, and the create is expected to reach Provisioned.
        CUDRspID created1 = new ServiceResource().createService(createPara(null));
        // The service is tracked before the wait so that deleteCreated removes it even if the wait
        // fails.
        track(created1.getServiceID());
        assertFinishedWell(created1.getRequestID(), "Create", "Provisioned");
        shared = created1.getServiceID();
    }

    @AfterAll
    static void stop() throws Exception {
        // Open requests are rolled back before deleteCreated runs, and the raw row deletes come
        // after it. The finally block stops the server even when a step here fails.
        try {
            for (String requestID : UNCOMMITTED) {
                new RequestResource().rollbackFailedRequest(requestID, null);
                assertFinishedWell(requestID, "Create", "Rollbacked");
            }
            deleteCreated();
            // a discarded service keeps its request and its designed node
            deleteRows("DELETE FROM request_info_ex WHERE id = ?", DESIGN_REQUESTS);
            deleteRows("DELETE FROM request_info WHERE id = ?", DESIGN_REQUESTS);
            // Designed nodes are deleted for every created service id, not only for discarded
            // ones.
            deleteRows("DELETE FROM designed_node WHERE service_id = ?", created());
            // The model rows of TYPE are removed so that no trace of the package stays in the
            // database.
            jdbc().update("DELETE FROM tbl_model WHERE service_type = ?", TYPE);
        } finally {
            stopServer();
        }
    }

    /**
     * Every service starts with one vlans entry, vid "10" and desc "a". The sub-service test
     * relies on this as the first entry, "10a".
     */
    private static ServiceReqPara createPara(String intentProvisonState) {
        ObjectNode properties = serviceProperties(TYPE, 7);
        properties.putArray("vlans").addObject().put("vid", "10").put("desc", "a");
        ServiceReqPara para = reqPara(properties);
        para.setIntentProvisonState(intentProvisonState);
        return para;
    }

    /**
     * This wait takes the place of the support helper's. It polls until the request is finished
     * and its intent state equals the given one, then checks the action type and HTTP 200, with
     * the error info as the failure message.
     */
    private static RequestInfo assertFinishedWell(String requestID, String actionType, String intentState)
        throws Exception {
        RequestInfo request = awaitRequest(requestID, reached -> "true".equals(reached.getIsFinished())
            && intentState.equals(reached.getIntentProvisonState()), "reach " + intentState);
        assertEquals(actionType, request.getActionType());
        assertEquals(200, request.getResultHTTPCode(), request.getErrorInfo());
        return request;
    }

    /**
     * The request is added to both lists before the wait, so cleanup still handles it if the wait
     * fails.
     */
    private CUDRspID createDesigned() throws Exception {
        CUDRspID created = services.createService(createPara(DESIGNED));
        track(created.getServiceID());
        DESIGN_REQUESTS.add(created.getRequestID());
        UNCOMMITTED.add(created.getRequestID());
        assertFinishedWell(created.getRequestID(), "Create", DESIGNED);
        return created;
    }

    /**
     * A service id is read from the "id" property. This fails on entries without properties, such
     * as the simple v2 list.
     */
    private static List<String> ids(BatchQueryResult result) {
        // an empty page comes without data
        return result.getData() == null ? Collections.emptyList() : result.getData().stream()
            .map(service -> service.getProperties().get("id").asText()).collect(Collectors.toList());
    }

    /**
     * Each entry's vid and desc are joined, for example "10" + "a" gives "10a". One list
     * comparison then checks the keys, the values and their order.
     */
    private List<String> vids(String id) throws ServiceException {
        BatchSubServiceQueryResult listed = services.getL2SubServiceList(id, "vlans", null, null, null, null, null, null);
        return listed.getData().stream().map(vlan -> vlan.get("vid").asText() + vlan.get("desc").asText())
            .collect(Collectors.toList());
    }

    @Test
    void designedServiceStaysUncommittedUntilSteppedForward() throws Exception {
        CUDRspID created = createDesigned();
        String id = created.getServiceID();
        // A designed service is not yet committed, so the committed read answers 404.
        assertEquals(404, assertThrows(ServiceException.class, () -> services.getService(id, null)).getHttpCode());
        com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation service =
            uncommitted.getUncommittedService(id, null);
        assertEquals(DESIGNED, service.getProvisonState());
        assertEquals(7, service.getProperties().get("vlan").asInt());
        // With "true" as the second argument the service comes back without properties.
        assertNull(uncommitted.getUncommittedService(id, "true").getProperties());
        assertTrue(ids(uncommitted.getUncommittedServiceList(1000, 0, null, null, FILTER)).contains(id));
        assertTrue(uncommitted.getDraftingImplNodes(TYPE, null, 1000, 0, null, null, null).getData().stream()
            .anyMatch(node -> id.equals(node.get("serviceId").asText())));

        // The request is removed before it is stepped forward, so cleanup does not roll back a
        // committed request.
        UNCOMMITTED.remove(created.getRequestID());
        new RequestResource().stepForwardRequest(created.getRequestID(), "Provisioned", null);
        assertFinishedWell(created.getRequestID(), "Create", "Provisioned");
        assertEquals("Provisioned", services.getService(id, null).getProvisonState());
        assertEquals(404, assertThrows(ServiceException.class,
            () -> uncommitted.getUncommittedService(id, null)).getHttpCode());
        // Once committed, the service shows up among the sub-service implementation nodes of TYPE.
        assertTrue(new SubServiceResource().getSubServiceImpls(TYPE, null, 1000, 0, null, null, null).getData()
            .stream().anyMatch(node -> id.equals(node.get("serviceId").asText())));
    }

    @Test
    void rolledBackDesignedServiceIsDiscarded() throws Exception {
        CUDRspID created = createDesigned();
        String id = created.getServiceID();

        // As above, the request leaves UNCOMMITTED before its own rollback. It stays in
        // DESIGN_REQUESTS for the row cleanup.
        UNCOMMITTED.remove(created.getRequestID());
        new RequestResource().rollbackFailedRequest(created.getRequestID(), null);
        assertFinishedWell(created.getRequestID(), "Create", "Rollbacked");
        assertEquals(404, assertThrows(ServiceException.class,
            () -> uncommitted.getUncommittedService(id, null)).getHttpCode());
        assertEquals(404, assertThrows(ServiceException.class, () -> services.getService(id, null)).getHttpCode());
    }

    @Test
    void v2ListShowsCommittedServicesFullOrSimple() throws Exception {
        String designed = createDesigned().getServiceID();
        ServiceV2Resource v2 = new ServiceV2Resource();
        // The full list holds the committed shared service and leaves out the designed one created
        // just before.
        BatchQueryResult full = v2.getServiceList(1000, 0, null, null, FILTER, null, null, null, null);
        assertTrue(ids(full).contains(shared));
        assertFalse(ids(full).contains(designed));
        String name = services.getService(shared, null).getName();
        // The simple form, true as the last argument, carries no properties. So the entry is found
        // by name instead of through ids, which would fail on null properties.
        ServiceInformation simple = v2.getServiceList(1000, 0, null, null, FILTER, null, null, null, true).getData()
            .stream().filter(service -> name.equals(service.getName())).findFirst().orElseThrow(AssertionError::new);
        assertNull(simple.getProperties());

        // With no filter and true in the sixth argument the list is refused with 400, and the
        // detail arguments name includeAll.
        ServiceException e = assertThrows(ServiceException.class,
            () -> v2.getServiceList(10, 0, null, null, null, true, null, null, null));
        assertEquals(400, e.getHttpCode());
        assertTrue(Arrays.toString(e.getExceptionArgs().getDetailArgs()).contains("includeAll"));
    }

    @Test
    void memberServicesAreReadByIdAndByIds() throws Exception {
        // member services come from composite packages; this one is stored as their committer does
        ServiceInfo member = server().getContext().getBean("serviceDao", ServiceDao.class).getMoById(shared);
        // The fresh id is written both into the properties and onto the object, so both hold the
        // same id. Root and parent point at shared.
        String memberId = UUID.randomUUID().toString();
        member.modifyProperties("id", memberId);
        member.setId(memberId);
        member.setRootServiceId(shared);
        member.setParentServiceId(shared);
        MemberServiceDaoImpl members = server().getContext().getBean("memberServiceDao", MemberServiceDaoImpl.class);
        members.addMoNoRequest(member);
        // The finally block deletes the member row even when an assertion fails.
        try {
            MemberServiceV2Resource resource = new MemberServiceV2Resource();
            assertEquals(member.getName(), resource.getMemberService(memberId).getName());
            // Ids go in as one comma-separated string. Of the two, only the member is counted.
            BatchQueryResult listed = resource.getMemberServiceList(memberId + "," + shared, null, null, null, null);
            // the root service is no member
            assertEquals(1L, listed.getTotalNum());
            assertEquals(member.getName(), listed.getData().get(0).getName());
            // the nodes of the package belong to its root service, so no member is listed by node
            BatchQueryResult byNode = resource.getMemberServiceList(null, TYPE, null, 1000, 0);
            // An empty result may come with null data or an empty list, and both are accepted.
            assertTrue(byNode.getData() == null || byNode.getData().isEmpty());
        } finally {
            members.delMo(member);
        }
    }

    @Test
    void subServicesAreCreatedReadPatchedAndDeleted() throws Exception {
        String id = shared;
        // The entry with vid "10" and desc "a" comes from createPara. An unknown key such as "99"
        // gives 404.
        assertEquals("a", services.getL2SubService(id, "vlans", "10").get("desc").asText());
        assertEquals(404, assertThrows(ServiceException.class,
            () -> services.getL2SubService(id, "vlans", "99")).getHttpCode());

        ServiceReqPara sub = new ServiceReqPara();
        sub.setProperties(JsonNodeFactory.instance.objectNode().put("vid", "20").put("desc", "b"));
        // updateTime is read again from the service before each change request.
        sub.setUpdateTime(services.getService(id, null).getUpdateTime());
        CUDRspID added = services.createL2SubService(id, "vlans", sub);
        // The returned service id is the key of the new entry, "20", not the id of the parent
        // service.
        assertEquals("20", added.getServiceID());
        // A change to a sub-service runs as a Modify request on its parent service.
        assertFinishedWell(added.getRequestID(), "Modify", "Provisioned");
        assertEquals(Arrays.asList("10a", "20b"), vids(id));

        sub.setProperties(JsonNodeFactory.instance.objectNode().put("vid", "20").put("desc", "c"));
        sub.setUpdateTime(services.getService(id, null).getUpdateTime());
        assertFinishedWell(services.patchL2SubService(id, "vlans", "20", sub).getRequestID(), "Modify",
            "Provisioned");
        assertEquals(Arrays.asList("10a", "20c"), vids(id));

        // Deleting entry "10" leaves only "20c", the entry just patched.
        CUDRspID deleted = services.deleteL2SubService(id, "vlans", "10", null, null, null, null, null, null, null);
        assertFinishedWell(deleted.getRequestID(), "Modify", "Provisioned");
        assertEquals(Collections.singletonList("20c"), vids(id));
        JsonNode node = new SubServiceResource().getSubServiceImpls(TYPE, null, 1000, 0, null, null, null).getData()
            .stream().filter(impl -> id.equals(impl.get("serviceId").asText())).findFirst()
            .orElseThrow(AssertionError::new);
        // The implementation node of the service also holds exactly one vlans entry after the
        // delete.
        assertEquals(1, node.at("/properties/vlans").size());
    }
}
