/*
 * Looks up the ModelSchema for a service type, version and node type, and builds and saves one
 * from catalog node-type metadata when none exists. The public entry points are synchronized on
 * this component and share one pattern: query with the inherited getModelSchema, and fall back to
 * genModelSchemaByTemplate if the result is null. Generation reads the node type from the catalog
 * and parses its metadata map into a Metadata object. It optionally parses special (secondary)
 * index settings, then marks each configured JSON path with an index kind through setter callbacks
 * handed to the inherited handlers. Finally it adjusts table fields and persists the result. The
 * special index configuration must be parsed before the index handlers run, because the setters
 * read it.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexHandleInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMode;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IsIndexed;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.Metadata;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSpecialIndexConfig;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.exception.BusinessThreadLocal;
import com.huawei.dsoe.metamodel.NodeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ModelSchemaMgr extends ModelSchemaMgrSuper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ModelSchemaMgr.class);

    /**
     * A resourceMapping value must split into exactly this many segments to be applied.
     */
    private static final int THREE_SEGMENT_METATA_LENGTH = 3;

    /**
     * Position of the segment that holds the "controlled" flag; position 1 holds the resource
     * type.
     */
    private static final int THREE_SEGMENT_VALUE_INDEX = 2;

    /**
     * 获取该servcieType下nodeType的模型结构，若不存在则自动创建
     *
     * @param serviceType
     * @param serviceTypeVersion
     * @param nodeType
     * @return
     * @throws ServiceException
     */
    public synchronized ModelSchema getModelSchemaOnSaveImpl(String serviceType,
            String serviceTypeVersion, String nodeType) throws ServiceException {
        // Because the method is synchronized, concurrent callers on this instance cannot both find
        // no schema and both generate one.
        ModelSchema modelSchema = getModelSchema(serviceType, serviceTypeVersion, nodeType);

        if (Objects.nonNull(modelSchema)) {// 模型schema获取非空
            return modelSchema;
        } else {
            // 查询不到,则根据servieTypes生成
            LOGGER.error("getModelSchemaOnSaveImpl genModelSchemaByTemplate nodeType: {}", nodeType);
            // Whether the node counts as an intent node is decided by ServiceTypeParser. Saving a
            // schema never runs in upgrade mode.
            return genModelSchemaByTemplate(serviceType, serviceTypeVersion, nodeType,
                    ServiceTypeParser.isIntentNodeType(serviceType, nodeType), false);
        }
    }

    /**
     * 获取该servcieType下nodeType的模型结构，若不存在则自动创建
     *
     * @param serviceType
     * @param serviceTypeVersion
     * @param nodeType
     * @return
     * @throws ServiceException
     */
    public synchronized ModelSchema getModelSchemaOnSaveIntent(String serviceType,
            String serviceTypeVersion, String nodeType) throws ServiceException {
        ModelSchema modelSchema = getModelSchema(serviceType, serviceTypeVersion, nodeType);

        if (Objects.nonNull(modelSchema)) {// 模型schema获取非空
            return modelSchema;
        } else {
            // 查询不到,则根据servieTypes生成
            LOGGER.error("getModelSchemaOnSaveIntent genModelSchemaByTemplate nodeType: {}",
                    nodeType);
            // Unlike getModelSchemaOnSaveImpl, the node is always treated as an intent node here,
            // whatever its type.
            return genModelSchemaByTemplate(serviceType, serviceTypeVersion, nodeType, true,
                    false);
        }
    }

    /**
     * serviceType模型升级时，检索该模型的所有对应的nodeType的模型结构
     *
     * @param serviceType
     * @param serviceTypeVersion
     * @throws ServiceException
     */
    public synchronized void checkAllModelSchema(String serviceType, String serviceTypeVersion,
            boolean isUpgrade) throws ServiceException {
        // 获取该serviceType下的所有nodeType名称

        List<String> allNodeTypeNames = getAllNodeTypeNames(serviceType, serviceTypeVersion);

        // 首先校验虚拟服务类型的模型结构信息
        ModelSchema modelSchema = getModelSchema(serviceType, serviceTypeVersion, serviceType);

        // The service type name itself is used as a node type for the virtual service schema, and
        // that schema is always built as an intent node.
        if (Objects.isNull(modelSchema)) {
            // 查询不到,则根据servieTypes生成
            LOGGER.warn("checkAllModelSchema genModelSchemaByTemplate nodeType: {}", serviceType);
            genModelSchemaByTemplate(serviceType, serviceTypeVersion, serviceType, true, isUpgrade);
        }

        // 循环其下所有nodeType的模型，如果该nodeType对应的schema不存在则创建
        for (String nodeTypeName : allNodeTypeNames) {
            // 获取模型结构
            modelSchema = getModelSchema(serviceType, serviceTypeVersion, nodeTypeName);
            // 模型结构为空
            if (Objects.isNull(modelSchema)) {
                // 查询不到,则根据servieTypes生成
                LOGGER.warn("checkAllModelSchema genModelSchemaByTemplate nodeType: {}",
                        nodeTypeName);
                // Only missing schemas are generated. Existing ones are left as they are, even
                // during an upgrade.
                genModelSchemaByTemplate(serviceType, serviceTypeVersion, nodeTypeName,
                        ServiceTypeParser.isIntentNodeType(serviceType, nodeTypeName), isUpgrade);
            }
        }
    }

    /**
     * Builds a schema and saves it; the result is whatever saveModelToDB returns. The package name
     * is put into a thread-local before the catalog is read, and it is not cleared here.
     */
    private ModelSchema genModelSchemaByTemplate(String serviceType, String serviceTypeVersion,
            String nodeType, boolean isIntentNodeType, boolean isUpgrade) throws ServiceException {
        LOGGER.warn("model not exist in db so generate. {}, {}, {}", serviceType, serviceTypeVersion,
                nodeType);
        // 根据服务类型生成完整的包名
        String packageName = ServiceTypeParser.buildPackageName(serviceType, serviceTypeVersion);
        // 设置包名到threadlocal中供后续使用
        BusinessThreadLocal.setPackageNameLocal(packageName);

        // Throws BadReqException if the catalog has no such node type, so nothing is saved in that
        // case.
        NodeType nodeTypeObj = getNodeType(serviceType, serviceTypeVersion, nodeType);

        Metadata metadata = parseMetaData(serviceType, serviceTypeVersion, nodeTypeObj);

        String category = getCategory(serviceType, serviceTypeVersion);

        // Without usable metadata, a schema carrying only its identity and category is saved, with
        // no index paths.
        if (metadata == null) {
            LOGGER.warn("none metadata init root path:{},{},{}", serviceType, serviceTypeVersion,
                    nodeType);
            ModelSchema modelSchema = new ModelSchema(serviceType, serviceTypeVersion, nodeType, category);
            return saveModelToDB(serviceType, serviceTypeVersion, nodeType, modelSchema);
        }

        // Intent nodes pass a null node type to the index handlers. Through setSpecialIndex, this
        // means their secondary indexes get a field name but no table.
        String trueNodeType = isIntentNodeType ? null : nodeType;
        ModelSchema modelSchema = new ModelSchema(serviceType, serviceTypeVersion, nodeType, category);
        // Stays unfilled unless the helper decides parsing is needed. setSpecialIndexMode still
        // reads it for every indexed path.
        ModelSpecialIndexConfig specialIndexConfig = new ModelSpecialIndexConfig();
        // ModelSchema判断是否需要解析特殊索引配置
        if (ModelSpecialIndexHelper.isNeedParseSpecialIndex(modelSchema, hasSpecialIndexConfig(metadata),
                trueNodeType, isUpgrade)) {
            // 须要解析特殊二级索引配置
            parseSpecialIndexConfig(metadata, specialIndexConfig);
        }

        // Each call pairs one metadata value with the setter that marks its paths. An integer
        // index goes through setIndexInt, and a uuid index through setIndexUuid.
        handleMetadataIndex(modelSchema, new IndexHandleInfo(metadata.getIndexInt(), this::setIndexInt),
                specialIndexConfig, trueNodeType, isUpgrade);
        handleMetadataIndex(modelSchema, new IndexHandleInfo(metadata.getIndexUuid(), this::setIndexUuid),
                specialIndexConfig, trueNodeType, isUpgrade);

        handleMetadataIndex(modelSchema, new IndexHandleInfo(metadata.getIndexStr(), this::setIndexStr),
                specialIndexConfig, trueNodeType, isUpgrade);
        // The 64 and 255 string variants use the same setter as indexStr, so all three are marked
        // INDEXSTR.
        handleMetadataIndex(modelSchema, new IndexHandleInfo(metadata.getIndexStr64(), this::setIndexStr),
                specialIndexConfig, trueNodeType, isUpgrade);
        handleMetadataIndex(modelSchema, new IndexHandleInfo(metadata.getIndexStr255(), this::setIndexStr),
                specialIndexConfig, trueNodeType, isUpgrade);

        // Boolean indexes are marked as integer indexes.
        handleMetadataIndex(modelSchema,
                new IndexHandleInfo(metadata.getIndexBoolean(), this::setIndexInt), specialIndexConfig,
                trueNodeType, isUpgrade);
        // The resource mapping uses a two-argument setter that receives the split metadata value.
        handleMetadata(modelSchema, metadata.getResourceMapping(), this::setResourceMapping);

        // Intent-derived secondary indexes come from the special config, so they are empty when
        // the config was not parsed.
        handleMetadataNodeIntentIndex(modelSchema, specialIndexConfig.getIndexL2FromIntent());
        // Runs after all paths are marked, so table field changes see the final index settings.
        ModelSpecialIndexHelperSuper.alterTableFields(modelSchema, trueNodeType);
        return saveModelToDB(serviceType, serviceTypeVersion, nodeType, modelSchema);
    }

    private boolean hasSpecialIndexConfig(Metadata metadata) {
        // Any one of the four secondary-index metadata entries is enough to ask the helper whether
        // to parse them.
        return StringUtils.isNotEmpty(metadata.getSpecialIndex())
                || StringUtils.isNotEmpty(metadata.getFastStatisticsSpecialIndex())
                || StringUtils.isNotEmpty(metadata.getIndexL2FromIntent())
                || StringUtils.isNotEmpty(metadata.getIndexListWithSort());
    }

    private Metadata parseMetaData(String serviceType, String serviceTypeVersion, NodeType nodeType) {
        // The metadata comes from the catalog node type as a map keyed by fixed names.
        Map<String, String> metadataContent = nodeType.getMetadata();
        if (MapUtils.isEmpty(metadataContent)) {
            LOGGER.info("Model schema no need init as empty: {},{},{}", serviceType, serviceTypeVersion, nodeType);
            return null;
        }

        // Keys that are absent leave null in the matching Metadata field.
        Metadata metadata = new Metadata();
        metadata.setSerialize(metadataContent.get("serialize"));
        metadata.setIndexInt(metadataContent.get("indexInt"));
        metadata.setIndexUuid(metadataContent.get("indexUuid"));
        metadata.setIndexStr(metadataContent.get("indexStr"));
        metadata.setIndexStr64(metadataContent.get("indexStr64"));
        metadata.setIndexStr255(metadataContent.get("indexStr255"));
        metadata.setIndexBoolean(metadataContent.get("indexBoolean"));
        // The catalog keys "indexL2" and "fastStatisticsIndexL2" map to the special-index fields.
        metadata.setSpecialIndex(metadataContent.get("indexL2"));
        metadata.setFastStatisticsSpecialIndex(metadataContent.get("fastStatisticsIndexL2"));
        metadata.setIndexL2FromIntent(metadataContent.get("indexL2FromIntent"));
        metadata.setIndexListWithSort(metadataContent.get("indexListWithSort"));
        metadata.setResourceMapping(metadataContent.get("resourceMapping"));
        metadata.setServiceNameLocation(metadataContent.get("serviceNameLocation"));

        // Metadata judged blank is treated the same as an empty map: the caller builds a schema
        // without index paths.
        if (metadata.isBlank()) {
            return null;
        }
        return metadata;
    }

    private NodeType getNodeType(String serviceType, String serviceTypeVersion, String nodeType)
            throws ServiceException {
        NodeType nodeTypeObj = CatalogServiceAdapter.getNodeType(serviceType, serviceTypeVersion, nodeType);
        if (Objects.isNull(nodeTypeObj)) {
            LOGGER.error("null nodeType.serviceType:{},serviceTypeVersion:{}, nodeTypeName:{}", serviceType,
                    serviceTypeVersion, nodeType);
            throw new BadReqException(ExceptionErrorCode.MODEL_SCHEMA_NOT_EXISTS, new String[] {nodeType});
        }
        return nodeTypeObj;
    }

    private List<String> getAllNodeTypeNames(String serviceType, String serviceTypeVersion)
            throws ServiceException {
        // Returns a new mutable list, independent of the collection the catalog returns.
        return new ArrayList<>(
                CatalogServiceAdapter.getAllNodeTypeNames(serviceType, serviceTypeVersion));
    }

    private JsonPathInfo setIndexInt(JsonPathInfo jsonPathInfo, String nodeType,
            ModelSpecialIndexConfig specialIndexConfig, String specialTableName) {
        // Marks the path as an integer index and then settles its index mode.
        jsonPathInfo.setJudgeIsIndexed(IsIndexed.INDEXINT.getValue());
        setSpecialIndexMode(jsonPathInfo, nodeType, specialIndexConfig, specialTableName);
        return jsonPathInfo;
    }

    private JsonPathInfo setIndexUuid(JsonPathInfo jsonPathInfo, String nodeType,
            ModelSpecialIndexConfig specialIndexConfig, String specialTableName) {
        jsonPathInfo.setJudgeIsIndexed(IsIndexed.INDEXUUID.getValue());
        setSpecialIndexMode(jsonPathInfo, nodeType, specialIndexConfig, specialTableName);
        return jsonPathInfo;
    }

    private JsonPathInfo setIndexStr(JsonPathInfo jsonPathInfo, String nodeType,
            ModelSpecialIndexConfig specialIndexConfig, String specialTableName) {
        jsonPathInfo.setJudgeIsIndexed(IsIndexed.INDEXSTR.getValue());
        setSpecialIndexMode(jsonPathInfo, nodeType, specialIndexConfig, specialTableName);
        return jsonPathInfo;
    }

    /**
     * Chooses the index mode from the special config lists. Membership in indexL2 wins over
     * indexListWithSort, and a path in neither is a normal index. For example, a path listed only
     * in indexListWithSort and fastStatisticsIndexL2 gets INDEXLISTWITHSORT and is not flagged as
     * a statistics field.
     */
    private void setSpecialIndexMode(JsonPathInfo jsonPathInfo, String nodeType,
            ModelSpecialIndexConfig specialIndexConfig, String specialTableName) {
        // 判断当前path是否为二级索引
        boolean isSpecialIndex = specialIndexConfig.getIndexL2().contains(jsonPathInfo.getJsonPath());
        boolean isIndexListWithSort = specialIndexConfig.getIndexListWithSort()
                .contains(jsonPathInfo.getJsonPath());
        boolean isFastStatisticsIndex = specialIndexConfig.getFastStatisticsIndexL2()
                .contains(jsonPathInfo.getJsonPath());
        // 构建二级索引
        if (isIndexListWithSort || isSpecialIndex) {
            // Both secondary kinds need the special field name, and the table too when a node type
            // is present.
            setSpecialIndex(jsonPathInfo, nodeType, specialTableName);
        }
        if (isSpecialIndex) {
            jsonPathInfo.setIndexMode(IndexMode.NORMALINDEXL2.getValue());
        } else if (isIndexListWithSort) {
            jsonPathInfo.setIndexMode(IndexMode.INDEXLISTWITHSORT.getValue());
        } else {
            jsonPathInfo.setIndexMode(IndexMode.NORMALINDEX.getValue());
        }
        // 设置已存在的二级索引是否是聚合字段
        if (isSpecialIndex && isFastStatisticsIndex) {
            // The statistics flag is set only for indexL2 paths that are also listed for fast
            // statistics.
            jsonPathInfo.setStatisticsField(true);
        }
    }

    // set ResourceMappingTable info by metadata configuration of resourceMapping
    private JsonPathInfo setResourceMapping(JsonPathInfo jsonPathInfo, String[] metadataValueList) {
        // Any other segment count, or a null array, returns the path unchanged. For example, parts
        // [p, "vm", "controlled"] set the resource type to "vm" and controlled to true. The first
        // segment is not read here.
        if (null != metadataValueList
                && metadataValueList.length == THREE_SEGMENT_METATA_LENGTH) {
            String resourceType = metadataValueList[1];
            jsonPathInfo.setResourceType(resourceType);
            String controlled = metadataValueList[THREE_SEGMENT_VALUE_INDEX];
            // The comparison is exact and case-sensitive; any other text sets controlled to false.
            jsonPathInfo.setControlled("controlled".equals(controlled));
            return jsonPathInfo;
        } else {
            return jsonPathInfo;
        }
    }

    // set special Index field info by metadata configuration of special_index
    private void setSpecialIndex(JsonPathInfo jsonPathInfo, String nodeType, String specialTableName) {
        // With a null or empty node type, only a field name is set and specialTableName is
        // ignored.
        if (StringUtils.isEmpty(nodeType)) {
            jsonPathInfo.setSpecialIndexFieldName(
                    ModelSpecialIndexHelper.buildSpecialIndexFieldName());
        } else {
            jsonPathInfo.setSpecialIndexTable(specialTableName);
            jsonPathInfo.setSpecialIndexFieldName(
                    ModelSpecialIndexHelper.buildSpecialIndexFieldName());
        }
    }

}
