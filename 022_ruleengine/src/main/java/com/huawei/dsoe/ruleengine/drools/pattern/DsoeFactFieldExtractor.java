package com.huawei.dsoe.ruleengine.drools.pattern;

import com.huawei.dsoe.ruleengine.drools.DsoeFactImpl;
import com.huawei.dsoe.ruleengine.util.FindValueByPath;

import java.util.ArrayList;
import java.util.List;

import org.drools.core.base.ValueType;
import org.drools.core.base.extractors.BaseObjectClassFieldReader;
import org.drools.core.common.InternalWorkingMemory;
import org.drools.core.facttemplates.Fact;
import org.drools.core.facttemplates.FactTemplate;

/**
 * Reads a value from a fact-template fact along a compiled path, e.g. ["a", 0, "b"] for a[0].b.
 * The first node names the template field; the rest walk into maps and lists. An empty path reads
 * the fact's whole value map.
 */
public class DsoeFactFieldExtractor extends BaseObjectClassFieldReader {
    private final FactTemplate factTemplate;

    private final List<Object> pathNodes;

    public DsoeFactFieldExtractor(FactTemplate factTemplate, List<Object> pathNodes) {
        super(pathNodes.isEmpty() ? -1 : factTemplate.getFieldTemplateIndex(String.valueOf(pathNodes.get(0))),
                Object.class, ValueType.OBJECT_TYPE);
        this.factTemplate = factTemplate;
        this.pathNodes = new ArrayList<>(pathNodes);
    }

    @Override
    public Object getValue(InternalWorkingMemory workingMemory, Object object) {
        if (!(object instanceof Fact)) {
            return null;
        }
        Fact fact = (Fact) object;
        if (pathNodes.isEmpty()) {
            return fact instanceof DsoeFactImpl ? ((DsoeFactImpl) fact).getValuesMap() : null;
        }
        Object first = fact.getFieldValue((String) pathNodes.get(0));
        if (pathNodes.size() == 1) {
            return first;
        }
        return new FindValueByPath(first).find(pathNodes.subList(1, pathNodes.size()));
    }

    @Override
    public boolean isSelfReference() {
        return pathNodes.isEmpty();
    }

    public FactTemplate getFactTemplate() {
        return factTemplate;
    }
}
