/*
 * Builds event index rows from stored events. For each event the details JSON is parsed to a map,
 * EventConst supplies the index definitions that apply to it, each definition is split into a key
 * path, and decomposeByJsonPath collects every value found along that path. Each value becomes one
 * ClosedLoopEventIndexPo keyed by the event id and the definition.
 */
package com.huawei.dsoe.eca.dao.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.dsoe.eca.dao.model.ClosedLoopEventIndexPo;
import com.huawei.dsoe.eca.dao.model.ClosedLoopEventPo;
import com.huawei.dsoe.eca.model.EventConst;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EventIndexConvertUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(EventIndexConvertUtil.class);

    private EventIndexConvertUtil() {

    }

    public static List<ClosedLoopEventIndexPo> convertEvent2IndexPOs(List<ClosedLoopEventPo> eventPoList) {
        List<ClosedLoopEventIndexPo> pos = new ArrayList<>();
        for (ClosedLoopEventPo eventPo : eventPoList) {
            // extractEventIndex
            Map<String, Object> details = JsonUtil.fromJson(eventPo.getEventDetails(),
                    new TypeReference<Map<String, Object>>() {
                    });

            List<String> indexEventDefinition = EventConst.getIndexEvent(details);

            // One definition yields several rows when its path crosses a list, and none when the
            // path leads nowhere.
            for (String indexDef : indexEventDefinition) {
                List<String> paths = EventConst.splitToPathList(indexDef);
                if (CollectionUtils.isEmpty(paths)) {
                    continue;
                }
                List<String> foundValues = new ArrayList<>();
                decomposeByJsonPath(details, paths, foundValues);

                pos.addAll(foundValues.stream().map(v -> new ClosedLoopEventIndexPo(eventPo.getId(), indexDef, v))
                        .collect(Collectors.toList()));
            }
        }
        return pos;
    }

    /**
     * Walks the path one key per step through maps. When a list is met, the remaining path
     * starting at the current key is applied to each element by recursion, so for details
     * {a:[{b:"x"},{b:"y"}]} and path [a,b] the results gain "x" and "y". A value is recorded only
     * at the last key, strings as they are and other values as JSON; a missing key ends the walk
     * without a log.
     */
    public static void decomposeByJsonPath(Object details, List<String> paths, List<String> results) {
        if (results == null) {
            LOGGER.warn("EventConvertUtil:decompose, results list can't be null!");
            return;
        }

        // 一层层向下探寻
        Object foundValue = details;
        int size = paths.size();
        for (int i = 0; i < size && foundValue != null; i++) {
            // 处理Map
            if (foundValue instanceof Map) {
                foundValue = ((Map<String, Object>) foundValue).get(paths.get(i));
                boolean isLastPath = (i == size - 1);

                // 处理值
                if (isLastPath) {
                    if (foundValue != null) {
                        results.add(
                                foundValue instanceof String ? (String) foundValue : JsonUtil.toJson(foundValue));
                    }
                }
            }
            // 处理数组
            else if (foundValue instanceof List) {
                // 对数组中每个元素按剩余路径递归处理
                List<String> remainPaths = paths.subList(i, size);
                for (Object o : (List<Object>) foundValue) {
                    decomposeByJsonPath(o, remainPaths, results);
                }
                break;
            } else { // 再遍历遇到了非Map/List, 中断并且最后定义的jsonPath未结束(非结束标识)
                LOGGER.error("EventConvertUtil:decompose, value:{} isn't Map or List, but jsonPath:{} not finished.",
                        foundValue, paths);
                break;
            }
        }
    }
}
