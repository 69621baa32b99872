/*
 * Supports group-by statistics queries. Before the query, each statistic field alias is swapped
 * for a generated alias that is recorded in a caller-owned mapping; afterwards, the result row
 * keys are mapped back to the original aliases. The caller must pass the same mapping to
 * dealServiceStatisticItemPo and to dealResultList. Rows are then turned into grouped results,
 * each with its own count, plus a total. convertStatisticResult expects every row to hold a Long
 * "quantity" column and one column per group-by field.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.processor;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.GroupByItemParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.SortOrGroupByItem;
import com.huawei.dsoe.dsoemanagementservice.dao.po.StatisticGroupByItemPo;
import com.huawei.dsoe.dsoemanagementservice.client.model.GroupCondition;
import com.huawei.dsoe.dsoemanagementservice.client.model.GroupStatisticResult;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 统计查询过程中特殊处理
 */
@Component
@Lazy
public class StatisticsResultProcessor
{
    /**
     * 日志引用变量
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(StatisticsResultProcessor.class);
    
    private static final int RANDOM_BASE_NUMBER = 1000;
    
    /**
     * 把统计字段的别名替换为以字母T开头的临时别名，并记录临时别名与原别名的对应关系
     * @param statisticItemPo statisticItemPo
     * @param fieldTableMapping 替换表
     */
    public void dealServiceStatisticItemPo(StatisticGroupByItemPo statisticItemPo, Map<String, String> fieldTableMapping)
    {
        // The alias is "T" + nanoTime + current mapping size + random number. Example: nanoTime
        // 123456, size 2 and random 7 give "T12345627".
        int randNum = ESAPI.randomizer().getRandomInteger(0, RANDOM_BASE_NUMBER);
        String tempTableNameSuffix = "T" + System.nanoTime() + fieldTableMapping.size() + randNum;
        // The key is the temporary alias and the value the original, which is the direction
        // dealResultList looks up.
        fieldTableMapping.put(tempTableNameSuffix, statisticItemPo.getFieldAlias());
        statisticItemPo.setFieldAlias(tempTableNameSuffix);
    }
    
    /**
     * 根据动态sql中替换成的别名，把selectFilds的值转换成对外正确的
     * @param resultList selectList
     * @param fieldTableMapping mapping
     * @return select selectList
     */
    public List<Map<String, Object>> dealResultList(List<Map<String, Object>> resultList,
        Map<String, String> fieldTableMapping)
    {
        // Empty inputs return the same list object rather than a copy.
        if (CollectionUtils.isEmpty(resultList) || MapUtils.isEmpty(fieldTableMapping))
        {
            return resultList;
        }
        
        List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(resultList.size());
        for (Map<String, Object> resultMap : resultList)
        {
            // New maps are built rather than renamed in place, and keys absent from the mapping
            // are copied unchanged. Example: {T12345627:5, quantity:9} with T12345627→status gives
            // {status:5, quantity:9}.
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(resultMap.size());
            for (Map.Entry<String, Object> entry : resultMap.entrySet())
            {
                if (fieldTableMapping.containsKey(entry.getKey()))
                {
                    map.put(fieldTableMapping.get(entry.getKey()), entry.getValue());
                }
                else
                {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
            list.add(map);
        }
        
        return list;
    }
    
    /**
     * 把查询出的统计结果转换为API需要的结果格式
     * 
     * @param tempStatisticResult List<Map<String, Object>>
     * @param groupByItemParam 分组条件
     * @return 统计结果
     * @throws ServiceException ServiceException
     */
    public StatisticResult convertStatisticResult(List<Map<String, Object>> tempStatisticResult,
        GroupByItemParam groupByItemParam)
        throws ServiceException
    {
        StatisticResult statisticResult = new StatisticResult();
        if (CollectionUtils.isEmpty(tempStatisticResult))
        {
            // No rows give a total of 0, and the group list stays as StatisticResult creates it.
            statisticResult.setTotalQuantity(0L);
            return statisticResult;
        }
        
        for (Map<String, Object> curStatisticResult : tempStatisticResult)
        {
            // One GroupStatisticResult per row.
            statisticResult.getGroupQuantity().add(convertGroupStatisticResult(curStatisticResult, groupByItemParam));
        }
        
        // The total is the sum of the group counts; for example, groups of 3 and 4 give 7. A null
        // group quantity would throw NullPointerException on unboxing.
        Long totalQuantity = 0L;
        for (GroupStatisticResult curGroupQuantity : statisticResult.getGroupQuantity())
        {
            totalQuantity += curGroupQuantity.getQuantity();
        }
        statisticResult.setTotalQuantity(totalQuantity);
        
        return statisticResult;
    }
    
    private GroupStatisticResult convertGroupStatisticResult(Map<String, Object> tempStatisticResult,
        GroupByItemParam groupByItemParam)
        throws ServiceException
    {
        GroupStatisticResult groupStatisticResult = new GroupStatisticResult();
        // The count is read by the exact key "quantity" and cast to Long; the loop below skips
        // that key case-insensitively.
        groupStatisticResult.setQuantity((Long) tempStatisticResult.get(getQuantityFieldName()));
        for (Map.Entry<String, Object> curMapEnrty : tempStatisticResult.entrySet())
        {
            String keyName = curMapEnrty.getKey();
            Object statisticValue = curMapEnrty.getValue();
            if (keyName.equalsIgnoreCase(getQuantityFieldName()))
            {
                // 取数量时，已在前面取出了，忽略
                continue;
            }
            else
            {
                GroupCondition groupCondition = new GroupCondition();
                // Each other column is matched to a group-by item, and columns without a match are
                // logged and left out of the result.
                SortOrGroupByItem groupByItem = matchedGroupByItem(keyName, groupByItemParam);
                if (null == groupByItem)
                {
                    LOGGER.error("groupByItem is null. keyName: {}", keyName);
                    continue;
                }
                // Array values are treated as UUID bytes and converted to a UUID.
                if (statisticValue.getClass().isArray())
                {
                    // 数组类型的值按UUID字节转换
                    byte[] tempByteArray;
                    if (statisticValue instanceof byte[])
                    {
                        LOGGER.info("statisticValue is byte[].");
                        tempByteArray = (byte[])statisticValue;
                    }
                    else
                    {
                        LOGGER.info("statisticValue is Byte[].");
                        // Boxed Byte[] is unboxed first; any other array type would throw
                        // ClassCastException on this cast.
                        tempByteArray = UUIDUtil.toPrimitives((Byte[])statisticValue);
                    }
                    groupCondition.setFieldValue(UUIDUtil.byteArrayToUuid(tempByteArray));
                }
                else
                {
                    groupCondition.setFieldValue(statisticValue);
                }
                
                // The field and sub-service type come from the matched group-by item, not from the
                // column name.
                groupCondition.setField(groupByItem.getField());
                groupCondition.setSubServiceType(groupByItem.getSubServiceType());
                groupStatisticResult.getGroupConditions().add(groupCondition);
            }
        }
        return groupStatisticResult;
    }
    
    private SortOrGroupByItem matchedGroupByItem(String fieldName, GroupByItemParam groupByItemParam)
        throws ServiceException
    {
        // With no group-by items every column is unmatched, and the caller skips them all.
        if (CollectionUtils.isEmpty(groupByItemParam.getGroupByItems()))
        {
            LOGGER.error("groupByItemParam.groupByItems is empty. fieldName: {}", fieldName);
            return null;
        }
        
        // 依次按短字段名、下划线拼接的字段名匹配 group by item
        for (SortOrGroupByItem groupByItem : groupByItemParam.getGroupByItems())
        {
            String field = groupByItem.getField();
            // Tries the short field name first, then the field with dots replaced by underscores,
            // prefixed by subServiceType and "_" when that is set. Example: field a.b with type x
            // gives x_a_b, which matches column X_A_B because the comparison ignores case. The
            // first matching item wins.
            String shortField = ServiceFieldUtil.extractShortFieldName(field, groupByItem.isMemberService());
            if (StringUtils.equalsIgnoreCase(fieldName, shortField))
            {
                return groupByItem;
            }
            
            String tempField = StringUtils.replace(field, ".", "_");
            if (!StringUtils.isEmpty(groupByItem.getSubServiceType()))
            {
                tempField = groupByItem.getSubServiceType() + "_" + tempField;
            }
            if (StringUtils.equalsIgnoreCase(fieldName, tempField))
            {
                return groupByItem;
            }
        }
        
        return null;
    }
    
    private String getQuantityFieldName()
    {
        // Name of the count column that every result row must carry.
        return "quantity";
    }
    
}
