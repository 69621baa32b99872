package com.huawei.dsoe.ruleengine.drools;

import java.util.HashMap;
import java.util.Map;

import org.drools.core.facttemplates.Fact;
import org.drools.core.facttemplates.FactTemplate;
import org.drools.core.facttemplates.FieldTemplate;

/**
 * A fact of a fact template whose values are kept in a map keyed by field name. Field indexes are
 * resolved through the template; names the template does not know are kept as well, so the whole
 * map can be handed to consequences and paths.
 */
public class DsoeFactImpl implements Fact {
    private final FactTemplate factTemplate;

    private final long factId;

    private final Map<String, Object> values = new HashMap<>();

    public DsoeFactImpl(FactTemplate factTemplate, long factId, Map<String, Object> values) {
        this.factTemplate = factTemplate;
        this.factId = factId;
        if (values != null) {
            this.values.putAll(values);
        }
    }

    @Override
    public Object getFieldValue(int index) {
        FieldTemplate field = factTemplate.getFieldTemplate(index);
        return field == null ? null : values.get(field.getName());
    }

    @Override
    public Object getFieldValue(String name) {
        return values.get(name);
    }

    @Override
    public void setFieldValue(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public void setFieldValue(int index, Object value) {
        FieldTemplate field = factTemplate.getFieldTemplate(index);
        if (field != null) {
            values.put(field.getName(), value);
        }
    }

    @Override
    public long getFactId() {
        return factId;
    }

    @Override
    public FactTemplate getFactTemplate() {
        return factTemplate;
    }

    /**
     * The live value map of this fact.
     *
     * @return Map<String, Object>
     */
    public Map<String, Object> getValuesMap() {
        return values;
    }
}
