/*
 * Converts closed-loop events between their JSON form, the Event model and the ClosedLoopEventPo
 * row. Going to the row, each Po field except eventDetails is filled from the same-named JSON
 * attribute, passed through the field's ConvertPolicy converter for Event when one exists, and
 * removed from a cloned node; the attributes left over become the eventDetails JSON text, or on a
 * patch are merged into the stored details. Going back, the Po fields are read through the same
 * converters in the other direction and the details map is laid over them. Smaller helpers read
 * text attributes and copy string fields by matching names.
 */
package com.huawei.dsoe.eca.dao.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.eca.dao.model.ClosedLoopEventPo;
import com.huawei.dsoe.eca.dao.utils.converter.ConvertPolicy;
import com.huawei.dsoe.eca.dao.utils.converter.FieldConverter;
import com.huawei.dsoe.eca.model.Event;
import com.huawei.dsoe.util.MapMerge;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.reflect.JavaEntityUtil;
import com.huawei.netmatrix.unicbb.util.reflect.ReflectionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EventConvertUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(EventConvertUtil.class);

    private static final String ATTR_DETAILS = "eventDetails";

    private static final String ATTR_ID = "id";

    private EventConvertUtil() {

    }

    public static String getEventId(JsonNode event) {
        return EventConvertUtil.getAttribute(event, ATTR_ID);
    }

    /**
     * Returns null for a null or JSON-null node, an empty attribute name, or an absent or
     * JSON-null attribute; any other value is rendered with asText, so a number 5 comes back as
     * "5".
     */
    public static String getAttribute(JsonNode jsonNode, String attribute) {
        if (JsonNodeUtil.isNullJsonNode(jsonNode) || StringUtils.isEmpty(attribute)) {
            return null;
        }

        JsonNode attrNode = jsonNode.get(attribute);
        return JsonNodeUtil.isNullJsonNode(attrNode) ? null : attrNode.asText();
    }

    /**
     * Only String-typed fields of dstData are considered, and a field is set only when the
     * attribute is present and not JSON null, so other fields keep their values. With remove true
     * the attribute is dropped from the source node whether or not it held a value, leaving only
     * unmapped attributes behind.
     */
    public static void copyStrAttr(JsonNode jsonNode, Object dstData, boolean remove) {
        if (JsonNodeUtil.isNullJsonNode(jsonNode) || Objects.isNull(dstData) || !jsonNode.isObject()) {
            return;
        }

        ObjectNode srcData = (ObjectNode) jsonNode;
        List<Field> fields = JavaEntityUtil.getAllField(dstData.getClass());
        for (Field field : fields) {
            if (!String.class.isAssignableFrom(field.getType())) {
                continue;
            }

            String value = EventConvertUtil.getAttribute(srcData, field.getName());
            if (Objects.nonNull(value)) {
                JavaEntityUtil.setFieldValue(field, dstData, value);
            }

            if (remove) {
                srcData.remove(field.getName());
            }
        }
    }

    /**
     * Round-trips the object through JSON with nulls kept so any shape can be read as an Event;
     * the full attribute map is also stored as properties so attributes Event does not model are
     * kept.
     */
    public static Event convertToEvent(Object event) throws ServiceException {
        String eventBody = JsonUtil.toJsonWithNull(event);
        Event eventMo = JsonUtil.fromJson(eventBody, Event.class);
        if (Objects.isNull(eventMo)) {
            throw new BadReqException("closedloop.eca.inner_param_invalid.error", new String[] {"event", "null"});
        }

        Map<String, Object> eventProperties = JsonUtil.fromJsonMap(eventBody, String.class, Object.class);
        eventMo.setProperties(eventProperties);

        // pkgName and typeName mirror serviceType and eventType.
        eventMo.setPkgName(eventMo.getServiceType());
        eventMo.setTypeName(eventMo.getEventType());
        return eventMo;
    }

    public static JsonNode convertToJsonNode(Event event) throws ServiceException {
        Map<String, Object> eventMap = convertToMap(event);
        return JsonUtil.toJsonNode(JsonUtil.toJsonWithNull(eventMap));
    }

    /**
     * The serialized Event fields are written over the event's existing properties map, so a
     * modeled field wins over a property with the same key; the map returned is that same
     * properties object, changed in place.
     */
    public static Map<String, Object> convertToMap(Event event) throws ServiceException {
        Map<String, Object> eventMap = JsonUtil.fromJsonMap(JsonUtil.toJsonWithNull(event), String.class, Object.class);
        if (Objects.isNull(eventMap)) {
            throw new BadReqException("closedloop.eca.inner_param_invalid.error", new String[] {"event", "null"});
        }

        Map<String, Object> properties = event.getProperties();
        properties.putAll(eventMap);
        return properties;
    }

    public static ClosedLoopEventPo convert(JsonNode event, boolean isPatch, Map<String, Object> dbEventDetails)
            throws ServiceException {
        // Anything other than a JSON object yields null.
        if (JsonNodeUtil.isNullJsonNode(event) || !(event instanceof ObjectNode)) {
            return null;
        }

        // Cloned because convertFiled removes each mapped attribute, and the caller's node must
        // stay unchanged.
        ObjectNode eventNode = (ObjectNode) JsonNodeUtil.clone(event);
        ClosedLoopEventPo eventPo = new ClosedLoopEventPo();
        List<Field> fields = JavaEntityUtil.getAllField(ClosedLoopEventPo.class);
        for (Field field : fields) {
            // eventDetails is built from the leftover attributes below rather than read as an
            // attribute.
            if (ATTR_DETAILS.equalsIgnoreCase(field.getName())) {
                continue;
            }

            ConvertPolicy convertPolicy = ModelConvertUtil.getConvertPolicy(field, Event.class);
            FieldConverter converter =
                    Objects.nonNull(convertPolicy) ? convertPolicy.type().getConverter() : null;
            convertFiled(eventNode, eventPo, field.getName(), converter);
        }

        // For a patch with stored details, isEmptyJson also strips empty values from the leftover
        // node; if nothing remains the details stay unset on the Po, otherwise the leftovers are
        // merged into the stored map, which is changed in place. In every other case the leftover
        // node becomes the details as it is.
        if (isPatch && MapUtils.isNotEmpty(dbEventDetails)) {
            if (!JsonNodeUtil.isEmptyJson(eventNode)) {
                Map<String, Object> patch = JsonUtil.getMapper().convertValue(eventNode,
                        new TypeReference<Map<String, Object>>() {
                        });
                try {
                    MapMerge.mergeMap(dbEventDetails, patch);
                    eventPo.setEventDetails(JsonUtil.toJson(dbEventDetails));
                } catch (ExceptionWithJsonPath exception) {
                    LOGGER.warn("merge event details failed", exception);
                    throw new BadReqException("closedloop.eca.inner_param_invalid.error",
                            new String[] {ATTR_DETAILS, exception.getMessage()});
                }
            }
        } else {
            eventPo.setEventDetails(JsonUtil.toJson(eventNode));
        }

        return eventPo;
    }

    /**
     * Inverse of the JSON-to-row conversion: each non-details field is read by reflection and
     * converted forward. The details keys are added afterwards, so a details key equal to a Po
     * field name replaces that field's value.
     */
    public static JsonNode convert(ClosedLoopEventPo eventPo) throws ServiceException {
        if (Objects.isNull(eventPo)) {
            return null;
        }
        List<Field> fields = JavaEntityUtil.getAllField(ClosedLoopEventPo.class);
        Map<String, Object> eventMap = new HashMap<>();
        for (Field field : fields) {
            if (ATTR_DETAILS.equalsIgnoreCase(field.getName())) {
                continue;
            }

            ConvertPolicy convertPolicy = ModelConvertUtil.getConvertPolicy(field, Event.class);
            FieldConverter converter =
                    Objects.nonNull(convertPolicy) ? convertPolicy.type().getConverter() : null;
            reverseField(eventMap, eventPo, field.getName(), converter);
        }

        if (StringUtils.isNotEmpty(eventPo.getEventDetails())) {
            eventMap.putAll(JsonUtil.fromJson(eventPo.getEventDetails(), new TypeReference<Map<String, Object>>() {
            }));
        }
        return JsonUtil.toJsonNode(JsonUtil.toJson(eventMap));
    }

    /**
     * A null or empty list gives an immutable empty list; otherwise rows map one to one, and a
     * null row yields a null entry.
     */
    public static List<JsonNode> convert(List<ClosedLoopEventPo> eventPoList) throws ServiceException {
        if (CollectionUtils.isEmpty(eventPoList)) {
            return Collections.emptyList();
        }

        List<JsonNode> eventList = new ArrayList<>(eventPoList.size());
        for (ClosedLoopEventPo po : eventPoList) {
            eventList.add(convert(po));
        }
        return eventList;
    }

    /**
     * The attribute is read as text, null when absent or JSON null, and with a converter is turned
     * back into the field's stored form through reverse. Removing it afterwards is what leaves
     * only unmapped attributes for eventDetails.
     */
    private static void convertFiled(ObjectNode eventNode, ClosedLoopEventPo eventPo, String attr,
            FieldConverter converter) throws ServiceException {
        JsonNode attrNode = eventNode.get(attr);
        Object fieldValue = JsonNodeUtil.isNullJsonNode(attrNode) ? null : attrNode.asText();
        if (converter != null) {
            fieldValue = converter.reverse(fieldValue, String.class);
        }
        // 根据属性名去填充Po
        ReflectionUtil.setFieldValue(eventPo, attr, fieldValue);

        // 将属性删除
        eventNode.remove(attr);
    }

    /**
     * With a converter the value is converted forward to String; the entry is put under the
     * field's own name even when the value is null.
     */
    private static void reverseField(Map<String, Object> eventMap, ClosedLoopEventPo eventPo, String attr,
            FieldConverter converter) throws ServiceException {
        Object fieldValue = ReflectionUtil.getFieldValue(eventPo, attr);
        if (converter != null) {
            fieldValue = converter.convert(fieldValue, String.class);
        }

        eventMap.put(attr, fieldValue);
    }
}
