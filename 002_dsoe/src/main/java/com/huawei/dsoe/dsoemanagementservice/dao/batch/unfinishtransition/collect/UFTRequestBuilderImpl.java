/*
 * Builds the request update payload. The main request's state is converted field by field into
 * byte and long forms through MOPOConverter and TimeConverterUtil. That state is then applied to
 * the main request id and to every member's request id together. The finished payload replaces any
 * request payload already on the bundle.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.collect;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.UnFinishTransitionData;
import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.UnFinishTransitionRequestPO;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * TBM-UnCommit RequestInfo BO 素材转换
 **/
@Component
@Lazy
public class UFTRequestBuilderImpl implements UFTRequestBuilder {

    @Override
    public void build(ServiceInfo unCommitServiceInfo, UnFinishTransitionData unFinishTransitionData)
        throws ServiceException {
        UnFinishTransitionRequestPO po = new UnFinishTransitionRequestPO();
        // Only the main request supplies state values; member requests receive the same values
        // rather than their own.
        RequestInfo requestInfo = unCommitServiceInfo.getRequestInfo();
        po.setIntentProvisonState(MOPOConverter.provisionStateToByte(requestInfo.getIntentProvisonState()));
        po.setReqFiniTime(TimeConverterUtil.timeStrToLong(requestInfo.getReqFiniTime(), "reqFiniTime"));
        po.setJudgeIsFinished(MOPOConverter.cvtIsFinishToByte(requestInfo.getIsFinished()));
        po.setProgress(MOPOConverter.progressValueToByte(requestInfo.getProgress()));
        po.setProgressInfo(requestInfo.getProgressInfo());
        po.setResultHTTPCode(requestInfo.getResultHTTPCode());
        po.setErrorInfo(requestInfo.getErrorInfo());

        // Capacity is one main id plus one per member; for example, three members give four ids.
        List<byte[]> requestIDList = Lists.newArrayListWithExpectedSize(1 + unCommitServiceInfo.getMemberServiceList()
            .size());

        // The main request id goes first, followed by the member request ids in list order.
        requestIDList.add(MOPOConverter.toByte(unCommitServiceInfo.getRequestInfo().getId()));
        for (ServiceInfo memberServiceInfo : unCommitServiceInfo.getMemberServiceList()) {
            // A member without request info throws a NullPointerException here.
            requestIDList.add(MOPOConverter.toByte(memberServiceInfo.getRequestInfo().getId()));
        }
        po.setIdList(requestIDList);
        unFinishTransitionData.setUnFinishTransitionRequestPO(po);
    }
}
