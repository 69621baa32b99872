/*
 * Reference-count operations on a member keyed by service, container type or role, and primary
 * key: increment, decrement and read.
 */
package com.huawei.dsoe.box;

public interface BoxForFulfillDao {

    ReferCount incReferCount(String memberServiceId, String typeOfContainer, Object primaryKey);

    ReferCount decReferCount(String memberServiceId, String typeOfContainer, Object primaryKey);

    ReferCount readReferCount(String containerServiceId, String derivedNickName, Object primaryKey);
}
