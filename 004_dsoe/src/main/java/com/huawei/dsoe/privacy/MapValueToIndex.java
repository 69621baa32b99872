/*
 * Collects each converted value into a list and returns the value's position in that list.
 * MapIndexToValue can later restore the value from the same list. PrivacySplitter creates a fresh
 * instance for each split.
 */
package com.huawei.dsoe.privacy;

import com.huawei.baize.resource.jpath.Converter;
import com.huawei.baize.resource.jpath.JPathConfig;
import com.huawei.baize.resource.jpath.provider.parser.JsonParserProvider;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Description: 功能简述: 隐私数据拆分，将隐私数据保存到缓存中，JPath表达式中的隐私数据替换为对应的索引 使用范围: 微服务编排引擎DSOE
 * 
 */
public class MapValueToIndex implements Converter
{
    /**
     * 被替换的隐私数据
     * 
     */
    private final List<Object> replacedData;

    /**
     * 隐私数据拆分
     * 
     */
    public MapValueToIndex() {
        super();
        this.replacedData = new ArrayList<>();
    }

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
        // The parser's invalid-object marker is not stored and yields null, so it uses up no
        // index.
        if ((JsonParserProvider.INVALID_OBJECT == currentValue)) {
            return null;
        }
        replacedData.add(currentValue);
        // The index is the new last position: the first value gives 0 and the second gives 1.
        return replacedData.size() - 1;
    }

    /**
     * 
     * @return 隐私数据
     */
    public List<Object> getReplacedData() {
        // Returns the live list, not a copy, so SplitResult shares it.
        return replacedData;
    }
}
