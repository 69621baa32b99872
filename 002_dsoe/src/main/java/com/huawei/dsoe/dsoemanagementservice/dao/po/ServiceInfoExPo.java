/*
 * Pairs a byte-array service id with a detail properties string; the id is copied on each get and
 * set.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

public class ServiceInfoExPo implements Serializable {
    private static final long serialVersionUID = -3157286489293176634L;

    private byte[] id;

    private String detailProperties;

    public byte[] getId() {
        return ArrayUtils.clone(id);
    }

    public void setId(final byte[] id) {
        this.id = ArrayUtils.clone(id);
    }

    /**
     * The getter and setter are named for properties but read and write the detailProperties
     * field.
     */
    public String getProperties() {
        return detailProperties;
    }

    public void setProperties(String detailProps) {
        this.detailProperties = detailProps;
    }
}
