/*
 * Prepares the AND and OR filter maps of an index query in place; each map is keyed by table name
 * and holds a list of filter items. checkAndProcJsonpathCondition prunes invalid conditions and
 * returns true when the query can no longer match anything. procSubServiceImplSpecialIndex moves
 * service-ID filters and intent-index-related filters out of their service table lists into the
 * list keyed by the special index table, rewriting each item's type and table field on the way.
 * getServiceIdField finds the ID filter under the committed or uncommitted service table. Both
 * processing methods end by dropping map entries whose lists became empty.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.processor;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplIntentSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceInfoField;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterItemOp;
import com.huawei.dsoe.dsoemanagementservice.dao.po.LikeQueryFilterItemPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.LikeQuerySortPageOnServiceFilterOnIndexPo;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * <P>
 * 类说明：过滤查询等业务逻辑处理
 * </P>
 * 类名：QueryLogicProcessor
 */
@Component
@Lazy
public class QueryLogicProcessor
{
    /**
     * 日志引用变量
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(QueryLogicProcessor.class);
    
    /**
     * 根服务实例ID字段
     */
    private static final String SPECIAL_INDEX_ROOT_SERVICED = "rootServiceID";
    
    /**
     * 特殊意图领域的DAO
     */
    @Resource
    @Lazy
    private ImplIntentSpecialIndexDao implIntentSpecialIndexDao;
    
    /**
     * 检测并处理jsonPath类型的条件
     * @param filterOnIndexPo 索引过滤条件
     * @return boolean true-无需继续后续处理
     */
    public boolean checkAndProcJsonpathCondition(LikeQuerySortPageOnServiceFilterOnIndexPo filterOnIndexPo)
    {
        // A null filter means nothing to prune, so the caller is told to carry on with the normal
        // query.
        if (null == filterOnIndexPo)
        {
            return false;
        }
        
        Map<String, List<LikeQueryFilterItemPo>> andFilterMap = filterOnIndexPo.getAndFilterMap();
        // Any single invalid AND item makes the whole conjunction unsatisfiable, so the loop exits
        // at the first one and neither map is modified.
        for (Map.Entry<String, List<LikeQueryFilterItemPo>> andEntry : andFilterMap.entrySet())
        {
            for (LikeQueryFilterItemPo itemPo : andEntry.getValue())
            {
                if (checkInvalidFilterCondition(itemPo))
                {
                    // 且条件中不允许有任意一个条件无效
                    LOGGER.warn("Filter {} has empty jsonPaths, will ignore.", itemPo.getField());
                    return true;
                }
            }
        }
        
        Map<String, List<LikeQueryFilterItemPo>> orFilterMap = filterOnIndexPo.getOrFilterMap();
        boolean hasOrItem = false;
        boolean hasValidOrItem = false;
        for (Map.Entry<String, List<LikeQueryFilterItemPo>> orEntry : orFilterMap.entrySet())
        {
            // hasOrItem records whether any OR list had items before pruning and hasValidOrItem
            // whether any survived. Example: OR map {tbl_service:[invalid a], x:[IN with empty
            // list]} leaves both lists empty, so the method returns true; {tbl_service:[invalid a,
            // valid c]} keeps c and continues.
            hasOrItem |= CollectionUtils.isNotEmpty(orEntry.getValue());
            // 如果条件无效，需要从过滤列表中删除
            orEntry.getValue().removeIf(this::checkInvalidFilterCondition);
            hasValidOrItem |= CollectionUtils.isNotEmpty(orEntry.getValue());
        }
        
        // If every OR alternative is invalid, none can match and the query has no result.
        if (hasOrItem && !hasValidOrItem)
        {
            LOGGER.warn("All or filters are invalid, will ignore.");
            return true;
        }
        
        // Entries emptied by the OR pruning, or empty from the start, are dropped so both maps
        // hold only tables with at least one condition.
        andFilterMap.entrySet().removeIf(entry -> CollectionUtils.isEmpty(entry.getValue()));
        orFilterMap.entrySet().removeIf(entry -> CollectionUtils.isEmpty(entry.getValue()));
        
        // false tells the caller to continue with the pruned maps.
        return false;
    }
    
    /**
     * 对于属于组件服务的过滤条件，需要查询时转换为特殊意图表的条件
     * @param specialIndexTable 特殊意图领域对应的意图表
     * @param filterOnIndexPo 索引过滤条件
     * @throws ServiceException ServiceException
     */
    public void procSubServiceImplSpecialIndex(String specialIndexTable,
        LikeQuerySortPageOnServiceFilterOnIndexPo filterOnIndexPo)
        throws ServiceException
    {
        // A null filter is left alone.
        if (null == filterOnIndexPo)
        {
            return;
        }
        
        Map<String, List<LikeQueryFilterItemPo>> andFilterMap = filterOnIndexPo.getAndFilterMap();
        Map<String, List<LikeQueryFilterItemPo>> orFilterMap = filterOnIndexPo.getOrFilterMap();
        
        // 服务过滤条件特殊处理：把平台服务表前缀的字段名称转换为特殊意图表中的字段名称
        processServiceIdField(specialIndexTable, andFilterMap);
        // Each map is converted separately, so a moved item stays in the same AND or OR group it
        // came from.
        processServiceIdField(specialIndexTable, orFilterMap);
        
        // 识别属于特殊意图领域（意图表）的字段，将其转换为特殊意图表中的字段名称
        processSpecialIntentField(specialIndexTable, andFilterMap);
        processSpecialIntentField(specialIndexTable, orFilterMap);
        
        // Moving items can leave the source table lists empty; those entries are removed here.
        andFilterMap.entrySet().removeIf(entry -> CollectionUtils.isEmpty(entry.getValue()));
        orFilterMap.entrySet().removeIf(entry -> CollectionUtils.isEmpty(entry.getValue()));
    }
    
    /**
     * 从过滤条件中获取serviceId对应的过滤字段
     * @param filterOnIndexPo 索引过滤条件
     * @param commitType 服务是否已提交
     * @return 过滤字段
     */
    public LikeQueryFilterItemPo getServiceIdField(LikeQuerySortPageOnServiceFilterOnIndexPo filterOnIndexPo,
        CommitType commitType)
    {
        // Unlike the other public methods there is no null guard, so filterOnIndexPo must be
        // non-null.
        Map<String, List<LikeQueryFilterItemPo>> andFilterMap = filterOnIndexPo.getAndFilterMap();
        // Only UNCOMMITTED selects tbl_uncommitted_service; any other value, including null,
        // selects tbl_service. The OR map is never searched.
        List<LikeQueryFilterItemPo> andBasicFilterPos = CommitType.UNCOMMITTED.equals(commitType)
            ? andFilterMap.get("tbl_uncommitted_service")
            : andFilterMap.get("tbl_service");
        if (CollectionUtils.isNotEmpty(andBasicFilterPos))
        {
            for (LikeQueryFilterItemPo itemPo : andBasicFilterPos)
            {
                if (checkServiceIdField(itemPo))
                {
                    // The first ID item wins; later duplicates are ignored and the item is
                    // returned without being removed.
                    return itemPo;
                }
            }
        }
        
        // null when the table has no list or no ID condition.
        return null;
    }
    
    /**
     * 判断是否无效条件
     * @param itemPo 过滤条件
     * @return boolean true-无效条件
     */
    private boolean checkInvalidFilterCondition(LikeQueryFilterItemPo itemPo)
    {
        // Items that flag themselves invalid count as invalid whatever their operator.
        if (itemPo.isInValidCondition())
        {
            return true;
        }
        
        String op = itemPo.getOp();
        // An IN with a null or empty value list would be IN () and match nothing, so it is
        // invalid; other operators with empty values still count as valid.
        if (FilterItemOp.IN.getName().equals(op))
        {
            List<Object> inObjList = CastUtil.castList(itemPo.getFieldValue());
            return null == inObjList || inObjList.isEmpty();
        }
        
        return false;
    }
    
    /**
     * 识别过滤条件中的根服务实例ID字段（具有服务表字段前缀），将其转化为根服务实例ID字段（具有意图索引表字段前缀）
     * @param specialIndexTable 特殊意图领域对应的意图表
     * @param filterMap 分类后的过滤条件
     */
    private void processServiceIdField(String specialIndexTable, Map<String, List<LikeQueryFilterItemPo>> filterMap)
    {
        // Only the tbl_service list is scanned here; the uncommitted service table is not
        // converted.
        List<LikeQueryFilterItemPo> filterItemPos = filterMap.get("tbl_service");
        if (CollectionUtils.isNotEmpty(filterItemPos))
        {
            // An explicit iterator is used so matched items can be removed while walking; removing
            // through the list inside a for-each would throw ConcurrentModificationException.
            Iterator<LikeQueryFilterItemPo> iter = filterItemPos.iterator();
            while (iter.hasNext())
            {
                LikeQueryFilterItemPo itemPo = iter.next();
                if (checkServiceIdField(itemPo))
                {
                    // The same item object is retargeted to the special table's rootServiceID
                    // column, appended to that table's list and then removed from tbl_service, so
                    // it appears exactly once.
                    convertToSpecialField(specialIndexTable, itemPo, SPECIAL_INDEX_ROOT_SERVICED);
                    putToSpecialIndexMap(filterMap, specialIndexTable, itemPo);
                    iter.remove();
                }
            }
        }
    }
    
    /**
     * 对于属于特殊意图表的过滤字段，转换成意图领域的过滤条件
     * @param specialIndexTable 特殊意图领域对应的意图表
     * @param filterMap 分类后的过滤条件
     * @throws ServiceException ServiceException
     */
    private void processSpecialIntentField(String specialIndexTable, Map<String, List<LikeQueryFilterItemPo>> filterMap)
        throws ServiceException
    {
        // Items under tbl_service_special_index move only when the DAO reports their table field
        // as related to this special table; the rest stay. A ServiceException from the DAO
        // propagates and leaves moves already done in place.
        List<LikeQueryFilterItemPo> filterItemPos = filterMap.get("tbl_service_special_index");
        if (CollectionUtils.isNotEmpty(filterItemPos))
        {
            Iterator<LikeQueryFilterItemPo> iter = filterItemPos.iterator();
            while (iter.hasNext())
            {
                LikeQueryFilterItemPo itemPo = iter.next();
                if (checkSpecialIndexField(specialIndexTable, itemPo))
                {
                    // The item keeps its own table field name; only its table and type change.
                    convertToSpecialField(specialIndexTable, itemPo, itemPo.getTableField());
                    putToSpecialIndexMap(filterMap, specialIndexTable, itemPo);
                    iter.remove();
                }
            }
        }
    }
    
    /**
     * 将服务过滤字段转换成特殊意图领域的过滤字段
     * @param specialIndexTable 特殊意图领域对应的意图表
     * @param itemPo 过滤条件
     * @param fieldName 表字段名称
     */
    private void convertToSpecialField(String specialIndexTable, LikeQueryFilterItemPo itemPo, String fieldName)
    {
        // Marks the item as an IMPL_FIELD of the special table and flags it as a service field
        // held there; fieldType carries the table name.
        itemPo.setFieldBasicType(ServiceFieldType.IMPL_FIELD.getName());
        itemPo.setServiceFieldInSpecial(true);
        itemPo.setFieldType(specialIndexTable);
        itemPo.setTableField(fieldName);
    }
    
    /**
     * 将过滤条件放入特殊意图领域过滤列表中
     * @param filterMap 过滤条件列表
     * @param specialIndexTable 意图领域对应的意图表
     * @param itemPo 过滤条件
     */
    private void putToSpecialIndexMap(Map<String, List<LikeQueryFilterItemPo>> filterMap, String specialIndexTable,
        LikeQueryFilterItemPo itemPo)
    {
        List<LikeQueryFilterItemPo> specialTableFilterPos = filterMap.get(specialIndexTable);
        // A missing key or an empty list both get a fresh mutable list, so later items can be
        // appended to it.
        if (CollectionUtils.isEmpty(specialTableFilterPos))
        {
            specialTableFilterPos = Lists.newArrayList(itemPo);
            filterMap.put(specialIndexTable, specialTableFilterPos);
        }
        else
        {
            specialTableFilterPos.add(itemPo);
        }
    }
    
    /**
     * 检测是否service对应的ID字段
     * @param itemPo 业务过滤条件
     * @return boolean true-service ID字段
     */
    private boolean checkServiceIdField(LikeQueryFilterItemPo itemPo)
    {
        // Matches on the field name equalling the ID field's name; a null field gives false.
        return ServiceInfoField.ID.getName().equals(itemPo.getField());
    }
    
    /**
     * 检测是否属于特殊意图领域的过滤字段
     * @param specialIndexTable 特殊意图领域对应的意图表
     * @param itemPo 过滤条件
     * @return boolean true-属于特殊意图领域的过滤字段
     * @throws ServiceException ServiceException
     */
    private boolean checkSpecialIndexField(String specialIndexTable, LikeQueryFilterItemPo itemPo)
        throws ServiceException
    {
        // Delegates the relation check to the DAO, which may throw ServiceException.
        return implIntentSpecialIndexDao.isIntentIndexRelated(specialIndexTable, itemPo.getTableField());
    }
}
