/*
 * Client for a service-history REST resource. It reads the history list of one service and asks
 * the server to roll that service back, each in a blocking form and a callback form. Each method
 * checks required arguments, puts the bracket-stripped and escaped serviceID into the path, lazily
 * fills a shared Restful field from RestfulFactory, adds the shared context headers when present,
 * and calls RestClientUtil with the shared option. Blocking forms accept statuses 200–299 and
 * unmarshal the body with JsonUtil. Other statuses become a ServiceException carrying the response
 * text.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.clientsdk.HttpUtil;
import com.huawei.bsp.roa.util.clientsdk.JsonUtil;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.client.model.HisRollbackReq;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceHistoryResource{

    /**
     * Given unchanged to every RestClientUtil call; it stays null until setOption is called.
     */
    private  RestfulOptions option = null;

    /**
     * Shared by every request from this object and attached only when it has entries.
     * getContextHeader hands out this same map.
     */
    private Map<String, String> contextHeader = new HashMap(1);
    /**
     * Filled from RestfulFactory by the first call when the no-argument constructor was used, then
     * reused.
     */
    private Restful restFull = null;

    public ServiceHistoryResource()
    {
    }

    public ServiceHistoryResource(Restful restFullout)
    {
        restFull = restFullout;
    }

    /**
     * 根据服务ID查询服务的历史记录
     * @throws ServiceException if fails to complete properly
     */
    public List<ServiceInformation> getServiceHistory(String serviceID) throws ServiceException {

        // Fails before any path building or Restful lookup, so nothing is sent for a null ID.
        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getServiceHistory", 400);
        }


        String path = "/rest/dsoe-management/v1/service-history/{serviceID}";

        // Only brackets that enclose the whole ID are removed, so [svc-1] becomes svc-1, then
        // HttpUtil.escapeString escapes the value before it fills {serviceID}.
        String serviceIDylj= serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1");
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceIDylj));




        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();


        if(!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }



        RestfulResponse response = RestClientUtil.invokeMethod("GET",path, parameters,restFull,option);

        if (response != null) {
            // Any 2xx status passes. For example, 204 / 100 is 2, while 500 / 100 is 5 and throws
            // in the else branch.
            if (response.getStatus() / 100 == 2) {

                                    try {
                                        // The TypeReference keeps the element type at runtime, so
                                        // the JSON array is read as a list of ServiceInformation.
                                        return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<List<ServiceInformation>>(){});
                                    } catch (Exception ex) {
                                        // A parse failure on a successful response is reported as
                                        // bad_param 400, without the server's status.
                                        throw new ServiceException("bad_param", 400);
                                    }

            }
            else
            {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: getServiceHistory"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        } else {
            // A null response yields null, not an empty list.
            return null;
        }


    }

    /**
     * Asynchronous form. serviceID is stripped of brackets as in the sync form, and the outcome
     * reaches only the callback.
     */
    public void asyncgetServiceHistory(String serviceID, com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback callback) throws ServiceException {

        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling getServiceHistory", 400);
        }


        String path = "/rest/dsoe-management/v1/service-history/{serviceID}";

        String serviceIDylj= serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1");
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceIDylj));




        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();


        if(!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }



        RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull,option,callback);


    }
    /**
     * Posts a rollback request for one service to its rollback sub-path and returns the CUDRspID
     * parsed from the reply.
     */
    public CUDRspID rollback2History(String serviceID, HisRollbackReq hisRollbackReq) throws ServiceException {

        Object postBody = hisRollbackReq;

        // Both null checks run before the path is built, so either missing argument fails without
        // a request.
        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling rollback2History", 400);
        }


        if (hisRollbackReq == null) {
            throw new ServiceException("Missing the required parameter 'hisRollbackReq' when calling rollback2History", 400);
        }


        String path = "/rest/dsoe-management/v1/service-history/{serviceID}/rollback";

        String serviceIDylj= serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1");
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceIDylj));




        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();


        if(!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }



        // The body is the JSON form of hisRollbackReq, labelled with the content type HttpUtil
        // picks from this single JSON entry.
        String[] contentTypes = { "application/json" };

        if (postBody != null) {
            try
            {
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                parameters.putHttpContextHeader("Content-Type",contentType);
                parameters.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException e) {
                // Marshalling errors are raised as bad_param 400 before anything is sent.
                throw new ServiceException("bad_param", 400);
            }
        }

        RestfulResponse response = RestClientUtil.invokeMethod("POST",path, parameters,restFull,option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {

                                    try {
                                        return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>(){});
                                    } catch (Exception ex) {
                                        throw new ServiceException("bad_param", 400);
                                    }

            }
            else
            {
                // The exception carries the module name as description, the response text as
                // detail, and the server's status.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: rollback2History"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        } else {
            // A null response from RestClientUtil is handed back as null, so callers must check
            // before using the result.
            return null;
        }


    }

    /**
     * Asynchronous form of rollback2History. Argument checks and serialization still throw on the
     * calling thread, and serviceID is stripped of brackets as in the sync form.
     */
    public void asyncrollback2History(String serviceID, HisRollbackReq hisRollbackReq, com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback callback) throws ServiceException {

        Object postBody = hisRollbackReq;

        if (serviceID == null) {
            throw new ServiceException("Missing the required parameter 'serviceID' when calling rollback2History", 400);
        }


        if (hisRollbackReq == null) {
            throw new ServiceException("Missing the required parameter 'hisRollbackReq' when calling rollback2History", 400);
        }


        String path = "/rest/dsoe-management/v1/service-history/{serviceID}/rollback";

        String serviceIDylj= serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1");
        path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceIDylj));




        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();


        if(!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }



        String[] contentTypes = { "application/json" };

        if (postBody != null) {
            try
            {
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                parameters.putHttpContextHeader("Content-Type",contentType);
                parameters.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }

        RestClientUtil.invokeAsyncMethod("POST", path, parameters, restFull,option,callback);


    }

    /**
     * Returns the map itself, so changes made to it apply to later requests.
     */
    public Map<String, String> getContextHeader() {
        return contextHeader;
    }

    /**
     * Replaces the map by reference. Every later call runs isEmpty on it, so null must not be
     * passed.
     */
    public void setContextHeader(Map<String, String> contextHeader) {
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return option;
    }

    /**
     * Stored as is and given to every later request. Null is the default.
     */
    public void setOption(RestfulOptions option) {
        this.option = option;
    }

}
