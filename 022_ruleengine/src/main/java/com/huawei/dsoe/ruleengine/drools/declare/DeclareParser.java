/*
 * Turns model YAML and rule DRL bytes into Drools resources for one rule package. parseModels
 * picks the fact or event parser by role, joins the declaration blocks it returns into one text,
 * and wraps that text's UTF-8 bytes as a Resource. parseRules wraps each DRL file's bytes
 * unchanged. The two parsers hold no instance state and are shared by every call.
 */
package com.huawei.dsoe.ruleengine.drools.declare;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.ruleengine.drools.declare.api.IParser;
import com.huawei.dsoe.ruleengine.drools.declare.constant.FactRole;
import com.huawei.dsoe.ruleengine.drools.declare.impl.DsoeNodeToEventParser;
import com.huawei.dsoe.ruleengine.drools.declare.impl.DsoeNodeToFactParser;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.kie.api.io.Resource;
import org.kie.internal.io.ResourceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeclareParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeclareParser.class);

    private static final IParser<Map<String, byte[]>, List<String>> TO_FACT_PARSER = new DsoeNodeToFactParser();

    private static final IParser<Map<String, byte[]>, List<String>> TO_EVENT_PARSER = new DsoeNodeToEventParser();

    private DeclareParser() {
    }

    /**
     * 负责将yaml格式的declare解析为drools Declaration格式的资源
     *
     * @param role
     * @param pkgName
     * @param resource
     * @return 规则引擎语句
     * @throws ServiceException
     */
    public static Resource parseModels(FactRole role, String pkgName,
        Map<String, byte[]> resource) throws ServiceException {
        List<String> declares;
        // A null role throws NullPointerException from the switch; the default branch is reached
        // only by an enum constant that has no case here.
        switch (role) {
            case FACT:
                declares = TO_FACT_PARSER.parse(resource);
                break;
            case EVENT:
                declares = TO_EVENT_PARSER.parse(resource);
                break;
            default:
                throw new ServiceException(role + " role not found!");
        }
        // Null or empty output yields null rather than an empty resource, so callers must check
        // for null. This happens when every input file failed to read or every type was skipped.
        if (CollectionUtils.isEmpty(declares)) {
            LOGGER.error("DeclareParser, parse model in package {} is empty.", pkgName);
            return null;
        }
        // Each block already ends with a line separator, so an empty joiner still keeps each end
        // and the next declare on separate lines.
        String declareStr = String.join("", declares);
        LOGGER.warn("{} generate declare string:{}{}", pkgName, System.lineSeparator(),
            declareStr);
        return ResourceFactory.newByteArrayResource(declareStr.getBytes(StandardCharsets.UTF_8));
    }

    public static List<Resource> parseRules(String pkgName,
        Map<String, byte[]> drlFiles) {
        if (MapUtils.isEmpty(drlFiles)) {
            LOGGER.warn("Parse rules failed, drlFiles in {} is empty.", pkgName);
            return Collections.emptyList();
        }
        // Only the byte contents are used; file names are dropped, and the list follows the map's
        // iteration order.
        return drlFiles.values().stream()
            .map(ResourceFactory::newByteArrayResource)
            .collect(Collectors.toList());
    }

    /**
     * Lowercases with a fixed locale and replaces every hyphen and dot with an underscore, e.g.
     * 'CPU-Rule.v2' becomes 'cpu_rule_v2'; a null name throws NullPointerException.
     */
    public static String convertPkgName(String pkgName) {
        // 包名转换 -> 规则名转换
        return pkgName.toLowerCase(Locale.ENGLISH).replaceAll("[-.]", "_");
    }

}
