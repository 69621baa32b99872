/*
 * Carries one intent state and one provision state that are applied to every service id in idList;
 * the defaults CHECKED and DESIGNED are replaced by both builders.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition;

import com.google.common.collect.Lists;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 更新服务的参数
 */
@Getter
@Setter
public class UnFinishTransitionServicePO {

    private byte intentProvisonState = ProvisionStateEnum.CHECKED.getValue();

    private byte provisonState = ProvisionStateEnum.DESIGNED.getValue();

    private List<byte[]> idList = Lists.newArrayList();
}
