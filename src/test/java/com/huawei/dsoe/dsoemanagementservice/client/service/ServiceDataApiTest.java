/*
 * Starts one server for the whole class with a test package of type tcdata, then drives each data
 * endpoint through the client resource classes. Each test removes what it creates in a finally
 * block, so the next test starts from a known store. Services come from createService and leave
 * through deleteService, which waits for the asynchronous delete to finish. Some tests bypass the
 * client library: the inventory test publishes on the Redis message bus and polls a version table
 * through JDBC, the refer-count test deletes its row directly in the database, and the
 * history-time test sends a raw HTTP request to carry a timezone cookie.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.assertFinishedWell;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.awaitFinished;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.baseUrl;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.create;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.deleteCreatedAndStop;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.jdbc;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.serviceProperties;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.startWithPackage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.client.model.ConfigInfoList;
import com.huawei.dsoe.dsoemanagementservice.client.model.ReferCountReq;
import com.huawei.dsoe.dsoemanagementservice.client.model.ReferCountRsp;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.SharedReferenceReq;
import com.huawei.dsoe.dsoemanagementservice.client.model.StatisticResult;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.model.ConfigInfo;
import com.huawei.dsoe.dsoemanagementservice.model.MonthStatistics;
import com.huawei.dsoe.dsoemanagementservice.model.SharedReferenceRsp;
import com.huawei.dsoe.dsoemanagementservice.model.SharedReferenceRspList;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessageHeaders;
import com.huawei.netmatrix.unicbb.proxy.message.impl.RedisMessageBus;
import com.huawei.netmatrix.unicbb.proxy.message.model.RemoteSDNOMessage;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

import redis.clients.jedis.Jedis;

/**
 * The data jobs of the REST API over HTTP through the client library of part 011: configuration
 * entries, service statistics, shared references, refer counts and service history; and the
 * refresh of the service groups on a change event of the inventory.
 */
class ServiceDataApiTest {
    /**
     * Passed both to the package set up in start and to every serviceProperties call, so each
     * service created here resolves to that package.
     */
    private static final String TYPE = "tcdata";

    @TempDir
    static Path appRoot;

    private final ServiceResource services = new ServiceResource();

    @BeforeAll
    static void start() throws Exception {
        // Runs once, before any test; every test relies on the tc-data-def package being
        // registered for TYPE.
        startWithPackage(appRoot, "tc-data-def", TYPE);
    }

    @AfterAll
    static void stop() throws Exception {
        // Removes the services that the support class tracked as created, then stops the server.
        deleteCreatedAndStop();
    }

    /** Creates a provisioned service of the test package and returns its id. */
    private String createService(int vlan) throws Exception {
        // The vlan goes into the service properties; the tests here use different values (6 to
        // 11), and the history test later looks for its own value.
        return create(serviceProperties(TYPE, vlan)).getServiceID();
    }

    private void deleteService(String id) throws Exception {
        // The delete runs asynchronously, so the test waits on its request id to be sure the
        // service is gone before the next test counts services.
        awaitFinished(services.deleteService(id, null, "false", null, null).getRequestID());
    }

    @Test
    void configurationIsRegisteredReadUpdatedListedAndDeleted() throws Exception {
        ServiceConfiguration configs = new ServiceConfiguration();
        // A random name keeps reruns from clashing with entries that earlier runs left behind.
        String name = "tc-" + UUID.randomUUID();
        ConfigInfo info = new ConfigInfo();
        info.setDomain("TCDATA");
        info.setName(name);
        info.setValue("5");
        info.setDefaultValue("1");
        // The regex [0-9]+ accepts "5" here and "42" below, but rejects "4x".
        info.setValidator("[0-9]+");
        info.setDescription("test entry");
        configs.register(info);
        try {
            assertEquals("5", configs.get("TCDATA", name).getValue());

            // The body sent with the update carries no validator, yet "42" is accepted because it
            // still matches the stored [0-9]+.
            info.setValue("42");
            info.setValidator(null);
            assertEquals("42", configs.update(info).getValue());
            // the stored validator still rules an update
            info.setValue("4x");
            // "4x" fails the stored [0-9]+, so the update is answered with 400.
            assertEquals(400, assertThrows(ServiceException.class, () -> configs.update(info)).getHttpCode());

            // The filter is a JSON array holding one eq condition on domain.
            ConfigInfoList list = configs.getAll(10, 0,
                "[{\"field\":\"domain\",\"op\":\"eq\",\"fieldValue\":\"TCDATA\"}]");
            // The only other TCDATA registration in this class is refused, so exactly one entry
            // matches.
            assertEquals(1L, list.getTotalNum());
            assertEquals(name, list.getConfigurations().get(0).getName());
            // the importer registers its entries at start
            assertEquals("DSOE", configs.get("DSOE", "EcaAutoMode").getDomain());
        } finally {
            // Runs in finally, so the entry is removed even when an assertion above fails.
            configs.delete("TCDATA", name);
        }
        // Once the entry is deleted, a read of it answers 404.
        assertEquals(404, assertThrows(ServiceException.class, () -> configs.get("TCDATA", name)).getHttpCode());
    }

    @Test
    void configurationWithABrokenValidatorIsRefused() throws Exception {
        ConfigInfo info = new ConfigInfo();
        info.setDomain("TCDATA");
        info.setName("tc-" + UUID.randomUUID());
        info.setValue("5");
        // "[0-9" is an unclosed character class and therefore not a valid regex, so the
        // registration is refused with 400 instead of being stored.
        info.setValidator("[0-9");
        assertEquals(400, assertThrows(ServiceException.class,
            () -> new ServiceConfiguration().register(info)).getHttpCode());
    }

    @Test
    void statisticsCountTheStoredServices() throws Exception {
        ServiceStatisticsResource statistics = new ServiceStatisticsResource();
        String filter = "{\"andList\":[{\"field\":\"intent.serviceType\",\"op\":\"eq\",\"fieldValue\":\"" + TYPE + "\"}]}";
        String id = createService(7);
        try {
            // Grouping by intent.provisonState (spelled as the API expects) puts the single
            // service into a single group.
            StatisticResult result = statistics.statisticService(filter,
                "{\"groupByItems\":[{\"field\":\"intent.provisonState\"}]}");
            // Each test deletes its service before the next one starts, so the service just
            // created is the only one of TYPE.
            assertEquals(1L, result.getTotalQuantity());
            assertEquals(1, result.getGroupQuantity().size());

            YearMonth now = YearMonth.now();
            // Asks for January through the current month of this year. In May, for example, five
            // entries come back, and the last one is May, which holds the new service.
            List<MonthStatistics> months = statistics.statisticServiceByMonth(now.getYear(), 1, now.getYear(),
                now.getMonthValue(), null);
            assertEquals(now.getMonthValue(), months.size());
            assertTrue(months.get(months.size() - 1).getQuantity() >= 1);
        } finally {
            deleteService(id);
        }
    }

    @Test
    void statisticsOfAnOrFilterWithNoValidItemCountNothing() throws Exception {
        String id = createService(6);
        try {
            // The only item of the orList is an "in" test against an empty list, so nothing
            // matches, even though a service of TYPE exists.
            StatisticResult result = new ServiceStatisticsResource().statisticService(
                "{\"orList\":[{\"field\":\"intent.serviceType\",\"op\":\"in\",\"fieldValue\":\"[]\"}]}",
                "{\"groupByItems\":[{\"field\":\"intent.provisonState\"}]}");
            assertEquals(0L, result.getTotalQuantity());
        } finally {
            deleteService(id);
        }
    }

    @Test
    void inventoryChangeEventRefreshesTheServiceGroups() throws Exception {
        JdbcTemplate db = jdbc();
        String version = "SELECT version FROM tbl_service_group_version WHERE version_name = ?";
        // queryForList gives an empty list when the row is missing instead of throwing, so the
        // before-and-after comparison also works without a row.
        List<Long> before = db.queryForList(version, Long.class, "last_all_refresh_version");
        try (Jedis jedis = RedisMessageBus.connect()) {
            // Publishes a MODIFY event on the inv_res_change_notification channel. The
            // try-with-resources closes the Jedis connection as soon as the event is sent.
            RedisMessageBus.publish(jedis, new RemoteSDNOMessage("{\"event\":\"MODIFY\",\"groupId\":1}",
                new SDNOMessageHeaders("inv_res_change_notification")));
        }
        // the event raises the inventory version, and the full refresh that follows catches up with it
        List<Long> refreshed = before;
        // Polls at most 300 times at 100 ms intervals, about 30 seconds in all, and stops as soon
        // as the value differs from its starting value.
        for (int i = 0; i < 300 && refreshed.equals(before); i++) {
            Thread.sleep(100);
            refreshed = db.queryForList(version, Long.class, "last_all_refresh_version");
        }
        assertNotEquals(before, refreshed);
        // After the refresh, the full-refresh version must equal the inventory group version.
        assertEquals(db.queryForList(version, Long.class, "inv_group_version"), refreshed);
    }

    @Test
    void sharedReferenceIsCreatedReadListedAndDeleted() throws Exception {
        SharedReferenceResource refs = new SharedReferenceResource();
        String target = createService(8);
        // The client generates the reference id itself and sends it in the request.
        String uuid = UUID.randomUUID().toString();
        try {
            SharedReferenceReq req = new SharedReferenceReq();
            req.setUuid(uuid);
            req.setTargetType(TYPE);
            req.setTargetId(target);
            assertEquals("OK", refs.createSharedReference(req, null).getStatus());

            SharedReferenceRsp read = refs.getSharedReference(uuid);
            assertEquals(target, read.getTargetId());
            SharedReferenceRspList list = refs.getSharedReferenceList(TYPE, target, null);
            // The target service was created fresh for this test, so it has exactly one reference.
            assertEquals(1, list.getTotalNum());
            assertEquals(uuid, list.getData().get(0).getUuid());

            assertEquals("OK", refs.deleteSharedReference(uuid, null).getStatus());
            assertEquals(404, assertThrows(ServiceException.class, () -> refs.getSharedReference(uuid)).getHttpCode());
            // deleting a reference that is gone is no error: 204 without a body
            assertNull(refs.deleteSharedReference(uuid, null));
        } finally {
            // As shown above, deleting a reference that is already gone is no error, so this
            // cleanup is harmless after the test's own delete.
            refs.deleteSharedReference(uuid, null);
            deleteService(target);
        }
    }

    @Test
    void referCountIsIncreasedReadAndDecreased() throws Exception {
        ReferCountResource counts = new ReferCountResource();
        // A random id starts from no stored count, so the first increment returns 1.
        String id = UUID.randomUUID().toString();
        ReferCountReq req = new ReferCountReq();
        req.setReferId(id);
        try {
            assertEquals(1, counts.incReferCount(req).getCount());
            assertEquals(2, counts.incReferCount(req).getCount());
            ReferCountRsp read = counts.readReferCount(id);
            assertEquals(id, read.getReferId());
            assertEquals(2, read.getCount());
            assertEquals(1, counts.decReferCount(id).getCount());
            // The count reaches zero after two decrements that match the two increments.
            assertEquals(0, counts.decReferCount(id).getCount());
            // never below zero
            assertEquals(0, counts.decReferCount(id).getCount());
        } finally {
            // the API has no delete of a count entry
            try (Connection db = DriverManager.getConnection(System.getProperty("dsoe.db.url"),
                System.getProperty("dsoe.db.user"), System.getProperty("dsoe.db.password"));
                PreparedStatement delete = db.prepareStatement("DELETE FROM hw_tm_refer_count WHERE uuid = ?")) {
                // The uuid column holds bytes, so the id string is converted with
                // MOPOConverter.toByte before it is bound.
                delete.setBytes(1, MOPOConverter.toByte(id));
                delete.executeUpdate();
            }
        }
    }

    @Test
    void serviceHistoryKeepsTheStateBeforeAnUpdate() throws Exception {
        String id = createService(9);
        try {
            ObjectNode properties = JsonNodeFactory.instance.objectNode().put("vlan", 10);
            ServiceReqPara para = new ServiceReqPara();
            para.setProperties(properties);
            // The patch sends the update time just read from the service along with the new vlan.
            para.setUpdateTime(services.getService(id, null).getUpdateTime());
            assertFinishedWell(services.patchUpdateService(id, para).getRequestID());

            List<ServiceInformation> history = new ServiceHistoryResource().getServiceHistory(id);
            // The history keeps the version from before the patch, which still has the vlan of 9
            // set at create.
            assertTrue(history.stream().anyMatch(h -> h.getProperties().get("vlan").asInt() == 9));
        } finally {
            deleteService(id);
        }
    }

    @Test
    void serviceHistoryShowsItsTimesInTheZoneOfTheCaller() throws Exception {
        String id = createService(11);
        try {
            ServiceReqPara para = new ServiceReqPara();
            para.setProperties(JsonNodeFactory.instance.objectNode().put("vlan", 12));
            para.setUpdateTime(services.getService(id, null).getUpdateTime());
            assertFinishedWell(services.patchUpdateService(id, para).getRequestID());

            // A raw request is used here so that the Cookie header timezone=+09:00 can be set.
            HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(baseUrl() + "/rest/dsoe-management/v1/service-history/" + id))
                .header("Cookie", "timezone=+09:00").GET().build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            JsonNode history = new ObjectMapper().readTree(response.body()).get(0);
            // The expected text is createTime formatted at UTC+9. For example, a createTime of 0
            // gives "1970-01-01 09:00:00". The response body is the failure message.
            assertEquals(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(
                Instant.ofEpochMilli(history.get("createTime").asLong()).atOffset(ZoneOffset.ofHours(9))),
                history.path("createTimeDisplay").asText(), response.body());
        } finally {
            deleteService(id);
        }
    }
}
