/*
 * Runs batch recovery and change notification against a server started with one package of a test
 * service type and a temporary file store. Task IDs go into TASKS and service IDs are registered
 * with track, so the class teardown deletes them and then the type's stored model before stopping
 * the server. Recovery is driven by writing a JSON file of service records into the store,
 * creating a task on its directory and polling the task until it reports finished. The
 * notification test reads the topic's Redis stream through a fresh consumer group and removes what
 * it added afterwards.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.VERSION;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.deleteCreated;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.jdbc;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.reqPara;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.server;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.setProperty;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.startWithPackage;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.stopServer;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.track;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.client.model.BatchRecoverReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverTaskCreateResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverTaskStatus;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.netmatrix.unicbb.cache.util.RedisUtil;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.proxy.message.MessageConsumerService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.StreamEntryID;

/**
 * Batch recovery of services from files in the shared file store, and the change notification
 * that a created service publishes on the message bus, through the client library of part 011.
 */
class BatchRecoverAndNotifyTest {
    private static final String HFS_ROOT_KEY = "hfs.root.dir";

    private static final String TYPE = "tcbatchrecover";

    private static final String TOPIC = "dsoe_service_notification";

    private static final String TOPIC_KEY = "unicbb:mq:topic:" + TOPIC;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @TempDir
    static Path appRoot;

    @TempDir
    static Path hfsRoot;

    private static final List<String> TASKS = new ArrayList<>();

    private final ServiceBatchRecoverResource recover = new ServiceBatchRecoverResource();

    private final ServiceResource services = new ServiceResource();

    @BeforeAll
    static void start() throws Exception {
        // The file-store root is set before the server starts, so the server runs with hfsRoot as
        // its store.
        setProperty(HFS_ROOT_KEY, hfsRoot.toString());
        startWithPackage(appRoot, "tc-batchrecover-def", TYPE);
    }

    @AfterAll
    static void stop() throws Exception {
        try {
            for (String task : TASKS) {
                new ServiceBatchRecoverResource().deleteTask(task);
            }
            deleteCreated();
            // the package's model is stored when its first service is
            jdbc().update("DELETE FROM tbl_model WHERE service_type = ?", TYPE);
        } finally {
            // stopServer sits in finally, so the server stops even when a cleanup step throws.
            stopServer();
        }
    }

    private static ObjectNode properties(String id) {
        // The caller chooses the id, so the test can look the recovered service up by it. The vlan
        // of 7 is read back to show that the properties came through.
        return JsonNodeFactory.instance.objectNode().put("id", id).put("name", "tc-" + id)
            .put("serviceType", TYPE).put("serviceTypeVersion", VERSION).put("vlan", 7);
    }

    private RecoverTaskStatus awaitTask(String taskId) throws Exception {
        // 600 polls at 100 ms give a task about a minute to finish. isFinished is compared as the
        // text true.
        for (int i = 0; i < 600; i++) {
            RecoverTaskStatus status = recover.getTask(taskId);
            if ("true".equals(status.getIsFinished())) {
                return status;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("task " + taskId + " did not finish");
    }

    @Test
    void servicesOfARecoverFileAreCreatedByTheTaskAndAQueuedTaskIsStopped() throws Exception {
        String first = UUID.randomUUID().toString();
        String second = UUID.randomUUID().toString();
        // Both IDs are tracked before anything is created, so teardown removes the services even
        // if the test fails midway.
        track(first);
        track(second);
        ArrayNode records = JsonNodeFactory.instance.arrayNode();
        records.addObject().set("properties", properties(first));
        records.addObject().set("properties", properties(second));
        // The records go under the service subdirectory of the directory that the request names.
        write(hfsRoot, "recover/add/service/services.json", MAPPER.writeValueAsString(records));

        BatchRecoverReqPara para = new BatchRecoverReqPara();
        para.setAddRecoverFileDir("recover/add");
        RecoverTaskCreateResult task = recover.createTask(para);
        // Each task ID is recorded as soon as the task exists, so teardown can delete it after a
        // failed assertion.
        TASKS.add(task.getId());
        // The result path is relative to the store root and names a directory.
        assertTrue(Files.isDirectory(hfsRoot.resolve(task.getResultFilePath())), task.getResultFilePath());
        // one root task runs at a time, so the second waits in the queue until the first is done
        RecoverTaskCreateResult stopped = recover.createTask(para);
        TASKS.add(stopped.getId());
        // The second task is stopped while still queued, so it is expected to end with 500 and
        // task_stopped instead of running.
        recover.stopTask(stopped.getId());

        RecoverTaskStatus status = awaitTask(task.getId());
        // The error info is the assertion message, so a non-200 status shows why the task failed.
        assertEquals(200, status.getResultHTTPCode(), status.getErrorInfo());
        for (String id : new String[] {first, second}) {
            ServiceInformation service = services.getService(id, null);
            assertEquals("tc-" + id, service.getName());
            assertEquals(7, service.getProperties().get("vlan").asInt());
        }
        status = awaitTask(stopped.getId());
        assertEquals(500, status.getResultHTTPCode());
        assertTrue(status.getErrorInfo().contains("task_stopped"), status.getErrorInfo());

        for (RecoverTaskCreateResult done : new RecoverTaskCreateResult[] {task, stopped}) {
            recover.deleteTask(done.getId());
            // A deleted task reads back as a status with code 404, not as an exception.
            assertEquals(404, recover.getTask(done.getId()).getResultHTTPCode());
        }
    }

    @Test
    void aTaskWithoutFilesIsRefused() {
        ServiceException e = assertThrows(ServiceException.class, () -> recover.createTask(new BatchRecoverReqPara()));
        // Creating a task with no recovery directory set is refused with HTTP 400.
        assertEquals(400, e.getHttpCode());
    }

    @Test
    void createdServiceIsPublishedOnTheNotificationTopic() throws Exception {
        String group = "tc-notify-" + UUID.randomUUID();
        boolean topicExisted;
        try (Jedis jedis = RedisUtil.getJedis()) {
            // Whether the stream existed decides the cleanup. It has to be read before
            // xgroupCreate, whose last argument creates the stream when it is missing.
            topicExisted = jedis.exists(TOPIC_KEY);
            // the group reads what is published from now on
            jedis.xgroupCreate(TOPIC_KEY, group, StreamEntryID.LAST_ENTRY, true);
        }
        try {
            // The id is dropped from the properties so that the service assigns one, which the
            // response returns.
            CUDRspID created = services.createService(reqPara(properties(UUID.randomUUID().toString()).without("id")));
            track(created.getServiceID());

            MessageConsumerService consumer = server().getContext().getBean(MessageConsumerService.class);
            // Up to 300 rounds of 100 ms, about 30 s. Notifications of other services on the same
            // topic are passed over by comparing the id at /serviceInfo/id.
            for (int i = 0; i < 300; i++) {
                for (SDNOMessage message : consumer.retrieveMessage(TOPIC, group)) {
                    for (JsonNode report : MAPPER.readTree(message.getPayload())) {
                        if (created.getServiceID().equals(report.at("/serviceInfo/id").asText())) {
                            assertEquals("Create", report.get("actionType").asText());
                            // Returning from inside the try still runs the finally, so the group
                            // or stream is removed on success as well.
                            return;
                        }
                    }
                }
                Thread.sleep(100);
            }
            throw new AssertionError("no notification of " + created.getServiceID());
        } finally {
            try (Jedis jedis = RedisUtil.getJedis()) {
                // A stream that existed before keeps its entries and loses only this group. A
                // stream the test created is deleted whole.
                if (topicExisted) {
                    jedis.xgroupDestroy(TOPIC_KEY, group);
                } else {
                    jedis.del(TOPIC_KEY);
                }
            }
        }
    }
}
