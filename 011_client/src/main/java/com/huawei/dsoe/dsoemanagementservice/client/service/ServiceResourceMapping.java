/*
 * Client for one GET lookup on the service-resource-map API, which returns the service briefs
 * linked to a resource, either as a parsed list or through a callback. Both methods check the
 * resource ID, put its escaped form into the path, and add an optional resourceType query
 * parameter and the shared context headers. They then pass the request to RestClientUtil with this
 * instance's Restful client and options. The blocking call turns a 2xx body into a list of
 * JsonNode and any other status into a ServiceException.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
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
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口名：ServiceResourceMapping
 * 描述：ServiceResourceMapping
 */
@SuppressWarnings("unchecked")
public class ServiceResourceMapping {

  private RestfulOptions option = null;

  private Map<String, String> contextHeader = new HashMap<String, String>(1);

  /**
   * Fetched lazily from RestfulFactory by the first call when none is given to the constructor,
   * then reused.
   */
  private Restful restFull = null;

  public ServiceResourceMapping() {
  }

  public ServiceResourceMapping(Restful restFullout) {
    restFull = restFullout;
  }

  /**
   * API的接口函数，
   *
   * @param resourceID
   * @param resourceType
   * @return 返回List<JsonNode>
   * @throws ServiceException
   */
  public List<JsonNode> getSrvBriefsByResID(String resourceID, String resourceType)
      throws ServiceException {
    // verify the required parameter 'resourceID' is set
    if (resourceID == null) {
      throw new ServiceException("Missing the required parameter 'resourceID' when calling "
          + "getSrvBriefsByResID", 400);
    }
    // create path and map variables
    String path = "/rest/dsoe-management/v1/service-resource-map/get-service-by-resource/{resourceID}"
        .replaceAll("\\{resourceID\\}",
            HttpUtil.escapeString(resourceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
    // The resourceID above loses one pair of enclosing square brackets before escaping, e.g.
    // "[r1]" becomes "r1", in the async variant too. This path has no openapi segment, unlike
    // the other resources.
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }
    RestfulParametes parameters = new RestfulParametes();

    // No body and no Content-Type are set for this GET; only the context headers, when present, go
    // with it.
    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    // resourceType is optional: null adds nothing to the path, and any other value goes through
    // parameterToString under the name resourceType.
    if (resourceType != null) {
      path = RestClientUtil.parameterToString(path, "", "resourceType", resourceType);
    }

    RestfulResponse response = null;

    // A null response gives a null result, not an empty list and not an exception.
    response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);

    List<JsonNode> returnValue = null;
    if (response != null) {
      // Status 200 to 299 pass, since integer division of 201 gives 2 and of 404 gives 4.
      if (response.getStatus() / 100 == 2) {
        try {
          // Elements stay as untyped JsonNode trees; a body that JsonUtil cannot parse into a list
          // becomes a 400 bad_param ServiceException.
          returnValue = (List<JsonNode>) JsonUtil
              .unMarshal(response.getResponseContent(), new TypeReference<List<JsonNode>>() {
              });
        } catch (Exception ex) {
          throw new ServiceException("bad_param", 400);
        }
      } else {
        ExceptionArgs args = new ExceptionArgs();
        args.setDescArgs(new String[]{"Exception Module: getSrvBriefsByResID"});
        args.setDetailArgs(new String[]{response.getResponseContent()});
        throw new ServiceException("bad status", response.getStatus(), args);
      }
    }
    return returnValue;
  }

  /**
   * API的接口函数的异步方法，
   *
   * @param resourceID
   * @param resourceType
   * @param callback
   * @throws ServiceException
   */
  public void asyncgetSrvBriefsByResID(String resourceID, String resourceType,
      RestfulAsyncCallback callback) throws ServiceException {
    // verify the required parameter 'resourceID' is set
    if (resourceID == null) {
      // The error text names getSrvBriefsByResID, as in the blocking call; validation errors are
      // thrown here and not passed to the callback.
      throw new ServiceException("Missing the required parameter 'resourceID' when calling "
          + "getSrvBriefsByResID", 400);
    }
    // create path and map variables
    String path = "/rest/dsoe-management/v1/service-resource-map/get-service-by-resource/{resourceID}"
        .replaceAll("\\{resourceID\\}", HttpUtil.escapeString(resourceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }
    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    if (resourceType != null) {
      path = RestClientUtil.parameterToString(path, "", "resourceType", resourceType);
    }

    // No status check or parsing happens here; the callback receives whatever RestClientUtil
    // delivers.
    RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);
  }

  /**
   * Returns the live map, so entries added to it reach later requests.
   */
  public Map<String, String> getContextHeader() {
    return contextHeader;
  }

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
