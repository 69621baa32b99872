/*
 * Sends create, delete and patch requests for cascade services to a REST endpoint, each in a
 * blocking and a callback form. Every request method checks its required arguments, puts the
 * escaped id into the URL path, obtains a Restful client on first use if none was injected, adds
 * the shared context headers, and for create and patch sends the request object as JSON. The
 * request goes out through RestClientUtil. The blocking methods turn a 2xx reply into a CUDRspID
 * and a non-2xx reply into a ServiceException, while the async methods pass the callback on and
 * return nothing. The option and contextHeader fields are read by every call made through the same
 * instance, so set them before issuing requests.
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
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CascadingServiceResource {

  /**
   * Passed unchanged to every RestClientUtil call; it stays null unless setOption is called.
   */
  private RestfulOptions option = null;
  /**
   * Applied to a request only when it holds at least one entry. It must not be null, because every
   * request method calls isEmpty on it.
   */
  private Map<String, String> contextHeader = new HashMap<>(1);

  /**
   * Stays null until the constructor injects a client or the first request fills it from
   * RestfulFactory; after that the same client is reused for later calls.
   */
  private Restful restFull = null;

  /**
   * Leaves restFull null, so the first request falls back to RestfulFactory.getRestInstance().
   */
  public CascadingServiceResource() {

  }

  /**
   * Passing null here behaves like the no-argument constructor, because each request method checks
   * restFull for null again.
   */
  public CascadingServiceResource(Restful restFullout) {
    this.restFull = restFullout;
  }

  /**
   * create cascade service
   *
   * @throws ServiceException if return an exception
   */
  public CUDRspID createService(String containerId, ServiceReqPara serviceReqPara) throws ServiceException {
                                    
                                    
    // Kept as an Object so that it can be serialized with JsonUtil.marshal further down.
    Object postBody = serviceReqPara;

    // verify the required parameter 'containerId' is set
    if (containerId == null) {
      throw new ServiceException(
          "Missing the required parameter 'containerId' when calling createService",
          400);
    }

    // verify the required parameter 'serviceReqPara' is set
    if (serviceReqPara == null) {
      throw new ServiceException(
          "Missing the required parameter 'serviceReqPara' when calling createService",
          400);
    }
    // One pair of enclosing square brackets is stripped before escaping. For example, containerId
    // "[c1]" becomes "c1", giving "/rest/dsoe-management/v1/cascade-services/c1"; an id without
    // brackets is left as it is.
    String path = "/rest/dsoe-management/v1/cascade-services/{containerId}"
            .replaceAll("\\{containerId\\}",
                HttpUtil.escapeString(containerId.toString().replaceAll("^\\[(.*)\\]$", "$1")));
    // Lazy setup keeps the no-argument constructor usable and shares one client across all later
    // calls.
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }

    RestfulParametes parameters = new RestfulParametes();
    // When the map is empty no header map is set, so the parameters keep their defaults.
    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }
                                
    if (postBody != null) {
      try {

       String[] contentTypes = {
         "application/json"
        };

       String contentType =
          HttpUtil.selectHeaderContentType(contentTypes);
       parameters.putHttpContextHeader("Content-Type", contentType);

       // A serialization failure is reported as ServiceException "bad_param" with code 400, so
       // callers see one exception type for bad input.
       parameters.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException ex) {
        throw new ServiceException("bad_param", 400);
      }
    }

    // Sends the request with restFull and option as they are at this moment.
    RestfulResponse response =
        RestClientUtil.invokeMethod("POST", path, parameters, restFull,
            this.option);

    if (response != null) {
      CUDRspID remoteCall = null;
      // Integer division accepts every status from 200 to 299. For example, 201 / 100 = 2 is
      // accepted, while 404 / 100 = 4 goes to the error branch.
      if (response.getStatus() / 100 == 2) {
        try {
          // The anonymous TypeReference subclass keeps the target type at runtime, so Jackson
          // builds a CUDRspID instead of a generic map.
          remoteCall = JsonUtil.unMarshal(response.getResponseContent(),
              new TypeReference<CUDRspID>() {
              });
        } catch (Exception ex) {
          // Any failure while reading the body, including a runtime exception, becomes "bad_param"
          // 400, even though the server itself replied with 2xx.
          throw new ServiceException("bad_param", 400);
        }
        return remoteCall;
      } else {
        // The thrown exception carries the HTTP status as its code, the method name as its
        // description argument and the raw response body as its detail argument.
        ExceptionArgs args = new ExceptionArgs();
        args.setDescArgs(new String[]{"Exception Module: createService"});
        args.setDetailArgs(new String[]{response.getResponseContent()});
        throw new ServiceException("bad status", response.getStatus(), args);
      }
    }
    // This is reached only when invokeMethod gives back no response object, so callers of the
    // blocking method must handle a null result.
    return null;
  }

  /**
   * Validation and JSON failures are still thrown here, before anything is sent; only the server's
   * reply reaches the callback. The validation messages name createService.
   */
  public void asynccreateService(String containerId, ServiceReqPara serviceReqPara,
      RestfulAsyncCallback callback)
      throws ServiceException {
                                    
                                    
    Object postBody = serviceReqPara;

    // verify the required parameter 'containerId' is set
    if (containerId == null) {
      throw new ServiceException(
          "Missing the required parameter 'containerId' when calling createService",
          400);
    }

    // verify the required parameter 'serviceReqPara' is set
    if (serviceReqPara == null) {
      throw new ServiceException(
          "Missing the required parameter 'serviceReqPara' when calling createService",
          400);
    }

    String path = "/rest/dsoe-management/v1/cascade-services/{containerId}"
            .replaceAll("\\{containerId\\}",
                HttpUtil.escapeString(containerId.toString().replaceAll("^\\[(.*)\\]$", "$1")));
    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }

    RestfulParametes parameters = new RestfulParametes();
    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }
                                
    if (postBody != null) {
      try {

        String[] contentTypes = {
          "application/json"
        };

        String contentType = HttpUtil.selectHeaderContentType(contentTypes);
       parameters.putHttpContextHeader("Content-Type", contentType);

       parameters.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException ex) {
        throw new ServiceException("bad_param", 400);
      }
    }

    // The reply is not inspected here, so status checks and parsing into CUDRspID are left to the
    // callback.
    RestClientUtil
            .invokeAsyncMethod("POST", path, parameters, restFull, this.option, callback);
  }

  /**
   * delete cascade service
   *
   * @throws ServiceException if return an exception
   */
  public CUDRspID deleteService(String serviceID, String customizedParam, String toRecycleBin)
      throws ServiceException {
                                    

    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      // Only serviceID is required; customizedParam and toRecycleBin are optional query
      // parameters.
      throw new ServiceException(
          "Missing the required parameter 'serviceID' when calling deleteService",
          400);
    }
    String path = "/rest/dsoe-management/v1/cascade-services/{serviceID}"
            .replaceAll("\\{serviceID\\}",
                HttpUtil
                    .escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }
    // DELETE sends no body, so no Content-Type header or raw data is set.
    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    // Each optional value is added to the path only when it is non-null, customizedParam first and
    // then toRecycleBin; an empty string still counts as set.
    if (customizedParam != null) {
      path = RestClientUtil
              .parameterToString(path, "", "customizedParam", customizedParam);
    }
    if (toRecycleBin != null) {
      path = RestClientUtil.parameterToString(path, "", "toRecycleBin", toRecycleBin);
    }

    // The response is handled exactly as in createService: a 2xx reply is parsed into a CUDRspID,
    // any other status throws, and a missing response gives null.
    RestfulResponse response =
        RestClientUtil.invokeMethod("DELETE", path, parameters, restFull, this.option);

    if (response != null) {
      CUDRspID remoteCall = null;
      if (response.getStatus() / 100 == 2) {
        try {
          remoteCall = JsonUtil.unMarshal(response.getResponseContent(),
              new TypeReference<CUDRspID>() {
              });
        } catch (Exception ex) {
          throw new ServiceException("bad_param", 400);
        }
        return remoteCall;
      } else {
        ExceptionArgs args = new ExceptionArgs();
        args.setDescArgs(new String[]{"Exception Module: deleteService"});
        args.setDetailArgs(new String[]{response.getResponseContent()});
        throw new ServiceException("bad status", response.getStatus(), args);
      }
    }
    return null;
  }

  /**
   * Builds the same path and query string as deleteService, but sends the request through the
   * callback form.
   */
  public void asyncdeleteService(String serviceID, String customizedParam, String toRecycleBin,
      RestfulAsyncCallback callback)
      throws ServiceException {
                                    

    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException(
          "Missing the required parameter 'serviceID' when calling deleteService",
          400);
    }
    String path = "/rest/dsoe-management/v1/cascade-services/{serviceID}"
            .replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }
    RestfulParametes parameters = new RestfulParametes();

    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }

    if (customizedParam != null) {
      path = RestClientUtil
              .parameterToString(path, "", "customizedParam", customizedParam);
    }
    if (toRecycleBin != null) {
      path = RestClientUtil.parameterToString(path, "", "toRecycleBin", toRecycleBin);
    }

    RestClientUtil.invokeAsyncMethod("DELETE", path, parameters, restFull, this.option, callback);
  }

  /**
   * patch update cascade service
   *
   * @throws ServiceException if return an exception
   */
  public CUDRspID patchUpdateService(String serviceID, ServiceReqPara serviceReqPara)
      throws ServiceException {
                                    
                                    
    // Unlike delete, patch needs both the id and a request body.
    Object postBody = serviceReqPara;
                                    

    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException(
          "Missing the required parameter 'serviceID' when calling patchUpdateService",
          400);
    }

    // verify the required parameter 'serviceReqPara' is set
    if (serviceReqPara == null) {
      throw new ServiceException(
          "Missing the required parameter 'serviceReqPara' when calling patchUpdateService",
          400);
    }
    // The id is placed in the path the same way as in the other methods, with one pair of
    // enclosing brackets stripped before escaping.
    String path = "/rest/dsoe-management/v1/cascade-services/{serviceID}"
            .replaceAll("\\{serviceID\\}",
                HttpUtil
                    .escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }
    RestfulParametes parameters = new RestfulParametes();
    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }
                                
    if (postBody != null) {
      try {

        String[] contentTypes = {
          "application/json"
        };

       String contentType = HttpUtil.selectHeaderContentType(contentTypes);
       parameters.putHttpContextHeader("Content-Type", contentType);

       parameters.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException ex) {
        throw new ServiceException("bad_param", 400);
      }
    }

    // PATCH sends the JSON body to the id-specific URL, and the response is handled as in the
    // other blocking methods.
    RestfulResponse response =
        RestClientUtil.invokeMethod("PATCH", path, parameters, restFull, this.option);

    if (response != null) {
      CUDRspID remoteCall = null;
      if (response.getStatus() / 100 == 2) {
        try {
          remoteCall = JsonUtil.unMarshal(response.getResponseContent(),
              new TypeReference<CUDRspID>() {
              });
        } catch (Exception ex) {
          throw new ServiceException("bad_param", 400);
        }
        return remoteCall;
      } else {
        ExceptionArgs args = new ExceptionArgs();
        args.setDescArgs(new String[]{"Exception Module: patchUpdateService"});
        args.setDetailArgs(new String[]{response.getResponseContent()});
        throw new ServiceException("bad status", response.getStatus(), args);
      }
    }
    return null;
  }

  /**
   * The callback form of patchUpdateService; its validation messages also name patchUpdateService.
   */
  public void asyncpatchUpdateService(String serviceID, ServiceReqPara serviceReqPara,
      RestfulAsyncCallback callback)
      throws ServiceException {
                                    
                                    
    Object postBody = serviceReqPara;
                                    

    // verify the required parameter 'serviceID' is set
    if (serviceID == null) {
      throw new ServiceException(
          "Missing the required parameter 'serviceID' when calling patchUpdateService",
          400);
    }

    // verify the required parameter 'serviceReqPara' is set
    if (serviceReqPara == null) {
      throw new ServiceException(
          "Missing the required parameter 'serviceReqPara' when calling patchUpdateService",
          400);
    }
    String path = "/rest/dsoe-management/v1/cascade-services/{serviceID}"
            .replaceAll("\\{serviceID\\}",
                HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

    if (restFull == null) {
      restFull = RestfulFactory.getRestInstance();
    }
    RestfulParametes parameters = new RestfulParametes();
    if (!contextHeader.isEmpty()) {
      parameters.setHeaderMap(contextHeader);
    }
                                
    if (postBody != null) {
      try {

        String[] contentTypes = {
          "application/json"
        };

        String contentType = HttpUtil.selectHeaderContentType(contentTypes);
       parameters.putHttpContextHeader("Content-Type", contentType);

       parameters.setRawData(JsonUtil.marshal(postBody));
      } catch (IOException ex) {
        throw new ServiceException("bad_param", 400);
      }
    }

    RestClientUtil
            .invokeAsyncMethod("PATCH", path, parameters, restFull, this.option, callback);
  }

  /**
   * Returns the stored map itself, not a copy, so entries added through it are sent with later
   * requests.
   */
  public Map<String, String> getContextHeader() {
    return contextHeader;
  }

  /**
   * Replaces the map used by all later requests on this instance; a null map makes each request
   * method throw when it checks isEmpty.
   */
  public void setContextHeader(Map<String, String> contextHeader) {
    this.contextHeader = contextHeader;
  }

  public RestfulOptions getOption() {
    return option;
  }

  /**
   * Takes effect on the next request; calls already sent keep the options they were given.
   */
  public void setOption(RestfulOptions option) {
    this.option = option;
  }

}
