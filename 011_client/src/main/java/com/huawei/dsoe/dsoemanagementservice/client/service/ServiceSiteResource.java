/*
 * Client that fetches one service's information by ID with a GET, either blocking and parsed into
 * ServiceInformation or through a callback. Both methods reject a null ID, place its escaped form
 * in the path, attach the shared context headers and call RestClientUtil with this instance's
 * Restful client and options. A 2xx reply is parsed, and any other status becomes a
 * ServiceException carrying the server's status and body.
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
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口名：ServiceSiteResource
 * 描述：ServiceSiteResource
 */
@SuppressWarnings("unchecked")
public class ServiceSiteResource {

  private RestfulOptions option = null;

  private Map<String, String> contextHeader = new HashMap<>(1);

  /**
   * Stays null under the no-argument constructor until the first call fetches one from
   * RestfulFactory and keeps it.
   */
  private Restful restFull = null;

  public ServiceSiteResource() {
  }

  public ServiceSiteResource(Restful restFullout) {
    restFull = restFullout;
  }

  /**
   * API的接口函数，
   * @param serviceID serviceID
   * @return 返回ServiceInformation
   * @throws ServiceException ServiceException
   */
  public ServiceInformation getService(String serviceID) throws ServiceException {
    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException("Missing the required parameter 'serviceID' when calling "
          + "getService", 400);
    }
    // create path and map variables
    String path = "/rest/openapi/dsoe-management/v1/services/{serviceID}"
        .replaceAll("\\{serviceID\\}",
            HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
    // The serviceID above loses one pair of enclosing square brackets before escaping, e.g. "[s1]"
    // becomes "s1", in the async variant too.
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }
    RestfulParametes parameters = new RestfulParametes();

    // The header map is applied only when it has entries; no body or Content-Type is sent.
    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }


    RestfulResponse response = null;

    // A null response makes getService return null instead of throwing.
    response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);

    ServiceInformation returnValue = null;
    if (response != null) {
      // Success is any status whose hundreds digit is 2, such as 200 or 206; 404 gives 4 and goes
      // to the error branch.
      if (response.getStatus() / 100 == 2) {
        try {
          // Any parse failure, including a body JsonUtil cannot map to ServiceInformation, is
          // reported as 400 bad_param.
          returnValue = (ServiceInformation) JsonUtil.unMarshal(response.getResponseContent(),
              new TypeReference<ServiceInformation>() {
              });
        } catch (Exception ex) {
          throw new ServiceException("bad_param", 400);
        }
      } else {
        // The exception keeps the server's own status, so a 404 stays 404, with the raw body as
        // detail.
        ExceptionArgs args = new ExceptionArgs();
        args.setDescArgs(new String[]{"Exception Module: getService"});
        args.setDetailArgs(new String[]{response.getResponseContent()});
        throw new ServiceException("bad status", response.getStatus(), args);
      }
    }
    return returnValue;
  }

  /**
   * API的接口函数的异步方法，
   * @param serviceID serviceID
   * @param callback callback
   * @throws ServiceException ServiceException
   */
  public void asyncgetService(String serviceID, RestfulAsyncCallback callback)
      throws ServiceException {

    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      // Thrown to the caller before anything is sent, so the callback is not invoked for a missing
      // ID.
      throw new ServiceException("Missing the required parameter 'serviceID' when calling "
          + "getService", 400);

    }
    // create path and map variables
    String path = "/rest/openapi/dsoe-management/v1/services/{serviceID}"
        .replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }
    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }


    // The reply is not checked or parsed here; that is left to the callback.
    RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);
  }

  public Map<String, String> getContextHeader() {
    return contextHeader;
  }

  /**
   * Replaces the shared map for all later calls from this instance; requests already sent are
   * unaffected.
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
