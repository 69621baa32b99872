/*
 * Converts closed-loop records between the service model (ClosedLoopRecordInfo) and the
 * persistence model (ClosedLoopRecordPo). Both directions first copy matching fields with
 * ModelConvertUtil.convert. They then overwrite the selected action and the event, because the two
 * models store these in different forms. The list methods handle a failed copy differently: mo2po
 * aborts the whole batch, while po2mo drops that record and continues.
 */
package com.huawei.dsoe.eca.dao.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRecordPo;
import com.huawei.dsoe.eca.model.ActionInfo;
import com.huawei.dsoe.eca.model.ClosedLoopRecordInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

/**
 * RecordConvertUtil
 */
public final class RecordConvertUtil {
    private RecordConvertUtil() {
    }

    /**
     * mo2po
     * 
     * @param recordMOList
     *            recordMOList
     * @return List<ClosedLoopRecordPo>
     * @throws ServiceException
     *             ServiceException
     */
    public static List<ClosedLoopRecordPo> mo2po(List<ClosedLoopRecordInfo> recordMOList) throws ServiceException {
        // A null or empty input yields a new empty list, never null, and the output keeps the
        // input order.
        List<ClosedLoopRecordPo> recordPoList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(recordMOList)) {
            for (ClosedLoopRecordInfo recordMo : recordMOList) {
                recordPoList.add(recordMo2Po(recordMo));
            }
        }
        return recordPoList;
    }

    private static ClosedLoopRecordPo recordMo2Po(ClosedLoopRecordInfo recordMo) throws ServiceException {
        ClosedLoopRecordPo recordPo = ModelConvertUtil.convert(recordMo, ClosedLoopRecordPo.class);
        // A null copy ends the call with InnerServiceException, so one unconvertible record makes
        // the whole mo2po call fail.
        if (recordPo == null) {
            throw new InnerServiceException("closedloop.eca.inner.error", new String[] {"convert record failed"});
        }
        // These setters run after the generic copy, so their values win over anything the copy set
        // for the event id and the selected action.
        recordPo.setEventId(EventConvertUtil.getEventId(recordMo.getEvent()));
        recordPo.setActionSelected(EcaModelUtil.getActionName(recordMo.getActionSelected()));
        return recordPo;
    }

    /**
     * po2mo
     * 
     * @param recordPOList
     *            List<ClosedLoopRecordPo>
     * @return List<ClosedLoopRecordInfo>
     * @throws ServiceException
     *             ServiceException
     */
    public static List<ClosedLoopRecordInfo> po2mo(List<ClosedLoopRecordPo> recordPOList) throws ServiceException {
        List<ClosedLoopRecordInfo> moResults = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(recordPOList)) {
            for (ClosedLoopRecordPo recordPo : recordPOList) {
                ClosedLoopRecordInfo recordInfo = ModelConvertUtil.convert(recordPo, ClosedLoopRecordInfo.class);
                // A record that cannot be copied is skipped without error, so the result can be
                // shorter than recordPOList.
                if (Objects.isNull(recordInfo)) {
                    continue;
                }
                // The action is rebuilt from the stored PO value together with the copied record,
                // and the stored event string is turned into a JsonNode; both replace what the
                // generic copy produced.
                ActionInfo actionSelected = EcaModelUtil.getActionSelected(recordInfo, recordPo.getActionSelected());
                recordInfo.setActionSelected(actionSelected);
                JsonNode eventNode = EventConvertUtil.convert(recordPo.getEvent());
                recordInfo.setEvent(eventNode);

                moResults.add(recordInfo);
            }
        }
        return moResults;
    }
}
