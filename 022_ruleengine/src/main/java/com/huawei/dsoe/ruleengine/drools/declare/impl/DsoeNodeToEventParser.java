/*
 * Renders every parsed type except the two base event types as a Drools event declaration, one
 * string per type that ends with a line separator.
 */
package com.huawei.dsoe.ruleengine.drools.declare.impl;

import com.huawei.dsoe.ruleengine.drools.declare.api.DsoeNodeParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将事件网元解析为事件声明
 *
 */
public class DsoeNodeToEventParser extends DsoeNodeParser<List<String>> {

    private static final Logger LOG = LoggerFactory.getLogger(DsoeNodeToEventParser.class);

    @Override
    protected List<String> generateDeclare(Map<String, RuleModel> models,
        Map<String, Map<String, String>> mFields) {
        List<String> declares = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> entry : mFields.entrySet()) {
            //跳过不必要事件
            String type = entry.getKey();
            if (ignoreSuperEventDeclare(type)) {
                continue;
            }
            // 生成Declare
            StringBuilder declare = new StringBuilder();
            // The @role( event ) line makes Drools treat instances of the type as events rather
            // than plain facts.
            declare
                .append("declare ").append(type).append(System.lineSeparator())
                .append("@role( event )").append(System.lineSeparator());

            // The lookup always finds a model, because the field map keys come from the same
            // merged model map.
            String expire = models.get(type).getExpire();
            // With metadata expires '10m' the block reads declare T, @role( event ), @expires( 10m
            // ), the field lines, then end; without it the @expires line is left out.
            if (StringUtils.isNotEmpty(expire)) {
                declare.append("@expires( ").append(expire).append(" )").append(System.lineSeparator());
            }
            declare.append(joinFields(entry.getValue()))
                .append(System.lineSeparator())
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
