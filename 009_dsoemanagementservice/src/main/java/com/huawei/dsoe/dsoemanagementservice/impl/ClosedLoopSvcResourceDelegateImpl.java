/*
 * Serves the first-version closed-loop record calls by forwarding each one to ClosedLoopECAImpl
 * and mapping what comes back into REST-facing models. For list queries,
 * ClosedLoopSvcResourceHandler first builds FilterParams from the paging, sorting and filter
 * arguments. The same handler converts action options and operation records during mapping. The
 * two private convert overloads hold all record mapping, and both return null for null input.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ClosedLoopSvcResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.handle.ClosedLoopSvcResourceHandler;
import com.huawei.dsoe.dsoemanagementservice.model.BatchClosedLoopRecords;
import com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopAction;
import com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopRecord;
import com.huawei.dsoe.eca.dao.filter.FilterParams;
import com.huawei.dsoe.eca.dao.utils.EcaModelUtil;
import com.huawei.dsoe.eca.impl.ClosedLoopECAImpl;
import com.huawei.dsoe.eca.model.BatchQueryResult;
import com.huawei.dsoe.eca.model.ClosedLoopRecordInfo;
import com.huawei.dsoe.sensor.aop.ClosedLoopLogger;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ClosedLoopSvcResourceDelegateImpl implements ClosedLoopSvcResourceDelegate {
    
    @Autowired
    private ClosedLoopECAImpl closedLoopECAImpl;
    
    @Autowired
    private ClosedLoopSvcResourceHandler closedLoopSvcResourceHandler;

    @ClosedLoopLogger
    public BatchClosedLoopRecords getClosedLoopRecordList(HttpContext context, Integer limit, Integer offset,
                                                          String sortField, String sortType,
                                                          String sortModel, String filters) throws ServiceException{

        // Limit, offset, the three sort arguments and the raw filter string are combined into one
        // FilterParams before the query. The batch overload of convert then maps the result.
        FilterParams filterParams = closedLoopSvcResourceHandler.buildFilterParams(limit, offset, sortField, sortType, sortModel, filters);
        return convert(closedLoopECAImpl.getClosedLoopRecordList(context, filterParams));
    }
    
    @ClosedLoopLogger
    public ClosedLoopRecord getClosedLoopRecord(HttpContext context, String recordID) throws ServiceException {
        ClosedLoopRecordInfo closedLoopRecord = closedLoopECAImpl.getClosedLoopRecord(context, recordID);
        // A null lookup result is returned as null rather than as an empty record.
        return convert(closedLoopRecord);
    }
    
    @ClosedLoopLogger
    public List<ClosedLoopAction> checkActionFeasibility(HttpContext context, String recordID, 
            String action, JsonNode reqPara) throws ServiceException {
        // The feasibility result is a list of actions, not a record, so only the handler's action
        // conversion is applied here and convert is not used.
        return closedLoopSvcResourceHandler.convertActions(
                closedLoopECAImpl.checkActionFeasibility(context, recordID, action, reqPara));
    }
    
    @ClosedLoopLogger
    public ClosedLoopRecord executeAction(HttpContext context, String recordID, 
            String actionSelected, JsonNode reqPara) throws ServiceException {
        // Executing and rolling back both return the updated record info, which is mapped with the
        // single-record convert.
        return convert(closedLoopECAImpl.executeAction(context, recordID, actionSelected, reqPara));
    }

    @ClosedLoopLogger
    public ClosedLoopRecord rollbackAction(HttpContext context, String recordID, JsonNode reqPara) throws ServiceException {
        return convert(closedLoopECAImpl.rollbackAction(context, recordID, reqPara));
    }

    @ClosedLoopLogger
    public void closeClosedLoopRecord(HttpContext context, String recordID) throws ServiceException {
        // Nothing is returned to the caller, so a failure can show only as an exception from this
        // call.
        closedLoopECAImpl.closeClosedLoopRecord(context, recordID);
    }
    
    /**
     * Copies record info into the REST model one field at a time. The stored selected action is
     * replaced by the name EcaModelUtil.getActionName gives for it. Action options and operation
     * records are converted by the handler, not copied.
     */
    private ClosedLoopRecord convert(ClosedLoopRecordInfo recordInfo) {
        if (recordInfo == null) {
            return null;
        }
        
        ClosedLoopRecord record = new ClosedLoopRecord();
        record.setId(recordInfo.getId());
        record.setEvent(recordInfo.getEvent());
        record.setAffectServiceID(recordInfo.getAffectServiceID());
        record.setServiceType(recordInfo.getServiceType());
        record.setAffectDescrption(recordInfo.getAffectDescription());
        record.setClosedLoopType(recordInfo.getClosedLoopType());
        record.setClosedLoopState(recordInfo.getClosedLoopState());
        record.setActionType(recordInfo.getActionType());
        record.setActionOptions(closedLoopSvcResourceHandler.convertActions(recordInfo.getActionOptions()));
        record.setActionSelected(EcaModelUtil.getActionName(recordInfo.getActionSelected()));
        record.setActionStartTime(recordInfo.getActionStartTime());
        record.setActionFiniTime(recordInfo.getActionFiniTime());
        record.setActionOperator(recordInfo.getActionOperator());
        record.setActionResult(recordInfo.getActionResult());
        record.setRuleName(recordInfo.getRuleName());
        record.setPkg(recordInfo.getPkg());
        record.setOperationRecords(closedLoopSvcResourceHandler
                .convertOperRecords(recordInfo.getOperationRecords()));
        return record;
    }
    
    /**
     * Keeps the total count from the query and converts each data entry in order. The output list
     * therefore has the same size and order as the result's data, and a null entry stays null at
     * its position.
     */
    private BatchClosedLoopRecords convert(BatchQueryResult<ClosedLoopRecordInfo> batchResult) {
        if (batchResult == null) {
            return null;
        }
        
        BatchClosedLoopRecords batchClosedLoopRecords = new BatchClosedLoopRecords();
        batchClosedLoopRecords.setTotalNum(batchResult.getTotalNum());
        
        List<ClosedLoopRecord> closedLoopRecordList = new ArrayList<>();
        for (ClosedLoopRecordInfo closedLoopRecordInfo : batchResult.getData()) {
            closedLoopRecordList.add(convert(closedLoopRecordInfo));
        }
        batchClosedLoopRecords.setData(closedLoopRecordList);
        return batchClosedLoopRecords;
    }
}
