/*
 * Lookups for member drafting: a member by container, role and key; a service's current
 * implementation id; and drafting or fulfilled implementations by id.
 */
package com.huawei.dsoe.box;

import com.huawei.dsoe.implementation.ServiceImplementation;

public interface BoxForDraftingDao {

    ReferCount getMemberByKey(String containerServiceID, String manualNickName, Object primaryKey);

    String getCurrImplOfService(String memberId);

    ServiceImplementation getDraftingImplById(String memberImplId);

    ServiceImplementation getFulfillImplById(String containerImplId);
}
