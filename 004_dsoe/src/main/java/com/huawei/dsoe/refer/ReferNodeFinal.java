/*
 * Typed view of a resolved refer node's property map, as written by ReferDrafter with referId,
 * referRole and referKey.
 */
package com.huawei.dsoe.refer;

import java.util.Map;

public class ReferNodeFinal {
    private String referId;
    private String referRole;
    private Object referKey;
    
    /**
     * convert the properties of an refer node.
     * @param props properties
     */
    public static ReferNodeFinal convert(Object props) {
        if (!(props instanceof Map)) {
            return null;
        }
        Map<?, ?> mapProp = (Map) props;
        Object referId = mapProp.get(ReferKeywords.REFER_ID);
        Object referRole = mapProp.get(ReferKeywords.REFER_ROLE);
        Object referKey = mapProp.get(ReferKeywords.REFER_KEY);
        // Returns null unless referId and referRole are strings and referKey is present; the key
        // may be of any type. For example, {referId: "s1", referRole: "db", referKey: 7} converts,
        // while a map lacking referId yields null.
        if (!(referId instanceof String) || !(referRole instanceof String) || referKey == null) {
            return null;
        }

        ReferNodeFinal rn = new ReferNodeFinal();
        rn.referId = (String) referId;
        rn.referRole = (String) referRole;
        rn.referKey = referKey;
        return rn;
    }

    public String getReferId() {
        return referId;
    }

    public String getReferRole() {
        return referRole;
    }

    public Object getReferKey() {
        return referKey;
    }

}
