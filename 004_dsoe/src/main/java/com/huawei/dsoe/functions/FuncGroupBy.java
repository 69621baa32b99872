/*
 * Implements group_by, which splits a list of maps into groups by the value each map holds under a
 * given key. implCoerceValue resolves nested functions in the arguments, defers while items is
 * still a Function, and hands a list to implGroupBy. Groups appear in order of first occurrence.
 * Each output map holds the key value under the key name, the member list under items and its size
 * under count.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuncGroupBy extends FunctionWithNamedParam {
    public static final String NAME = "group_by";

    static final FunctionParamSchema[] PARAM_SCHEMA = {
            new FunctionParamSchema("items", Object.class, true, true),
            new FunctionParamSchema("key", String.class, true, false),
    };

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    /**
     * One bucket per distinct key value, collecting the maps that share it in input order.
     */
    private static class GroupType {
        Object keyValue;
        private List<Object> items;

        GroupType(Object key) {
            this.keyValue = key;
            items = new ArrayList<Object>();
        }

        public List<Object> getItems() {
            return items;
        }

        public void setItems(List<Object> items) {
            this.items = items;
        }
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        FuncExecutor.deepExecute(globalContext, localContext, mapArgs);
        Object objItems = mapArgs.get("items");
        String key = (String) mapArgs.get("key");

        // A null items argument yields a null result rather than an empty list.
        if (objItems == null) {
            this.value = null;
            return true;
        }

        if (objItems instanceof Function) {
            return false;
        }

        if (objItems instanceof List) {
            value = implGroupBy(CastUtil.castList(objItems), key);
            return true;
        } else {
            throw new ExceptionWithJsonPath("group_by(items, key), items must be list");
        }
    }

    /**
     * Finds each item's group by a linear scan of the groups built so far, so cost grows with the
     * number of items times the number of distinct keys. Example with key t: [{t:a}, {t:b}, {t:a}]
     * gives [{t:a, items:[{t:a},{t:a}], count:2}, {t:b, items:[{t:b}], count:1}].
     */
    List<Map<String, Object>> implGroupBy(List<Object> items, String key) throws ExceptionWithJsonPath {
        List<GroupType> groupList = new ArrayList<GroupType>();
        int idx = -1;
        for (Object item : items) {
            idx++;
            // Null items are skipped but still advance idx, so error indexes match positions in
            // the input list.
            if (item == null) {
                continue;
            }

            if (item instanceof Map) {
                Object itemKey = CastUtil.castMap(item).get(key);
                boolean found = false;
                for (GroupType group : groupList) {
                    // A null group key matches only a null item key, so maps missing the key or
                    // holding null share one group; other keys match with equals.
                    if (group.keyValue == null) {
                        if (itemKey == null) {
                            group.items.add(item);
                        } else {
                            continue;
                        }
                    } else {
                        if (group.keyValue.equals(itemKey)) {
                            group.items.add(item);
                        } else {
                            continue;
                        }
                    }
                    found = true;
                    break;
                }
                if (!found) {
                    GroupType newGroup = new GroupType(itemKey);
                    newGroup.items.add(item);
                    groupList.add(newGroup);
                }
            } else {
                // A non-map item aborts the whole call and reports its index.
                throw new ExceptionWithJsonPath(idx, "item must be map");
            }
        }
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(groupList.size());
        for (GroupType group : groupList) {
            Map<String, Object> temp = new HashMap<String, Object>();
            temp.put(key, group.keyValue);
            temp.put("items", group.items);
            temp.put("count", group.items.size());
            result.add(temp);
        }
        return result;
    }
}
