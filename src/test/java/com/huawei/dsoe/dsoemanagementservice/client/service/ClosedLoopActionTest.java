package com.huawei.dsoe.dsoemanagementservice.client.service;

import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.BASE_URL_KEY;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.baseUrl;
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
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.dsoemanagementservice.client.model.ClosedLoopAction;
import com.huawei.dsoe.dsoemanagementservice.client.model.ClosedLoopRecord;
import com.huawei.dsoe.dsoemanagementservice.model.BatchClosedLoopRecords;
import com.huawei.dsoe.dsoemanagementservice.model.BatchClosedLoopRecordsV2;
import com.huawei.dsoe.sensor.consumer.FmAlarmConsumer;
import com.huawei.dsoe.sensor.proxy.fm.FmAlarmProxy;
import com.huawei.dsoe.sensor.proxy.fm.FmRegFileLoader;
import com.huawei.dsoe.sensor.proxy.fm.model.Record;
import com.huawei.dsoe.sensor.rulepackage.RulePackageLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The closed loop of FM alarms and record actions over HTTP through the client library of part
 * 011: a package subscribed with FM gets its alarms, drafted by the package's event template named
 * by the alarm ID into events and stored with their closed-loop records; the action of a record is
 * checked, executed and rolled back by HTTP calls to the service it names. FM is the stand-in that
 * the service serves beside its own resources; the VM service is an outside service that a stand-in
 * of this test plays.
 */
class ClosedLoopActionTest {
    private static final String PKG = "tcfm-1.0.0";

    private static final String ALARM_ID = "900100";

    /** An alarm ID that the package has an event template for but does not subscribe with FM. */
    private static final String UNSUBSCRIBED_ALARM_ID = "900199";

    /** A VM whose service answers every call with an error. */
    private static final String VM_DOWN = "vm-down";

    @TempDir
    static Path appRoot;

    private static final List<String> NATIVE_IDS = new ArrayList<>();

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** The calls the VM service got: method, path and body. */
    private static final List<String> CALLS = new CopyOnWriteArrayList<>();

    private static HttpServer outside;

    @BeforeAll
    static void start() throws Exception {
        useAppRoot(appRoot);
        Path dir = packageDir("tc-fm-def");
        write(dir, "service.desc", "{\"name\":\"tcfm\",\"version\":\"1.0.0\"}");
        write(dir, "TOSCA-Metadata/TOSCA.meta", "Entry-Definitions: Definitions/main.yaml\n");
        Path main = dir.resolve("Definitions/main.yaml");
        copy("main.yaml", main);
        Files.writeString(main, Files.readString(main).replace("event_templates:\n", "event_templates:\n  '"
            + UNSUBSCRIBED_ALARM_ID + "': {node_templates: {cpu: {type: tcfm.HighCpu, properties: "
            + "{nativeId: {get_property: [PARENT, csn]}}}}}\n"));
        copy("model.yaml", dir.resolve("model/cpu-events.yaml"));
        copy("action.yaml", dir.resolve("action/vm-actions.yaml"));
        copy("rules.drl", dir.resolve("rules/cpu.drl"));
        copy("subscribe.json", dir.resolve("fm/subscribe/cpu-alarm.json"));
        startServer();

        outside = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        outside.createContext("/rest/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String call = exchange.getRequestMethod() + " " + path + " "
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 404;
            if (path.startsWith("/rest/vm/v1/")) {
                CALLS.add(call);
                status = path.contains(VM_DOWN) ? 500 : 200;
            }
            byte[] body = ("{\"result\":\"" + path.substring(path.lastIndexOf('/') + 1) + "\"}")
                .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        outside.start();
        // as the service does at its start for every package of the catalog: register its rules and
        // its FM subscriptions
        server().getContext().getBean(RulePackageLoader.class).load(Collections.singletonList(PKG));
    }

    @AfterAll
    static void stop() throws IOException {
        try {
            deleteClosedLoopRows(NATIVE_IDS);
        } finally {
            if (outside != null) {
                outside.stop(0);
            }
            stopServer();
        }
    }

    private static void copy(String resource, Path target) throws IOException {
        try (InputStream in = ClosedLoopActionTest.class.getResourceAsStream("/closedloop-action/" + resource)) {
            Files.createDirectories(target.getParent());
            Files.write(target, in.readAllBytes());
        }
    }

    /**
     * Runs a call with the calls of the service that name no host going to the outside stand-in;
     * the clients of the test name the service's address themselves.
     */
    private static <T> T callingOutside(Callable<T> call) throws Exception {
        String service = baseUrl();
        System.setProperty(BASE_URL_KEY, "http://127.0.0.1:" + outside.getAddress().getPort());
        try {
            return call.call();
        } finally {
            System.setProperty(BASE_URL_KEY, service);
        }
    }

    /** The REST client sending every call to the service. */
    private static Restful toService() {
        String base = baseUrl();
        Restful client = RestfulFactory.getRestInstance();
        return new Restful() {
            @Override
            public RestfulResponse send(String method, String url, RestfulParametes parametes,
                RestfulOptions options) throws ServiceException {
                return client.send(method, base + url, parametes, options);
            }

            @Override
            public void asyncSend(String method, String url, RestfulParametes parametes, RestfulOptions options,
                RestfulAsyncCallback callback) throws ServiceException {
                client.asyncSend(method, base + url, parametes, options, callback);
            }
        };
    }

    /** An FM alarm of a VM with a new serial number. */
    private static JsonNode alarm(String alarmId, String vm) {
        String csn = "tc-" + UUID.randomUUID();
        NATIVE_IDS.add(csn);
        return JsonNodeFactory.instance.objectNode().put("alarmId", alarmId).put("csn", csn)
            .put("severity", "major").put("moName", vm);
    }

    /** Reports an FM alarm of a VM to the handler of the service as FM forwards it. */
    private static ClosedLoopRecord alarmRecord(String vm) throws Exception {
        JsonNode alarm = alarm(ALARM_ID, vm);
        new ClosedLoopFMResource().handleFmAlarms(Collections.singletonList(alarm));
        return awaitRecord(alarm.path("csn").asText());
    }

    /**
     * Runs one round of the consumer that the sensor scheduler runs every second, and waits for the
     * record of the event drafted from the alarm.
     */
    private static ClosedLoopRecord awaitRecord(String csn) throws Exception {
        server().getContext().getBean(FmAlarmConsumer.class).loopConsume();

        ClosedLoopSvcResource records = new ClosedLoopSvcResource();
        for (int i = 0; i < 300; i++) {
            BatchClosedLoopRecords found = records.getClosedLoopRecordList(10, 0, null, null, null, filter(csn));
            // The record, its event and its rules are written one after the other: wait for the listed data.
            if (found.getTotalNum() > 0 && found.getData() != null && !found.getData().isEmpty()) {
                assertEquals(1, found.getData().size());
                return records.getClosedLoopRecord(found.getData().get(0).getId());
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no closed-loop record for alarm " + csn);
    }

    private static String filter(String nativeId) {
        return "[{\"field\":\"nativeId\",\"fieldValue\":\"" + nativeId + "\",\"fieldModel\":\"event\"}]";
    }

    @Test
    void alarmOfASubscribedPackageMakesARecord() throws Exception {
        // FM took the package's subscription of the handler of the service
        assertTrue(FmRegFileLoader.instance().getAllFmPackageNames().contains(PKG));

        ClosedLoopRecord record = alarmRecord("vm-1");
        assertEquals(PKG, record.getPkg());
        assertEquals("restart-on-cpu-alarm", record.getRuleName());
        assertEquals("UnExecuted", record.getClosedLoopState());
        assertEquals("vm-1", record.getEvent().path("vm").asText());
        assertEquals("tcfm.HighCpu", record.getEvent().path("eventType").asText());
        assertEquals("restart", record.getActionOptions().get(0).getName());

        // the version 2 list gives the record with its rules
        String nativeId = record.getEvent().path("nativeId").asText();
        BatchClosedLoopRecordsV2 listed =
            new ClosedLoopSvcResourceV2().getClosedLoopRecordList(10, 0, null, null, null, filter(nativeId));
        assertEquals(1, listed.getData().size());
        assertEquals(record.getId(), listed.getData().get(0).getId());
        assertEquals("restart-on-cpu-alarm", listed.getData().get(0).getRules().get(0).getName());
    }

    @Test
    void alarmRaisedWithFmReachesTheHandlerByItsSubscription() throws Exception {
        JsonNode unsubscribed = alarm(UNSUBSCRIBED_ALARM_ID, "vm-3");
        JsonNode subscribed = alarm(ALARM_ID, "vm-3");
        // FM forwards to the handler only the alarm of the ID that the package subscribed
        assertTrue(FmAlarmProxy.instance().sendAlarmToFM(List.of(MAPPER.convertValue(unsubscribed, Record.class),
            MAPPER.convertValue(subscribed, Record.class))));

        assertEquals("vm-3", awaitRecord(subscribed.path("csn").asText()).getEvent().path("vm").asText());
        assertEquals(0, new ClosedLoopSvcResource().getClosedLoopRecordList(10, 0, null, null, null,
            filter(unsubscribed.path("csn").asText())).getTotalNum());
    }

    @Test
    void actionIsCheckedExecutedAndRolledBack() throws Exception {
        String id = alarmRecord("vm-2").getId();
        ClosedLoopSvcResource records = new ClosedLoopSvcResource(toService());
        int before = CALLS.size();

        List<ClosedLoopAction> checked = callingOutside(() -> records.checkActionFeasibility(id, "restart", null));
        assertEquals("{\"result\":\"restart-check\"}", checked.get(0).getFeasibility());

        // the request's parameters override the inputs of the rule
        JsonNode params = JsonNodeFactory.instance.objectNode().put("force", true);
        ClosedLoopRecord executed = callingOutside(() -> records.executeAction(id, "restart", params));
        assertEquals("Executed", executed.getClosedLoopState());
        assertEquals(List.of("GET /rest/vm/v1/vm-2/restart-check ", "POST /rest/vm/v1/vm-2/restart {\"force\":true}"),
            CALLS.subList(before, CALLS.size()));
        ClosedLoopRecord stored = records.getClosedLoopRecord(id);
        assertEquals("Executed", stored.getClosedLoopState());
        assertEquals("SUCCESS", stored.getActionResult());
        assertEquals(2, stored.getOperationRecords().size());

        ClosedLoopRecord rolledBack = callingOutside(() -> records.rollbackAction(id, null));
        assertEquals("UnExecuted", rolledBack.getClosedLoopState());
        assertEquals("POST /rest/vm/v1/vm-2/start ", CALLS.get(before + 2));
        assertEquals("UnExecuted", records.getClosedLoopRecord(id).getClosedLoopState());
    }

    @Test
    void failedActionLeavesTheRecordExecuteFailed() throws Exception {
        String id = alarmRecord(VM_DOWN).getId();
        ClosedLoopSvcResource records = new ClosedLoopSvcResource(toService());

        assertThrows(ServiceException.class, () -> callingOutside(() -> records.executeAction(id, "restart", null)));
        ClosedLoopRecord stored = records.getClosedLoopRecord(id);
        assertEquals("ExecuteFailed", stored.getClosedLoopState());
        assertTrue(stored.getActionResult().startsWith("traceID:"), stored.getActionResult());
        assertTrue(CALLS.contains("POST /rest/vm/v1/" + VM_DOWN + "/restart {\"force\":false}"), CALLS.toString());
    }
}
