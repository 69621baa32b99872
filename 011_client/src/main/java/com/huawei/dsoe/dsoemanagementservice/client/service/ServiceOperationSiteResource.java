/*
 * Client for two POST operations of a remote service-operation API, each offered as a blocking
 * call and as a callback variant. Every method checks its required arguments and builds the path
 * around the escaped ID. It then attaches the shared context headers and a JSON body, and hands
 * the request to RestClientUtil along with this instance's Restful client and options. The
 * blocking calls turn a 2xx reply into a String or a CUDRspID, and any other status into a
 * ServiceException. The async calls return at once and leave the reply to the callback.
 */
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
import com.huawei.dsoe.dsoemanagementservice.client.model.UIDraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * 接口名：ServiceOperationSiteResource
 * 描述：ServiceOperationSiteResource
 */
@SuppressWarnings("unchecked")
public class ServiceOperationSiteResource {

  /**
   * Options passed unchanged to every RestClientUtil call; they stay null until setOption is
   * called, and a null is passed on as is.
   */
  private RestfulOptions option = null;

  /**
   * Headers applied to each request only when the map has entries; the same map object serves
   * every call on this instance.
   */
  private Map<String, String> contextHeader = new HashMap<String, String>(1);

  /**
   * Client used to send every request; when null, the first call fetches one from RestfulFactory
   * and keeps it for all later calls on this instance.
   */
  private Restful restFull = null;

  public ServiceOperationSiteResource() {
  }

  /**
   * Supplying a non-null client here means the lazy RestfulFactory lookup in the methods never
   * runs.
   */
  public ServiceOperationSiteResource(Restful restFullout) {
    restFull = restFullout;
  }

  /**
   * API的接口函数，
   *
   * @param serviceID
   * @param request
   * @return 返回String
   * @throws ServiceException
   */
  public String draftingExecuteImmediate(String serviceID, UIDraftingRequest request)
      throws ServiceException {
    Object postBody = request;
    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      // Both argument checks run before any network work, so a missing argument fails with status
      // 400 and no request is sent.
      throw new ServiceException("Missing the required parameter 'serviceID' when calling "
          + "draftingExecuteImmediate", 400);
    }
    // verify the required parameter 'request' is set
    if (request == null) {
      throw new ServiceException("Missing the required parameter 'request' when calling "
          + "draftingExecuteImmediate", 400);
    }
    // create path and map variables
    String path = "/rest/openapi/dsoe-management/v1/service-operation/{serviceID}/drafting"
        .replaceAll("\\{serviceID\\}",
            HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
    // The serviceID inserted above loses one pair of enclosing square brackets before escaping, so
    // "[s1]" and "s1" give the same path, in the async variant below too.
    if (restFull == null) {
      // Resolved on first use so that the no-argument constructor also works; the fetched client
      // is stored in the field and reused.
      restFull = RestfulFactory.getRestInstance();
    }
    RestfulParametes parameters = new RestfulParametes();

    // An empty map is skipped, so a request without context headers never calls setHeaderMap.
    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }


    RestfulResponse response = null;
    if (postBody != null) {
      try {
        String[] contentTypes = {"application/json"};
        String contentType = HttpUtil.selectHeaderContentType(contentTypes);
        parameters.putHttpContextHeader("Content-Type", contentType);
        // The request object is serialised to JSON as the raw body; a serialisation IOException is
        // reported as a 400 bad_param ServiceException instead of being passed through.
        parameters.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException e) {
        throw new ServiceException("bad_param", 400);
      }
    }

    // Blocks until RestClientUtil returns; a null response is not treated as an error and makes
    // this method return null.
    response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);

    String returnValue = null;
    if (response != null) {
      // Integer division keeps only the hundreds digit, so any status from 200 to 299 counts as
      // success: 204 / 100 = 2 passes, 302 / 100 = 3 fails.
      if (response.getStatus() / 100 == 2) {
        try {
          // The body is converted to String with Commons BeanUtils; any failure here is reported
          // as status 400 even though the server replied 2xx.
          returnValue = (String) ConvertUtils.convert(response.getResponseContent(), String.class);
        } catch (Exception ex) {
          throw new ServiceException("bad_param", 400);
        }
      } else {
        // A non-2xx reply becomes a ServiceException that keeps the server's status and carries
        // the raw response body as detail, tagged with the operation name.
        ExceptionArgs args = new ExceptionArgs();
        args.setDescArgs(new String[]{"Exception Module: draftingExecuteImmediate"});
        args.setDetailArgs(new String[]{response.getResponseContent()});
        throw new ServiceException("bad status", response.getStatus(), args);
      }
    }
    return returnValue;
  }

  /**
   * API的接口函数的异步方法，
   *
   * @param serviceID
   * @param request
   * @param callback
   * @throws ServiceException
   */
  public void asyncdraftingExecuteImmediate(String serviceID, UIDraftingRequest request,
      RestfulAsyncCallback callback) throws ServiceException {
    // Builds the request exactly as draftingExecuteImmediate does, and its error texts also name
    // draftingExecuteImmediate; validation and marshalling failures are thrown to the caller
    // rather than sent to the callback.
    Object postBody = request;
    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException("Missing the required parameter 'serviceID' when calling "
          + "draftingExecuteImmediate", 400);
    }
    // verify the required parameter 'request' is set
    if (request == null) {
      throw new ServiceException("Missing the required parameter 'request' when calling "
          + "draftingExecuteImmediate", 400);
    }
    // create path and map variables
    String path = "/rest/openapi/dsoe-management/v1/service-operation/{serviceID}/drafting"
        .replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }
    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }


    if (postBody != null) {
      try {
        String[] contentTypes = {"application/json"};
        String contentType = HttpUtil.selectHeaderContentType(contentTypes);
        parameters.putHttpContextHeader("Content-Type", contentType);
        parameters.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException e) {
        throw new ServiceException("bad_param", 400);
      }
    }

    // Returns without a result; the status check and parsing that the blocking variant does are
    // not done here, so the callback receives the response as RestClientUtil delivers it.
    RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);
  }

  /**
   * API的接口函数，
   *
   * @param serviceID
   * @param operationReqPara
   * @param statusOnly
   * @return 返回CUDRspID
   * @throws ServiceException
   */
  public CUDRspID syncServiceState(String serviceID, OperationReqPara operationReqPara,
      Boolean statusOnly) throws ServiceException {
    // Follows the same steps as draftingExecuteImmediate, adds an optional status-only query
    // parameter and parses the reply as CUDRspID.
    Object postBody = operationReqPara;
    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException("Missing the required parameter 'serviceID' when calling "
          + "syncServiceState", 400);
    }
    // verify the required parameter 'operationReqPara' is set
    if (operationReqPara == null) {
      throw new ServiceException("Missing the required parameter 'operationReqPara' when calling "
          + "syncServiceState", 400);
    }
    // create path and map variables
    String path = "/rest/openapi/dsoe-management/v1/service-operation/{serviceID}/sync/sync-state"
        .replaceAll("\\{serviceID\\}",
            HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }
    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    // A null flag adds nothing to the path, so null sends no status-only parameter at all, which
    // differs from sending false.
    if (statusOnly != null) {
      path = RestClientUtil.parameterToString(path, "", "status-only", statusOnly);
    }

    RestfulResponse response = null;
    if (postBody != null) {
      try {
        String[] contentTypes = {"application/json"};
        String contentType = HttpUtil.selectHeaderContentType(contentTypes);
        parameters.putHttpContextHeader("Content-Type", contentType);
        parameters.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException e) {
        throw new ServiceException("bad_param", 400);
      }
    }

    response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);

    CUDRspID returnValue = null;
    if (response != null) {
      if (response.getStatus() / 100 == 2) {
        try {
          // The anonymous TypeReference subclass carries the generic target type to JsonUtil; a
          // 2xx body that fails to parse is reported as 400 bad_param.
          returnValue = (CUDRspID) JsonUtil
              .unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() {
              });
        } catch (Exception ex) {
          throw new ServiceException("bad_param", 400);
        }
      } else {
        ExceptionArgs args = new ExceptionArgs();
        args.setDescArgs(new String[]{"Exception Module: syncServiceState"});
        args.setDetailArgs(new String[]{response.getResponseContent()});
        throw new ServiceException("bad status", response.getStatus(), args);
      }
    }
    return returnValue;
  }

  /**
   * API的接口函数的异步方法，
   *
   * @param serviceID
   * @param operationReqPara
   * @param statusOnly
   * @param callback
   * @throws ServiceException
   */
  public void asyncsyncServiceState(String serviceID, OperationReqPara operationReqPara,
      Boolean statusOnly, RestfulAsyncCallback callback) throws ServiceException {
    // Uses the same validation, path and status-only handling as syncServiceState; the reply goes
    // to the callback unparsed.
    Object postBody = operationReqPara;
    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException("Missing the required parameter 'serviceID' when calling "
          + "syncServiceState", 400);
    }
    // verify the required parameter 'operationReqPara' is set
    if (operationReqPara == null) {
      throw new ServiceException("Missing the required parameter 'operationReqPara' when calling "
          + "syncServiceState", 400);
    }
    // create path and map variables
    String path = "/rest/openapi/dsoe-management/v1/service-operation/{serviceID}/sync/sync-state"
        .replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }
    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    if (statusOnly != null) {
      path = RestClientUtil.parameterToString(path, "", "status-only", statusOnly);
    }


    if (postBody != null) {
      try {
        String[] contentTypes = {"application/json"};
        String contentType = HttpUtil.selectHeaderContentType(contentTypes);
        parameters.putHttpContextHeader("Content-Type", contentType);
        parameters.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException e) {
        throw new ServiceException("bad_param", 400);
      }
    }

    RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);
  }

  /**
   * Returns the live map rather than a copy, so entries added through it apply to every later
   * request from this instance.
   */
  public Map<String, String> getContextHeader() {
    return contextHeader;
  }

  /**
   * Replaces the map used by all later calls; the given map is stored as is, not copied.
   */
  public void setContextHeader(Map<String, String> contextHeader) {
    this.contextHeader = contextHeader;
  }

  public RestfulOptions getOption() {
    return option;
  }

  /**
   * Takes effect for every later call, including calls made through the async variants.
   */
  public void setOption(RestfulOptions option) {
    this.option = option;
  }
}
