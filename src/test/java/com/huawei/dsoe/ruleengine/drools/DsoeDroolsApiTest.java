/*
 * Drives DsoeDroolsApi with rule packages built from the resources under /ruleengine/cpu (an
 * action file, an event model and a rule file) plus rules written inline by rule(). init registers
 * a listener that records "package/rule" and the action group for each firing. Tests add packages,
 * build facts with newFactInstance, fire them, and then check what was recorded. Every package
 * name a test adds is removed after the test from both the API and the single ExKnowledgeBase
 * instance, which outlives a test. The then part of a rule is an action list, not code.
 */
package com.huawei.dsoe.ruleengine.drools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.dsoe.ruleengine.drools.declare.constant.RulePackage;
import com.huawei.dsoe.ruleengine.exception.RuleDefineException;
import com.huawei.dsoe.ruleengine.exception.RuleErrorCode;
import com.huawei.dsoe.ruleengine.rule.Action;
import com.huawei.dsoe.ruleengine.rule.ActionGroup;
import com.huawei.dsoe.ruleengine.rule.ExKnowledgeBase;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the rule engine as RuleEngineProxyImpl does: init with an executor, add a rule package
 * (event model, action definitions, DSOE rules), make a fact from event properties and fire it.
 */
class DsoeDroolsApiTest {
    /**
     * A name with a version; findAlivePkgName("good") returning "good-1.0" shows that lookup works
     * on the part before the dash.
     */
    private static final String PKG = "cpu-1.0";

    /**
     * Filled by the listener in firing order; each test gets a new list.
     */
    private final List<String> firedRules = new ArrayList<>();

    private final List<ActionGroup> firedGroups = new ArrayList<>();

    private final DsoeDroolsApi api = new DsoeDroolsApi();

    /**
     * Holds the names passed to addRulePackage, failed ones included, so cleanUp also removes
     * partial registrations.
     */
    private final Set<String> added = new HashSet<>();

    @BeforeEach
    void init() {
        // The listener receives the package, the rule name and the fired action group, and both
        // lists grow in step.
        api.init((pkg, rule, group) -> {
            firedRules.add(pkg + "/" + rule);
            firedGroups.add(group);
        });
    }

    @AfterEach
    void cleanUp() {
        added.forEach(name -> {
            api.remove(name);
            // ExKnowledgeBase is a single shared instance, so without this a name's action
            // definitions would carry into the next test.
            ExKnowledgeBase.getInstance().remove(name);
        });
    }

    @Test
    void eventFiresRuleWithResolvedInputsAndAlias() throws IOException {
        assertTrue(add(cpuPackage(PKG)));

        // The first argument is the most rules that may fire for this event, as the ops test
        // shows. Usage 95 fires the resource rule, while 89 does not.
        api.fire(1, fact(PKG, "vm1", 95));

        assertEquals(List.of(PKG + "/restart-on-high-cpu"), firedRules);
        Action action = firedGroups.get(0).get(0);
        assertEquals("restart", action.getName());
        assertEquals(PKG, action.getPkg());
        // The input is filled from the fact: its id, vm1, becomes the vm input.
        assertEquals(Map.of("vm", "vm1"), action.getInputs());
        assertEquals("Restart vm1", action.getAlias());
        assertEquals("Restart the VM vm1", action.getDescription());
        // Metadata set in the rule file can be read through getRule.
        assertEquals(Boolean.TRUE, api.getRule(PKG, "restart-on-high-cpu").getMetaData("AutoMode"));
    }

    @Test
    void pathUnderAVariableIsResolvedWhenAShorterVariableNameIsItsPrefix() throws IOException {
        RulePackage pkg = cpuPackage("prefix-1.0");
        // $a is a prefix of $ab, so $ab.id must be resolved as a whole and give vm1, not be read
        // as $a followed by "b.id".
        pkg.getDrlRuleMap().put("rules.drl", bytes("rule \"r\"\nwhen\n  $a : cpu.HighCpu(usage > 1)\n"
            + "  $ab : cpu.HighCpu(usage > 1)\nthen\n  - {name: notify, inputs: {who: ops, text: $ab.id}}\nend\n"));
        assertTrue(add(pkg));

        api.fire(1, fact("prefix-1.0", "vm1", 95));

        assertEquals(Map.of("who", "ops", "text", "vm1"), firedGroups.get(0).get(0).getInputs());
    }

    @Test
    void factBelowThresholdFiresNothing() throws IOException {
        assertTrue(add(cpuPackage(PKG)));

        // Usage 89 is below the resource rule's threshold, so the listener is never called.
        api.fire(1, fact(PKG, "vm1", 89));

        assertTrue(firedRules.isEmpty());
    }

    @Test
    void constraintOperatorsAndNegationDecideWhichRulesFire() throws IOException {
        RulePackage pkg = cpuPackage("ops-1.0");
        // Twelve rules, one for each operator or form, all fired against the same fact.
        pkg.getDrlRuleMap().put("ops.drl", bytes(
            rule("lt", "usage < 50") + rule("le", "usage <= 70") + rule("gt", "usage > 70")
                + rule("eq", "host == \"h1\"") + rule("ne", "host != \"h1\"")
                + rule("contains", "tags contains \"db\"") + rule("notContains", "tags not contains \"db\"")
                + rule("excludes", "tags excludes \"web\"") + rule("memberOf", "host memberOf [\"h1\", \"h2\"]")
                + rule("matches", "id matches \"vm-[0-9]+\"") + rule("noMatch", "id matches \"vm\"")
                + rule("fieldToField", "id != host")));
        assertTrue(add(pkg));

        Map<String, Object> props = new HashMap<>();
        props.put("id", "vm-7");
        props.put("host", "h1");
        props.put("usage", 70);
        props.put("tags", Arrays.asList("db", "cache"));
        // The package is given as "ops" with no version, and a limit of 0 lets every matching rule
        // fire.
        api.fire(0, api.newFactInstance("ops", "cpu.HighCpu", props));

        Set<String> fired = new HashSet<>(firedRules);
        // With usage 70, id vm-7, host h1 and tags db, cache: le holds at 70 while lt and gt do
        // not, matches needs the whole id so "vm" alone fails, excludes holds because web is
        // absent, and vm-7 differs from h1.
        assertEquals(Set.of("ops-1.0/le", "ops-1.0/eq", "ops-1.0/contains", "ops-1.0/excludes",
            "ops-1.0/memberOf", "ops-1.0/matches", "ops-1.0/fieldToField"), fired);

        // matchRuleMaxNum limits the number of rules fired for one event
        firedRules.clear();
        // Same properties, this time with the full package name and a type name without "cpu."; a
        // limit of 1 lets only one of the seven matching rules fire.
        api.fire(1, api.newFactInstance("ops-1.0", "HighCpu", props));
        assertEquals(1, firedRules.size());
    }

    @Test
    void invalidPackagesAreRejected() throws IOException {
        RulePackage unknownAction = cpuPackage("bad1-1.0");
        // reboot is not among the actions that action.yaml defines.
        unknownAction.getDrlRuleMap().put("rules.drl", bytes(
            "rule \"r\"\nwhen\n  $a : cpu.HighCpu(usage > 1)\nthen\n  actions:\n    - name: reboot\nend\n"));
        assertFalse(add(unknownAction));

        RulePackage evalRule = cpuPackage("bad2-1.0");
        // An eval in the condition makes the package fail to add.
        evalRule.getDrlRuleMap().put("rules.drl", bytes(
            "rule \"r\"\nwhen\n  cpu.HighCpu(usage > 1)\n  eval(true)\nthen\n  - name: notify\nend\n"));
        assertFalse(add(evalRule));

        RulePackage unknownOperator = cpuPackage("bad3-1.0");
        // soundslike is not among the accepted operators.
        unknownOperator.getDrlRuleMap().put("rules.drl", bytes(rule("r", "id soundslike \"vm\"")));
        assertFalse(add(unknownOperator));

        RulePackage unknownField = cpuPackage("bad4-1.0");
        // memory is not a field of the event model.
        unknownField.getDrlRuleMap().put("rules.drl", bytes(rule("r", "memory > 1")));
        assertFalse(add(unknownField));

        RulePackage badOperation = cpuPackage("bad5-1.0");
        // An action definition whose operation type the package refuses.
        badOperation.getRuleActionMap().put("action.yaml", bytes(
            "actions:\n  - name: notify\n    action:\n      type: ftp\n"));
        assertFalse(add(badOperation));

        assertTrue(add(cpuPackage("good-1.0")));
        // Looked up by name alone; the failed bad1 package has no live entry.
        assertEquals("good-1.0", api.findAlivePkgName("good"));
        assertEquals(null, api.findAlivePkgName("bad1"));
    }

    @Test
    void dynamicRuleIsValidatedAgainstTheRegisteredPackage() throws Exception {
        assertTrue(add(cpuPackage(PKG)));

        // A single valid rule for a registered package is accepted, and its definition is
        // returned.
        assertEquals("notify-on-busy-host", api.validateDynamicRule(PKG,
            bytes(rule("notify-on-busy-host", "usage > 50"))).getName());

        assertRejected(RuleErrorCode.RULE_INFO_NOTHING, "");
        assertRejected(RuleErrorCode.RULE_INFO_CONTAIN_MANY_RULE_DEFINES,
            rule("a", "usage > 1") + rule("b", "usage > 2"));
        assertRejected(RuleErrorCode.DYNAMIC_RULE_CANNOT_CONTAIN_DECLARE,
            "declare Extra\n  x : String\nend\n" + rule("a", "usage > 1"));
        assertRejected(RuleErrorCode.DYNAMIC_RULE_DOSE_NOT_SUPPORT_DEFINE_GLOBAL_INFO,
            "global java.util.List list\n" + rule("a", "usage > 1"));
        assertRejected(RuleErrorCode.DYNAMIC_RULE_DOSE_NOT_SUPPORT_IMPORT_INFO,
            "import java.util.List\n" + rule("a", "usage > 1"));
        assertRejected(RuleErrorCode.DYNAMIC_RULE_CANNOT_DEFINE_FUNCTION,
            "function String f() { return \"\"; }\n" + rule("a", "usage > 1"));
        // The name clashes with a rule that rules.drl already defines in the package.
        assertRejected(RuleErrorCode.DYNAMIC_RULE_NAME_IS_DUPLICATE, rule("restart-on-high-cpu", "usage > 1"));
        // parses, but does not build against the package's model
        RuleDefineException e = assertThrows(RuleDefineException.class,
            () -> api.validateDynamicRule(PKG, bytes(rule("c", "memory > 1"))));
        assertEquals(RuleErrorCode.RULE_DEFINE_ERROR, e.getId());
    }

    @Test
    void freshRulesReplaceThePackageOnlyWhenTheyBuild() throws IOException {
        assertTrue(add(cpuPackage(PKG)));

        // After this, usage 5 fires only low-usage.
        api.freshPkgRule(PKG, Map.of("db-rule", bytes(rule("low-usage", "usage < 10"))));
        api.fire(0, fact(PKG, "vm1", 5));
        assertEquals(List.of(PKG + "/low-usage"), firedRules);

        // This set does not build because memory is unknown, so the earlier low-usage rule stays
        // in force.
        api.freshPkgRule(PKG, Map.of("db-rule-2", bytes(rule("broken", "memory < 10"))));
        firedRules.clear();
        api.fire(0, fact(PKG, "vm1", 5));
        assertEquals(List.of(PKG + "/low-usage"), firedRules);
        assertEquals(null, api.getRule(PKG, "broken"));
    }

    @Test
    void failedReAddKeepsTheActionsOfTheRegisteredPackage() throws IOException {
        assertTrue(add(cpuPackage(PKG)));
        RulePackage broken = cpuPackage(PKG);
        broken.getDrlRuleMap().put("rules.drl", bytes(rule("r", "memory > 1")));
        // A failed re-add under the same name must leave the working package as it was.
        assertFalse(add(broken));

        api.fire(1, fact(PKG, "vm1", 95));
        assertEquals(List.of(PKG + "/restart-on-high-cpu"), firedRules);
        // The action definitions of the registered package are still in the knowledge base.
        assertNotNull(ExKnowledgeBase.getInstance().getActionDef(PKG, "restart"));
    }

    private void assertRejected(String errorCode, String drl) {
        RuleDefineException e = assertThrows(RuleDefineException.class,
            () -> api.validateDynamicRule(PKG, bytes(drl)));
        assertEquals(RuleErrorCode.RULE_DEFINE_ERROR, e.getId());
        // The specific reason is carried as the first detail argument, under the shared
        // RULE_DEFINE_ERROR id.
        assertEquals(errorCode, e.getExceptionArgs().getDetailArgs()[0]);
    }

    private boolean add(RulePackage pkg) {
        // Recorded before adding, so a failed add is still cleaned up.
        added.add(pkg.getPackageName());
        return api.addRulePackage(pkg);
    }

    private Object fact(String pkg, String id, int usage) {
        Map<String, Object> props = new HashMap<>();
        props.put("id", id);
        props.put("usage", usage);
        props.put("eventLevel", "major");
        // Besides id and usage, the fact also carries an eventLevel of major.
        Object fact = api.newFactInstance(pkg, "cpu.HighCpu", props);
        assertNotNull(fact);
        return fact;
    }

    /**
     * A rule on cpu.HighCpu with the given constraint, notifying the operator.
     */
    static String rule(String name, String constraint) {
        // Binds the event to $a and notifies "ops" with the event's id as the text.
        return "rule \"" + name + "\"\nwhen\n  $a : cpu.HighCpu(" + constraint + ")\nthen\n"
            + "  - {name: notify, inputs: {who: ops, text: $a.id}}\nend\n";
    }

    static RulePackage cpuPackage(String name) throws IOException {
        RulePackage pkg = new RulePackage(name);
        pkg.getRuleActionMap().put("action.yaml", resource("action.yaml"));
        pkg.getEventModelMap().put("model.yaml", resource("model.yaml"));
        // the "#" comment lines of rule files are dropped by RuleEngineProxyImpl before registering
        pkg.getDrlRuleMap().put("rules.drl", bytes(new String(resource("rules.drl"), StandardCharsets.UTF_8)
            .replaceAll("(?m)^#.*$", "")));
        return pkg;
    }

    private static byte[] resource(String file) throws IOException {
        try (InputStream in = DsoeDroolsApiTest.class.getResourceAsStream("/ruleengine/cpu/" + file)) {
            // The path is relative to the classpath root, and the whole file is read into bytes.
            return in.readAllBytes();
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
