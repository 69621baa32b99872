/*
 * Wraps the REST resource /rest/dsoe-management/v1/extend-operation as a blocking call and a
 * callback-based call for each of GET, PUT, POST, DELETE and PATCH. The first call that finds no
 * Restful instance fetches one from RestfulFactory and stores it, so later calls of any verb reuse
 * it. Each call builds a RestfulParametes holding only the context headers and passes it, with the
 * shared options, to RestClientUtil. A blocking call turns a 2xx reply into an Object through
 * ConvertUtils and throws ServiceException for any other status, while a callback call returns at
 * once and leaves the reply to the callback.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * 该类用于对外统一提供接口
 * 
 */
public class ExtendOperationResource {
    /**
     * Passed unchanged to every RestClientUtil call, and passed even while still null because
     * setOption was never called.
     */
    private RestfulOptions option = null;

    /**
     * Becomes the request header map only when it holds at least one entry, so an empty map leaves
     * the parameters without headers. It must not be replaced with null, because every call
     * invokes isEmpty on it.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);

    /**
     * Shared by all calls of this instance; it stays null under the no-argument constructor until
     * the first call fills it.
     */
    private Restful restFull = null;

    /**
     * Leaves the Restful instance null, so the first request obtains it from
     * RestfulFactory.getRestInstance.
     */
    public ExtendOperationResource() {
    }

    /**
     * Every call uses the given instance; passing null behaves like the no-argument constructor.
     */
    public ExtendOperationResource(final Restful restFullout) {
        this.restFull = restFullout;
    }

    /**
     * 扩展特性的接口
     * 提供其他模块需要在当前模块提供的接口
     * @return
     * @throws ServiceException
     */
    public Object extendOperationGet() throws ServiceException {
        // All five verbs use this same path; only the method string passed to RestClientUtil
        // differs.
        String path = "/rest/dsoe-management/v1/extend-operation";
        // The factory instance is stored in the field, so later calls on this object reuse it
        // instead of asking the factory again.
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        // Fresh parameters per call; nothing but the context headers is put into them, so no query
        // string or body is added here.
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Waits for RestClientUtil to return either a response or null.
        RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, this.restFull, this.option);

        if (response != null) {
            // Integer division keeps every status from 200 to 299 in this branch: 204 / 100 is 2,
            // while 302 / 100 is 3 and 199 / 100 is 1, and both of those go to the error branch.
            if (response.getStatus() / 100 == 2) {
                try {
                    // The body string is converted with commons-beanutils to a plain Object, which
                    // the caller must cast or inspect.
                    Object retValue = ConvertUtils.convert(response.getResponseContent(), Object.class);
                    return retValue;
                } catch (Exception ex) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                // The error keeps the real HTTP status, names the method as its description and
                // carries the raw response body as detail.
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: extendOperationGet"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        // Reached only when RestClientUtil returned no response, so callers must handle null
        // separately from a thrown error.
        return null;
    }

    /**
     * 扩展特性的接口
     * 提供其他模块需要在当前模块提供的接口异步方法
     * @throws ServiceException
     * @param callback
     */
    public void asyncextendOperationGet(final RestfulAsyncCallback callback) throws ServiceException {
        // Same path and set-up as extendOperationGet, but the call does not wait; status, body and
        // failure all reach the callback, and no status check or conversion happens here.
        String path = "/rest/dsoe-management/v1/extend-operation";
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }
        RestClientUtil.invokeAsyncMethod("GET", path, parameters, this.restFull, this.option, callback);
    }

    /**
     * 扩展特性的接口
     * 提供其他模块需要在当前模块提供的接口
     * @return
     * @throws ServiceException
     */
    public Object extendOperationPut() throws ServiceException {
        String path = "/rest/dsoe-management/v1/extend-operation";
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Apart from the PUT verb and the exception description, this works like
        // extendOperationGet, including the null return when there is no response.
        RestfulResponse response = RestClientUtil.invokeMethod("PUT", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {
                try {
                    Object retValue = ConvertUtils.convert(response.getResponseContent(), Object.class);
                    return retValue;
                } catch (Exception ex) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: extendOperationPut"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        return null;
    }

    /**
     * 扩展特性的接口
     * 提供其他模块需要在当前模块提供的接口异步方法
     * @throws ServiceException
     * @param callback
     */
    public void asyncextendOperationPut(final RestfulAsyncCallback callback) throws ServiceException {
        String path = "/rest/dsoe-management/v1/extend-operation";
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }
        RestClientUtil.invokeAsyncMethod("PUT", path, parameters, this.restFull, this.option, callback);
    }

    /**
     * 扩展特性的接口
     * 提供其他模块需要在当前模块提供的接口
     * @return
     * @throws ServiceException
     */
    public Object extendOperationPost() throws ServiceException {
        String path = "/rest/dsoe-management/v1/extend-operation";
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Same flow as extendOperationGet with the POST verb; no request content beyond the
        // headers is sent.
        RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {
                try {
                    Object retValue = ConvertUtils.convert(response.getResponseContent(), Object.class);
                    return retValue;
                } catch (Exception ex) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: extendOperationPost"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        return null;
    }

    /**
     * 扩展特性的接口
     * 提供其他模块需要在当前模块提供的接口异步方法
     * @throws ServiceException
     * @param callback
     */
    public void asyncextendOperationPost(final RestfulAsyncCallback callback) throws ServiceException {
        String path = "/rest/dsoe-management/v1/extend-operation";
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }
        RestClientUtil.invokeAsyncMethod("POST", path, parameters, this.restFull, this.option, callback);
    }

    /**
     * 扩展特性的接口
     * 提供其他模块需要在当前模块提供的接口
     * @return
     * @throws ServiceException
     */
    public Object extendOperationDelete() throws ServiceException {
        String path = "/rest/dsoe-management/v1/extend-operation";
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Same flow as extendOperationGet with the DELETE verb.
        RestfulResponse response = RestClientUtil.invokeMethod("DELETE", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {
                try {
                    Object retValue = ConvertUtils.convert(response.getResponseContent(), Object.class);
                    return retValue;
                } catch (Exception ex) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: extendOperationDelete"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        return null;
    }

    /**
     * 扩展特性的接口
     * 提供其他模块需要在当前模块提供的接口异步方法
     * @throws ServiceException
     * @param callback
     */
    public void asyncextendOperationDelete(final RestfulAsyncCallback callback) throws ServiceException {
        String path = "/rest/dsoe-management/v1/extend-operation";
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }
        RestClientUtil.invokeAsyncMethod("DELETE", path, parameters, this.restFull, this.option, callback);
    }

    /**
     * 扩展特性的接口
     * 提供其他模块需要在当前模块提供的接口
     * @return
     * @throws ServiceException
     */
    public Object extendOperationPatch() throws ServiceException {
        String path = "/rest/dsoe-management/v1/extend-operation";
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }

        // Same flow as extendOperationGet with the PATCH verb.
        RestfulResponse response = RestClientUtil.invokeMethod("PATCH", path, parameters, this.restFull, this.option);

        if (response != null) {
            if (response.getStatus() / 100 == 2) {
                try {
                    Object retValue = ConvertUtils.convert(response.getResponseContent(), Object.class);
                    return retValue;
                } catch (Exception ex) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs args = new ExceptionArgs();
                args.setDescArgs(new String[]{"Exception Module: extendOperationPatch"});
                args.setDetailArgs(new String[]{response.getResponseContent()});
                throw new ServiceException("bad status", response.getStatus(), args);
            }
        }
        return null;
    }

    /**
     * 扩展特性的接口
     * 提供其他模块需要在当前模块提供的接口异步方法
     * @throws ServiceException
     * @param callback
     */
    public void asyncextendOperationPatch(final RestfulAsyncCallback callback) throws ServiceException {
        String path = "/rest/dsoe-management/v1/extend-operation";
        if (this.restFull == null) {
            this.restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes parameters = new RestfulParametes();
        if (!this.contextHeader.isEmpty()) {
            parameters.setHeaderMap(this.contextHeader);
        }
        RestClientUtil.invokeAsyncMethod("PATCH", path, parameters, this.restFull, this.option, callback);
    }

    /**
     * Returns the live map rather than a copy, so entries added through it apply to the next
     * request.
     */
    public Map<String, String> getContextHeader() {
        return this.contextHeader;
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes to it also reach requests.
     * It must be non-null for the isEmpty check every call makes.
     */
    public void setContextHeader(final Map<String, String> contextHeader) {
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return this.option;
    }

    /**
     * Applies to every call made after this point, and a null value is forwarded to RestClientUtil
     * as it is.
     */
    public void setOption(final RestfulOptions option) {
        this.option = option;
    }
}
