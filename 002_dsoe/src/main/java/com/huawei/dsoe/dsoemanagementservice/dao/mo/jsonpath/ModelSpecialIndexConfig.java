/*
 * Holds four lists of index names for a model, each starting as an empty list. Setters store the
 * caller's list itself, not a copy, and getters hand back the live list. Edits made through either
 * side therefore show in this object, and a setter given null makes the matching getter return
 * null.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.google.common.collect.Lists;

import java.util.List;

@SuppressWarnings({ "PMD.ArrayIsStoredDirectly", "PMD.UnnecessaryConstructor", "PMD.ExcessivePublicCount" })
public class ModelSpecialIndexConfig {
    // Starts empty so a freshly built config never returns null until a setter replaces it.
    private List<String> indexL2 = Lists.newArrayList();
    private List<String> indexListWithSort = Lists.newArrayList();
    private List<String> indexL2FromIntent = Lists.newArrayList();
    private List<String> fastStatisticsIndexL2 = Lists.newArrayList();

    public List<String> getIndexL2() {
        return indexL2;
    }

    public List<String> getIndexListWithSort() {
        return indexListWithSort;
    }

    public List<String> getIndexL2FromIntent() {
        return indexL2FromIntent;
    }

    public List<String> getFastStatisticsIndexL2() {
        return fastStatisticsIndexL2;
    }

    public void setIndexL2(List<String> indexL2) {
        this.indexL2 = indexL2;
    }

    public void setIndexListWithSort(List<String> indexListWithSort) {
        this.indexListWithSort = indexListWithSort;
    }

    public void setIndexL2FromIntent(List<String> indexL2FromIntent) {
        this.indexL2FromIntent = indexL2FromIntent;
    }

    public void setFastStatisticsIndexL2(List<String> fastStatisticsIndexL2) {
        this.fastStatisticsIndexL2 = fastStatisticsIndexL2;
    }
}
