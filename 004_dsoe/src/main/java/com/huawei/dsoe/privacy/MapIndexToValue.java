/*
 * Restores values that a split replaced with indexes. Each Integer handed to convert is looked up
 * in the list given at construction, and any other input maps to null. PrivacyCombiner builds one
 * for each combine from the SplitResult data.
 */
package com.huawei.dsoe.privacy;

import com.huawei.baize.resource.jpath.Converter;
import com.huawei.baize.resource.jpath.JPathConfig;

import java.util.List;

/**
 *
 * Description: 功能简述: 隐私数据合并，将缓存的隐私数据写回配置中  使用范围: 微服务编排引擎DSOE
 * 
 */
public class MapIndexToValue implements Converter
{
    /**
     * 被替换的隐私数据
     * 
     */
    private final List<Object> replacedData;

    /**
     * 
     * @param currentValue
     *            输入值
     * @param configuration
     *            配置信息
     * @return 输出值
     */
    @Override
    public Object convert(Object currentValue, JPathConfig configuration) {
        if (currentValue instanceof Integer) {
            int idx = ((Integer)currentValue).intValue();
            // The bounds check stops stray or negative integers from throwing. With two stored
            // values, 1 returns the second value and 2 gives null.
            if (idx >= 0 && idx < replacedData.size()) {
                return replacedData.get(idx);
            }
        }
        return null;
    }

    /**
     * 
     * @param replacedData
     *            隐私数据
     */
    public MapIndexToValue(List<Object> replacedData) {
        this.replacedData = replacedData;
    }
}
