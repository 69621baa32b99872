package com.huawei.dsoe.ruleengine.drools.pattern;

import com.huawei.dsoe.ruleengine.parserutil.YamlParser;
import com.huawei.dsoe.ruleengine.util.FindValueByPath;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.drools.core.base.ValueType;
import org.drools.core.base.extractors.BaseObjectClassFieldReader;
import org.drools.core.common.InternalWorkingMemory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a value from an event object (a declared type bean) along a compiled path. The first node
 * is the bean property; the rest walk into its plain map and list form. An empty path reads the
 * whole event as a plain map. Values come back as plain trees (maps, lists, strings, numbers), the
 * same form the consequence binds.
 */
public class DsoeEventFieldExtractor extends BaseObjectClassFieldReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(DsoeEventFieldExtractor.class);

    private final List<Object> pathNodes;

    public DsoeEventFieldExtractor(List<Object> pathNodes) {
        super(-1, Object.class, ValueType.OBJECT_TYPE);
        this.pathNodes = new ArrayList<>(pathNodes);
    }

    @Override
    public Object getValue(InternalWorkingMemory workingMemory, Object object) {
        if (object == null) {
            return null;
        }
        if (pathNodes.isEmpty()) {
            return YamlParser.convertValue(object);
        }
        Object first;
        try {
            first = PropertyUtils.getSimpleProperty(object, String.valueOf(pathNodes.get(0)));
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException
                | IllegalArgumentException e) {
            LOGGER.warn("Read property {} of {} failed: {}", pathNodes.get(0), object.getClass().getName(),
                    e.getMessage());
            return null;
        }
        Object plain = YamlParser.convertValue(first);
        if (pathNodes.size() == 1) {
            return plain;
        }
        return new FindValueByPath(plain).find(pathNodes.subList(1, pathNodes.size()));
    }

    @Override
    public boolean isSelfReference() {
        return pathNodes.isEmpty();
    }
}
