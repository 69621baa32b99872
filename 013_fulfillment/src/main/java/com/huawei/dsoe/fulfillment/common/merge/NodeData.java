/*
 * Wraps one raw merge value and sorts it into a map, a list or a simple value, so merge code can
 * branch on its kind and read typed views of it.
 */
package com.huawei.dsoe.fulfillment.common.merge;

import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.List;
import java.util.Map;

public class NodeData {
    private Object value;

    public boolean isMap() {
        return value != null && Map.class.isAssignableFrom(value.getClass());
    }

    public boolean isList() {
        return value != null && List.class.isAssignableFrom(value.getClass());
    }

    public boolean isSimple() {
        return !isList() && !isMap();
    }

    public boolean isComplex() {
        return isList() || isMap();
    }

    /**
     * Each typed getter returns null unless the value is of that kind.
     */
    public Map<String, Object> getMapValue() {
        return isMap() ? CastUtil.castMap(value) : null;
    }

    public List<Object> getListValue() {
        return isList() ? CastUtil.castList(value) : null;
    }

    public boolean isNull() {
        return value == null;
    }

    /**
     * Null, an empty map or an empty list count as empty; any non-null simple value does not.
     */
    public boolean isEmpty() {
        if (isNull()) {
            return true;
        }
        Map<String, Object> mapValue = getMapValue();
        if (mapValue != null && mapValue.isEmpty()) {
            return true;
        }
        List<Object> listValue = getListValue();
        return listValue != null && listValue.isEmpty();
    }

    public NodeData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
