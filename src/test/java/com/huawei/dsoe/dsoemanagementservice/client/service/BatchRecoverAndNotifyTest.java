package com.huawei.dsoe.dsoemanagementservice.client.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.server.RoaServer;
import com.huawei.dsoe.dsoemanagementservice.client.model.BatchRecoverReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverTaskCreateResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverTaskStatus;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.loader.LocalCatalogFileLoader;
import com.huawei.netmatrix.unicbb.cache.util.RedisUtil;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.proxy.message.MessageConsumerService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.StreamEntryID;

/**
 * Batch recovery of services from files in the shared file store, and the change notification
 * that a created service publishes on the message bus, through the client library of part 011.
 */
class BatchRecoverAndNotifyTest {
    private static final String APP_ROOT_KEY = "bsp.app.root";

    private static final String BASE_URL_KEY = "bsp.rest.baseurl";

    private static final String HFS_ROOT_KEY = "hfs.root.dir";

    private static final String TYPE = "tcbatchrecover";

    private static final String VERSION = "1.0.0";

    private static final String TOPIC = "dsoe_service_notification";

    private static final String TOPIC_KEY = "unicbb:mq:topic:" + TOPIC;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @TempDir
    static Path appRoot;

    @TempDir
    static Path hfsRoot;

    private static String oldAppRoot;

    private static String oldBaseUrl;

    private static String oldHfsRoot;

    private static RoaServer server;

    private static final List<Path> WRITTEN = new ArrayList<>();

    private static final List<String> CREATED = new ArrayList<>();

    private static final List<String> TASKS = new ArrayList<>();

    private final ServiceBatchRecoverResource recover = new ServiceBatchRecoverResource();

    private final ServiceResource services = new ServiceResource();

    @BeforeAll
    static void start() throws Exception {
        oldAppRoot = System.getProperty(APP_ROOT_KEY);
        oldBaseUrl = System.getProperty(BASE_URL_KEY);
        oldHfsRoot = System.getProperty(HFS_ROOT_KEY);
        System.setProperty(APP_ROOT_KEY, appRoot.toString());
        System.setProperty(HFS_ROOT_KEY, hfsRoot.toString());
        // The loader fixes its catalog folder when its class is first used, so the package goes
        // where it reads.
        Path catalog = Paths.get(new LocalCatalogFileLoader("x-1.0.0", "x").getPackageLocalRootDir()).getParent();
        Path created = catalog;
        while (!Files.exists(created.getParent())) {
            created = created.getParent();
        }
        Path dir = catalog.resolve("tc-batchrecover-def");
        WRITTEN.add(Files.exists(created) ? dir : created);
        write(dir, "service.desc", "{\"name\":\"" + TYPE + "\",\"version\":\"" + VERSION + "\",\"type\":\"tc\"}");
        write(dir, "TOSCA-Metadata/TOSCA.meta", "Entry-Definitions: Definitions/main.yaml\n");
        write(dir, "Definitions/main.yaml", "node_types:\n"
            + "  " + TYPE + ":\n"
            + "    properties:\n"
            + "      name: {type: string, required: true}\n"
            + "      vlan: {type: integer}\n");
        write(dir, "script/afterAction.groovy", "// fulfillment nodes are args[0]\n");
        write(dir, "script/mergeServiceInfoAction.groovy", "// service properties are args[0]\n");

        System.setProperty(RoaServer.PORT_KEY, "0");
        server = RoaServer.start();
        System.setProperty(BASE_URL_KEY, "http://127.0.0.1:" + server.getPort());
    }

    @AfterAll
    static void stop() throws Exception {
        try {
            for (String task : TASKS) {
                new ServiceBatchRecoverResource().deleteTask(task);
            }
            for (String id : CREATED) {
                try {
                    new ServiceResource().deleteService(id, null, "false", null, "true");
                } catch (ServiceException e) {
                    // not stored
                }
                try {
                    new RecycleServiceResource().deleteRecycleService(id);
                } catch (ServiceException e) {
                    // not in the recycle bin
                }
            }
            // deleting queues the services for the group refresh; the package's model is stored
            // when its first service is
            JdbcTemplate jdbc = new JdbcTemplate(server.getContext().getBean("dsoeDataSource", DataSource.class));
            for (String id : CREATED) {
                jdbc.update("DELETE FROM tbl_service_group_waiting WHERE service_id = ?", UUIDUtil.uuidToByteArray(id));
            }
            jdbc.update("DELETE FROM tbl_model WHERE service_type = ?", TYPE);
        } finally {
            if (server != null) {
                server.stop();
            }
            restore(APP_ROOT_KEY, oldAppRoot);
            restore(BASE_URL_KEY, oldBaseUrl);
            restore(HFS_ROOT_KEY, oldHfsRoot);
            for (Path path : WRITTEN) {
                FileUtils.deleteDirectory(path.toFile());
            }
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private static void write(Path dir, String file, String content) throws IOException {
        Path path = dir.resolve(file);
        Files.createDirectories(path.getParent());
        Files.write(path, content.getBytes(StandardCharsets.UTF_8));
    }

    private static ObjectNode properties(String id) {
        return JsonNodeFactory.instance.objectNode().put("id", id).put("name", "tc-" + id)
            .put("serviceType", TYPE).put("serviceTypeVersion", VERSION).put("vlan", 7);
    }

    private RecoverTaskStatus awaitTask(String taskId) throws Exception {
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
        CREATED.add(first);
        CREATED.add(second);
        ArrayNode records = JsonNodeFactory.instance.arrayNode();
        records.addObject().set("properties", properties(first));
        records.addObject().set("properties", properties(second));
        write(hfsRoot, "recover/add/service/services.json", MAPPER.writeValueAsString(records));

        BatchRecoverReqPara para = new BatchRecoverReqPara();
        para.setAddRecoverFileDir("recover/add");
        RecoverTaskCreateResult task = recover.createTask(para);
        TASKS.add(task.getId());
        assertTrue(Files.isDirectory(hfsRoot.resolve(task.getResultFilePath())), task.getResultFilePath());
        // one root task runs at a time, so the second waits in the queue until the first is done
        RecoverTaskCreateResult stopped = recover.createTask(para);
        TASKS.add(stopped.getId());
        recover.stopTask(stopped.getId());

        RecoverTaskStatus status = awaitTask(task.getId());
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
            assertEquals(404, recover.getTask(done.getId()).getResultHTTPCode());
        }
    }

    @Test
    void aTaskWithoutFilesIsRefused() {
        ServiceException e = assertThrows(ServiceException.class, () -> recover.createTask(new BatchRecoverReqPara()));
        assertEquals(400, e.getHttpCode());
    }

    @Test
    void createdServiceIsPublishedOnTheNotificationTopic() throws Exception {
        String group = "tc-notify-" + UUID.randomUUID();
        boolean topicExisted;
        try (Jedis jedis = RedisUtil.getJedis()) {
            topicExisted = jedis.exists(TOPIC_KEY);
            // the group reads what is published from now on
            jedis.xgroupCreate(TOPIC_KEY, group, StreamEntryID.LAST_ENTRY, true);
        }
        try {
            ServiceReqPara para = new ServiceReqPara();
            para.setProperties(properties(UUID.randomUUID().toString()).without("id"));
            CUDRspID created = services.createService(para);
            CREATED.add(created.getServiceID());

            MessageConsumerService consumer = server.getContext().getBean(MessageConsumerService.class);
            for (int i = 0; i < 300; i++) {
                for (SDNOMessage message : consumer.retrieveMessage(TOPIC, group)) {
                    for (JsonNode report : MAPPER.readTree(message.getPayload())) {
                        if (created.getServiceID().equals(report.at("/serviceInfo/id").asText())) {
                            assertEquals("Create", report.get("actionType").asText());
                            return;
                        }
                    }
                }
                Thread.sleep(100);
            }
            throw new AssertionError("no notification of " + created.getServiceID());
        } finally {
            try (Jedis jedis = RedisUtil.getJedis()) {
                if (topicExisted) {
                    jedis.xgroupDestroy(TOPIC_KEY, group);
                } else {
                    jedis.del(TOPIC_KEY);
                }
            }
        }
    }
}
