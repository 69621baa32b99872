/*
 * Handles service upgrade tasks over REST. A POST creates a task from an upgrade request body, a
 * POST to /checkUpgrade runs a check on the same kind of body and returns a plain string, and a
 * GET reads one task by its ID. Request bodies must be present and are validated in depth through
 * @Valid before each method forwards to the lazily injected delegate.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceUpgradeSvcResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskCreateResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskReqPara;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 服务升级任务
 * 
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceUpgradeSvcResource")
@Path("/dsoe-management/v1/upgrade-tasks")
@Lazy(false)
@Target("ServiceUpgradeSvcResource")
public class ServiceUpgradeSvcResource{


/**
 * Spring injects a lazy-resolution proxy here, so the delegate bean is resolved on first call.
 */
@Autowired
@Lazy
private ServiceUpgradeSvcResourceDelegate delegate;





/**
 * Creating and checking take the same UpgradeTaskReqPara type, but this class does not require a
 * check before creation; each call stands alone.
 */
@POST
@Consumes("application/json")
@Produces("application/json")

public UpgradeTaskCreateResult createServiceUpgradeTask(HttpContext context,@javax.validation.Valid @javax.validation.constraints.NotNull   UpgradeTaskReqPara upgradeTaskReq) throws ServiceException {
       return delegate.createServiceUpgradeTask(context,upgradeTaskReq);
}



@POST
@Path("/checkUpgrade")
@Consumes("application/json")
@Produces("application/json")

public String checkUpgrade(HttpContext context,@javax.validation.Valid @javax.validation.constraints.NotNull   UpgradeTaskReqPara upgradeTaskReq) throws ServiceException {
       return delegate.checkUpgrade(context,upgradeTaskReq);
}



 /**
 * 
 *  查询升级任务信息
 * @param  taskId 任务ID
 * 
 */
@GET
@Path("/{taskId}")
@Consumes("application/json")
@Produces("application/json")

public UpgradeTaskInfo queryTaskInfo(HttpContext context,@javax.validation.constraints.Pattern(regexp="[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @javax.validation.constraints.NotNull  @PathParam(value="taskId")String taskId) throws ServiceException {
       // taskId must match the 8-4-4-4-12 hex UUID layout in either letter case, for example
       // 03f28919-544c-4d31-ac46-391b18f7393a; any other value fails validation before this line
       // runs.
       return delegate.queryTaskInfo(context,taskId);
}



}
