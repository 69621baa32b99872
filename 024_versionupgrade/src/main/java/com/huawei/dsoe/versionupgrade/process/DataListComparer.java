package com.huawei.dsoe.versionupgrade.process;

import java.util.HashSet;
import java.util.Set;

/**
 * Static utility that computes set differences into a DataCompareResult and fills only the add and
 * delete lists.
 */
public final class DataListComparer {
    private DataListComparer() {
    }

    /**
     * 比较两个set, 获得新增和删除的数据
     *
     * @param srcDataSet 待比较的老数据set
     * @param dstDataSet 待比较的新数据set
     * @return 新老数据的比较结果
     */
    public static <T> DataCompareResult<T> compare(Set<T> srcDataSet, Set<T> dstDataSet) {
        // For example, src {a, b} and dst {b, c} give add [c] and delete [a]; list order follows
        // HashSet iteration, and null sets throw NullPointerException.
        DataCompareResult<T> compareResult = new DataCompareResult<>();
        Set<T> resultSet = new HashSet<>();
        // 找出add
        resultSet.addAll(dstDataSet);
        resultSet.removeAll(srcDataSet);
        compareResult.getAddList().addAll(resultSet);
        // 找出delete，即原有，但不在新有的范围内
        resultSet.clear();
        resultSet.addAll(srcDataSet);
        resultSet.removeAll(dstDataSet);
        compareResult.getDeleteList().addAll(resultSet);

        return compareResult;
    }
}
