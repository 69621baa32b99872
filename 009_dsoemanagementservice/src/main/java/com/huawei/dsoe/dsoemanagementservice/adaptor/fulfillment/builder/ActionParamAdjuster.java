/*
 * Builds a new parameter tree that mirrors the batch's root parameter tree and fills in the
 * previous and current topology (ImplInfo) for each node. Each node's own action type chooses
 * between the delete, create and modify rules. The rules load topologies through ImplDao, and
 * delete nodes in retry or rollback jobs also use HistoryServiceDao. Topologies loaded while
 * building the new tree are also written back onto the raw data parameters.
 */
package com.huawei.dsoe.dsoemanagementservice.adaptor.fulfillment.builder;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 执行参数调整: 补充必要的拓扑数据
 */
public class ActionParamAdjuster {
    private final BatchWhiteActionParameter batchActionParameter;

    private final ImplDao implDao;

    private final HistoryServiceDao histDao;

    /**
     * jobType and batchAction are read once in the constructor and apply to every node in the
     * tree.
     */
    private final JobType jobType;

    private final String batchAction;

    public ActionParamAdjuster(BatchWhiteActionParameter batchActionParameter) {
        this.implDao = SpringContextUtil.getBean(ImplDao.class);
        this.histDao = SpringContextUtil.getBean(HistoryServiceDao.class);
        this.batchActionParameter = batchActionParameter;
        this.jobType = batchActionParameter.getJobType();
        // This is the root request's action type. Delete nodes compare against it, not against
        // their own action.
        this.batchAction = batchActionParameter.getRootParameter().getRequestInfo().getActionType();
    }

    /**
     * 执行参数补充
     *
     * @return 补充好的根节点执行参数
     * @throws ServiceException 异常
     */
    public WhiteActionParameter adjust() throws ServiceException {
        return adjust(batchActionParameter.getRootParameter());
    }

    /**
     * Recursive. The new node is filled in first, then each raw child is adjusted and appended in
     * its original order, so the new tree keeps the raw tree's shape.
     */
    private WhiteActionParameter adjust(WhiteActionParameter rawParam) throws ServiceException {
        WhiteActionParameter newParam = buildNewParam(rawParam);

        // **. 补充pre及cur拓扑
        String actionType = rawParam.getRequestInfo().getActionType();
        // The match ignores case. Any action type other than delete or create, including null, is
        // handled as a modify.
        if (ActionType.DELETE.getName().equalsIgnoreCase(actionType)) {
            // case 1: 释放
            adjust4Delete(rawParam, newParam);
        } else if (ActionType.CREATE.getName().equalsIgnoreCase(actionType)) {
            // case 2: 创建
            adjust4Create(rawParam, newParam);
        } else {
            // case 3: 修改
            adjust4Modify(rawParam, newParam);
        }

        // A node with a null or empty member list is a leaf, and its new parameter is returned
        // unchanged.
        if (!CollectionUtils.isNotEmpty(rawParam.getMemberActionParameterList())) {
            return newParam;
        }

        // **. 对子节点进行调整
        for (WhiteActionParameter memberParam : rawParam.getMemberActionParameterList()) {
            newParam.getMemberActionParameterList().add(adjust(memberParam));
        }

        return newParam;
    }

    private WhiteActionParameter buildNewParam(WhiteActionParameter rawParam) {
        ActionDataParameter dataParameter = rawParam.getDataParameter();
        // Only the services, action type and needOperate flag go into the constructor. The job
        // type is copied separately on the next line.
        WhiteActionParameter newParam = new WhiteActionParameter(dataParameter.getPrevService(),
                dataParameter.getCurrService(), rawParam.getActionType(), rawParam.isNeedOperate());
        newParam.setJobType(rawParam.getJobType());
        return newParam;
    }

    /**
     * Pre becomes the node's current topology. If no current topology can be found, the new data
     * is left untouched. Outside retry and rollback jobs nothing more is set.
     */
    private void adjust4Delete(WhiteActionParameter rawParam, WhiteActionParameter newParam) throws ServiceException {
        WhiteActionDataParameter newData;
        ActionDataParameter rawData = rawParam.getDataParameter();

        ImplInfo currImpl = queryAndSetCurrImpl(rawData);

        if (currImpl == null) {
            return;
        }

        newData = newParam.getDataParameter();
        newData.setPreImplInfo(buildImplInfo(currImpl.getDraftingImpl(), currImpl.getFulfillmentImpl()));

        if (jobType != JobType.RETRY && jobType != JobType.ROLLBACK) {
            return;
        }

        // 重试或回滚时，从历史表获取上一次的拓扑
        ServiceInfo histService = histDao.getLatestMoById(rawData.getCurrService().getId());
        ImplInfo hisImpl = null;
        if (histService != null) {
            hisImpl = implDao.getMoById(histService.getImplID());
        }

        if (hisImpl == null) {
            return;
        }

        // Example: in a retry of a batch modify, a deleted member gets curr = its current
        // fulfillment topology, and pre = its current drafting topology plus its historical
        // fulfillment topology. This replaces the pre set earlier.
        if (ActionType.DELETE.getName().equalsIgnoreCase(batchAction)) {
            // case 1: 批量操作为释放
            newData.setCurrImplInfo(buildImplInfo(null, hisImpl.getFulfillmentImpl()));
        } else {
            // case 2: 批量操作为创建或修改
            newData.setCurrImplInfo(buildImplInfo(null, currImpl.getFulfillmentImpl()));
            newData.setPreImplInfo(buildImplInfo(currImpl.getDraftingImpl(), hisImpl.getFulfillmentImpl()));
        }
    }

    /**
     * 由草稿拓扑和履约拓扑构造ImplInfo
     *
     * @param draftingImpl    draftingImpl
     * @param fulfillmentImpl fulfillmentImpl
     * @return ImplInfo
     */
    private ImplInfo buildImplInfo(ServiceImplementation draftingImpl, ServiceImplExt fulfillmentImpl) {
        // Either part may be null. In the retry and rollback paths the drafting part is
        // deliberately null for curr.
        ImplInfo implInfo = new ImplInfo();
        implInfo.setDraftingImpl(draftingImpl);
        implInfo.setFulfillmentImpl(fulfillmentImpl);
        return implInfo;
    }

    private void adjust4Modify(WhiteActionParameter rawParam, WhiteActionParameter newParam) throws ServiceException {
        // **. 补充pre及cur拓扑数据
        ActionDataParameter rawData = rawParam.getDataParameter();
        newParam.getDataParameter().setPreImplInfo(queryAndSetPreImpl(rawData));
        // When the node needs no operation, curr is the same ImplInfo object as pre, so a change
        // made to one shows in the other.
        if (!rawParam.isNeedOperate()) {
            // 服务无需修改的时候，cur设置成pre
            newParam.getDataParameter().setCurrImplInfo(newParam.getDataParameter().getPreImplInfo());
        } else {
            newParam.getDataParameter().setCurrImplInfo(queryAndSetCurrImpl(rawData));
        }
    }

    private void adjust4Create(WhiteActionParameter rawParam, WhiteActionParameter newParam) throws ServiceException {
        // **. 补充当前拓扑数据
        ActionDataParameter rawData = rawParam.getDataParameter();

        // Only curr is filled for a create; pre is left unset.
        newParam.getDataParameter().setCurrImplInfo(queryAndSetCurrImpl(rawData));
    }

    /**
     * An ImplInfo already on the raw data is returned without a query. Otherwise it is loaded by
     * the previous service's impl id and stored back on the raw data, even when that result is
     * null.
     */
    private ImplInfo queryAndSetPreImpl(ActionDataParameter dataParameter) throws ServiceException {
        // **. 补充pre拓扑
        if (dataParameter.getPreImplInfo() != null) {
            return dataParameter.getPreImplInfo();
        }
        ServiceInfo prevService = dataParameter.getPrevService();
        ImplInfo implInfo = null;
        if (prevService != null) {
            implInfo = implDao.getMoById(prevService.getImplID());
        }
        dataParameter.setPreImplInfo(implInfo);
        return implInfo;
    }

    /**
     * Same rule as queryAndSetPreImpl, but for the current service. The raw parameter is mutated,
     * so a repeated call reuses the stored value.
     */
    private ImplInfo queryAndSetCurrImpl(ActionDataParameter dataParameter) throws ServiceException {
        // **. 补充当前拓扑
        if (dataParameter.getCurrImplInfo() != null) {
            return dataParameter.getCurrImplInfo();
        }
        ServiceInfo currService = dataParameter.getCurrService();
        ImplInfo implInfo = null;
        if (currService != null) {
            implInfo = implDao.getMoById(currService.getImplID());
        }
        dataParameter.setCurrImplInfo(implInfo);
        return implInfo;
    }
}
