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
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.client.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcResultInfo;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * ServiceOperationApi service rest service interface.
 */
public class ServiceOperationApiResource {
  /**
   * All calls on this instance share these fields. option stays null unless setOption is called,
   * and each request receives it unchanged.
   */
  private RestfulOptions option = null;
  /**
   * This map must not be null, because every call reads isEmpty() on it. An empty map means no
   * header map is attached.
   */
  private Map<String, String> contextHeader = new HashMap<String, String>(1);
  /**
   * This is filled lazily: the first call that finds it null takes an instance from
   * RestfulFactory, and later calls reuse it.
   */
  private Restful restFull = null;

  public ServiceOperationApiResource() {

  }

  /**
   * The given instance serves every call. Passing null falls back to the factory instance on first
   * use.
   */
  public ServiceOperationApiResource(Restful restFullout) {
    restFull = restFullout;
  }


  /**
   * Obtain the execution result of a custom operation
   *
   * @param serviceID ID of a service instance(required)
   * @param requestID ID of a request(required)
   * @return RpcResultInfo
   * @throws ServiceException ServiceException
   **/
  public RpcResultInfo getWorkflow(String serviceID, String requestID) throws ServiceException {

    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException("Missing the required parameter 'serviceID' when calling getWorkflow", 400);
    }

    // verify the required parameter 'requestID' is set
    if (requestID == null) {
      throw new ServiceException("Missing the required parameter 'requestID' when calling getWorkflow", 400);
    }

    // create path and map variables
    String path = "/rest/v1/intent/service-orchestration/service-operation/{serviceID}/custom-operation-result/{requestID}"
        .replaceAll("\\{serviceID\\}",
            HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")))
        .replaceAll("\\{requestID\\}",
            HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));


    // The path above removes one pair of enclosing brackets from each id before escaping; for
    // example, "[s1]" becomes "s1".
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }

    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);
    if (response != null) {
      // Any status from 200 to 299 counts as success, since integer division gives 204 / 100 == 2.
      if (response.getStatus() / 100 == 2) {
        try {
          return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<RpcResultInfo>() {});
        } catch (Exception exception) {
          // A 2xx body that does not parse as RpcResultInfo is reported as 400 "bad_param", so the
          // server's status is lost.
          throw new ServiceException("bad_param", 400);
        }
      } else {
        final ExceptionArgs exArg = new ExceptionArgs();
        exArg.setDescArgs(new String[] {"Exception Module: getWorkflow"});
        exArg.setDetailArgs(new String[] {response.getResponseContent()});
        // For a non-2xx reply, the server's status is kept and the response body goes into the
        // detail args.
        throw new ServiceException("bad status", response.getStatus(), exArg);
      }
    }
    // This is reached only when no response came back, so callers must check for null.
    return null;
  }

  /**
   * Obtain the execution result of a custom operation, assynchronized invoke
   *
   * @param serviceID ID of a service instance(required)
   * @param requestID ID of a request(required)
   * @param callback  callback result deal function
   * @throws ServiceException ServiceException
   **/
  public void asyncgetWorkflow(String serviceID, String requestID, RestfulAsyncCallback callback)
      throws ServiceException {

    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException("Missing the required parameter 'serviceID' when calling getWorkflow", 400);
    }

    // verify the required parameter 'requestID' is set
    if (requestID == null) {
      throw new ServiceException("Missing the required parameter 'requestID' when calling getWorkflow", 400);
    }

    // create path and map variables
    String path = "/rest/v1/intent/service-orchestration/service-operation/{serviceID}/custom-operation-result/{requestID}"
            .replaceAll(
                    "\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")))
            .replaceAll(
                    "\\{requestID\\}", HttpUtil.escapeString(requestID.toString().replaceAll("^\\[(.*)\\]$", "$1")));


    // The ids lose enclosing brackets before escaping, as in the sync form.
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }

    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    // This returns at once, and the result or failure reaches callback. Only the null checks above
    // throw from this method.
    RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);
  }


  /**
   * Perform CUDRequest for a service instance
   *
   * @param serviceID    ID of a service instance(required)
   * @param operationName Name of a custom operation(required)
   * @param workflowInfo workflowInfo(required)
   * @return CUDRspID
   * @throws ServiceException ServiceException
   **/
  public CUDRspID execWorkflowForServiceInstance(String serviceID, String operationName, RpcReqPara workflowInfo)
      throws ServiceException {
    // The body is serialized below only when it is set, and Content-Type is added only together
    // with it.
    Object postBody = workflowInfo;

    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException(
          "Missing the required parameter 'serviceID' when calling execWorkflowForServiceInstance", 400);
    }

    // verify the required parameter 'operationName' is set
    if (operationName == null) {
      throw new ServiceException(
          "Missing the required parameter 'operationName' when calling execWorkflowForServiceInstance", 400);
    }

    // verify the required parameter 'workflowInfo' is set
    if (workflowInfo == null) {
      throw new ServiceException(
          "Missing the required parameter 'workflowInfo' when calling execWorkflowForServiceInstance", 400);
    }

    // create path and map variables
    String path = "/rest/v1/intent/service-orchestration/service-operation/{serviceID}/custom-operation/{operationName}".replaceAll(
        "\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1"))).replaceAll(
        "\\{operationName\\}", HttpUtil.escapeString(operationName.toString().replaceAll("^\\[(.*)\\]$", "$1")));


    // The path above strips one pair of enclosing brackets from both serviceID and operationName
    // before escaping.
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }

    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    if (postBody != null) {
      try {
        final String[] contentTypes = {"application/json"};
        final String contentType = HttpUtil.selectHeaderContentType(contentTypes);
        parameters.putHttpContextHeader("Content-Type", contentType);
        parameters.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException exception) {
        // A body that cannot be serialized fails here with 400 before any request is sent.
        throw new ServiceException("bad_param", 400);
      }
    }


    // This is sent as POST with the JSON body. Any 2xx reply is parsed as CUDRspID, and a parse
    // failure becomes 400 "bad_param".
    RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
    if (response != null) {
      if (response.getStatus() / 100 == 2) {
        try {
          return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() {});
        } catch (Exception exception) {
          throw new ServiceException("bad_param", 400);
        }
      } else {
        final ExceptionArgs exArg = new ExceptionArgs();
        exArg.setDescArgs(new String[] {"Exception Module: execWorkflowForServiceInstance"});
        exArg.setDetailArgs(new String[] {response.getResponseContent()});
        // The server's status code and response body are passed through to the caller.
        throw new ServiceException("bad status", response.getStatus(), exArg);
      }
    }
    // null means invokeMethod gave no response.
    return null;
  }

  /**
   * Perform CUDRequest for a service instance, assynchronized invoke
   *
   * @param serviceID    ID of a service instance(required)
   * @param operationName Name of a custom operation(required)
   * @param workflowInfo workflowInfo(required)
   * @param callback     callback result deal function
   * @throws ServiceException ServiceException
   **/
  public void asyncexecWorkflowForServiceInstance(String serviceID, String operationName, RpcReqPara workflowInfo,
      RestfulAsyncCallback callback) throws ServiceException {
    Object postBody = workflowInfo;

    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException(
          "Missing the required parameter 'serviceID' when calling execWorkflowForServiceInstance", 400);
    }

    // verify the required parameter 'operationName' is set
    if (operationName == null) {
      throw new ServiceException(
          "Missing the required parameter 'operationName' when calling execWorkflowForServiceInstance", 400);
    }

    // verify the required parameter 'workflowInfo' is set
    if (workflowInfo == null) {
      throw new ServiceException(
          "Missing the required parameter 'workflowInfo' when calling execWorkflowForServiceInstance", 400);
    }

    // create path and map variables
    String path = "/rest/v1/intent/service-orchestration/service-operation/{serviceID}/custom-operation/{operationName}"
            .replaceAll(
                    "\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")))
            .replaceAll(
                    "\\{operationName\\}", HttpUtil.escapeString(operationName.toString().replaceAll("^\\[(.*)\\]$", "$1")));

    // Both ids lose enclosing brackets before escaping, as in the sync form.
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }

    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    if (postBody != null) {
      try {
        final String[] contentTypes = {"application/json"};

        final String contentType = HttpUtil.selectHeaderContentType(contentTypes);
        parameters.putHttpContextHeader("Content-Type", contentType);
        parameters.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException exception) {
        // A serialization failure is thrown to the caller, and callback is never invoked for it.
        throw new ServiceException("bad_param", 400);
      }
    }


    // This returns without waiting, and the server's reply reaches callback.
    RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);
  }


  /**
   * Synchronize resources from bottom to top
   *
   * @param serviceID    ID of a service instance(required)
   * @param operationReqPara syncRspID(required)
   * @return CUDRspID
   * @throws ServiceException ServiceException
   **/
  public CUDRspID syncServiceBottom2Top(String serviceID, OperationReqPara operationReqPara) throws ServiceException {
    // This object is sent as the JSON request body. A null value is rejected below before any path
    // is built.
    Object postBody = operationReqPara;

    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException("Missing the required parameter 'serviceID' when calling syncServiceBottom2Top", 400);
    }

    // verify the required parameter 'operationReqPara' is set
    if (operationReqPara == null) {
      throw new ServiceException("Missing the required parameter 'operationReqPara' when calling syncServiceBottom2Top",
          400);
    }

    // create path and map variables
    String path = "/rest/v1/intent/service-orchestration/service-operation/{serviceID}/sync/sync-bottom-to-top".replaceAll(
        "\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));


    // The path above strips one pair of enclosing brackets from serviceID before escaping.
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }

    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    if (postBody != null) {
      try {
        final String[] contentTypes = {"application/json"};
        final String contentType = HttpUtil.selectHeaderContentType(contentTypes);
        parameters.putHttpContextHeader("Content-Type", contentType);
        parameters.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException exception) {
        // The request is not sent when the body cannot be serialized.
        throw new ServiceException("bad_param", 400);
      }
    }


    // Any 2xx reply is read as CUDRspID, and a body that fails to parse becomes 400 "bad_param".
    RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
    if (response != null) {
      if (response.getStatus() / 100 == 2) {
        try {
          return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() {});
        } catch (Exception exception) {
          throw new ServiceException("bad_param", 400);
        }
      } else {
        final ExceptionArgs exArg = new ExceptionArgs();
        exArg.setDescArgs(new String[] {"Exception Module: syncServiceBottom2Top"});
        exArg.setDetailArgs(new String[] {response.getResponseContent()});
        // A non-2xx status is thrown with the response body as detail text.
        throw new ServiceException("bad status", response.getStatus(), exArg);
      }
    }
    // null is returned only when no response object came back.
    return null;
  }

  /**
   * Synchronize resources from bottom to top, assynchronized invoke
   *
   * @param serviceID    ID of a service instance(required)
   * @param operationReqPara syncRspID(required)
   * @param callback     callback result deal function
   * @throws ServiceException ServiceException
   **/
  public void asyncsyncServiceBottom2Top(String serviceID, OperationReqPara operationReqPara,
      RestfulAsyncCallback callback) throws ServiceException {
    Object postBody = operationReqPara;

    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException("Missing the required parameter 'serviceID' when calling syncServiceBottom2Top", 400);
    }

    // verify the required parameter 'operationReqPara' is set
    if (operationReqPara == null) {
      throw new ServiceException("Missing the required parameter 'operationReqPara' when calling syncServiceBottom2Top",
          400);
    }

    // create path and map variables
    String path = "/rest/v1/intent/service-orchestration/service-operation/{serviceID}/sync/sync-bottom-to-top"
            .replaceAll(
                    "\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

    // serviceID loses enclosing brackets before escaping, as in the sync form.
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }

    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    if (postBody != null) {
      try {
        final String[] contentTypes = {"application/json"};

        final String contentType = HttpUtil.selectHeaderContentType(contentTypes);
        parameters.putHttpContextHeader("Content-Type", contentType);
        parameters.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException exception) {
        throw new ServiceException("bad_param", 400);
      }
    }


    // This returns immediately, and the reply is delivered through callback.
    RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);
  }


  /**
   * Synchronize service status
   *
   * @param serviceID         ID of a service instance(required)
   * @param operationReqPara        syncRspID(required)
   * @param statusOnly query parameter(optional)
   * @return CUDRspID
   * @throws ServiceException ServiceException
   **/
  public CUDRspID syncServiceState(String serviceID, OperationReqPara operationReqPara, Boolean statusOnly)
      throws ServiceException {
    Object postBody = operationReqPara;

    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException("Missing the required parameter 'serviceID' when calling syncServiceState", 400);
    }

    // verify the required parameter 'operationReqPara' is set
    if (operationReqPara == null) {
      throw new ServiceException("Missing the required parameter 'operationReqPara' when calling syncServiceState", 400);
    }

    // create path and map variables
    String path = "/rest/v1/intent/service-orchestration/service-operation/{serviceID}/sync/sync-state".replaceAll(
        "\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));


    // The path above strips one pair of enclosing brackets from serviceID before escaping.
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }

    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    // The query parameter is named "status-only", not statusOnly. It is appended only when a value
    // is given, so null leaves the server default.
    if (statusOnly != null) {
      path = RestClientUtil.parameterToString(path, "", "status-only", statusOnly);
    }

    if (postBody != null) {
      try {
        final String[] contentTypes = {"application/json"};
        final String contentType = HttpUtil.selectHeaderContentType(contentTypes);
        parameters.putHttpContextHeader("Content-Type", contentType);
        parameters.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException exception) {
        throw new ServiceException("bad_param", 400);
      }
    }


    // Any 2xx reply is parsed as CUDRspID, and a parse failure is reported as 400 "bad_param".
    RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
    if (response != null) {
      if (response.getStatus() / 100 == 2) {
        try {
          return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() {});
        } catch (Exception exception) {
          throw new ServiceException("bad_param", 400);
        }
      } else {
        final ExceptionArgs exArg = new ExceptionArgs();
        exArg.setDescArgs(new String[] {"Exception Module: syncServiceState"});
        exArg.setDetailArgs(new String[] {response.getResponseContent()});
        // The server's status is kept, and the response body is passed as detail text.
        throw new ServiceException("bad status", response.getStatus(), exArg);
      }
    }
    return null;
  }

  /**
   * Synchronize service status, assynchronized invoke
   *
   * @param serviceID         ID of a service instance(required)
   * @param operationReqPara        syncRspID(required)
   * @param statusOnly query parameter(optional)
   * @param callback          callback result deal function
   * @throws ServiceException ServiceException
   **/
  public void asyncsyncServiceState(String serviceID, OperationReqPara operationReqPara, Boolean statusOnly,
      RestfulAsyncCallback callback) throws ServiceException {
    Object postBody = operationReqPara;

    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException("Missing the required parameter 'serviceID' when calling syncServiceState", 400);
    }

    // verify the required parameter 'operationReqPara' is set
    if (operationReqPara == null) {
      throw new ServiceException("Missing the required parameter 'operationReqPara' when calling syncServiceState", 400);
    }

    // create path and map variables
    String path = "/rest/v1/intent/service-orchestration/service-operation/{serviceID}/sync/sync-state".replaceAll(
        "\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));


    // serviceID loses enclosing brackets before escaping, as in the sync form.
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }

    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    // This is the same optional "status-only" query parameter as in the synchronous call, added
    // only when statusOnly is not null.
    if (statusOnly != null) {
      path = RestClientUtil.parameterToString(path, "", "status-only", statusOnly);
    }

    if (postBody != null) {
      try {
        final String[] contentTypes = {"application/json"};

        final String contentType = HttpUtil.selectHeaderContentType(contentTypes);
        parameters.putHttpContextHeader("Content-Type", contentType);
        parameters.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException exception) {
        throw new ServiceException("bad_param", 400);
      }
    }


    // This returns without waiting. Null checks and serialization failures throw here; everything
    // else reaches callback.
    RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);
  }


  /**
   * Synchronize resources from top to bottom
   *
   * @param serviceID    ID of a service instance(required)
   * @param operationReqPara syncRspID(required)
   * @return CUDRspID
   * @throws ServiceException ServiceException
   **/
  public CUDRspID syncServiceTop2Bottom(String serviceID, OperationReqPara operationReqPara) throws ServiceException {
    Object postBody = operationReqPara;

    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException("Missing the required parameter 'serviceID' when calling syncServiceTop2Bottom", 400);
    }

    // verify the required parameter 'operationReqPara' is set
    if (operationReqPara == null) {
      throw new ServiceException("Missing the required parameter 'operationReqPara' when calling syncServiceTop2Bottom",
          400);
    }

    // create path and map variables
    String path = "/rest/v1/intent/service-orchestration/service-operation/{serviceID}/sync/sync-top-to-bottom".replaceAll(
        "\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

    // The path above strips one pair of enclosing brackets from serviceID before escaping.
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }

    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    if (postBody != null) {
      try {
        final String[] contentTypes = {"application/json"};
        final String contentType = HttpUtil.selectHeaderContentType(contentTypes);
        parameters.putHttpContextHeader("Content-Type", contentType);
        parameters.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException exception) {
        throw new ServiceException("bad_param", 400);
      }
    }


    // Any 2xx reply is read as CUDRspID, and a parse failure becomes 400 "bad_param".
    RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
    if (response != null) {
      if (response.getStatus() / 100 == 2) {
        try {
          return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() {});
        } catch (Exception exception) {
          throw new ServiceException("bad_param", 400);
        }
      } else {
        final ExceptionArgs exArg = new ExceptionArgs();
        exArg.setDescArgs(new String[] {"Exception Module: syncServiceTop2Bottom"});
        exArg.setDetailArgs(new String[] {response.getResponseContent()});
        // A non-2xx status keeps the server's code, with the body in the detail args.
        throw new ServiceException("bad status", response.getStatus(), exArg);
      }
    }
    // null means no response object came back.
    return null;
  }

  /**
   * Synchronize resources from top to bottom, assynchronized invoke
   *
   * @param serviceID    ID of a service instance(required)
   * @param operationReqPara syncRspID(required)
   * @param callback     callback result deal function
   * @throws ServiceException ServiceException
   **/
  public void asyncsyncServiceTop2Bottom(String serviceID, OperationReqPara operationReqPara,
      RestfulAsyncCallback callback) throws ServiceException {
    Object postBody = operationReqPara;

    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException("Missing the required parameter 'serviceID' when calling syncServiceTop2Bottom", 400);
    }

    // verify the required parameter 'operationReqPara' is set
    if (operationReqPara == null) {
      throw new ServiceException("Missing the required parameter 'operationReqPara' when calling syncServiceTop2Bottom",
          400);
    }

    // create path and map variables
    String path = "/rest/v1/intent/service-orchestration/service-operation/{serviceID}/sync/sync-top-to-bottom".replaceAll(
        "\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));


    // serviceID loses enclosing brackets before escaping, as in the sync form.
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }

    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    if (postBody != null) {
      try {
        final String[] contentTypes = {"application/json"};

        final String contentType = HttpUtil.selectHeaderContentType(contentTypes);
        parameters.putHttpContextHeader("Content-Type", contentType);
        parameters.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException exception) {
        throw new ServiceException("bad_param", 400);
      }
    }


    // This returns immediately, and the reply reaches callback.
    RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);
  }


  /**
   * This returns the live map, so entries put into it are sent with later calls.
   */
  public Map<String, String> getContextHeader() {
    return contextHeader;
  }

  /**
   * The map is stored by reference and read again on each call. null makes every later call fail
   * at the isEmpty() check.
   */
  public void setContextHeader(Map<String, String> contextHeader) {
    this.contextHeader = contextHeader;
  }

  public RestfulOptions getOption() {
    return option;
  }

  public void setOption(RestfulOptions option) {
    this.option = option;
  }


}
