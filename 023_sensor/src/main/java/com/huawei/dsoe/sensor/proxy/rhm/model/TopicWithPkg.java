/*
 * Value pair of a topic and a package name whose equals and hashCode both cover both fields, so
 * instances can serve as keys in hash-based collections.
 */
package com.huawei.dsoe.sensor.proxy.rhm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicWithPkg {

    private String topic;
    private String pkg;

    @Override
    public String toString() {
        // Renders as {topic='a', pkg='b'}; a null field prints as null.
        return "{topic='" + topic + '\''
                + ", pkg='" + pkg + '\''
                + '}';
    }

    @Override
    public int hashCode() {
        // Objects.hash and Objects.equals accept nulls, so either field may be null. The setters
        // change hashed fields, so mutating an instance while it is a HashMap key or HashSet
        // member makes it unreachable there.
        return Objects.hash(topic, pkg);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof rejects null and admits subclasses.
        if (!(obj instanceof TopicWithPkg)) {
            return false;
        }
        TopicWithPkg topicWithPkg = (TopicWithPkg) obj;
        return (Objects.equals(topic, topicWithPkg.getTopic())) && (Objects.equals(pkg, topicWithPkg.getPkg()));
    }

    public TopicWithPkg() {
    }

    public TopicWithPkg(String topic, String pkg) {
        this.topic = topic;
        this.pkg = pkg;
    }

    public String getTopic() {
        return topic;
    }

    public String getPkg() {
        return pkg;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
