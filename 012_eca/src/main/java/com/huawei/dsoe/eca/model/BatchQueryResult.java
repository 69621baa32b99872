package com.huawei.dsoe.eca.model;

import java.util.List;

/**
 * The ECA name of the shared page result: one page of rows and the total number of matching rows.
 * All behaviour is in com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult.
 *
 * @param <T> row type
 */
public class BatchQueryResult<T> extends com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult<T> {
    public BatchQueryResult() {
        super();
    }

    public BatchQueryResult(List<T> data, long totalNum) {
        super(data, totalNum);
    }
}
