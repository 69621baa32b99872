/*
 * Query for concrete sub-service implementations. It copies the filter maps, type, sort and paging
 * settings out of an existing like-query object and adds a node type list plus sub-service index
 * details. The copy is shallow: the filter maps, sort field and user info object are shared with
 * the source query, so later changes to them affect both. subServiceHasSpecialIndex starts false,
 * and subServiceIndexTable and serviceIdItem start null, until their setters are called.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.util.List;

/**
 * SubServiceImplFilterQueryPo:查询构件具体实例
 */
public class SubServiceImplFilterQueryPo extends LikeQuerySortPageOnServiceFilterOnIndexPo { ;

    private static final long serialVersionUID = 2190596986048449791L;

    private List<String> nodeTypeList;

    private boolean subServiceHasSpecialIndex;

    private String subServiceIndexTable;

    private LikeQueryFilterItemPo serviceIdItem;

    /**
     * likeQueryIndexPo must not be null, or the first getter call throws NullPointerException;
     * nodeTypeList is kept by reference.
     */
    public SubServiceImplFilterQueryPo(List<String> nodeTypeList, LikeQuerySortPageOnServiceFilterOnIndexPo likeQueryIndexPo){
        this.nodeTypeList = nodeTypeList;
        this.andFilterMap = likeQueryIndexPo.getAndFilterMap();
        this.orFilterMap = likeQueryIndexPo.getOrFilterMap();
        this.type = likeQueryIndexPo.getType();
        this.sortType = likeQueryIndexPo.getSortType();
        // offset and limit are copied as ints, so later paging changes on the source query do not
        // reach this object.
        this.offset = likeQueryIndexPo.getOffset();
        this.limit = likeQueryIndexPo.getLimit();
        this.sortPo = likeQueryIndexPo.getSortPo();
        this.userInfoParam = likeQueryIndexPo.getUserInfoParam();
    }

    public List<String> getNodeTypeList() {
        return nodeTypeList;
    }

    public boolean isSubServiceHasSpecialIndex() {
        return subServiceHasSpecialIndex;
    }

    public String getSubServiceIndexTable() {
        return subServiceIndexTable;
    }

    public LikeQueryFilterItemPo getServiceIdItem() {
        return serviceIdItem;
    }

    public void setNodeTypeList(List<String> nodeTypeList) {
        this.nodeTypeList = nodeTypeList;
    }

    public void setSubServiceHasSpecialIndex(boolean subServiceHasSpecialIndex) {
        this.subServiceHasSpecialIndex = subServiceHasSpecialIndex;
    }

    public void setSubServiceIndexTable(String subServiceIndexTable) {
        this.subServiceIndexTable = subServiceIndexTable;
    }

    public void setServiceIdItem(LikeQueryFilterItemPo serviceIdItem) {
        this.serviceIdItem = serviceIdItem;
    }
}
