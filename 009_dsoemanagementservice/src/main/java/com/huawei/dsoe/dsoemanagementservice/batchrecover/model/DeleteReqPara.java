/*
 * Carries the parameters of one delete request: the target id, a recycle-bin choice kept as a
 * string, and a Jackson JSON tree of customized parameters. There are no defaults, so each field
 * is null until set.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.model;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * 删除服务请求参数
 */
public class DeleteReqPara {
    private String id;
    private String toRecycleBin;
    private JsonNode customizedParam;

    public void setId(String id) {
        this.id = id;
    }

    public void setToRecycleBin(String toRecycleBin) {
        this.toRecycleBin = toRecycleBin;
    }

    public void setCustomizedParam(JsonNode customizedParam) {
        this.customizedParam = customizedParam;
    }

    public String getId() {
        return id;
    }

    public String getToRecycleBin() {
        return toRecycleBin;
    }

    public JsonNode getCustomizedParam() {
        return customizedParam;
    }
}
