/*
 * Tests RuleEngineProxyImpl without a database. Before all tests, a package directory is written
 * under the local catalog path of LocalCatalogFileLoader from classpath resources, and the remote
 * catalog is closed. Before each test, the proxy and a fresh ActionExecutorImpl are wired to each
 * other and to an in-memory rule DAO by reflection. Then the engine is initialised and a runner is
 * registered that records each operation it is given. Each test puts its event into EventContext
 * before processEvent and reads the resulting record back from it. After each test the context and
 * the package's latest rule time are cleared.
 */
package com.huawei.dsoe.eca.handle.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.dsoe.eca.dao.ClosedLoopRuleDao;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRulePo;
import com.huawei.dsoe.eca.handle.callback.ActionExecutorImpl;
import com.huawei.dsoe.eca.handle.executor.ActionManager;
import com.huawei.dsoe.eca.handle.executor.ActionRunner;
import com.huawei.dsoe.eca.model.ActionInfo;
import com.huawei.dsoe.eca.model.ClosedLoopRecordInfo;
import com.huawei.dsoe.eca.model.ClosedLoopRecordRuleInfo;
import com.huawei.dsoe.eca.model.Event;
import com.huawei.dsoe.eca.utils.EventContext;
import com.huawei.dsoe.eca.utils.RuleSync;
import com.huawei.dsoe.loader.IESCatalogProxy;
import com.huawei.dsoe.loader.LocalCatalogFileLoader;
import com.huawei.dsoe.ruleengine.exception.RuleDefineException;
import com.huawei.dsoe.ruleengine.exception.RuleErrorCode;
import com.huawei.dsoe.ruleengine.rule.Operation;
import com.huawei.dsoe.ruleengine.rule.OperationHttp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Event, condition and action of the closed loop without the database: the rule package is read
 * from a package of the local catalog, the rules stored in the database come from an in-memory
 * ClosedLoopRuleDao, and the matched rule becomes the closed-loop record of the event.
 */
class RuleEngineProxyImplTest {
    private static final String SHORT_NAME = "eca-test-cpu";

    /**
     * PKG is "eca-test-cpu-1.0", the name and version written to service.desc. Events carry it as
     * their package name and SHORT_NAME as their service type.
     */
    private static final String PKG = SHORT_NAME + "-1.0";

    private static File pkgDir;

    /**
     * createdDir is the highest directory that setup created, so removePackage deletes nothing
     * that existed before.
     */
    private static File createdDir;

    /**
     * The earlier remote-catalog setting is kept here so it can be restored after all tests.
     */
    private static boolean remoteCatalogWasClosed;

    private final MemoryRuleDao ruleDao = new MemoryRuleDao();

    private final RuleEngineProxyImpl proxy = new RuleEngineProxyImpl();

    /**
     * Each test gets its own instance, so this list and the DAO start empty every time.
     */
    private final List<Operation> executed = new ArrayList<>();

    @BeforeAll
    static void putPackageInLocalCatalog() throws Exception {
        // The catalog path is a private static field, read by reflection with a null receiver.
        Field path = LocalCatalogFileLoader.class.getDeclaredField("LOCAL_CATALOG_PATH");
        path.setAccessible(true);
        // A random suffix gives each run its own package directory.
        pkgDir = new File((String) path.get(null), "eca-test-" + UUID.randomUUID());
        createdDir = pkgDir;
        // The loop climbs while the parent is missing. If the catalog directory is absent but its
        // parent exists, the loop stops at the catalog directory itself, and that is what gets
        // deleted.
        while (!createdDir.getParentFile().exists()) {
            createdDir = createdDir.getParentFile();
        }
        FileUtils.writeStringToFile(new File(pkgDir, "service.desc"),
            "{\"name\": \"" + SHORT_NAME + "\", \"version\": \"1.0\"}", StandardCharsets.UTF_8);
        copy("action.yaml", "action/cpu-actions.yaml");
        copy("model.yaml", "model/cpu-events.yaml");
        copy("rules.drl", "rules/cpu.drl");
        // The remote catalog is closed for the whole class and reopened in removePackage.
        remoteCatalogWasClosed = IESCatalogProxy.isCloseRemoteCatalog();
        IESCatalogProxy.setCloseRemoteCatalog(true);
    }

    @AfterAll
    static void removePackage() throws IOException {
        IESCatalogProxy.setCloseRemoteCatalog(remoteCatalogWasClosed);
        FileUtils.deleteDirectory(createdDir);
    }

    @BeforeEach
    void wire() throws Exception {
        // The executor and the proxy refer to each other. initRuleEngine runs only after all three
        // fields are set.
        ActionExecutorImpl executor = new ActionExecutorImpl();
        inject(executor, "ruleEngineProxy", proxy);
        inject(proxy, "actionExecutor", executor);
        inject(proxy, "closedLoopRuleDao", ruleDao);
        proxy.initRuleEngine();
        // The runner is registered again for each test because it writes into this instance's
        // executed list. It always returns the task JSON {"taskId": "t1"}.
        ActionManager.register("eca-test-runner", new ActionRunner() {
            @Override
            public String execute(Operation operation) {
                executed.add(operation);
                return "{\"taskId\": \"t1\"}";
            }
        });
    }

    @AfterEach
    void clear() {
        // Clearing both keeps one test's event and rule sync time from reaching the next test.
        EventContext.clearContext();
        RuleSync.removeLatestTime(SHORT_NAME);
    }

    @Test
    void eventMatchesRuleAndItsActionRunsWithResolvedInputs() throws Exception {
        // A usage of 95 meets the condition usage >= 90 that the last assertion shows.
        Event event = event("vm1", 95);
        EventContext.setEvent(event);

        proxy.processEvent(event);

        ClosedLoopRecordInfo record = EventContext.getRecord();
        assertNotNull(record);
        assertEquals(PKG, record.getPkg());
        ClosedLoopRecordRuleInfo rule = record.getRules().get(0);
        assertEquals("restart-on-high-cpu", rule.getRuleName());
        assertEquals("automatic", rule.getRuleAutoMode().toLowerCase());
        assertEquals("sequence", rule.getActionType().toLowerCase());
        ActionInfo action = rule.getActionOptions().get(0);
        // The input vm is resolved from the event's id property, "vm1".
        assertEquals(Map.of("vm", "vm1"), action.getInputs());
        assertEquals("Restart vm1", action.getAlias());
        assertTrue(action.isHasOperDo());
        assertFalse(action.isHasOperUndo());
        assertTrue(action.isCanRedo());

        // Executing the actions sends the operation to the recording runner, whose URL carries the
        // resolved vm.
        String result = ActionManager.executeActions(rule.getActionOptions());

        assertEquals("/rest/vm/v1/vm1/restart", ((OperationHttp) executed.get(0)).getUrl());
        // The result is keyed by the action name, "restart", and holds the runner's JSON.
        assertTrue(result.contains("\"restart\":{\"taskId\":\"t1\"}"), result);
        assertEquals("$a : cpu.HighCpu(usage >= 90)", proxy.getRuleCondition(PKG, "restart-on-high-cpu"));
    }

    @Test
    void eventNotMatchingAnyRuleMakesNoRecord() throws Exception {
        // A usage of 20 is below 90, so no rule matches and no record is set.
        Event event = event("vm1", 20);
        EventContext.setEvent(event);

        proxy.processEvent(event);

        assertNull(EventContext.getRecord());
    }

    @Test
    void rulesAddedInTheDatabaseAreLoadedForTheNextEvent() throws Exception {
        // The package is loaded before the rule is stored, so the rule can reach the engine only
        // from the DAO while the event is processed.
        proxy.loadLatestRulePackage(PKG);
        ruleDao.add(5L, "notify-on-busy-host",
            "rule \"notify-on-busy-host\"\nwhen\n  $a : cpu.HighCpu(usage >= 50, usage < 90)\nthen\n"
                + "  - {name: notify, inputs: {who: ops, text: $a.id}}\nend\n");
        // A usage of 60 meets 50 <= usage < 90 of the stored rule but not usage >= 90 of the
        // packaged one.
        Event event = event("vm2", 60);
        EventContext.setEvent(event);

        proxy.processEvent(event);

        ClosedLoopRecordRuleInfo rule = EventContext.getRecord().getRules().get(0);
        assertEquals("notify-on-busy-host", rule.getRuleName());
        assertEquals("manual", rule.getRuleAutoMode().toLowerCase());
        assertEquals("Notify ops", rule.getActionOptions().get(0).getDescription());
    }

    @Test
    void dynamicRuleIsValidatedOnACopyOfThePackage() throws Exception {
        proxy.loadLatestRulePackage(PKG);
        // The rule name is left null. The assertion after validation shows that it is filled in
        // from the content.
        ClosedLoopRulePo valid = new ClosedLoopRulePo(SHORT_NAME, "1.0", null,
            "# checked before it is stored\nrule \"restart-on-hot-host\"\nwhen\n  $a : cpu.HighCpu(host == \"h1\")\n"
                + "then\n  - {name: restart, inputs: {vm: $a.id}}\nend\n");

        assertTrue(proxy.validateClosedLoopRule(valid));
        assertEquals("restart-on-hot-host", valid.getRuleName());

        // Two rule blocks in one content are refused. The error code is the first detail argument.
        ClosedLoopRulePo twoRules = new ClosedLoopRulePo(SHORT_NAME, "1.0", null,
            "rule \"a\"\nwhen\n  cpu.HighCpu(usage > 1)\nthen\n  - {name: notify}\nend\n"
                + "rule \"b\"\nwhen\n  cpu.HighCpu(usage > 2)\nthen\n  - {name: notify}\nend\n");
        RuleDefineException e = assertThrows(RuleDefineException.class, () -> proxy.validateClosedLoopRule(twoRules));
        assertEquals(RuleErrorCode.RULE_INFO_CONTAIN_MANY_RULE_DEFINES, e.getExceptionArgs().getDetailArgs()[0]);
    }

    private static Event event(String vm, int usage) {
        Event event = new Event();
        event.setId(UUID.randomUUID().toString());
        event.setNativeId("native-" + vm);
        event.setServiceType(SHORT_NAME);
        event.setPkgName(PKG);
        // The type name and the id and usage properties are what the rule conditions and inputs
        // use.
        event.setTypeName("cpu.HighCpu");
        Map<String, Object> properties = new HashMap<>();
        properties.put("id", vm);
        properties.put("usage", usage);
        properties.put("nativeId", "native-" + vm);
        event.setProperties(properties);
        return event;
    }

    /**
     * Resources come from /ruleengine/cpu/ on the classpath. forceMkdirParent creates the action,
     * model and rules folders as needed.
     */
    private static void copy(String resource, String target) throws IOException {
        try (InputStream in = RuleEngineProxyImplTest.class.getResourceAsStream("/ruleengine/cpu/" + resource)) {
            File file = new File(pkgDir, target);
            FileUtils.forceMkdirParent(file);
            Files.write(file.toPath(), in.readAllBytes());
        }
    }

    private static void inject(Object bean, String field, Object value) throws ReflectiveOperationException {
        // getDeclaredField looks only at the bean's own class, so the field must be declared there
        // and not on a superclass.
        Field f = bean.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(bean, value);
    }

    /**
     * Rules stored per service type with their creation time, queried as the DAO's SQL does.
     */
    private static final class MemoryRuleDao implements ClosedLoopRuleDao {
        /**
         * All rules are stored under SHORT_NAME and version 1.0.
         */
        private final List<ClosedLoopRulePo> rules = new ArrayList<>();

        void add(Long time, String name, String content) {
            ClosedLoopRulePo po = new ClosedLoopRulePo(SHORT_NAME, "1.0", name, content);
            po.setCreateTime(time);
            rules.add(po);
        }

        @Override
        public Long queryLatestTime(String packageName) {
            return rules.stream().filter(r -> r.getServiceType().equals(packageName))
                .map(ClosedLoopRulePo::getCreateTime).max(Long::compare).orElse(0L);
        }

        @Override
        public List<ClosedLoopRulePo> queryByPkgAndLeTime(String packageName, Long beginTime, Long endTime) {
            return rules.stream().filter(r -> r.getServiceType().equals(packageName)
                && r.getCreateTime() > beginTime && r.getCreateTime() <= endTime).collect(Collectors.toList());
        }

        @Override
        public List<ClosedLoopRulePo> queryByPkg(String packageName) {
            // The widest range returns every rule of the type, except one created at exactly
            // Long.MIN_VALUE.
            return queryByPkgAndLeTime(packageName, Long.MIN_VALUE, Long.MAX_VALUE);
        }

        @Override
        public void insert(List<ClosedLoopRulePo> ruleInfoList) {
            rules.addAll(ruleInfoList);
        }

        @Override
        public void update(ClosedLoopRulePo ruleInfo) {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<ClosedLoopRulePo> query(ClosedLoopRulePo ruleInfo) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ClosedLoopRulePo queryById(Long id) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ClosedLoopRulePo queryByPkgAndRule(String packageName, String ruleName) {
            throw new UnsupportedOperationException();
        }
    }
}
