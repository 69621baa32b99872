/*
 * Triggers server-side timed tasks on demand by sending POST requests to fixed endpoints under the
 * timedtask path, one endpoint per task. Each task has a blocking method, which passes the
 * response to RestClientUtil.checkStatus together with a label naming the method, and a callback
 * method that hands the request to RestClientUtil.invokeAsyncMethod and returns. No method takes
 * arguments apart from the callback, and no request carries query parameters; the only request
 * data is the optional context headers. As in the sub-service client, every method shares one
 * lazily created Restful client, the header map and the RestfulOptions held by the instance.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.util.HashMap;
import java.util.Map;

public class TimedTaskResource { 
    /**
     * Null until setOption is called, and passed to every request this instance makes.
     */
    private RestfulOptions option = null;

    /**
     * Starts empty, and headers are attached only once callers put entries in it or replace it.
     */
    private Map<String,String> contextHeader = new HashMap<String,String>(1);
    
    /**
     * Filled by the constructor or, failing that, by the first method that finds it null; every
     * later call then reuses it.
     */
    private Restful restFull = null;
    
    public TimedTaskResource(){}
    
    public TimedTaskResource(Restful restFullout) {
        // Supplying a client here means RestfulFactory is never consulted, unless null is passed.
        this.restFull = restFullout;
    }
    
    /**
    * 回收服务清理定时任务
    * 
    * @throws ServiceException 
    */    
    public void recycleserviceclean() throws ServiceException   
    {

        // Fixed path with nothing appended, so repeated calls send identical requests apart from
        // any header changes.
        String url = "/rest/dsoe-management/v1/timedtask/recycleserviceclean";
        
        if (null == this.restFull)
        {
            // Later calls, sync or async, reuse the client created here.
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        if (!contextHeader.isEmpty()){
            // Only the headers go into restfulParametes; the POST has no other request data.
            restfulParametes.setHeaderMap(contextHeader);
        }

        // A non-2xx status throws with that status and the body.
        RestClientUtil.checkStatus(RestClientUtil.invokeMethod("POST", url, restfulParametes, this.restFull, this.option),
            "recycleserviceclean");
       // Returns normally only when checkStatus did not throw; no response content is returned to
       // the caller.
       return;
    }

    
    /**
    * 回收服务清理定时任务
    * 
    * @param callback
    * @throws ServiceException 
    */    
    public void asyncrecycleserviceclean(RestfulAsyncCallback callback) throws ServiceException   
    {

        String url = "/rest/dsoe-management/v1/timedtask/recycleserviceclean";
        
        if (null == this.restFull)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        if (!contextHeader.isEmpty()){
            restfulParametes.setHeaderMap(contextHeader);
        }

        // Fire-and-forget from the caller's view: no status check happens here, so a failing task
        // is only visible through callback.
        RestClientUtil.invokeAsyncMethod("POST", url, restfulParametes, this.restFull, this.option,callback); 
       return;
    }   
    
    /**
    * 服务组刷新定时任务
    * 
    * @throws ServiceException 
    */    
    public void serviceGroupRefresh() throws ServiceException   
    {

        // Same fixed-path pattern as recycleserviceclean, pointed at the service group refresh
        // task.
        String url = "/rest/dsoe-management/v1/timedtask/servicegrouprefresh";
        
        if (null == this.restFull)
        {
            // Shares the one client field with every other method, so whichever call runs first
            // creates it.
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        if (!contextHeader.isEmpty()){
            restfulParametes.setHeaderMap(contextHeader);
        }

        // As with recycleserviceclean, a non-2xx status throws.
        RestClientUtil.checkStatus(RestClientUtil.invokeMethod("POST", url, restfulParametes, this.restFull, this.option),
            "serviceGroupRefresh");
       // Reaching here means the refresh request came back without a status that checkStatus
       // rejects.
       return;
    }

    
    /**
    * 服务组刷新定时任务
    * 
    * @param callback
    * @throws ServiceException 
    */    
    public void asyncserviceGroupRefresh(RestfulAsyncCallback callback) throws ServiceException   
    {

        String url = "/rest/dsoe-management/v1/timedtask/servicegrouprefresh";
        
        if (null == this.restFull)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        if (!contextHeader.isEmpty()){
            restfulParametes.setHeaderMap(contextHeader);
        }

        // Unlike serviceGroupRefresh, this path never checks the status; callback receives the
        // outcome.
        RestClientUtil.invokeAsyncMethod("POST", url, restfulParametes, this.restFull, this.option,callback); 
       return;
    }   
    
    /**
    * 服务历史清理定时任务
    * 
    * @throws ServiceException 
    */    
    public void serviceHistoryClean() throws ServiceException   
    {

        // Path for the service history clean task; like the others it sends no query parameters.
        String url = "/rest/dsoe-management/v1/timedtask/servicehistoryclean";
        
        if (null == this.restFull)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        if (!contextHeader.isEmpty()){
            restfulParametes.setHeaderMap(contextHeader);
        }

        // A non-2xx status throws with that status and the body.
        RestClientUtil.checkStatus(RestClientUtil.invokeMethod("POST", url, restfulParametes, this.restFull, this.option),
            "serviceHistoryClean");
       // A normal return means checkStatus accepted the response; nothing from the body is passed
       // back.
       return;
    }

    
    /**
    * 服务历史清理定时任务
    * 
    * @param callback
    * @throws ServiceException 
    */    
    public void asyncserviceHistoryClean(RestfulAsyncCallback callback) throws ServiceException   
    {

        String url = "/rest/dsoe-management/v1/timedtask/servicehistoryclean";
        
        if (null == this.restFull)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        if (!contextHeader.isEmpty()){
            restfulParametes.setHeaderMap(contextHeader);
        }

        // Status and body handling are left to callback, as in the other async task methods.
        RestClientUtil.invokeAsyncMethod("POST", url, restfulParametes, this.restFull, this.option,callback); 
       return;
    }   
    
    /**
    * 超时检测定时任务
    * 
    * @throws ServiceException 
    */    
    public void timeoutCheck() throws ServiceException   
    {

        // Path for the timeout check task.
        String url = "/rest/dsoe-management/v1/timedtask/timeoutcheck";
        
        if (null == this.restFull)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        if (!contextHeader.isEmpty()){
            restfulParametes.setHeaderMap(contextHeader);
        }

        // A non-2xx status throws with that status and the body.
        RestClientUtil.checkStatus(RestClientUtil.invokeMethod("POST", url, restfulParametes, this.restFull, this.option),
            "timeoutCheck");
       // Only a rejected status stops this method; success returns nothing.
       return;
    }

    
    /**
    * 超时检测定时任务
    * 
    * @param callback
    * @throws ServiceException 
    */    
    public void asynctimeoutCheck(RestfulAsyncCallback callback) throws ServiceException   
    {

        String url = "/rest/dsoe-management/v1/timedtask/timeoutcheck";
        
        if (null == this.restFull)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        if (!contextHeader.isEmpty()){
            restfulParametes.setHeaderMap(contextHeader);
        }

        // No status check on this path; callback decides how to treat the response.
        RestClientUtil.invokeAsyncMethod("POST", url, restfulParametes, this.restFull, this.option,callback); 
       return;
    }   
    
    /**
    * topic检测定时任务
    * 
    * @throws ServiceException 
    */    
    public void topicCheck() throws ServiceException   
    {

        // Path for the topic check task.
        String url = "/rest/dsoe-management/v1/timedtask/topiccheck";
        
        if (null == this.restFull)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        if (!contextHeader.isEmpty()){
            restfulParametes.setHeaderMap(contextHeader);
        }

        // A non-2xx status throws with that status and the body.
        RestClientUtil.checkStatus(RestClientUtil.invokeMethod("POST", url, restfulParametes, this.restFull, this.option),
            "topicCheck");
       // A normal return means the trigger was accepted, with no data returned.
       return;
    }

    
    /**
    * topic检测定时任务
    * 
    * @param callback
    * @throws ServiceException 
    */    
    public void asynctopicCheck(RestfulAsyncCallback callback) throws ServiceException   
    {

        String url = "/rest/dsoe-management/v1/timedtask/topiccheck";
        
        if (null == this.restFull)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        if (!contextHeader.isEmpty()){
            restfulParametes.setHeaderMap(contextHeader);
        }

        // As with the other async triggers, only callback sees the response.
        RestClientUtil.invokeAsyncMethod("POST", url, restfulParametes, this.restFull, this.option,callback); 
       return;
    }   
    
    /**
    * 升级信息合并定时任务
    * 
    * @throws ServiceException 
    */    
    public void upgradeInfoMerge() throws ServiceException   
    {

        // Path for the upgrade info merge task, the last of the six triggers.
        String url = "/rest/dsoe-management/v1/timedtask/upgradeinfomerge";
        
        if (null == this.restFull)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        if (!contextHeader.isEmpty()){
            restfulParametes.setHeaderMap(contextHeader);
        }

        // A non-2xx status throws with that status and the body.
        RestClientUtil.checkStatus(RestClientUtil.invokeMethod("POST", url, restfulParametes, this.restFull, this.option),
            "upgradeInfoMerge");
       // Returns only after checkStatus passes, with no result value.
       return;
    }

    
    /**
    * 升级信息合并定时任务
    * 
    * @param callback
    * @throws ServiceException 
    */    
    public void asyncupgradeInfoMerge(RestfulAsyncCallback callback) throws ServiceException   
    {

        String url = "/rest/dsoe-management/v1/timedtask/upgradeinfomerge";
        
        if (null == this.restFull)
        {
            this.restFull = RestfulFactory.getRestInstance();
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        if (!contextHeader.isEmpty()){
            restfulParametes.setHeaderMap(contextHeader);
        }

        // Response handling belongs entirely to callback here.
        RestClientUtil.invokeAsyncMethod("POST", url, restfulParametes, this.restFull, this.option,callback); 
       return;
    }   
    

    public Map<String, String> getContextHeader() {
        // Returns the live map, so entries added by callers change the headers on every later
        // trigger.
        return contextHeader;
    }

    public void setContextHeader(Map<String, String> contextHeader) {
        // The new map replaces the old one for all later calls; an empty map means no headers are
        // set.
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return this.option;
    }
    public void setOption(RestfulOptions options) {
        // Applies to every later trigger, blocking or async.
        this.option = options;
    }
}
