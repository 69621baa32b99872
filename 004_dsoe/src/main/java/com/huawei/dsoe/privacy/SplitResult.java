package com.huawei.dsoe.privacy;

import java.util.List;

/**
 *
 * Description: 功能简述: 隐私数据拆分结果类 使用范围: 微服务编排引擎DSOE
 * 
 */
public class SplitResult
{
    /**
     * 隐私数据
     * 
     */
    private List<Object> replacedData;

    /**
     * Null for a result that was never filled. The combiner treats null and an empty list alike.
     */
    public List<Object> getReplacedData() {
        return replacedData;
    }

    /**
     * 
     * @param replacedData
     *            隐私数据
     */
    public void setReplacedData(List<Object> replacedData) {
        this.replacedData = replacedData;
    }
}
