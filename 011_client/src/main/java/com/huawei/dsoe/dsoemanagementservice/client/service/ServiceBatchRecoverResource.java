package com.huawei.dsoe.dsoemanagementservice.client.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.clientsdk.HttpUtil;
import com.huawei.bsp.roa.util.clientsdk.JsonUtil;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.dsoemanagementservice.client.model.BatchRecoverReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverTaskCreateResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverTaskStatus;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Client for the batch-recover endpoints. Each operation has a blocking form that checks the
 * status and an async form that hands the outcome to a callback. All calls share this instance's
 * Restful, header map and options.
 */
public class ServiceBatchRecoverResource {

  /**
   * Null until setOption is called; it is passed unchanged to every request.
   */
  private RestfulOptions option = null;

  /**
   * Stays empty unless replaced. An empty map means no header map is set on requests.
   */
  private Map<String, String> contextHeader = new HashMap<String, String>(1);

  private Restful restFull = null;

  /**
   *  no param constructor
   */
  public ServiceBatchRecoverResource(){

  }

  /**
   * @param Restful restFullout
   */
  public ServiceBatchRecoverResource(Restful restFullout) {
    this.restFull = restFullout;
  }


  /**
   * /batch-recover/batch-sync-task/
   *    
   * @return RecoverTaskCreateResult
   * @throws ServiceException 
   *     If fail to call the API, e.g. server error or cannot deserialize the response body 
   */
  
  public RecoverTaskCreateResult createSyncTask(String syncType) throws ServiceException {
    String path = "/rest/dsoe-management/v1/service-operation/batch-recover/batch-sync-task";

    //check restfull object
    if(restFull == null){
      // Created on first use and cached in the field, so later calls reuse it. An instance given
      // to the constructor is used as is.
      restFull = RestfulFactory.getRestInstance();
    }
    RestfulParametes restfulParametes = new RestfulParametes();
    // contextHeader must not be null. A null set through setContextHeader makes this line throw
    // NullPointerException.
    if (!contextHeader.isEmpty()) {
      restfulParametes.setHeaderMap(contextHeader);
    }
    if (syncType != null){
      // A null syncType sends the request without a syncType parameter.
      path = RestClientUtil.parameterToString(path, "", "syncType" , syncType);
    }      
    RestfulResponse response = RestClientUtil.invokeMethod("POST", path,
      restfulParametes, restFull, option);
    if (null != response) {
      // Integer division accepts the whole 2xx range, e.g. 204 / 100 == 2, while 302 / 100 == 3
      // goes to the error branch.
      if (response.getStatus() / 100 == 2) {
        try {
          return JsonUtil.unMarshal(response.getResponseContent(),
            new TypeReference<RecoverTaskCreateResult>() {});
        } catch (Exception e) {
          // Any body that cannot be read as RecoverTaskCreateResult is reported as 400, even
          // though the server answered 2xx.
          throw new ServiceException("bad_param",
            400);
        }
      } else {
        ExceptionArgs eArgs = new ExceptionArgs();
        eArgs.setDescArgs(new String[]{"Exception " + "Module: " + "createSyncTask"});
        eArgs.setDetailArgs(new String[]{response.getResponseContent()});
        // Non-2xx replies keep the real status code and carry the raw response body as the detail
        // argument.
        throw new ServiceException("bad status", response.getStatus(), eArgs);
      }
    }
    // A null response returns null instead of throwing, so callers must handle null.
    return null;

  }

  /**
   * /batch-recover/batch-sync-task/
   *    
   * @param callback The asynchronized callback 
   * @throws ServiceException 
   *     If fail to call the API
   */
  public void asynccreateSyncTask(String syncType, RestfulAsyncCallback callback)
            throws ServiceException {
    String path = "/rest/dsoe-management/v1/service-operation/batch-recover/batch-sync-task";

    //check restfull object
    if(restFull == null){
      restFull = RestfulFactory.getRestInstance();
    }
    RestfulParametes restfulParametes = new RestfulParametes();
    if (!contextHeader.isEmpty()) {
      restfulParametes.setHeaderMap(contextHeader);
    }
    if (syncType != null){
      path = RestClientUtil.parameterToString(path, "", "syncType" , syncType);
    }
    // Only the request is issued here. Status handling and body parsing are left to the callback.
    RestClientUtil.invokeAsyncMethod("POST", path, restfulParametes, restFull,
      option, callback);
  }

  
  /**
   * /batch-recover/task/
   *    
   * @return RecoverTaskCreateResult
   * @param BatchRecoverReqPara batchRecoverReqPara
   * @throws ServiceException
   *           If fail to call the API, e.g. server error or cannot deserialize the response body 
   */

  public RecoverTaskCreateResult createTask(BatchRecoverReqPara batchRecoverReqPara)
        throws ServiceException {
    Object postBody = batchRecoverReqPara;

    // verify the required parameter 'batchRecoverReqPara' is set
    if (batchRecoverReqPara == null) {
      // Rejected before any Restful instance is created or any request is built.
      throw new ServiceException(
        "Missing the required parameter 'batchRecoverReqPara' when calling createTask", 400);
      }

    String path = "/rest/dsoe-management/v1/service-operation/batch-recover/task";
    //check restfull object
    if(restFull == null){
      restFull = RestfulFactory.getRestInstance();
      }
    RestfulParametes restfulParametes = new RestfulParametes();
    if (!contextHeader.isEmpty()) {
      restfulParametes.setHeaderMap(contextHeader);
      }
    if (postBody != null) {
      try {
        String[] contentTypes = {
          "application/json"};
        String contentType = HttpUtil.selectHeaderContentType(
          contentTypes);
        restfulParametes.putHttpContextHeader("Content-Type", contentType);
        // The body is serialized as JSON. A serialization failure is thrown as 400 before anything
        // is sent.
        restfulParametes.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException e) {
          throw new ServiceException("bad_param", 400);
        }
      }
    RestfulResponse response = RestClientUtil.invokeMethod("POST", path,
      restfulParametes, restFull, option);
    if (null != response) {
      if (response.getStatus() / 100 == 2) {
        try {
          return JsonUtil.unMarshal(response.getResponseContent(),
            new TypeReference<RecoverTaskCreateResult>() {});
          } catch (Exception e) {
            throw new ServiceException("bad_param",
              400);
            }
      } else {
        ExceptionArgs eArgs = new ExceptionArgs();
        eArgs.setDescArgs(new String[]{"Exception " + "Module: " + "createTask"});
        eArgs.setDetailArgs(new String[]{response.getResponseContent()});
        throw new ServiceException("bad status", response.getStatus(), eArgs);
        }
      }
    return null;
  }

  /**
   * /batch-recover/task/
   *    
   * @param batchRecoverReqPara (required)
   * @param callback The asynchronized callback 
   * @throws ServiceException 
   *     If fail to call the API
   */
  public void asynccreateTask(BatchRecoverReqPara batchRecoverReqPara, RestfulAsyncCallback
            callback) throws ServiceException {
    Object postBody = batchRecoverReqPara;
    
    // verify the required parameter 'batchRecoverReqPara' is set
    if (batchRecoverReqPara == null) {
      throw new ServiceException(
        "Missing the required parameter 'batchRecoverReqPara' when calling createTask", 400);
      }

    String path = "/rest/dsoe-management/v1/service-operation/batch-recover/task";
    //check restfull object
    if(restFull == null){
      restFull = RestfulFactory.getRestInstance();
      }
    RestfulParametes restfulParametes = new RestfulParametes();
    if (!contextHeader.isEmpty()) {
      restfulParametes.setHeaderMap(contextHeader);
      }
    if (postBody != null) {
      try {
        String[] contentTypes = {
          "application/json"            
        };
        String contentType = HttpUtil.selectHeaderContentType(
          contentTypes);
        restfulParametes.putHttpContextHeader("Content-Type", contentType);
        restfulParametes.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException e) {
          throw new ServiceException("bad_param", 400);
        }
      }
    RestClientUtil
      .invokeAsyncMethod("POST", path, restfulParametes, restFull, option,
            callback);
  }

  
  /**
   * /batch-recover/task/{taskUuid}
   *    
   * @param taskUuid (required)
   * @return RecoverTaskStatus
   * @throws ServiceException 
   *         If fail to call the API, e.g. server error or cannot deserialize the response body 
   */
  
  public RecoverTaskStatus getTask(String taskUuid) throws ServiceException {     
    // verify the required parameter 'taskUuid' is set
    if (taskUuid == null) {
      // Only null is rejected. An empty taskUuid yields the path ".../task/".
      throw new ServiceException("Missing the required parameter 'taskUuid' when calling "
        + "getTask",
        400);
      }

    // A taskUuid wrapped in square brackets is unwrapped before escaping, so "[abc]" and "abc"
    // give the same path ".../task/abc".
    String path =  "/rest/dsoe-management/v1/service-operation/batch-recover/task/"
        + "{taskUuid}".replaceAll("\\{taskUuid\\}", HttpUtil.escapeString(taskUuid.toString()
        .replaceAll("^\\[(.*)\\]$", "$1")));
    
    //check restfull object
    if(restFull == null){
      restFull = RestfulFactory.getRestInstance();
      }
    RestfulParametes restfulParametes = new RestfulParametes();
    if (!contextHeader.isEmpty()) {
      restfulParametes.setHeaderMap(contextHeader);
      }      
    RestfulResponse response = RestClientUtil.invokeMethod("GET", path,
      restfulParametes, restFull, option);

    
    
    if (null != response) {
      if (response.getStatus() / 100 == 2) {
        try {
          // A body that fails to parse as RecoverTaskStatus is reported as 400 despite the 2xx
          // status.
          return JsonUtil.unMarshal(response.getResponseContent(),
            new TypeReference<RecoverTaskStatus>() {});
        } catch (Exception e) {
          throw new ServiceException("bad_param",
            400);
        }
      } else {
        ExceptionArgs eArgs = new ExceptionArgs();
        eArgs.setDescArgs(new String[]{"Exception " + "Module: " + "getTask"});
        eArgs.setDetailArgs(new String[]{response.getResponseContent()});
        throw new ServiceException("bad status", response.getStatus(), eArgs);
      }
    }
    return null;
  }
  
  /**
   * /batch-recover/task/{taskUuid}
   *    
   * @param callback The asynchronized callback 
   * @param taskUuid (required)
   * @throws ServiceException
   *   If fail to call the API
   */

  public void asyncgetTask(String taskUuid, RestfulAsyncCallback callback) throws ServiceException {
  // verify the required parameter 'taskUuid' is set
  if (taskUuid == null) {
    throw new ServiceException("Missing the required parameter 'taskUuid' when calling getTask", 400);
  }
  
  // Brackets are stripped as in getTask.
  String path =  "/rest/dsoe-management/v1/service-operation/batch-recover/task/"
      + "{taskUuid}".replaceAll("\\{taskUuid\\}", HttpUtil.escapeString(taskUuid.toString().replaceAll("^\\[(.*)\\]$", "$1")));
  //check restfull object
  if(restFull == null){
    restFull = RestfulFactory.getRestInstance();
    }
  RestfulParametes restfulParametes = new RestfulParametes();
  if (!contextHeader.isEmpty()) {
    restfulParametes.setHeaderMap(contextHeader);
    }      
  RestClientUtil.invokeAsyncMethod("GET", path, restfulParametes, restFull,
    option, callback);
  }

  
  /**
   * /batch-recover/task/{taskUuid}
   *    
   * @param taskUuid (required)
   * @return void
   * @throws ServiceException 
   *         If fail to call the API
   */
  
  public void deleteTask(String taskUuid) throws ServiceException {     
    // verify the required parameter 'taskUuid' is set
    if (taskUuid == null) {
      throw new ServiceException("Missing the required parameter 'taskUuid' when calling "
        + "deleteTask",
        400);
      }

    String path =  "/rest/dsoe-management/v1/service-operation/batch-recover/task/"
        + "{taskUuid}".replaceAll("\\{taskUuid\\}", HttpUtil.escapeString(taskUuid.toString()
        .replaceAll("^\\[(.*)\\]$", "$1")));
    
    //check restfull object
    if(restFull == null){
      restFull = RestfulFactory.getRestInstance();
      }
    RestfulParametes restfulParametes = new RestfulParametes();
    if (!contextHeader.isEmpty()) {
      restfulParametes.setHeaderMap(contextHeader);
      }      
    RestfulResponse response = RestClientUtil.invokeMethod("DELETE", path,
      restfulParametes, restFull, option);

    
    
    // A non-2xx status throws with that status and the body. The body is not parsed.
    if (null != response) {
      RestClientUtil.checkStatus(response, "deleteTask");
      return;
    }
  }
  
  /**
   * /batch-recover/task/{taskUuid}
   *    
   * @param callback The asynchronized callback 
   * @param taskUuid (required)
   * @throws ServiceException
   *   If fail to call the API
   */

  public void asyncdeleteTask(String taskUuid, RestfulAsyncCallback callback) throws ServiceException {
  // verify the required parameter 'taskUuid' is set
  if (taskUuid == null) {
    throw new ServiceException("Missing the required parameter 'taskUuid' when calling deleteTask", 400);
  }
  
  // Brackets are stripped as in deleteTask.
  String path =  "/rest/dsoe-management/v1/service-operation/batch-recover/task/"
      + "{taskUuid}".replaceAll("\\{taskUuid\\}", HttpUtil.escapeString(taskUuid.toString().replaceAll("^\\[(.*)\\]$", "$1")));
  //check restfull object
  if(restFull == null){
    restFull = RestfulFactory.getRestInstance();
    }
  RestfulParametes restfulParametes = new RestfulParametes();
  if (!contextHeader.isEmpty()) {
    restfulParametes.setHeaderMap(contextHeader);
    }      
  RestClientUtil.invokeAsyncMethod("DELETE", path, restfulParametes, restFull,
    option, callback);
  }

  
  /**
   * /batch-recover/task/{taskUuid}/stop
   *    
   * @param taskUuid (required)
   * @return void
   * @throws ServiceException 
   *         If fail to call the API
   */
  
  public void stopTask(String taskUuid) throws ServiceException {     
    // verify the required parameter 'taskUuid' is set
    if (taskUuid == null) {
      throw new ServiceException("Missing the required parameter 'taskUuid' when calling "
        + "stopTask",
        400);
      }

    // replaceAll binds to the literal "{taskUuid}/stop" before concatenation, giving
    // ".../task/abc/stop" for "abc".
    String path =  "/rest/dsoe-management/v1/service-operation/batch-recover/task/"
        + "{taskUuid}/stop".replaceAll("\\{taskUuid\\}", HttpUtil.escapeString(taskUuid.toString()
        .replaceAll("^\\[(.*)\\]$", "$1")));
    
    //check restfull object
    if(restFull == null){
      restFull = RestfulFactory.getRestInstance();
      }
    RestfulParametes restfulParametes = new RestfulParametes();
    if (!contextHeader.isEmpty()) {
      restfulParametes.setHeaderMap(contextHeader);
      }      
    RestfulResponse response = RestClientUtil.invokeMethod("PATCH", path,
      restfulParametes, restFull, option);

    
    
    // As with deleteTask, a non-2xx status throws.
    if (null != response) {
      RestClientUtil.checkStatus(response, "stopTask");
      return;
    }
  }
  
  /**
   * /batch-recover/task/{taskUuid}/stop
   *    
   * @param callback The asynchronized callback 
   * @param taskUuid (required)
   * @throws ServiceException
   *   If fail to call the API
   */

  public void asyncstopTask(String taskUuid, RestfulAsyncCallback callback) throws ServiceException {
  // verify the required parameter 'taskUuid' is set
  if (taskUuid == null) {
    throw new ServiceException("Missing the required parameter 'taskUuid' when calling stopTask", 400);
  }
  
  // Brackets are stripped as in stopTask.
  String path =  "/rest/dsoe-management/v1/service-operation/batch-recover/task/"
      + "{taskUuid}/stop".replaceAll("\\{taskUuid\\}", HttpUtil.escapeString(taskUuid.toString().replaceAll("^\\[(.*)\\]$", "$1")));
  //check restfull object
  if(restFull == null){
    restFull = RestfulFactory.getRestInstance();
    }
  RestfulParametes restfulParametes = new RestfulParametes();
  if (!contextHeader.isEmpty()) {
    restfulParametes.setHeaderMap(contextHeader);
    }      
  RestClientUtil.invokeAsyncMethod("PATCH", path, restfulParametes,
    restFull, option, callback);
  }


  /**
   *
   * @return Map<String, String>
   */
  public Map<String, String> getContextHeader() {
    // Returns the live map, so changes made by the caller affect the headers of every later call.
    return contextHeader;
  }

  /**
   *
   * @param contextHeader Map<String, String>
   */
  public void setContextHeader(Map<String, String> contextHeader) {
    // The reference is stored without copying. Passing null breaks every later call at the isEmpty
    // check.
    this.contextHeader = contextHeader;
  }

  /**
   *
   * @return RestfulOptions
   */
  public RestfulOptions getOption() {
    return option;
  }

  /**
   *
   * @param option RestfulOptions
   */
  public void setOption(RestfulOptions option) {
    this.option = option;
  }

}
