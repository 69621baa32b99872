/*
 * Decides whether a node type's special index fields should be parsed, and makes sure the special
 * index table exists. It also mints random table and field names. The root of a node type (the
 * part before the first '.') keys a registry row that maps it to a table name.
 * isNeedParseSpecialIndex first registers that row if missing, then reads the table name back. On
 * upgrade it assigns a name if none was stored, then creates the table and records its name on the
 * schema. DAOs are looked up in the Spring context on every call.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ModelSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ModelSpecialIndexPo;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.exception.BusinessThreadLocal;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.owasp.esapi.ESAPI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 特殊索引帮助对外处理类
 *
 */
@SuppressWarnings("squid:S2629")
public final class ModelSpecialIndexHelper {
    /**
     * Logger instance.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ModelSpecialIndexHelper.class);

    private static final int RANDOM_BASE_NUMBER = 1000;

    private ModelSpecialIndexHelper() {
    }

    /**
     * 获取是否需要解析特殊索引
     */
    public static boolean isNeedParseSpecialIndex(ModelSchema modelSchema, boolean hasSpecialIndexStr, String trueNodeType, boolean isUpgrade) throws ServiceException {
        // Starts from the caller's flag. It is only ever turned off, never on, when no table name
        // can be found for the node type.
        boolean needParseSpecialIndex = hasSpecialIndexStr;
        if (trueNodeType == null) {
            // With no node type there is no node table, so the schema's table is cleared and the
            // caller's flag is returned unchanged.
            modelSchema.setSpecialIndexTable(null);
        } else {
            if (!nodeTypeIndexTableReady(trueNodeType)) {
                prepareNodeBaseTable(trueNodeType, needParseSpecialIndex);
            }
            String specialTableName = querySpecialIndexTable(trueNodeType);
            // Applies only when upgrading, parsing is wanted and the stored row has no table name.
            // The row then gets a fresh name, which is read back.
            if (needUpgradeNodeBaseTable(isUpgrade, needParseSpecialIndex, specialTableName)) {
                updateNodeBaseTable(trueNodeType);
                specialTableName = querySpecialIndexTable(trueNodeType);
            }
            if (StringUtils.isEmpty(specialTableName)) {
                needParseSpecialIndex = false;
                modelSchema.setSpecialIndexTable(null);
            } else {
                // Run every time a table name is found, not just when it was newly assigned. The
                // DAO is therefore expected to cope with a table that already exists.
                createNodeBaseTable(specialTableName);
                modelSchema.setSpecialIndexTable(specialTableName);
            }
        }
        return needParseSpecialIndex;
    }

    private static boolean nodeTypeIndexTableReady(String nodeType) throws ServiceException {
        try {
            return getModelSpecialIndexDao().nodeTypeReady(getRootNodeType(nodeType));
        } catch (ServiceException e) {
            LOGGER.error("nodeTypeIndexTableReady query error, rootNodeType: {}", nodeType, e);
            throw new BadReqException(ExceptionErrorCode.MODELSHCEMA_PARSE_ERROR,
                new String[] {BusinessThreadLocal.getPackageNameLocal(), "nodeTypeIndexTableReady query error"});
        }
    }

    private static void createNodeBaseTable(String nodeSpecialIndexTableName) throws ServiceException {
        try {
            getImplSpecialIndexDao().createBaseTable(nodeSpecialIndexTableName);
        } catch (ServiceException e) {
            LOGGER.error("createNodeBaseTable error table name {}", nodeSpecialIndexTableName);
            throw new BadReqException(ExceptionErrorCode.MODELSHCEMA_PARSE_ERROR,
                new String[] {BusinessThreadLocal.getPackageNameLocal(), "createNodeBaseTable error"});
        }
    }

    /**
     * Registers the root node type, with a new table name only when parsing is needed and null
     * otherwise. An insert failure is logged but not thrown, so the next querySpecialIndexTable
     * decides whether the call succeeds.
     */
    private static void prepareNodeBaseTable(String nodeType, boolean needParseSpecialIndex) {
        String nodeSpecialIndexTableName = null;
        if (needParseSpecialIndex) {
            nodeSpecialIndexTableName = buildSpecialIndexTableName();
        }
        String rootNodeType = getRootNodeType(nodeType);
        try {
            getModelSpecialIndexDao().insert(rootNodeType, nodeSpecialIndexTableName);
        } catch (ServiceException e) {
            LOGGER.error("ModelSpecialIndexDao insert error {} {}", rootNodeType, nodeSpecialIndexTableName);
        }
    }

    private static boolean needUpgradeNodeBaseTable(boolean isUpgrade, boolean needParseSpecialIndex, String curSpecialTableName) {
        return isUpgrade && needParseSpecialIndex && StringUtils.isEmpty(curSpecialTableName);
    }

    /**
     * Gives an existing registry row a fresh table name. As with the insert, a DAO failure is only
     * logged and the following query shows the outcome.
     */
    private static void updateNodeBaseTable(String nodeType) {
        String rootNodeType = getRootNodeType(nodeType);
        String nodeSpecialIndexTableName = buildSpecialIndexTableName();
        try {
            getModelSpecialIndexDao().update(rootNodeType, nodeSpecialIndexTableName);
        } catch (ServiceException e) {
            LOGGER.error("ModelSpecialIndexDao update error {} {}", rootNodeType, nodeSpecialIndexTableName);
        }
    }

    private static String querySpecialIndexTable(String nodeType) throws ServiceException {
        String rootNodeType = getRootNodeType(nodeType);
        try {
            List<ModelSpecialIndexPo> modelSpecialIndexPoList = getModelSpecialIndexDao().query(rootNodeType);
            // A registry row is expected to exist after prepareNodeBaseTable, so an empty result
            // ends in a MODELSHCEMA_PARSE_ERROR. When several rows come back, only the first one's
            // table name is used.
            if (modelSpecialIndexPoList.isEmpty()) {
                LOGGER.error("ModelSpecialIndexDao query empty, rootNodeType: {}", rootNodeType);
                throw new BadReqException(ExceptionErrorCode.MODELSHCEMA_PARSE_ERROR,
                    new String[] {BusinessThreadLocal.getPackageNameLocal(), "querySpecialIndexTable error"});
            }
            return modelSpecialIndexPoList.get(0).getSpecialIndexTable();
        } catch (ServiceException e) {
            LOGGER.error("querySpecialIndexTable error nodeType {}", rootNodeType, e);
            throw new BadReqException(ExceptionErrorCode.MODELSHCEMA_PARSE_ERROR,
                new String[] {BusinessThreadLocal.getPackageNameLocal(), "querySpecialIndexTable error"});
        }
    }

    public static String buildSpecialIndexFieldName() {
        // Joins "F", the nanosecond clock and a random number from 0 up to RANDOM_BASE_NUMBER with
        // no separator. For example, a clock of 123456789 and a random 42 give "F12345678942".
        int randNum = ESAPI.randomizer().getRandomInteger(0, RANDOM_BASE_NUMBER);
        return "F" + System.nanoTime() + randNum;
    }

    private static String buildSpecialIndexTableName() {
        int randNum = ESAPI.randomizer().getRandomInteger(0, RANDOM_BASE_NUMBER);
        // Same scheme as field names but prefixed "T". For example, a clock of 987654321 and a
        // random 7 give "T9876543217".
        return "T" + System.nanoTime() + randNum;
    }

    public static String getRootNodeType(String nodeType) {
        if (StringUtils.isEmpty(nodeType)) {
            return nodeType;
        }
        int index = nodeType.indexOf('.');
        // Only a '.' after the first character splits the name. "vpn.site.a" gives "vpn", while
        // ".vpn" and "vpn" come back unchanged, as do null and "".
        if (index > 0) {
            return nodeType.substring(0, index);
        }
        return nodeType;
    }

    private static ImplSpecialIndexDao getImplSpecialIndexDao() {
        return SpringContextUtil.getBean(ImplSpecialIndexDao.class);
    }

    private static ModelSpecialIndexDao getModelSpecialIndexDao() {
        return SpringContextUtil.getBean(ModelSpecialIndexDao.class);
    }
}
