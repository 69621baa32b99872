/*
 * Loads the work plan stored for implID through the injected DAO as a Jackson tree and binds it to
 * a WorkPlan model. The DAO is the only state, and the HTTP context is not read.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.delegate.WorkPlanServiceDelegate;
import com.huawei.dsoe.dsoemanagementservice.client.model.WorkPlan;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkPlanServiceDelegateImpl implements WorkPlanServiceDelegate {

    @Autowired
    private ImplDao implDao;

    @Override
    public WorkPlan getBusinessWorkPlan(HttpContext context, String implID) throws ServiceException {
        // The DAO returns the stored work plan as a JsonNode, which goes unchanged into the
        // conversion below.
        JsonNode workPlanNode = implDao.getWorkPlanById(implID);
        // jsonNodeToObj binds the tree to WorkPlan, and the cast narrows its result to the
        // declared return type.
        return (WorkPlan) JsonUtil.jsonNodeToObj(workPlanNode, WorkPlan.class);
    }
}
