/*
 * Memoizes, per node type, the list that ModelDao.queryNodeTypes returns, in a process-wide static
 * map. Lookups are serialized on the class lock. Only non-empty results are stored, so a null or
 * empty database answer is queried again on every call. The shown code never removes entries.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.cache;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.ModelDao;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.drools.core.util.StringUtils;

public final class NodeTypeListCache {
    private static Map<String, List<String>> nodeTypeListMap = new ConcurrentHashMap<> ();
    /**
     * Looked up from the Spring context when the class is initialized, so the context must be
     * ready before this class is first used.
     */
    private static ModelDao modelDao = SpringContextUtil.getBean (ModelDao.class);

    private NodeTypeListCache() {
    }

    public synchronized static List<String> queryNodeTypes(String nodeType) throws ServiceException {
        if (StringUtils.isEmpty (nodeType)) {
            return Lists.newArrayList ();
        }
        List<String> nodeTypeList = nodeTypeListMap.get (nodeType);
        if (CollectionUtils.isNotEmpty (nodeTypeList)) {
            // The stored list itself is returned, so every caller shares the same instance.
            return nodeTypeList;
        }
        List<String> dbNodeTypeList = modelDao.queryNodeTypes (nodeType);
        if (CollectionUtils.isNotEmpty (dbNodeTypeList)) {
            nodeTypeListMap.put (nodeType, dbNodeTypeList);
        }
        return dbNodeTypeList;
    }
}
