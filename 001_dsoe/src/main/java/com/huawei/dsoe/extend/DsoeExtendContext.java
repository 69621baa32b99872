/*
 * Carries per-request context (headers, a JSON blob of customized parameters and three
 * string-keyed maps), filled either by Jackson through the no-arg constructor and setters or in
 * code through the Builder. Every property is marked WRITE_ONLY, so Jackson reads them from JSON
 * but leaves them out when the object is serialized, and unknown JSON fields are ignored rather
 * than failing. The Builder copies the header, node and request-context maps into immutable Guava
 * maps. The extend-context map is copied into a mutable ConcurrentHashMap, so it is the only one
 * of those maps that can still change after build.
 */
package com.huawei.dsoe.extend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class DsoeExtendContext {
    /**
     * Request header parameters.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private Map<String, String> reqHeader = new ConcurrentHashMap<>();

    /**
     * Customized parameters.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private JsonNode customizedParam;

    /**
     * Node information.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private Map<String, Object> nodes = new ConcurrentHashMap<>();

    /**
     * Request custom context parameters.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private Map<String, Object> reqCustomContext = new ConcurrentHashMap<>();

    /**
     * Extended context parameters.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private Map<String, Object> extendContext = new ConcurrentHashMap<>();

    public DsoeExtendContext() {

    }

    /**
     * Takes the builder's map references without copying, so two contexts built from one builder
     * share the same map objects.
     */
    private DsoeExtendContext(Builder builder) {
        this.reqHeader = builder.reqHeader;
        this.customizedParam = builder.customizedParam;
        this.nodes = builder.nodes;
        this.reqCustomContext = builder.reqCustomContext;
        this.extendContext = builder.extendContext;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Map<String, String> getReqHeader() {
        return reqHeader;
    }

    public JsonNode getCustomizedParam() {
        return customizedParam;
    }

    public Map<String, Object> getNodes() {
        return nodes;
    }

    public Map<String, Object> getReqCustomContext() {
        return reqCustomContext;
    }

    public Map<String, Object> getExtendContext() {
        return extendContext;
    }

    /**
     * Setters store the given map itself, not a copy, and can swap an immutable map for a mutable
     * one or for null.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public void setReqHeader(Map<String, String> reqHeader) {
        this.reqHeader = reqHeader;
    }

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public void setCustomizedParam(JsonNode customizedParam) {
        this.customizedParam = customizedParam;
    }

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public void setNodes(Map<String, Object> nodes) {
        this.nodes = nodes;
    }

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public void setReqCustomContext(Map<String, Object> reqCustomContext) {
        this.reqCustomContext = reqCustomContext;
    }

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public void setExtendContext(Map<String, Object> extendContext) {
        this.extendContext = extendContext;
    }

    public static final class Builder {
        private Map<String, String> reqHeader = new ConcurrentHashMap<>();

        private JsonNode customizedParam;

        private Map<String, Object> nodes = new ConcurrentHashMap<>();

        private Map<String, Object> reqCustomContext = new ConcurrentHashMap<>();

        private Map<String, Object> extendContext = new ConcurrentHashMap<>();

        private Builder() {
        }

        public Builder withReqHeader(Map<String, String> param) {
            // ImmutableMap.copyOf takes a snapshot that later changes to param do not affect, and
            // throws NullPointerException on a null map, key or value.
            this.reqHeader = ImmutableMap.copyOf(param);
            return this;
        }

        public Builder withCustomizedParam(JsonNode param) {
            this.customizedParam = param;
            return this;
        }

        public Builder withNodes(Map<String, Object> param) {
            this.nodes = ImmutableMap.copyOf(param);
            return this;
        }

        public Builder withReqCustomContext(Map<String, Object> param) {
            this.reqCustomContext = ImmutableMap.copyOf(param);
            return this;
        }

        public Builder withExtendContext(Map<String, Object> param) {
            // Copied into a ConcurrentHashMap rather than an immutable map, so entries can still
            // be added to the built context; null keys and values are rejected here too.
            this.extendContext = new ConcurrentHashMap<>(param);
            return this;
        }

        /**
         * Any field not set keeps the builder default: an empty ConcurrentHashMap, or null for
         * customizedParam.
         */
        public DsoeExtendContext build() {
            return new DsoeExtendContext(this);
        }
    }
}
