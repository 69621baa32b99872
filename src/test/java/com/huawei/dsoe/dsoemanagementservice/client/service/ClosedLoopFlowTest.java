/*
 * Starts a server over a temporary application root that holds one service package with a rule
 * package, then reports CPU events through the client resources and checks the closed-loop records
 * and events that result. start() writes every package file before startServer, so the server
 * finds the package when it comes up. Each test reports under a fresh nativeId and adds it to
 * NATIVE_IDS, which stop() uses to delete those rows before the server stops. awaitRecord runs one
 * round of the event consumer itself and then polls the record list, so no test waits on the
 * scheduler.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.deleteClosedLoopRows;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.packageDir;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.server;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.startServer;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.stopServer;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.useAppRoot;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.client.model.ClosedLoopRecord;
import com.huawei.dsoe.dsoemanagementservice.model.ActionPriority;
import com.huawei.dsoe.dsoemanagementservice.model.BatchClosedLoopRecords;
import com.huawei.dsoe.sensor.consumer.RestEventConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The closed loop over HTTP through the client library of part 011: an event reported for a
 * service type whose package carries a rule package is drafted by the package's event template,
 * matched by its rules and stored with its closed-loop record, which is then listed, read, given
 * an action priority and closed.
 */
class ClosedLoopFlowTest {
    /**
     * The service type written into service.desc and into each reported event; the stored package
     * joins it with the version, giving "tceca-1.0.0".
     */
    private static final String TYPE = "tceca";

    /**
     * Static, so JUnit makes one directory for the whole class, and start() hands it to the server
     * before anything is written.
     */
    @TempDir
    static Path appRoot;

    /**
     * Shared by all tests, so that stop() can remove every reported record in one call whatever
     * the order the tests ran in.
     */
    private static final List<String> NATIVE_IDS = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // Must come before packageDir and startServer, so the package lands under the temporary
        // root and the server reads from there.
        useAppRoot(appRoot);
        Path dir = packageDir("tc-eca-def");
        // service.desc names the type and version 1.0.0, which together make the package id that
        // the first test asserts.
        write(dir, "service.desc", "{\"name\":\"" + TYPE + "\",\"version\":\"1.0.0\"}");
        // TOSCA.meta points at Definitions/main.yaml, which the next line fills from the test
        // resources.
        write(dir, "TOSCA-Metadata/TOSCA.meta", "Entry-Definitions: Definitions/main.yaml\n");
        copy("main.yaml", dir.resolve("Definitions/main.yaml"));
        // the rule package: event model, actions and rules
        copy("model.yaml", dir.resolve("model/cpu-events.yaml"));
        copy("action.yaml", dir.resolve("action/cpu-actions.yaml"));
        copy("rules.drl", dir.resolve("rules/cpu.drl"));
        // Started last, so the descriptor, definitions, model, actions and rules all exist when
        // the server loads the package.
        startServer();
    }

    @AfterAll
    static void stop() throws IOException {
        // The finally block stops the server even when deleting the rows throws.
        try {
            deleteClosedLoopRows(NATIVE_IDS);
        } finally {
            stopServer();
        }
    }

    /**
     * Reads a classpath resource under /closedloop/ and writes it to the target, creating the
     * parent directories first because folders such as model/ and rules/ do not exist yet.
     */
    private static void copy(String resource, Path target) throws IOException {
        try (InputStream in = ClosedLoopFlowTest.class.getResourceAsStream("/closedloop/" + resource)) {
            Files.createDirectories(target.getParent());
            Files.write(target, in.readAllBytes());
        }
    }

    /**
     * The vm field is derived from the nativeId, so for nativeId "tc-x" it is "vm-tc-x"; this lets
     * the first test check that the drafted event kept the reported field.
     */
    private static JsonNode event(String nativeId, int usage) {
        return JsonNodeFactory.instance.objectNode().put("serviceType", TYPE).put("eventType", "HighCpuReport")
            .put("nativeId", nativeId).put("eventLevel", "major").put("vm", "vm-" + nativeId).put("usage", usage);
    }

    /**
     * Runs one round of the consumer that the sensor scheduler runs every second once the service
     * has been up a minute, then waits for the record of the event to be listed.
     */
    private static com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopRecord awaitRecord(String nativeId)
        throws Exception {
        // Calling loopConsume directly takes one batch of reported events without waiting for the
        // scheduler's start delay.
        server().getContext().getBean(RestEventConsumer.class).loopConsume();
        ClosedLoopSvcResource records = new ClosedLoopSvcResource();
        // Matches on the nativeId of the record's event, which is unique to each test, so exactly
        // one record is expected.
        String filters = "[{\"field\":\"nativeId\",\"fieldValue\":\"" + nativeId + "\",\"fieldModel\":\"event\"}]";
        // 300 tries at 100 ms apart give about 30 seconds before the AssertionError below.
        for (int i = 0; i < 300; i++) {
            BatchClosedLoopRecords found = records.getClosedLoopRecordList(10, 0, null, null, null, filters);
            // The record, its event and its rules are written one after the other: wait for the listed data.
            if (found.getTotalNum() > 0 && found.getData() != null && !found.getData().isEmpty()) {
                assertEquals(1, found.getData().size());
                return found.getData().get(0);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no closed-loop record for event " + nativeId);
    }

    @Test
    void reportedEventMakesARecordThatIsListedReadAndClosed() throws Exception {
        // A random UUID keeps the nativeId unique across tests and runs, so the filter finds only
        // this test's record.
        String nativeId = "tc-" + UUID.randomUUID();
        NATIVE_IDS.add(nativeId);
        new ClosedLoopEventResource().reportEvent(Collections.singletonList(event(nativeId, 95)), null);

        com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopRecord listed = awaitRecord(nativeId);
        String id = listed.getId();
        assertEquals(TYPE + "-1.0.0", listed.getPkg());
        assertEquals("restart-on-high-cpu", listed.getRuleName());
        // A freshly matched record has taken no action yet.
        assertEquals("UnExecuted", listed.getClosedLoopState());

        ClosedLoopSvcResource records = new ClosedLoopSvcResource();
        ClosedLoopRecord record = records.getClosedLoopRecord(id);
        // the stored event, drafted by the package's event template from the reported one
        assertEquals("vm-" + nativeId, record.getEvent().path("vm").asText());
        assertEquals(TYPE + ".HighCpu", record.getEvent().path("eventType").asText());
        assertEquals("restart", record.getActionOptions().get(0).getName());
        ActionPriority priority = new ActionPriority();
        priority.setRuleName("restart-on-high-cpu");
        priority.setActionName("restart");
        priority.setPriority(3);
        // The priority is set through the V2 resource and read back through the first resource,
        // showing that both see the same stored record.
        new ClosedLoopSvcResourceV2().updateRecordRulePriority(id, Collections.singletonList(priority));
        assertEquals(3, records.getClosedLoopRecord(id).getActionOptions().get(0).getPriority());
        assertEquals("restart-on-high-cpu", new ClosedLoopSvcResourceV2().getClosedLoopRecord(id).getRules().get(0)
            .getName());

        // Closing adds one operation record and moves the state to Closed, as the asserts below
        // check.
        records.closeClosedLoopRecord(id);
        ClosedLoopRecord closed = records.getClosedLoopRecord(id);
        assertEquals("Closed", closed.getClosedLoopState());
        assertEquals(1, closed.getOperationRecords().size());
        // a closed record takes no action any more
        ServiceException e = assertThrows(ServiceException.class, () -> records.executeAction(id, "restart", null));
        assertEquals(400, e.getHttpCode());
        assertTrue(Arrays.toString(e.getExceptionArgs().getDetailArgs()).contains("record_state_invalid"));
    }

    @Test
    void updatedEventNoLongerMatchesAnIndexValueItLost() throws Exception {
        String nativeId = "tc-" + UUID.randomUUID();
        NATIVE_IDS.add(nativeId);
        new ClosedLoopEventResource().reportEvent(Collections.singletonList(event(nativeId, 95)), null);
        awaitRecord(nativeId);

        ClosedLoopEventResource events = new ClosedLoopEventResource();
        // The update addresses the stored event by its package id and its template-qualified event
        // type, not by the type names it was reported with.
        ObjectNode update = JsonNodeFactory.instance.objectNode().put("serviceType", TYPE + "-1.0.0")
            .put("eventType", TYPE + ".HighCpu").put("nativeId", nativeId);
        update.putArray("hosts").addObject().put("name", "h-" + nativeId);
        events.updateEvent(update, "false");
        // The filter reaches into the hosts array through the path hosts/name.
        String filters = "[{\"field\":\"hosts/name\",\"fieldValue\":\"h-" + nativeId + "\"}]";
        assertEquals(1L, events.getEventList(10, 0, null, null, null, filters).getTotalNum());

        // the host loses its name, so the event has no index value left
        update.putArray("hosts").addObject().put("id", "h1");
        // putArray replaces the hosts array on the same node, so this update sends one host that
        // has only an id and no name.
        events.updateEvent(update, "false");
        assertEquals(0L, events.getEventList(10, 0, null, null, null, filters).getTotalNum());
    }

    @Test
    void closingARecordThatIsNotStoredIsRefused() {
        // A random UUID is never stored, so closing it answers 404.
        ServiceException e = assertThrows(ServiceException.class,
            () -> new ClosedLoopSvcResource().closeClosedLoopRecord(UUID.randomUUID().toString()));
        assertEquals(404, e.getHttpCode());
    }
}
