/*
 * Static helpers that read an action parameter's data parameter to find the previous and current
 * implementation records and their IDs, plus a depth-first walk over a tree of white action
 * parameters. The record getters prefer the ImplInfo already held on the data parameter and only
 * otherwise load it through the ImplDao bean, using the implID of the linked service. The ID
 * getters follow the same preference but never touch the DAO. All four return null when neither
 * source is set.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.List;
import java.util.function.Consumer;

public final class ActionParameterOperator {

    private ActionParameterOperator() {

    }

    /**
     * Returns the cached previous ImplInfo when present; otherwise loads it by the previous
     * service's implID. The loaded record is returned but not stored back on the data parameter,
     * so each call without a cached value queries again. The parameter itself must be non-null
     * here, unlike in getPreImplID.
     */
    public static <T extends AbstractActionParameter<D>, D extends ActionDataParameter> ImplInfo getPreImpl(T actionParameter)
            throws ServiceException {
        if (actionParameter.getDataParameter().getPreImplInfo() != null) {
            return actionParameter.getDataParameter().getPreImplInfo();
        } else if (actionParameter.getDataParameter().getPrevService() != null) {
            ImplDao implDao = SpringContextUtil.getBean(ImplDao.class);
            return implDao.getMoById(actionParameter.getDataParameter().getPrevService().getImplID());
        }

        return null;
    }

    /**
     * Same lookup order as getPreImpl, applied to the current implementation: the held ImplInfo
     * first, then a DAO read by the current service's implID, else null.
     */
    public static <T extends AbstractActionParameter<D>, D extends ActionDataParameter> ImplInfo getCurrImpl(T actionParameter)
            throws ServiceException {
        if (actionParameter.getDataParameter().getCurrImplInfo() != null) {
            return actionParameter.getDataParameter().getCurrImplInfo();
        } else if (actionParameter.getDataParameter().getCurrService() != null) {
            ImplDao implDao = SpringContextUtil.getBean(ImplDao.class);
            return implDao.getMoById(actionParameter.getDataParameter().getCurrService().getImplID());
        }

        return null;
    }

    /**
     * Answers the previous implementation ID without any DAO access. It takes the ID from the held
     * ImplInfo when present, else the previous service's implID. A null parameter yields null.
     */
    public static <T extends AbstractActionParameter<D>, D extends ActionDataParameter> String getPreImplID(
            T actionParameter) {
        if (actionParameter == null) {
            return null;
        }
        if (actionParameter.getDataParameter().getPreImplInfo() != null) {
            return actionParameter.getDataParameter().getPreImplInfo().getId();
        } else if (actionParameter.getDataParameter().getPrevService() != null) {
            return actionParameter.getDataParameter().getPrevService().getImplID();
        }

        return null;
    }

    /**
     * Current-side counterpart of getPreImplID, with the same order: the held ImplInfo's ID, then
     * the current service's implID, then null.
     */
    public static <T extends AbstractActionParameter<D>, D extends ActionDataParameter> String getCurrImplID(
            T actionParameter) {
        if (actionParameter == null) {
            return null;
        }
        if (actionParameter.getDataParameter().getCurrImplInfo() != null) {
            return actionParameter.getDataParameter().getCurrImplInfo().getId();
        } else if (actionParameter.getDataParameter().getCurrService() != null) {
            return actionParameter.getDataParameter().getCurrService().getImplID();
        }

        return null;
    }

    /**
     * Applies the consumer to a node before any of its members, then recurses into each member in
     * list order. For a root A with members B and C, where B has member D, the visit order is A,
     * B, D, C. The member list must be non-null, since isEmpty is called on it directly.
     */
    public static void preOrderSearch(WhiteActionParameter whiteActionParameter,
            Consumer<WhiteActionParameter> function) {

        function.accept(whiteActionParameter); // 先前叙遍历

        List<WhiteActionParameter> memberActionParameterList =
                whiteActionParameter.getMemberActionParameterList();
        if (memberActionParameterList.isEmpty()) {
            return;
        } else {
            for (WhiteActionParameter memberWhiteActionParameter : memberActionParameterList) {
                // 递归遍历
                preOrderSearch(memberWhiteActionParameter, function);
            }
        }
    }

}
