/*
 * Renders every parsed type except the two base event types as a plain Drools type declaration
 * that holds only the fields, one string per type ending with a line separator.
 */
package com.huawei.dsoe.ruleengine.drools.declare.impl;

import com.huawei.dsoe.ruleengine.drools.declare.api.DsoeNodeParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DsoeNodeToFactParser extends DsoeNodeParser<List<String>> {

    private static final Logger LOG = LoggerFactory.getLogger(DsoeNodeToFactParser.class);

    @Override
    protected List<String> generateDeclare(Map<String, RuleModel> models,
        Map<String, Map<String, String>> mFields) {
        List<String> declares = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> entry : mFields.entrySet()) {
            //跳过不必要事件
            String type = entry.getKey();
            // The base event types are skipped here too, so they are never declared as plain
            // facts.
            if (ignoreSuperEventDeclare(type)) {
                continue;
            }
            // 生成Declare
            StringBuilder declare = new StringBuilder();
            // A type with no properties still produces a block, with an empty line between the
            // declare line and end.
            declare.append("declare ").append(type).append(System.lineSeparator())
                .append(joinFields(entry.getValue())).append(System.lineSeparator())
                .append("end").append(System.lineSeparator());
            declares.add(declare.toString());
        }
        return declares;
    }

    @Override
    protected Logger logger() {
        return LOG;
    }
}
