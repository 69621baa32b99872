/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.model.base.message.SDNOMessageHeaders,
 * written from its callers in this project. The headers of a bus message: its topic and a list of name/value
 * attributes; getHeaders gives them as one map ("topic" plus each attribute).
 */
package com.huawei.netmatrix.unicbb.model.base.message;

import com.huawei.netmatrix.unicbb.model.base.NVString;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SDNOMessageHeaders {
    private static final String TOPIC = "topic";

    private String topic;

    private List<NVString> attributes = new ArrayList<>();

    public SDNOMessageHeaders() {
    }

    public SDNOMessageHeaders(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public List<NVString> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<NVString> attributes) {
        this.attributes = attributes == null ? new ArrayList<>() : new ArrayList<>(attributes);
    }

    public Map<String, Object> getHeaders() {
        Map<String, Object> headers = new LinkedHashMap<>();
        headers.put(TOPIC, topic);
        for (NVString attribute : attributes) {
            if (attribute != null && attribute.getName() != null) {
                headers.put(attribute.getName(), attribute.getValue());
            }
        }
        return headers;
    }
}
