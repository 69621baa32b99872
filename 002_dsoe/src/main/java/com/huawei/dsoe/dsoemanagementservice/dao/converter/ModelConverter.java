/*
 * Converts semantic model records both ways between the ModelSchema domain object and the ModelPo
 * row, one at a time or as a collection. Going to the row, four identity fields are checked
 * through checkNotNull, and the JSON path schema and related intent index are copied as the text
 * the schema already holds. Coming back, those two texts are parsed into concurrent maps and
 * passed to the schema's constructor and to resumeRelatedIntentIndex. The component keeps no
 * state, so its methods can be called in any order.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.converter;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplIntentIndexJsonPath;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathSchema;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ModelPo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 语义模型PO转换器
 *
 */
@Component
@Lazy
public class ModelConverter {
    /**
     * Labels used only to build the "<label> is null" message given to MOPOConverter.notNull;
     * MODEL stands for the whole object.
     */
    private static final String MODEL = "model";

    private static final String MODEL_SERVICE_TYPE = "model.serviceType";

    private static final String MODEL_SERVICE_TYPE_VERSION = "model.serviceTypeVersion";

    private static final String MODEL_NODE_TYPE = "model.nodeType";

    private static final String MODEL_CATEGORY = "model.category";

    /**
     * 将MO模型转换为PO模型
     *
     * @param modelSchemaList Mo模型列表
     * @return Po模型列表
     * @throws ServiceException 服务异常
     */
    public List<ModelPo> moToPo(Collection<ModelSchema> modelSchemaList) throws ServiceException {
        // The list is sized to the input and keeps only non-null results; an exception from any
        // element's conversion propagates, and then no list is returned.
        List<ModelPo> modelPoList = Lists.newArrayListWithExpectedSize(modelSchemaList.size());
        for (ModelSchema modelSchema : modelSchemaList) {
            ModelPo modelPo = moToPo(modelSchema);
            if (Objects.nonNull(modelPo)) {
                modelPoList.add(modelPo);
            }
        }
        return modelPoList;
    }

    /**
     * 将MO模型转换为PO模型
     *
     * @param modelSchema Mo模型
     * @return Po模型
     * @throws ServiceException 服务异常
     */
    public ModelPo moToPo(ModelSchema modelSchema) throws ServiceException {
        // The checks run in this order: the model, serviceTypeVersion, nodeType, serviceType, then
        // category. When several are null, the message names the first one, e.g.
        // "model.serviceTypeVersion is null"; specialIndexTable and modelType are copied without a
        // check.
        checkNotNull(modelSchema, MODEL);
        ModelPo serviceInfoExPo = new ModelPo();
        serviceInfoExPo.setServiceTypeVersion(checkNotNull(modelSchema.getServiceTypeVersion(),
                MODEL_SERVICE_TYPE_VERSION));
        serviceInfoExPo.setNodeType(checkNotNull(modelSchema.getNodeType(), MODEL_NODE_TYPE));
        serviceInfoExPo.setServiceType(checkNotNull(modelSchema.getServiceType(), MODEL_SERVICE_TYPE));
        serviceInfoExPo.setJsonPathSchema(encodeJsonPathSchema(modelSchema));
        serviceInfoExPo.setRelatedIntentIndex(encodeRelatedIntentIndex(modelSchema));
        serviceInfoExPo.setCategory(checkNotNull(modelSchema.getCategory(), MODEL_CATEGORY));
        serviceInfoExPo.setSpecialIndexTable(modelSchema.getSpecialIndexTable());
        serviceInfoExPo.setModelType(modelSchema.getModelType());
        return serviceInfoExPo;
    }

    /**
     * Returns the schema text held on the MO unchanged, so no serialisation happens on this side.
     */
    private String encodeJsonPathSchema(ModelSchema modelSchema) {
        return modelSchema.getJsonPathSchema();
    }


    /**
     * 将PO模型转换为MO模型
     *
     * @param modelSchemaList Po模型列表
     * @return Mo模型列表
     * @throws ServiceException 服务异常
     */
    public List<ModelSchema> poToMo(Collection<ModelPo> modelSchemaList) throws ServiceException {
        List<ModelSchema> poList = Lists.newArrayListWithExpectedSize(modelSchemaList.size());
        for (ModelPo modelSchema : modelSchemaList) {
            ModelSchema mo = poToMo(modelSchema);
            if (Objects.nonNull(mo)) {
                poList.add(mo);
            }
        }
        return poList;
    }

    /**
     * 将PO模型转换为MO模型
     *
     * @param modelPo  Po模型
     * @return Mo模型
     * @throws ServiceException 服务异常
     */
    public ModelSchema poToMo(ModelPo modelPo) throws ServiceException {
        checkNotNull(modelPo, MODEL);
        // The decoded path map must be built first because ModelSchema takes it in its
        // constructor, and the related intent index is restored last from its own JSON text. Only
        // the PO itself is null-checked; the other fields are copied without checks.
        ModelSchema modelSchema = new ModelSchema(decodeJsonPathSchema(modelPo.getJsonPathSchema()));
        modelSchema.setServiceType(modelPo.getServiceType());
        modelSchema.setServiceTypeVersion(modelPo.getServiceTypeVersion());
        modelSchema.setNodeType(modelPo.getNodeType());
        modelSchema.setCategory(modelPo.getCategory());
        modelSchema.setSpecialIndexTable(modelPo.getSpecialIndexTable());
        modelSchema.setModelType(modelPo.getModelType());
        modelSchema.resumeRelatedIntentIndex(decodeRelatedIntentIndex(modelPo.getRelatedIntentIndex()));
        return modelSchema;
    }

    /**
     * Parses a JSON object of JsonPathSchema values keyed by name, e.g. {"a":{...}} gives one
     * entry under "a". Only null returns early; an empty object, or a parse that yields null,
     * leaves the new map empty. Guava's concurrent map refuses null keys and values, so putAll
     * throws NullPointerException on an entry whose value is null.
     */
    private Map<String, JsonPathSchema> decodeJsonPathSchema(String jsonPathSchema) {
        Map<String, JsonPathSchema> map = Maps.newConcurrentMap();
        if (Objects.isNull(jsonPathSchema)) {
            return map;
        }
        Map<String, JsonPathSchema> tempMap =
                JsonUtil.fromJson(jsonPathSchema, new TypeReference<Map<String, JsonPathSchema>>() {
                });

        if (MapUtils.isNotEmpty(tempMap)) {
            map.putAll(tempMap);
        }
        return map;
    }

    private String encodeRelatedIntentIndex(ModelSchema modelSchema) {
        return modelSchema.getRelatedIntentIndexStr();
    }

    /**
     * Decodes like decodeJsonPathSchema but with ImplIntentIndexJsonPath values, and here an empty
     * string, not only null, skips parsing and returns an empty map.
     */
    private Map<String, ImplIntentIndexJsonPath> decodeRelatedIntentIndex(String relatedIntentIndexStr) {
        Map<String, ImplIntentIndexJsonPath> map = Maps.newConcurrentMap();
        if (StringUtils.isNotEmpty(relatedIntentIndexStr)) {
            Map<String, ImplIntentIndexJsonPath> tempMap =
                    JsonUtil.fromJson(relatedIntentIndexStr,
                            new TypeReference<Map<String, ImplIntentIndexJsonPath>>() {
                            });
            if (MapUtils.isNotEmpty(tempMap)) {
                map.putAll(tempMap);
            }
        }
        return map;
    }

    /**
     * Formats the label into a message such as "model.category is null", passes it with the object
     * to MOPOConverter.notNull, and returns the object unchanged so a getter can be checked and
     * assigned in one expression.
     */
    private <T> T checkNotNull(T obj, String id) throws ServiceException {
        String tip = MessageFormat.format("{0} is null", id);
        MOPOConverter.notNull(obj, tip);
        return obj;
    }
}
