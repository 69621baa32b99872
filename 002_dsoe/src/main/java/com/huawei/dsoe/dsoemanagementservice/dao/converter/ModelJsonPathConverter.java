/*
 * Maps one model JSON path from the ModelJsonPath domain object to its ModelJsonPathPo row, and
 * from the row back to a JsonPathInfo view. On the way to the row it gets a fresh identifier, a
 * node type reduced to its root level, and a unique key built from fields already set on the row.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.converter;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.helper.ModelJsonPathHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelJsonPath;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ModelJsonPathPo;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 语义模型路径PO转换器
 *
 */
@Component
@Lazy
public class ModelJsonPathConverter {

    /**
     * 将MO模型转换为PO模型
     *
     * @param modelJsonPath Mo模型
     * @return Po模型
     * @throws ServiceException 服务异常
     */
    public ModelJsonPathPo moToPo(ModelJsonPath modelJsonPath) throws ServiceException {
        ModelJsonPathPo modelJsonPathPo = new ModelJsonPathPo();
        modelJsonPathPo.setDomain(modelJsonPath.getDomain());
        modelJsonPathPo.setIndexType(modelJsonPath.getIndexType());
        modelJsonPathPo.setJsonPath(modelJsonPath.getJsonPath());

        // 生成jsonPathId
        modelJsonPathPo.setJsonPathId(MOPOConverter.toByte(UUIDUtils.createUuid()));
        modelJsonPathPo.setSpecialIndexTable(modelJsonPath.getSpecialIndexTable());
        modelJsonPathPo.setSpecialIndexFieldName(modelJsonPath.getSpecialIndexFieldName());
        // The unique key set below is read back from this PO, so domain and jsonPath must already
        // be set, and nodeType already reduced to its root, before constructUniqueKey runs.
        modelJsonPathPo.setIndexMode(modelJsonPath.getIndexMode());
        // 收敛多层路径，计算出根一级的路径
        modelJsonPathPo.setNodeType(ModelJsonPathHelper.parseRootNodeType(modelJsonPath.getNodeType()));

        // 设置UniqueKey唯一键
        modelJsonPathPo.setUniqueKey(ModelJsonPathHelper.constructUniqueKey(modelJsonPathPo.getDomain(),
                modelJsonPathPo.getNodeType(), modelJsonPathPo.getJsonPath()));
        // Stored as 1 for a statistics field and 0 otherwise.
        modelJsonPathPo.setFastStatistics(modelJsonPath.isStatisticsField() ? (byte) 1 : (byte) 0);
        return modelJsonPathPo;
    }


    /**
     * 将PO模型转换为MO模型
     *
     * @param modelJsonPathPo  Po模型
     * @return Mo模型
     * @throws ServiceException 服务异常
     */
    public JsonPathInfo poToMo(ModelJsonPathPo modelJsonPathPo) throws ServiceException {
        // Not every column comes back: domain, nodeType and uniqueKey are left out of the
        // JsonPathInfo. indexType and indexMode are narrowed to byte.
        JsonPathInfo jsonPathInfo = new JsonPathInfo();
        jsonPathInfo.setJudgeIsIndexed((byte) modelJsonPathPo.getIndexType());
        jsonPathInfo.setJsonPath(modelJsonPathPo.getJsonPath());
        jsonPathInfo.setJsonPathId(MOPOConverter.toStr(modelJsonPathPo.getJsonPathId()));
        jsonPathInfo.setSpecialIndexTable(modelJsonPathPo.getSpecialIndexTable());
        jsonPathInfo.setSpecialIndexFieldName(modelJsonPathPo.getSpecialIndexFieldName());
        jsonPathInfo.setIndexMode((byte) modelJsonPathPo.getIndexMode());
        // Only a stored value of exactly 1 reads as true; 0 or any other value gives false.
        jsonPathInfo.setStatisticsField(1 == modelJsonPathPo.getFastStatistics());
        return jsonPathInfo;
    }
}
