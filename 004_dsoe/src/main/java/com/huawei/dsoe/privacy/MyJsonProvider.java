package com.huawei.dsoe.privacy;

import com.huawei.baize.resource.jpath.provider.parser.AbstractJsonParser;
import com.huawei.baize.resource.json.exception.BaizeInvalidJsonException;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * Description: 功能简述: 隐私数据拆分Json提供类 使用范围: 微服务编排引擎DSOE
 * 
 */
class MyJsonProvider extends AbstractJsonParser
{
    /**
     * 
     * @param json
     *            json字符串
     * @return null
     * @throws BaizeInvalidJsonException
     *             Json无效异常
     */
    @Override
    public Object parse(String json) throws BaizeInvalidJsonException {
        return null;
    }

    /**
     * 
     * @param jsonStream
     *            Json输入流
     * @param charset
     *            编码
     * @return null
     * @throws BaizeInvalidJsonException
     *             Json无效异常
     */
    @Override
    public Object parse(InputStream jsonStream, Charset charset) throws BaizeInvalidJsonException {
        return null;
    }

    /**
     * 
     * @param obj
     *            Object对象
     * @return null
     */
    @Override
    public String toJson(Object obj) {
        return null;
    }

    /**
     * 
     * @return 数组
     */
    @Override
    public Object createArray() {
        // Containers created while mapping are plain ArrayList and HashMap.
        return new ArrayList<>();
    }

    /**
     * 
     * @return HashMap对象
     */
    @Override
    public Object createMap() {
        return new HashMap<>();
    }

    /**
     * 
     * @param obj
     *            Object对象
     * @param key
     *            键
     * @param value
     *            值
     */
    @Override
    public void setProperty(Object obj, Object key, Object value) {
        // A null value is never written, so the key stays absent instead of being set to null.
        if (value != null) {
            super.setProperty(obj, key, value);
        }
    }
}
