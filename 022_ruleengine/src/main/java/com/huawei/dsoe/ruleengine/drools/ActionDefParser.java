/*
 * Turns the "actions" list of a parsed template map into ActionDef objects and reports problems to
 * a JsonPathErrorCollector instead of throwing. parse walks the list and pushes the list key and
 * each index onto the collector's locator stack, so that errors carry their path. parseActionDef
 * reads the name and description and builds the evaluation, action and undo-action operations
 * through parseOperationDef, which passes only types accepted by OperationDefHttpParser on to that
 * parser. In every method here, each pushLocator is paired with a popLocator around the nested
 * call, so the locator stack returns to its earlier depth.
 */
package com.huawei.dsoe.ruleengine.drools;

import com.huawei.dsoe.ruleengine.parserutil.BooleanParser;
import com.huawei.dsoe.ruleengine.parserutil.StringParser;
import com.huawei.dsoe.ruleengine.parserutil.ValidateTplSection;
import com.huawei.dsoe.ruleengine.rule.ActionDef;
import com.huawei.dsoe.ruleengine.rule.OperationDef;
import com.huawei.dsoe.ruleengine.util.JsonPathErrorCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class ActionDefParser {
    static final String TYPE = "type";
    static final String RUNNER = "runner";
    static final String RE_ENTRANT = "reentrant";
    static final String EXCLUSIVE = "exclusive";

    /**
     * Lists the four keys that parseOperationDef reads for every operation whatever its type; the
     * field is package-visible so other parsers in this package can refer to it.
     */
    static final List<String> BASE_OPERATION_DEF = Arrays.asList(TYPE, RUNNER, RE_ENTRANT, EXCLUSIVE);

    private static final String NAME = "name";
    private static final String ACTIONS = "actions";
    private static final String DESCRIPTION = "description";
    private static final String ACTION = "action";
    private static final String EVAL_ACTION = "evaluation";
    private static final String UNDO_ACTION = "undo-action";

    /**
     * Keys an action object may contain; it is passed to ValidateTplSection.checkInvalidate once
     * the action's known keys have been read.
     */
    private static final Set<String> VALID_ACTION = new HashSet<>();

    static {

        VALID_ACTION.add(NAME);
        VALID_ACTION.add(DESCRIPTION);
        VALID_ACTION.add(ACTION);
        VALID_ACTION.add(EVAL_ACTION);
        VALID_ACTION.add(UNDO_ACTION);
    }

    // 构造器私有，防止在类外创建实例对象
    private ActionDefParser() {
    }

    /**
     * Returns null when "actions" is absent, without an error, or when it is not a list, with an
     * error. Otherwise it returns the parsed defs with failed entries left out, so a list of three
     * items with one non-object gives two defs.
     */
    static List<ActionDef> parse(Map<?, ?> mapFile, JsonPathErrorCollector errors) {
        Object rawActions = mapFile.get(ACTIONS);
        if (!(rawActions instanceof List)) {
            if (rawActions != null) {
                errors.reportError(ACTIONS, "Require list of action definitions.");
            }
            return null;
        }

        List<?> lstActions = (List<?>) rawActions;
        int idx = 0;
        List<ActionDef> defList = new ArrayList<>(lstActions.size());
        errors.pushLocator(ACTIONS);
        for (Object rawAction : lstActions) {
            // idx advances for every raw entry, skipped ones included, so error paths keep
            // pointing at the original list positions.
            errors.pushLocator(idx++);
            ActionDef def = parseActionDef(rawAction, errors);
            errors.popLocator();
            if (def != null) {
                defList.add(def);
            }
        }
        errors.popLocator();

        return defList;
    }

    /**
     * A non-map entry is reported and gives null, which the caller drops. For a map this method
     * returns an ActionDef after all fields are processed, and problems in individual fields only
     * go to errors.
     */
    private static ActionDef parseActionDef(Object raw, JsonPathErrorCollector errors) {
        if (!(raw instanceof Map<?, ?>)) {
            errors.reportError("Action definition must be object.");
            return null;
        }

        Map<?, ?> mapAction = (Map<?, ?>) raw;
        ActionDef def = new ActionDef();

        def.setName(StringParser.parseRequired(errors, mapAction, NAME));
        def.setDescription(StringParser.parseNullable(errors, mapAction, DESCRIPTION));

        errors.pushLocator(EVAL_ACTION);
        // An absent key makes parseOperationDef return null without reporting anything, so any of
        // the evaluation, action and undo-action operations may be left null on the def.
        def.setOperEval(parseOperationDef(mapAction.get(EVAL_ACTION), errors));
        errors.popLocator();

        errors.pushLocator(ACTION);
        def.setOperDo(parseOperationDef(mapAction.get(ACTION), errors));
        errors.popLocator();

        errors.pushLocator(UNDO_ACTION);
        def.setOperUndo(parseOperationDef(mapAction.get(UNDO_ACTION), errors));
        errors.popLocator();

        // Runs after all known keys have been read, comparing the action's keys against
        // VALID_ACTION.
        ValidateTplSection.checkInvalidate(errors, mapAction, VALID_ACTION);
        return def;
    }

    /**
     * Returns null in three cases: absent input, silently; a non-map, with an error; and a type
     * that isHttp rejects, with an "Unknown operation type" error. Only a def produced by
     * OperationDefHttpParser gets its type, runner and flags set here.
     */
    private static OperationDef parseOperationDef(Object raw, JsonPathErrorCollector errors) {

        OperationDef def = null;
        if (raw instanceof Map<?, ?>) {
            Map<?, ?> mapRaw = (Map<?, ?>) raw;
            String type = StringParser.parseRequired(errors, mapRaw, TYPE);
            if (OperationDefHttpParser.isHttp(type)) {
                def = OperationDefHttpParser.parse(type, mapRaw, errors);
            } else {
                errors.reportError(TYPE, String.format(Locale.ENGLISH, "Unknown operation type %s.", type));
            }

            if (Objects.nonNull(def)) {
                def.setType(type);
                def.setRunner(StringParser.parseNullable(errors, mapRaw, RUNNER));

                // The reentrant and exclusive flags are set only when the key is present, so an
                // absent key keeps whatever value OperationDef already holds.
                Boolean entrant = BooleanParser.parseNullable(errors, mapRaw, RE_ENTRANT);
                if (Objects.nonNull(entrant)) {
                    def.setReentrant(entrant);
                }

                Boolean exclusive = BooleanParser.parseNullable(errors, mapRaw, EXCLUSIVE);
                if (Objects.nonNull(exclusive)) {
                    def.setExclusive(exclusive);
                }
            }
        } else if (raw != null) {
            errors.reportError("Operation definition should be object.");
        }

        return def;
    }
}
