/*
 * Pairs a draft id with the rule-version string kept for it. The id array is copied by the setter
 * and again by the getter, so later changes to either array leave the stored id untouched.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

import org.apache.commons.lang.ArrayUtils;

/**
 * 保存草案的规则版本
 *
 */
public class ImplPackageVersionPo implements Serializable {

    private static final long serialVersionUID = 6737315357293756314L;

    /**
     * 草案ID
     */
    private byte[] id;

    /**
     * 规则版本
     */
    private String packageVersion;

    /**
     * 获取草案ID
     *
     * @return id
     */
    public byte[] getId() {
        // ArrayUtils.clone returns null for a null id instead of throwing, so an unset id comes
        // back as null.
        return ArrayUtils.clone(this.id);
    }

    /**
     * 设置草案ID
     *
     * @param id 草案ID
     */
    public void setId(byte[] id) {
        this.id = ArrayUtils.clone(id);
    }

    /**
     * 获取规则版本
     *
     * @return 规则版本
     */
    public String getPackageVersion() {
        return this.packageVersion;
    }

    /**
     * 设置规则版本
     *
     * @param packageVersion 规则版本
     */
    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }
}
