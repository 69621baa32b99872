/*
 * Builds the main-service update payload from one upstream service. Its intent and provision state
 * names are mapped to byte values through ProvisionStateEnum and paired with that service's own id
 * as the only target. The payload replaces any main-service entry on the shared bundle, which the
 * batch updater then writes to the service and fast-statistics tables.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.collect;

import com.google.common.collect.ImmutableList;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.UnFinishTransitionData;
import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.UnFinishTransitionServicePO;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * TBM-UnCommit 主订单 BO 素材转换
 **/
@Component
@Lazy
public class UFTServiceBuilderImplForUn implements UFTServiceBuilder {
    @Override
    public void build(ServiceInfo unCommitServiceInfo, UnFinishTransitionData unFinishTransitionData)
        throws ServiceException {
        // Unlike the member builder, this payload's id list holds exactly one id and is immutable.
        UnFinishTransitionServicePO unFinishTransitionServicePO = new UnFinishTransitionServicePO();
        // 赋值意向开通状态
        unFinishTransitionServicePO
            .setIntentProvisonState(
                ProvisionStateEnum.fromName(unCommitServiceInfo.getIntentProvisonState()).getValue());
        // 赋值开通状态
        unFinishTransitionServicePO
            .setProvisonState(ProvisionStateEnum.fromName(unCommitServiceInfo.getProvisonState()).getValue());
        // 服务ID赋值
        unFinishTransitionServicePO.setIdList(ImmutableList.of(MOPOConverter.toByte(unCommitServiceInfo.getId())));
        // Stored last, only after all conversions succeed.
        unFinishTransitionData.setUnFinishTransitionServicePO(unFinishTransitionServicePO);
    }
}
