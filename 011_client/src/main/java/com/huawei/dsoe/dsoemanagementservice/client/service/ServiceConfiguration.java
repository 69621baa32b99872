/*
 * Client for a configuration REST resource that lists, reads, creates, replaces and deletes
 * configuration entries, each in a blocking form and a callback form. Every method builds the path
 * and lazily fills the shared Restful field from RestfulFactory. It copies the shared
 * contextHeader into a new RestfulParametes when the map has entries, then calls RestClientUtil
 * with the shared option. Blocking forms accept statuses 200–299 and unmarshal the body with
 * JsonUtil, while other statuses become a ServiceException carrying the status and response text.
 * The header map and option must be set before the calls they should affect.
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
import com.huawei.dsoe.dsoemanagementservice.model.ConfigInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.ConfigInfoList;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ServiceConfiguration{

    /**
     * Passed unchanged to every RestClientUtil call made by this object; it stays null unless
     * setOption is called.
     */
    private  RestfulOptions option = null;

    /**
     * Headers for every request from this object. They are attached to the parameters only when
     * the map has at least one entry.
     */
    private Map<String, String> contextHeader = new HashMap(1);
    /**
     * Set by the first method call when no instance came through the constructor, then reused by
     * all later calls on this object.
     */
    private Restful restFull = null;

    public ServiceConfiguration()
    {
    }

    /**
     * Supplies the Restful instance up front, so the methods skip the factory lookup unless null
     * is passed here.
     */
    public ServiceConfiguration(Restful restFullout)
    {
        restFull = restFullout;
    }

    /**
     * 查询配置信息列表
     * @throws ServiceException if fails to complete properly
     */
    public ConfigInfoList getAll(Integer limit,Integer offset,String filters) throws ServiceException {

        String path = "/rest/dsoe-management/v1/configurations";



        // Lazy lookup: only the first call on an object built without a Restful reaches
        // RestfulFactory, and later calls reuse the stored instance.
        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();


        // With an empty map the header map of the parameters is never set, so no context headers
        // go out.
        if(!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }



        // Each non-null argument is folded into path by RestClientUtil.parameterToString in the
        // order limit, offset, filters. A null argument is skipped, so with all three null the
        // bare collection path is requested.
        if (limit != null)
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        if (offset != null)
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        if (filters != null)
            path = RestClientUtil.parameterToString(path, "", "filters", filters);

        // Blocks until RestClientUtil returns. The HTTP method, path, parameters, Restful instance
        // and option field are passed as they are.
        RestfulResponse response = RestClientUtil.invokeMethod("GET",path, parameters,restFull,option);

        if (response != null) {
            // Integer division groups statuses by hundreds. For example, 200 and 299 give 2 and
            // count as success, while 301 gives 3 and 404 gives 4 and fall to the error branch.
            if (response.getStatus() / 100 == 2) {

                                    try {
                                        // The anonymous TypeReference keeps the generic target
                                        // type at runtime, so the JSON body is read as a
                                        // ConfigInfoList.
                                        return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<ConfigInfoList>(){});
                                    } catch (Exception ex) {
                                        // A 2xx body that cannot be parsed is reported as
                                        // bad_param with status 400, not with the server's status,
                                        // and the cause is not attached.
                                        throw new ServiceException("bad_param", 400);
                                    }

            }
            else
            {
                // The error carries this method's module name as description and the raw response
                // body as detail, so the server's message reaches the caller.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: getAll"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        } else {
            // A null response from RestClientUtil is returned as null rather than raised, so
            // callers must check the result.
            return null;
        }


    }

    /**
     * Builds the same GET request as getAll but does not wait. Status checking and parsing of the
     * reply are left to the callback.
     */
    public void asyncgetAll(Integer limit,Integer offset,String filters, com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback callback) throws ServiceException {

        String path = "/rest/dsoe-management/v1/configurations";



        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();


        if(!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }



        if (limit != null)
            path = RestClientUtil.parameterToString(path, "", "limit", limit);
        if (offset != null)
            path = RestClientUtil.parameterToString(path, "", "offset", offset);
        if (filters != null)
            path = RestClientUtil.parameterToString(path, "", "filters", filters);

        RestClientUtil.invokeAsyncMethod("GET", path, parameters, restFull,option,callback);


    }
    /**
     * Replaces a configuration with PUT on the collection path and returns the ConfigInfo parsed
     * from the server's reply.
     */
    public ConfigInfo update(ConfigInfo cfgInfo) throws ServiceException {

        Object postBody = cfgInfo;



        // Checked before any Restful instance is looked up, so a null argument fails without
        // reaching the network.
        if (cfgInfo == null) {
            throw new ServiceException("Missing the required parameter 'cfgInfo' when calling update", 400);
        }


        String path = "/rest/dsoe-management/v1/configurations";



        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();


        if(!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }



        // Only JSON is offered, so HttpUtil.selectHeaderContentType chooses from this single
        // entry, and that value labels the marshalled cfgInfo body.
        String[] contentTypes = { "application/json" };

        if (postBody != null) {
            try
            {
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                parameters.putHttpContextHeader("Content-Type",contentType);
                // Marshalling errors from JsonUtil.marshal surface as bad_param with status 400
                // before any request is sent.
                parameters.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException e) {
                throw new ServiceException("bad_param", 400);
            }
        }

        RestfulResponse response = RestClientUtil.invokeMethod("PUT",path, parameters,restFull,option);

        if (response != null) {
            // Same 2xx test as getAll, but a successful body is parsed as a single ConfigInfo.
            if (response.getStatus() / 100 == 2) {

                                    try {
                                        return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<ConfigInfo>(){});
                                    } catch (Exception ex) {
                                        throw new ServiceException("bad_param", 400);
                                    }

            }
            else
            {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: update"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        } else {
            return null;
        }


    }

    /**
     * Argument checks and serialization still throw on the calling thread. Only the outcome of the
     * PUT goes to the callback.
     */
    public void asyncupdate(ConfigInfo cfgInfo, com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback callback) throws ServiceException {

        Object postBody = cfgInfo;



        if (cfgInfo == null) {
            throw new ServiceException("Missing the required parameter 'cfgInfo' when calling update", 400);
        }


        String path = "/rest/dsoe-management/v1/configurations";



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

        RestClientUtil.invokeAsyncMethod("PUT", path, parameters, restFull,option,callback);


    }
    /**
     * Sends cfgInfo with POST. A non-2xx response status is thrown as a ServiceException carrying
     * that status. It also throws from the argument check, serialization, or invokeMethod itself.
     */
    public void register(ConfigInfo cfgInfo) throws ServiceException {

        Object postBody = cfgInfo;



        if (cfgInfo == null) {
            throw new ServiceException("Missing the required parameter 'cfgInfo' when calling register", 400);
        }


        String path = "/rest/dsoe-management/v1/configurations";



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

        // POST on the same collection path that update sends its PUT to. No response body is read
        // here.
        RestfulResponse response = RestClientUtil.invokeMethod("POST",path, parameters,restFull,option);

        // A null response returns silently, the same as a success, because only a non-null
        // response is passed to RestClientUtil.checkStatus.
        if (response != null) {
            RestClientUtil.checkStatus(response, "register");
            return;
        }


    }

    /**
     * Sends the same JSON body and headers as register with POST. Only the reply goes to the
     * callback.
     */
    public void asyncregister(ConfigInfo cfgInfo, com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback callback) throws ServiceException {

        Object postBody = cfgInfo;



        if (cfgInfo == null) {
            throw new ServiceException("Missing the required parameter 'cfgInfo' when calling register", 400);
        }


        String path = "/rest/dsoe-management/v1/configurations";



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
     * Fetches one configuration addressed by the domain and name path segments and parses the
     * reply as a ConfigInfo.
     */
    public ConfigInfo get(String domain,String name) throws ServiceException {

        if (domain == null) {
            throw new ServiceException("Missing the required parameter 'domain' when calling get", 400);
        }


        if (name == null) {
            throw new ServiceException("Missing the required parameter 'name' when calling get", 400);
        }


        String path = "/rest/dsoe-management/v1/configurations/{domain}/{name}";

        // The regex removes one pair of square brackets only when they wrap the whole value. For
        // example, [core] becomes core, while core[1] and [a]b stay as they are. The result is
        // escaped by HttpUtil.escapeString and put in place of {domain}.
        String domainylj= domain.toString().replaceAll("^\\[(.*)\\]$", "$1");
        path = path.replaceAll("\\{domain\\}", HttpUtil.escapeString(domainylj));
        // The name goes through the same stripping and escaping before it fills {name}, so both
        // segments are handled alike.
        String namylj= name.toString().replaceAll("^\\[(.*)\\]$", "$1");
        path = path.replaceAll("\\{name\\}", HttpUtil.escapeString(namylj));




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
            if (response.getStatus() / 100 == 2) {

                                    try {
                                        return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<ConfigInfo>(){});
                                    } catch (Exception ex) {
                                        throw new ServiceException("bad_param", 400);
                                    }

            }
            else
            {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: get"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        } else {
            // As in the other blocking calls, a null response gives null instead of an exception.
            return null;
        }


    }

    /**
     * As in get, enclosing brackets are stripped before escaping.
     */
    public void asyncget(String domain,String name, com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback callback) throws ServiceException {

        if (domain == null) {
            throw new ServiceException("Missing the required parameter 'domain' when calling get", 400);
        }


        if (name == null) {
            throw new ServiceException("Missing the required parameter 'name' when calling get", 400);
        }


        String path = "/rest/dsoe-management/v1/configurations/{domain}/{name}";

        // Brackets are stripped as in the synchronous get.
        String domainylj= domain.toString().replaceAll("^\\[(.*)\\]$", "$1");
        path = path.replaceAll("\\{domain\\}", HttpUtil.escapeString(domainylj));
        String namylj= name.toString().replaceAll("^\\[(.*)\\]$", "$1");
        path = path.replaceAll("\\{name\\}", HttpUtil.escapeString(namylj));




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
     * Sends DELETE for one domain/name entry and parses the reply body as the ConfigInfo returned
     * by the server.
     */
    public ConfigInfo delete(String domain,String name) throws ServiceException {

        if (domain == null) {
            throw new ServiceException("Missing the required parameter 'domain' when calling delete", 400);
        }


        if (name == null) {
            throw new ServiceException("Missing the required parameter 'name' when calling delete", 400);
        }


        String path = "/rest/dsoe-management/v1/configurations/{domain}/{name}";

        String domainylj= domain.toString().replaceAll("^\\[(.*)\\]$", "$1");
        path = path.replaceAll("\\{domain\\}", HttpUtil.escapeString(domainylj));
        String namylj= name.toString().replaceAll("^\\[(.*)\\]$", "$1");
        path = path.replaceAll("\\{name\\}", HttpUtil.escapeString(namylj));




        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();


        if(!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }



        RestfulResponse response = RestClientUtil.invokeMethod("DELETE",path, parameters,restFull,option);

        if (response != null) {
            // Any 2xx status is taken as success here, and the body must then parse as a
            // ConfigInfo or the call fails with bad_param 400.
            if (response.getStatus() / 100 == 2) {

                                    try {
                                        return JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<ConfigInfo>(){});
                                    } catch (Exception ex) {
                                        throw new ServiceException("bad_param", 400);
                                    }

            }
            else
            {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: delete"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        } else {
            return null;
        }


    }

    /**
     * As in delete, enclosing brackets are stripped from domain and name.
     */
    public void asyncdelete(String domain,String name, com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback callback) throws ServiceException {

        if (domain == null) {
            throw new ServiceException("Missing the required parameter 'domain' when calling delete", 400);
        }


        if (name == null) {
            throw new ServiceException("Missing the required parameter 'name' when calling delete", 400);
        }


        String path = "/rest/dsoe-management/v1/configurations/{domain}/{name}";

        String domainylj= domain.toString().replaceAll("^\\[(.*)\\]$", "$1");
        path = path.replaceAll("\\{domain\\}", HttpUtil.escapeString(domainylj));
        String namylj= name.toString().replaceAll("^\\[(.*)\\]$", "$1");
        path = path.replaceAll("\\{name\\}", HttpUtil.escapeString(namylj));




        if(restFull == null)
        {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parameters = new RestfulParametes();


        if(!contextHeader.isEmpty())
        {
            parameters.setHeaderMap(contextHeader);
        }



        RestClientUtil.invokeAsyncMethod("DELETE", path, parameters, restFull,option,callback);


    }

    /**
     * Returns the field itself, not a copy, so entries added through it are sent with later
     * requests.
     */
    public Map<String, String> getContextHeader() {
        return contextHeader;
    }

    /**
     * The given map replaces the current one by reference. Every later call runs isEmpty on it, so
     * it must not be null.
     */
    public void setContextHeader(Map<String, String> contextHeader) {
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return option;
    }

    /**
     * Affects only calls made after this one. Null is the default and is passed through as it is.
     */
    public void setOption(RestfulOptions option) {
        this.option = option;
    }

}
