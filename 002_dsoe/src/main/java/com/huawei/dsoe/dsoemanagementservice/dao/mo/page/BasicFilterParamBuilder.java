/*
 * Turns raw limit, offset, sort and sortType values into a new BasicFilterParam. The sort string
 * is read either as JSON for a SortOrGroupByItem or as a bare field name. The inputs are final, so
 * each build call yields an equal-valued result.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.page;

import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import org.apache.commons.lang.StringUtils;

public class BasicFilterParamBuilder {
    /**
     * Markers that flag the sort text as an object carrying a field key, with the key either
     * quoted or unquoted.
     */
    private static final String FIELD_KEY_WORD1 = "\"field\":";
    private static final String FIELD_KEY_WORD2 = "field:";
    private final Integer limit;

    private final Integer offset;

    private final String sort;

    private final String sortType;

    public BasicFilterParamBuilder(Integer limit, Integer offset, String sort, String sortType) {
        this.limit = limit;
        this.offset = offset;
        this.sort = sort;
        this.sortType = sortType;
    }

    public BasicFilterParam build() {
        BasicFilterParam basicFilterParam = new BasicFilterParam();
        basicFilterParam.setLimit(limit);
        basicFilterParam.setOffset(offset);
        basicFilterParam.setSortType(sortType);
        SortOrGroupByItem sort = null;
        // A null or empty sort leaves the result's sort null. For example, "name" becomes an item
        // with field "name" and a null subServiceType, while
        // {"field":"name","isMemberService":true} is parsed as JSON.
        if (StringUtils.isNotEmpty(this.sort)) {
            // JSON form carries a field key; otherwise the string is the plain field name
            if (this.sort.contains(FIELD_KEY_WORD1) || this.sort.contains(FIELD_KEY_WORD2)) {
                sort = JsonUtil.fromJson(this.sort, SortOrGroupByItem.class);
            } else {
                sort = new SortOrGroupByItem();
                sort.setField(this.sort);
            }
        }

        if (null != sort) {
            basicFilterParam.setSort(sort);
        }
        return basicFilterParam;
    }
}
