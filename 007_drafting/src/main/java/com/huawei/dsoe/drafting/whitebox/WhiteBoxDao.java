package com.huawei.dsoe.drafting.whitebox;

import com.huawei.dsoe.implementation.ServiceImplementation;

/**
 * A null member id from getMemberByKey marks a new member, which is then given a fresh id.
 */
public interface WhiteBoxDao {
    /**
     * 通过成员的业务自然键,查询成员id
     *
     * @param parentId       父节点id
     * @param nickname       成员业务名称
     * @param primaryKey     业务自然键
     * @return 成员id
     */
    String getMemberByKey(String parentId, String nickname, Object primaryKey);

    /**
     * 查询黑盒实例的定义态
     *
     * @param id 黑盒实例id
     * @return 黑盒实例的定义态
     */
    ServiceImplementation getImpl(String id);
}
