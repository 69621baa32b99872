/*
 * Wraps the reference-count REST resource as a client. It offers three operations: posting a
 * ReferCountReq to increment a count, reading a count by id, and decrementing a count by id. Each
 * has a blocking form that parses a ReferCountRsp and an async form that hands the same request to
 * a callback. Every method checks its argument first, then lazily takes the shared Restful
 * instance, copies any context headers into fresh parameters and dispatches through RestClientUtil
 * with the stored options. The blocking forms return null when no response object comes back, and
 * throw ServiceException on a non-2xx status or an unreadable body.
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
import com.huawei.dsoe.dsoemanagementservice.client.model.ReferCountReq;
import com.huawei.dsoe.dsoemanagementservice.client.model.ReferCountRsp;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class ReferCountResource {

    /**
     * Passed unchanged to every RestClientUtil call, blocking and async alike; it stays null
     * unless setOption is called.
     */
    private RestfulOptions option = null;

    /**
     * Headers attached to every request, but only while the map holds at least one entry.
     * getContextHeader returns this same map, so entries added through it affect later calls.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);

    /**
     * Shared transport for all six request methods. When no instance was injected, the first call
     * fills it from RestfulFactory and later calls reuse that instance.
     */
    private Restful restFull = null;

    /**
     * Constructor
     */
    public ReferCountResource() {
    }
    
    /**
     * Lets a caller supply the transport; if the argument is non-null, the factory lookup in the
     * request methods is never made.
     */
    public ReferCountResource(Restful restFullout) {
        this.restFull = restFullout;
    }
    
    /**
     * Sends the request as a JSON POST to the collection path and turns a 2xx reply into a
     * ReferCountRsp.
     */
    public ReferCountRsp incReferCount (ReferCountReq referCountPara) throws ServiceException {
        Object postBody = referCountPara;
        
        // verify the required parameter 'referCountPara' is set
        if (referCountPara == null) {
            // Checked before any path or transport work, so a null argument sends nothing and
            // fails with a 400-coded exception.
            throw new ServiceException("Missing the required parameter 'referCountPara' when calling incReferCount", 400);
        }
        
        // create path and map variables
        String path = "/rest/dsoe-management/v1/refercount";
        //create restfulInstance and parameters
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        // Skipped for an empty map, so a header map is only installed on the parameters when at
        // least one context entry exists.
        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }
        
        if (postBody != null) {
            try {
                String[] contentTypes = {
                    "application/json"
                };

                // The single-entry list offers only application/json for selection, and the
                // selected value is stored as the Content-Type header.
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                parameters.putHttpContextHeader("Content-Type", contentType); //设置contentType
                // The request object is serialized to JSON text and used as the raw body. A
                // serialization IOException is reported as a 400 'bad_param' failure, without the
                // original exception.
                parameters.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException exception) {
                throw new ServiceException("bad_param", 400);
            }
        }

        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, restFull, option);
        if (response != null) {
            // Integer division groups statuses by hundred. For example, 200 and 204 give 2 and
            // count as success, while 199 gives 1 and 404 gives 4 and both take the error branch.
            if(response.getStatus() / 100 == 2) {
                try{
                    // The anonymous TypeReference subclass keeps the generic target type so the
                    // JSON parser can build a ReferCountRsp.
                    return (ReferCountRsp) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<ReferCountRsp>() {
                    });
                } catch(Exception e) {
                    // Any parse failure, even after a successful status, surfaces as 400
                    // 'bad_param', and the caught exception is not attached.
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                // The description names the failing operation and the detail carries the raw
                // response body. The thrown exception keeps the server's own status, so a 500
                // reply yields code 500.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: incReferCount"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }

        } else {
            // A missing response object is not treated as an error; callers of this method must
            // handle a null result.
            return null;
        }
    }


    /**
     * Builds the same POST as incReferCount but dispatches it with a callback. A null argument or
     * a serialization error still throws here, before anything is sent.
     */
    public void asyncincReferCount (ReferCountReq referCountPara, final RestfulAsyncCallback callback) throws ServiceException {
        Object postBody = referCountPara;
        
        // verify the required parameter 'referCountPara' is set
        if (referCountPara == null) {
            throw new ServiceException("Missing the required parameter 'referCountPara' when calling incReferCount", 400);
        }
        
        // create path and map variables
        String path = "/rest/dsoe-management/v1/refercount";
        //create restfulInstance and parameters
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }

        //create restfulInstance and parameters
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
                parameters.putHttpContextHeader("Content-Type", contentType); //设置contentType
                parameters.setRawData(JsonUtil.marshal(postBody));

            } catch (IOException exception) {
                throw new ServiceException("bad_param", 400);
            }
        }
        // Nothing is returned; the outcome reaches the caller only through the callback.
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull, option, callback);
    }

    /**
     * Reads one count with a GET on the id path. The id loses one outer pair of square brackets,
     * is escaped and replaces {id}: "[42]" becomes .../refercount/42, while "42" is used as is.
     */
    public ReferCountRsp readReferCount (String id) throws ServiceException {
        // verify the required parameter 'id' is set
        if (id == null) {
            throw new ServiceException("Missing the required parameter 'id' when calling readReferCount", 400);
        }
        
        // create path and map variables
        String path = "/rest/dsoe-management/v1/refercount/{id}".replaceAll("\\{id\\}", HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        //create restfulInstance and parameters

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }
        

        // The GET carries no body and no Content-Type, only the context headers. A 2xx reply is
        // parsed exactly as in incReferCount.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, restFull, option);
        if (response != null) {
            if(response.getStatus() / 100 == 2) {
                try{
                    return (ReferCountRsp) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<ReferCountRsp>() {
                    });
                } catch(Exception e) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: readReferCount"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }

        } else {
            return null;
        }
    }


    /**
     * Same id handling as readReferCount; the GET is given to the callback-based dispatcher, and
     * only the null-id check throws before dispatch.
     */
    public void asyncreadReferCount (String id, final RestfulAsyncCallback callback) throws ServiceException {
        // verify the required parameter 'id' is set
        if (id == null) {
            throw new ServiceException("Missing the required parameter 'id' when calling readReferCount", 400);
        }
        
        // create path and map variables
        String path = "/rest/dsoe-management/v1/refercount/{id}".replaceAll("\\{id\\}", HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));
        //create restfulInstance and parameters

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull, option, callback);
    }

    /**
     * Same id handling and response rules as readReferCount, but sent as DELETE. A 2xx reply is
     * still parsed into a ReferCountRsp and returned.
     */
    public ReferCountRsp decReferCount (String id) throws ServiceException {
        // verify the required parameter 'id' is set
        if (id == null) {
            throw new ServiceException("Missing the required parameter 'id' when calling decReferCount", 400);
        }
        
        // create path and map variables
        String path = "/rest/dsoe-management/v1/refercount/{id}".replaceAll("\\{id\\}", HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        //create restfulInstance and parameters

        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }

        RestfulResponse response = RestClientUtil.invokeMethod("DELETE", path, parameters, restFull, option);
        if (response != null) {
            if(response.getStatus() / 100 == 2) {
                try{
                    return (ReferCountRsp) JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<ReferCountRsp>() {
                    });
                } catch(Exception e) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: decReferCount"});
                exceptionArgs.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), exceptionArgs);
            }

        } else {
            return null;
        }
    }


    /**
     * Asynchronous DELETE for the same id path; the null-id check runs first and throws
     * synchronously, and the outcome goes to the callback.
     */
    public void asyncdecReferCount (String id, final RestfulAsyncCallback callback) throws ServiceException {
        // verify the required parameter 'id' is set
        if (id == null) {
            throw new ServiceException("Missing the required parameter 'id' when calling decReferCount", 400);
        }
        
        // create path and map variables
        String path = "/rest/dsoe-management/v1/refercount/{id}".replaceAll("\\{id\\}", HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        //create restfulInstance and parameters
        if (restFull == null) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();
        if (!contextHeader.isEmpty()) {
            parameters.setHeaderMap(contextHeader);
        }
        RestClientUtil.invokeAsyncMethod("DELETE", path, parameters, restFull, option, callback);
    }


	/**
	 * Returns the live map rather than a copy, so callers can add headers in place for later
	 * requests.
	 */
	public Map<String, String> getContextHeader() {
        return contextHeader;
    }

    /**
     * Replaces the whole header map used by later calls; the given map is stored directly, not
     * copied.
     */
    public void setContextHeader(Map<String, String> contextHeader) {
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return option;
    }

    /**
     * Takes effect for calls made after this point, in both blocking and async methods.
     */
    public void setOption(RestfulOptions option) {
        this.option = option;
    }

}
