/*
 * Streams a JSON file, binds each object that has no field name to the given class and hands the
 * results to a callback in pages of pageSize. A supplier is asked after every token whether to
 * stop early. Any leftover items are handed over as a final page. The shared mapper ignores
 * unknown properties and reads enums by their toString.
 */
package com.huawei.dsoe.dsoemanagementservice.io;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonStreamReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonStreamReader.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        // 遇到不能解析的字段时不报错
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // 使用toString读取枚举类型
        MAPPER.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
    }

    /**
     * 处理一个文件中的所有数据。
     *
     * @param dataFile       要处理的文件
     * @param pageSize       一页中的数据条数
     * @param clazz          数据类型
     * @param procFunction   处理数据用的方法
     * @param judgeFunction  判定是否结束处理，用于中止方法
     * @param <R>            返回值类型
     * @param <T>            数据类型
     */
    public <R, T> void processOneFile(File dataFile, int pageSize, Class<T> clazz,
        Function<List<T>, R> procFunction, Supplier<Boolean> judgeFunction) {
        JsonFactory jsonFactory = MAPPER.getFactory();
        JsonParser jsonParser = null;
        try {
            jsonParser = jsonFactory.createParser(dataFile);
            List<T> dataList = new ArrayList<>();
            // 因为数据源是object的数组，第一个是[，读取的是下一个
            while (!jsonParser.isClosed()) {
                // At the end of input nextToken returns null and the parser closes itself, which
                // ends the loop.
                JsonToken jsonToken = jsonParser.nextToken();
                // 判断是否是顶层对象的开始标志
                String currentName = jsonParser.getCurrentName();
                // The elements of the top-level array have no current name. readValue consumes
                // each whole object, so objects nested inside it never show up here as separate
                // tokens.
                if (JsonToken.START_OBJECT.equals(jsonToken) && StringUtils.isEmpty(currentName)) {
                    T curDataItem = MAPPER.readValue(jsonParser, clazz);
                    dataList.add(curDataItem);
                }
                // With pageSize 100 the callback receives items 1 to 100 and the list is cleared.
                // The same list instance is reused, so a callback that keeps the reference sees it
                // emptied. With pageSize 0 the check holds whenever the list is empty, so the
                // callback gets empty lists, and a negative size never matches.
                if (dataList.size() == pageSize) {
                    procFunction.apply(dataList);
                    dataList.clear();
                }
                // 判定是否退出，为空和false都会继续处理，保证数据不会丢失
                Boolean stopFlag = judgeFunction.get();
                if (stopFlag != null && BooleanUtils.isTrue(stopFlag)) {
                    break;
                }
            }
            // 处理最后一页数据
            if (CollectionUtils.isNotEmpty(dataList)) {
                LOGGER.info("Going to deal with the last pages");
                procFunction.apply(dataList);
            }
        } catch (IOException ioException) {
            // An exception skips the final-page call, so items gathered since the last full page
            // are not handed on.
            LOGGER.error("Read json data file occurs io exception:{}.", ioException.getMessage());
        } finally {
            if (jsonParser != null && !jsonParser.isClosed()) {
                try {
                    jsonParser.close();
                } catch (IOException ioException) {
                    LOGGER.error("jsonParser close occurs io exception:{}.", ioException.getMessage());
                }
            }
        }
    }
}
