/*
 * Bundles the optional request, main-service and member-service update payloads that the batch
 * updater writes, skipping any part left null.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition;

import lombok.Data;

/**
 * UnCommit 的 Service 聚合 BO 对象
 **/
@Data
public class UnFinishTransitionData {

    private UnFinishTransitionRequestPO unFinishTransitionRequestPO;

    private UnFinishTransitionServicePO unFinishTransitionServicePO;

    private UnFinishTransitionServicePO unFinishTransitionMemberServicePO;
}
