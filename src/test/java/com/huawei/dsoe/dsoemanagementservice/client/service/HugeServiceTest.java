/*
 * Starts a server over a temporary application root that holds a box package, whose afterAction
 * script throws while a system property is set, then drives box services through the huge, member
 * and request resources. Tests check the provision state of boxes and members and count member
 * rows in tbl_member_service. Each created box is tracked and added to BOXES; a test that deletes
 * its own box removes it from BOXES, so stop() deletes only the boxes that are left and waits for
 * each delete. stop() then removes the type's tbl_model rows and hands over to
 * deleteCreatedAndStop. createFailedBox turns the failure on for one create only and clears it in
 * a finally block, so later requests succeed.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.assertFinishedWell;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.awaitFinished;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.awaitRequest;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.reqPara;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.serviceProperties;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.client.model.HugePatchServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The white-box ("huge") service jobs over HTTP through the client library of part 011: a box
 * service whose node type lists manual members is created with its member services, read back,
 * patched, deleted, stepped forward from Designed, and rolled back or retried after a failure.
 */
class HugeServiceTest {
    /**
     * The box service type; PORT is the member type, passed to writeBoxPackage and used when
     * listing members.
     */
    private static final String TYPE = "tchuge";

    private static final String PORT = "tchugeport";

    /** While this system property is set, the package's afterAction script fails the request. */
    private static final String FAIL = "tc.huge.fail";

    private static final String PROVISIONED = "Provisioned";

    /**
     * Static, so all tests share one directory, which start() hands to the server before writing
     * the package.
     */
    @TempDir
    static Path appRoot;

    /** Box services that the test has not deleted itself. */
    private static final List<String> BOXES = new ArrayList<>();

    /**
     * JUnit makes a new test instance for each test by default, so each test gets its own resource
     * objects.
     */
    private final HugeServiceResource huge = new HugeServiceResource();

    private final MemberServiceV2Resource members = new MemberServiceV2Resource();

    @BeforeAll
    static void start() throws Exception {
        ServiceTestSupport.useAppRoot(appRoot);
        // the box type lists its ports as manual members keyed by portId, which is a member's id
        Path dir = ServiceTestSupport.writeBoxPackage("tc-huge-def", TYPE, PORT);
        // The script checks the property each time it runs, so tests switch failures on and off
        // without rewriting the package.
        ServiceTestSupport.write(dir, "script/afterAction.groovy",
            "if (System.getProperty('" + FAIL + "') != null) { throw new IllegalStateException('tc fail') }\n");
        ServiceTestSupport.startServer();
    }

    @AfterAll
    static void stop() throws Exception {
        try {
            // Each delete is awaited, so the box and its members are gone before the type's model
            // rows are removed.
            for (String id : BOXES) {
                CUDRspID deleting = new HugeServiceResource().deleteService(id, null, "false");
                // A null answer means there is no request to wait for.
                if (deleting != null) {
                    awaitFinished(deleting.getRequestID());
                }
            }
            ServiceTestSupport.jdbc().update("DELETE FROM tbl_model WHERE service_type = ?", TYPE);
        } finally {
            // The finally block still runs the shared cleanup and stops the server when a delete
            // or the model delete throws.
            ServiceTestSupport.deleteCreatedAndStop();
        }
    }

    /**
     * Builds a box with one port member: properties from serviceProperties, then a port with the
     * given portId, name "first" and vlan 8. The portId becomes the member's id, which is how the
     * tests read members back.
     */
    private static ServiceReqPara boxPara(String portId) {
        ObjectNode properties = serviceProperties(TYPE, 7);
        properties.putArray("port").addObject().put("portId", portId).put("name", "first").put("vlan", 8);
        return reqPara(properties);
    }

    private CUDRspID createBox(ServiceReqPara para) throws ServiceException {
        // Tracked and added to BOXES right after the create, so a failing assertion later in a
        // test still leaves the box to be cleaned up.
        CUDRspID created = huge.createService(para);
        ServiceTestSupport.track(created.getServiceID());
        BOXES.add(created.getServiceID());
        return created;
    }

    private static int memberRows(String boxId) throws ServiceException {
        // Counts the member rows of one box, with the box id bound in its byte form, as
        // root_service_id holds it.
        return ServiceTestSupport.jdbc().queryForObject(
            "SELECT count(*) FROM tbl_member_service WHERE root_service_id = ?", Integer.class,
            (Object) UUIDUtil.uuidToByteArray(boxId));
    }

    private void assertNoMember(String id) throws ServiceException {
        // a member not stored answers without a body
        assertNull(members.getMemberService(id));
    }

    @Test
    void boxIsCreatedWithItsMembersReadAndDeleted() throws Exception {
        String port = UUID.randomUUID().toString();
        CUDRspID created = createBox(boxPara(port));
        String id = created.getServiceID();
        assertFinishedWell(created.getRequestID(), "Create");
        // The box and its member are both Provisioned once the create request has finished well.
        assertEquals(PROVISIONED, new ServiceResource().getService(id, null).getProvisonState());
        assertEquals("first", members.getMemberService(port).getName());
        assertEquals(PROVISIONED, members.getMemberService(port).getProvisonState());
        assertEquals("first", members.getMemberServiceList(port, null, null, null, null).getData().get(0).getName());

        CUDRspID deleting = huge.deleteService(id, null, "false");
        // Dropped from BOXES at once, so stop() does not delete the box a second time.
        BOXES.remove(id);
        assertFinishedWell(deleting.getRequestID(), "Delete");
        assertEquals(404, assertThrows(ServiceException.class,
            () -> new ServiceResource().getService(id, null)).getHttpCode());
        assertNoMember(port);
        // Deleting the box also takes its rows out of tbl_member_service.
        assertEquals(0, memberRows(id));
    }

    @Test
    void memberFilterOnParentServiceIdListsEachBoxsOwnMembers() throws Exception {
        // The first box gets two ports, "first" and "second"; the other box keeps one port,
        // renamed "third" on the next lines, so each name shows which box a member came from.
        ServiceReqPara para = boxPara(UUID.randomUUID().toString());
        ((ArrayNode) para.getProperties().get("port")).addObject()
            .put("portId", UUID.randomUUID().toString()).put("name", "second");
        CUDRspID one = createBox(para);
        assertFinishedWell(one.getRequestID(), "Create");
        ServiceReqPara otherPara = boxPara(UUID.randomUUID().toString());
        ((ObjectNode) otherPara.getProperties().get("port").get(0)).put("name", "third");
        CUDRspID other = createBox(otherPara);
        assertFinishedWell(other.getRequestID(), "Create");

        // the member field is tested on the member's own row, not on its box's
        assertEquals(List.of("first", "second"), memberNames(one.getServiceID()));
        assertEquals(List.of("third"), memberNames(other.getServiceID()));
    }

    /** The names of the members that the member filter on parentServiceId lists, sorted. */
    private List<String> memberNames(String boxId) throws ServiceException {
        // An andList filter with one eq term on intent.parentServiceId, flagged as a member field,
        // so the parent id is compared on each member row.
        String filter = "{\"andList\":[{\"field\":\"intent.parentServiceId\",\"op\":\"eq\",\"fieldValue\":\""
            + boxId + "\",\"isMemberService\":true}]}";
        List<String> names = new ArrayList<>();
        // an empty page comes without data
        List<ServiceInformation> listed = members.getMemberServiceList(null, PORT, filter, null, null).getData();
        if (listed != null) {
            listed.forEach(member -> names.add(member.getName()));
        }
        // Sorting by natural order makes the comparison independent of the order the list returns.
        names.sort(null);
        return names;
    }

    @Test
    void patchAddsOneMemberAndDeletesAnother() throws Exception {
        String first = UUID.randomUUID().toString();
        String second = UUID.randomUUID().toString();
        CUDRspID created = createBox(boxPara(first));
        String id = created.getServiceID();
        assertFinishedWell(created.getRequestID(), "Create");

        HugePatchServiceReqPara patch = new HugePatchServiceReqPara();
        // The patch carries the box's current updateTime, read just before it is sent.
        patch.setUpdateTime(new ServiceResource().getService(id, null).getUpdateTime());
        patch.setToRecycleBin("false");
        ObjectNode properties = JsonNodeFactory.instance.objectNode();
        // The entry marked op-delete removes the first port, and the entry with a new portId adds
        // "second"; this leaves exactly one member row.
        properties.putArray("port").add(properties.objectNode().put("portId", first).put("patchOperation", "op-delete"))
            .add(properties.objectNode().put("portId", second).put("name", "second").put("vlan", 9));
        patch.setProperties(properties);
        assertFinishedWell(huge.patchUpdateService(id, patch).getRequestID(), "Modify");
        assertNoMember(first);
        assertEquals("second", members.getMemberService(second).getName());
        assertEquals(1, memberRows(id));
    }

    @Test
    void designedBoxIsSteppedForwardWithItsMembers() throws Exception {
        String port = UUID.randomUUID().toString();
        ServiceReqPara para = boxPara(port);
        // With intent Designed, the request finishes at Designed and creates no member rows yet.
        para.setIntentProvisonState("Designed");
        CUDRspID created = createBox(para);
        awaitRequest(created.getRequestID(), request -> "true".equals(request.getIsFinished())
            && "Designed".equals(request.getIntentProvisonState()), "reach Designed");
        assertEquals(0, memberRows(created.getServiceID()));

        // Stepping forward reuses the same request id, so the wait checks both that it finished
        // and that its intent is now Provisioned.
        new HugeRequestResource().stepForwardRequest(created.getRequestID(), PROVISIONED);
        RequestInfo request = awaitRequest(created.getRequestID(), reached -> "true".equals(reached.getIsFinished())
            && PROVISIONED.equals(reached.getIntentProvisonState()), "reach " + PROVISIONED);
        // The request's errorInfo is the failure message when the code is not 200.
        assertEquals(200, request.getResultHTTPCode(), request.getErrorInfo());
        assertEquals(PROVISIONED, new ServiceResource().getService(created.getServiceID(), null).getProvisonState());
        assertEquals(PROVISIONED, members.getMemberService(port).getProvisonState());
    }

    /** Creates a box whose afterAction script fails, and waits for the create to end in 500. */
    private CUDRspID createFailedBox(String port) throws Exception {
        // Set before the create so that its afterAction script throws, and cleared in the finally
        // block even when the 500 check fails.
        ServiceTestSupport.setProperty(FAIL, "true");
        CUDRspID created = createBox(boxPara(port));
        try {
            RequestInfo failed = awaitFinished(created.getRequestID());
            assertEquals(500, failed.getResultHTTPCode());
        } finally {
            System.clearProperty(FAIL);
        }
        return created;
    }

    @Test
    void failedCreateIsRolledBack() throws Exception {
        String port = UUID.randomUUID().toString();
        CUDRspID created = createFailedBox(port);
        new HugeRequestResource().rollbackFailedRequest(created.getRequestID(), null);
        // The request finishes with its intent at Rollbacked once the rollback completes.
        RequestInfo request = awaitRequest(created.getRequestID(), reached -> "true".equals(reached.getIsFinished())
            && "Rollbacked".equals(reached.getIntentProvisonState()), "reach Rollbacked");
        assertEquals(200, request.getResultHTTPCode(), request.getErrorInfo());
        // rolling back a create takes the box and its members away
        assertEquals(404, assertThrows(ServiceException.class,
            () -> new ServiceResource().getService(created.getServiceID(), null)).getHttpCode());
        assertNoMember(port);
        assertEquals(0, memberRows(created.getServiceID()));
    }

    @Test
    void failedCreateIsRetried() throws Exception {
        String port = UUID.randomUUID().toString();
        CUDRspID created = createFailedBox(port);
        new HugeRequestResource().retryFailedRequest(created.getRequestID());
        // The failed request had already finished, so isFinished alone would pass at once; the
        // check that reqUri ends with /retry waits for the retry run itself.
        RequestInfo request = awaitRequest(created.getRequestID(), reached -> "true".equals(reached.getIsFinished())
            && reached.getReqUri().endsWith("/retry"), "finish the retry");
        assertEquals(200, request.getResultHTTPCode(), request.getErrorInfo());
        // After a successful retry, the box and its member end up Provisioned, just as after a
        // create that did not fail.
        assertEquals(PROVISIONED, new ServiceResource().getService(created.getServiceID(), null).getProvisonState());
        assertEquals(PROVISIONED, members.getMemberService(port).getProvisonState());
    }

    @Test
    void steppingForwardAProvisionedBoxIsRefused() throws Exception {
        CUDRspID created = createBox(boxPara(UUID.randomUUID().toString()));
        assertFinishedWell(created.getRequestID(), "Create");
        // The box is already Provisioned and its request has finished, so stepping it forward to
        // Provisioned is rejected.
        assertThrows(ServiceException.class,
            () -> new HugeRequestResource().stepForwardRequest(created.getRequestID(), PROVISIONED));
    }
}
