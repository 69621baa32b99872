/*
 * Exposes six POST triggers under the timedtask path. None of them takes request data beyond the
 * HTTP context, and none returns a value. Each method makes one call to the delegate operation of
 * the same name and lets any ServiceException propagate. The class imposes no order or exclusion
 * between the triggers, so any of them may be called at any time or repeatedly.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.TimedTaskResourceDelegate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 定时任务
 * 
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.TimedTaskResource")
@Path("/dsoe-management/v1/timedtask")
@Lazy(false)
@Target("TimedTaskResource")
public class TimedTaskResource{


/**
 * Spring injects a lazy-resolution proxy here, and all six triggers share this one delegate.
 */
@Autowired
@Lazy
private TimedTaskResourceDelegate delegate;





/**
 * With a void return, success gives no response body; the caller learns of a failure only through
 * a thrown ServiceException.
 */
@POST
@Path("/recycleserviceclean")
@Consumes("application/json")
@Produces("application/json")

public void recycleserviceclean(HttpContext context) throws ServiceException {
         delegate.recycleserviceclean(context);
}



@POST
@Path("/servicegrouprefresh")
@Consumes("application/json")
@Produces("application/json")

public void serviceGroupRefresh(HttpContext context) throws ServiceException {
         delegate.serviceGroupRefresh(context);
}



@POST
@Path("/servicehistoryclean")
@Consumes("application/json")
@Produces("application/json")

public void serviceHistoryClean(HttpContext context) throws ServiceException {
         delegate.serviceHistoryClean(context);
}



@POST
@Path("/timeoutcheck")
@Consumes("application/json")
@Produces("application/json")

public void timeoutCheck(HttpContext context) throws ServiceException {
         delegate.timeoutCheck(context);
}



@POST
@Path("/topiccheck")
@Consumes("application/json")
@Produces("application/json")

public void topicCheck(HttpContext context) throws ServiceException {
         delegate.topicCheck(context);
}



@POST
@Path("/upgradeinfomerge")
@Consumes("application/json")
@Produces("application/json")

public void upgradeInfoMerge(HttpContext context) throws ServiceException {
         delegate.upgradeInfoMerge(context);
}










}
