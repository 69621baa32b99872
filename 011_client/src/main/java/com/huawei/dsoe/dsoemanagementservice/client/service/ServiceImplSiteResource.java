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
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * ServiceImplSite service rest service interface.
 */
public class ServiceImplSiteResource {
  /**
   * All calls on this instance share these fields. option stays null unless setOption is called,
   * and each request receives it unchanged.
   */
  private RestfulOptions option = null;
  /**
   * This map must not be set to null, because every call reads isEmpty() on it. When the map is
   * empty, no header map is attached to the request.
   */
  private Map<String, String> contextHeader = new HashMap<String, String>(1);
  /**
   * This starts as null. The first call that finds it null takes an instance from RestfulFactory,
   * and later calls reuse that instance.
   */
  private Restful restFull = null;

  public ServiceImplSiteResource() {

  }

  /**
   * The given instance serves every call. If it is null, the factory instance is fetched on first
   * use.
   */
  public ServiceImplSiteResource(Restful restFullout) {
    restFull = restFullout;
  }


  /**
   * Get service implementation
   *
   * @param implID          ID of a service implementation(required)
   * @param includeDrafting Whether to include drafts in the querying scope(optional)
   * @return ImplInfo
   * @throws ServiceException ServiceException
   **/
  public ImplInfo getServiceImpl(String implID, String includeDrafting) throws ServiceException {

    // verify the required parameter 'implID' is set
    if (implID == null) {
      throw new ServiceException("Missing the required parameter 'implID' when calling getServiceImpl", 400);
    }

    // create path and map variables
    String path = "/rest/openapi/dsoe-management/v1/service-implementations/{implID}".replaceAll(
        "\\{implID\\}", HttpUtil.escapeString(implID.toString().replaceAll("^\\[(.*)\\]$", "$1")));


    // The path built above strips one pair of enclosing brackets from implID before escaping, so
    // "[abc]" and "abc" give the same URL.
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }

    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    if (includeDrafting != null) {
      path = RestClientUtil.parameterToString(path, "", "includeDrafting", includeDrafting);
    }

    RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);
    if (response != null) {
      // Integer division accepts any status from 200 to 299; for example, 204 / 100 == 2.
      if (response.getStatus() / 100 == 2) {
        try {
          return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<ImplInfo>() {});
        } catch (Exception exception) {
          // A 2xx body that does not parse as ImplInfo is reported as 400 "bad_param", and the
          // server's own status is not kept.
          throw new ServiceException("bad_param", 400);
        }
      } else {
        final ExceptionArgs exArg = new ExceptionArgs();
        exArg.setDescArgs(new String[] {"Exception Module: getServiceImpl"});
        exArg.setDetailArgs(new String[] {response.getResponseContent()});
        // The server's status code is kept, and the response body is passed as detail text.
        throw new ServiceException("bad status", response.getStatus(), exArg);
      }
    }
    // This is reached only when invokeMethod returns no response, so callers must check for null.
    return null;
  }

  /**
   * Get service implementation, assynchronized invoke
   *
   * @param implID          ID of a service implementation(required)
   * @param includeDrafting Whether to include drafts in the querying scope(optional)
   * @param callback        callback result deal function
   * @throws ServiceException ServiceException
   **/
  public void asyncgetServiceImpl(String implID, String includeDrafting, RestfulAsyncCallback callback)
      throws ServiceException {

    // verify the required parameter 'implID' is set
    if (implID == null) {
      throw new ServiceException("Missing the required parameter 'implID' when calling getServiceImpl", 400);
    }

    // create path and map variables
    String path =
        "/rest/openapi/dsoe-management/v1/service-implementations/{implID}".replaceAll("\\{implID\\}", HttpUtil
            .escapeString(implID.toString().replaceAll("^\\[(.*)\\]$", "$1")));


    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }

    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    if (includeDrafting != null) {
      path = RestClientUtil.parameterToString(path, "", "includeDrafting", includeDrafting);
    }

    // This returns without waiting, and the outcome reaches callback. Only the null check above
    // throws from this method. Brackets are stripped from the id as in the sync form.
    RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);
  }

  /**
   * This returns the live map, so entries put into it are sent with later calls.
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
