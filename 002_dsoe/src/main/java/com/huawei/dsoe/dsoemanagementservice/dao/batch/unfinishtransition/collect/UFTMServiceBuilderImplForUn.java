/*
 * Builds the member-service update payload from one upstream service. The parent's intent and
 * provision state names are looked up in ProvisionStateEnum, and those values are applied to all
 * of its member service ids. The result is stored on the shared bundle, replacing any earlier
 * member payload.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.collect;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.UnFinishTransitionData;
import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.UnFinishTransitionServicePO;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * TBM-UnCommit 成员订单 BO 素材转换
 **/
@Component
@Lazy
public class UFTMServiceBuilderImplForUn implements UFTMemberServiceBuilder {

    @Override
    public void build(ServiceInfo unCommitServiceInfo, UnFinishTransitionData unFinishTransitionData)
        throws ServiceException {
        // The states come from the parent service, not from each member, so every member row ends
        // up with the parent's states.
        UnFinishTransitionServicePO unFinishTransitionServicePO = new UnFinishTransitionServicePO();
        // 赋值意向开通状态
        unFinishTransitionServicePO
            .setIntentProvisonState(
                ProvisionStateEnum.fromName(unCommitServiceInfo.getIntentProvisonState()).getValue());
        // 赋值开通状态
        unFinishTransitionServicePO
            .setProvisonState(ProvisionStateEnum.fromName(unCommitServiceInfo.getProvisonState()).getValue());

        // Sized to the member count; for example, three members give three ids in list order.
        List<byte[]> memberServiceInfoPoList =
            Lists.newArrayListWithExpectedSize(unCommitServiceInfo.getMemberServiceList().size());
        for (ServiceInfo memberServiceInfo : unCommitServiceInfo.getMemberServiceList()) {
            memberServiceInfoPoList.add(MOPOConverter.toByte(memberServiceInfo.getId()));
        }
        unFinishTransitionServicePO.setIdList(memberServiceInfoPoList);
        // Set even when there are no members, so the updater then calls the member mapper with an
        // empty id list.
        unFinishTransitionData.setUnFinishTransitionMemberServicePO(unFinishTransitionServicePO);
    }
}
