/*
 * Wraps the shared-reference REST endpoints of the DSOE management service under
 * /rest/dsoe-management/v2/sharedreferences: listing, creating, reading, replacing and deleting
 * references, plus syncing state and running a remote workflow. Each operation comes as a blocking
 * method that returns the unmarshalled JSON body, and as an async twin that hands the same request
 * to a RestfulAsyncCallback. Every call builds its URI and RestfulParametes afresh, then goes
 * through RestClientUtil.invokeMethod or invokeAsyncMethod. Three fields are shared across calls:
 * the Restful instance, which is created lazily on the first call when none was given; the
 * RestfulOptions passed to each invocation; and the header map attached to every request when it
 * is not empty.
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
import com.huawei.dsoe.dsoemanagementservice.client.model.RefOperReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RefRpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcResultInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.client.model.SharedReferenceReq;
import com.huawei.dsoe.dsoemanagementservice.model.SharedReferenceRsp;
import com.huawei.dsoe.dsoemanagementservice.model.SharedReferenceRspList;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * DSOE Management Service接口 [DSOE Management
 * Service/e2e/v2]
 */
public class SharedReferenceResource {
    /**
     * 设置Restful通道参数
     */
    private RestfulOptions option = null;

    /**
     * 设置HTTP请求参数
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);

    /**
     * Rest实例，首次调用时若为空则创建
     */
    private Restful restFull = null;


    /**
     * 默认构造函数
     */
    public SharedReferenceResource() {
    }

    /**
     * 使用指定的Rest实例构造
     *
     * @param restful restful
     */
    public SharedReferenceResource(Restful restful) {
        // Supplying an instance here means the RestfulFactory lookup in each operation is skipped,
        // because that lookup only runs while restFull is null.
        restFull = restful;
    }

    /**
     * get on shared reference list
     *
     * @param targetType targetType
     * @param targetId   targetId
     * @param detail     detail
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException
     */
    public SharedReferenceRspList getSharedReferenceList(String targetType, String targetId, Boolean detail)
            throws ServiceException {

        // This is the base collection path; list and create use it directly, and the single-item
        // operations extend it with /{id}.
        String strUri = "/rest/dsoe-management/v2/sharedreferences";

        // Lazy creation: the first operation on an instance built with the no-arg constructor
        // fetches a Restful from RestfulFactory and keeps it in the field, so every later call of
        // any operation reuses it.
        if (null == restFull) {
            restFull = RestfulFactory.getRestInstance();
        }

        // A fresh parameter object is built per call, so headers and body from one request do not
        // carry into the next.
        RestfulParametes parametes = new RestfulParametes();

        // The shared header map is attached only when it holds entries; it must not be null,
        // because isEmpty is called on it here and in every other operation.
        if (!contextHeader.isEmpty()) {
            parametes.setHeaderMap(contextHeader);
        }

        // Each filter is appended through RestClientUtil.parameterToString only when it is
        // non-null, in the order targetType, targetId, detail; for example, passing only targetId
        // leaves targetType and detail off the URI.
        if (targetType != null)
            strUri = RestClientUtil.parameterToString(strUri, "",
                    "targetType", targetType);
        if (targetId != null)
            strUri = RestClientUtil.parameterToString(strUri, "",
                    "targetId", targetId);
        if (detail != null)
            strUri = RestClientUtil.parameterToString(strUri, "",
                    "detail", detail);

        // Blocks until the GET completes, using the shared Restful and whatever RestfulOptions
        // were set, which may still be null.
        RestfulResponse rsp =
                RestClientUtil.invokeMethod("GET", strUri, parametes, restFull, option);

        SharedReferenceRspList response = null;

        // When invokeMethod yields no response object, both branches are skipped and the method
        // returns null rather than throwing, so callers must handle a null result.
        if (null != rsp) {
            // Integer division keeps only the hundreds digit, so every status from 200 to 299
            // counts as success: 204 / 100 is 2, while 302 / 100 is 3 and goes to the error
            // branch.
            if (rsp.getStatus() / 100 == 2) {
                try {
                    response = (SharedReferenceRspList) JsonUtil.unMarshal(rsp.getResponseContent(),
                            new TypeReference<SharedReferenceRspList>() {
                            });
                } catch (Exception e) {
                    // Any failure while reading the body into SharedReferenceRspList, whatever the
                    // exception type, is reported as bad_param with code 400 even though the
                    // server answered with 2xx; the original exception is not attached.
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                // A non-2xx status becomes a ServiceException carrying the real HTTP status; the
                // description names the operation, and the detail holds the raw response text for
                // diagnosis.
                ExceptionArgs ea = new ExceptionArgs();
                ea.setDescArgs(new String[]{"Exception Module: getSharedReferenceList"});
                ea.setDetailArgs(new String[]{rsp.getResponseContent()});
                throw new ServiceException("bad status", rsp.getStatus(), ea);
            }
        }

        // Either the parsed list, or null when no response object came back.
        return response;

    }

    /**
     * get on shared reference list
     *
     * @param targetType targetType
     * @param targetId   targetId
     * @param detail     detail
     * @param callback   回调函数
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException
     */
    public void asyncgetSharedReferenceList(String targetType, String targetId, Boolean detail,
                                            RestfulAsyncCallback callback) throws ServiceException {

        String strUri = "/rest/dsoe-management/v2/sharedreferences";

        // The async path shares the same lazy Restful creation, so either form may be the one that
        // creates the instance.
        if (null == restFull) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parametes.setHeaderMap(contextHeader);
        }

        if (targetType != null)
            strUri = RestClientUtil.parameterToString(strUri, "",
                    "targetType", targetType);
        if (targetId != null)
            strUri = RestClientUtil.parameterToString(strUri, "",
                    "targetId", targetId);
        if (detail != null)
            strUri = RestClientUtil.parameterToString(strUri, "",
                    "detail", detail);

        // Uses the same URI and query building as the blocking list call, but checks no status
        // here; the callback alone handles the outcome, including non-2xx replies.
        RestClientUtil.invokeAsyncMethod("GET", strUri, parametes, restFull, option, callback);
    }


    /**
     * create shared reference
     *
     * @param sharedRefPara sharedRefPara
     * @param customizedParam customizedParam
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException
     */
    public SharedReferenceRsp createSharedReference(SharedReferenceReq sharedRefPara, String customizedParam)
            throws ServiceException {

        // The null check below throws with status 400 before a Restful instance is created or any
        // request is built, so an invalid call leaves the fields untouched.
        Object postBody = sharedRefPara;
        if (null == sharedRefPara) {
            throw new ServiceException("Missing the required parameter 'sharedRefPara' when calling createSharedReference",
                    400);
        }

        String strUri = "/rest/dsoe-management/v2/sharedreferences";

        if (null == restFull) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parametes.setHeaderMap(contextHeader);
        }

        // customizedParam is the only query parameter for creation, and it is omitted entirely
        // when null.
        if (customizedParam != null)
            strUri = RestClientUtil.parameterToString(strUri, "",
                    "customizedParam", customizedParam);

        if (null != postBody) {
            try {

                String[] contentTypes = {"application/json"};

                // selectHeaderContentType chooses from the offered list, which here holds only
                // application/json, and the result is set as Content-Type before the body is
                // serialised.
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parametes.putHttpContextHeader("Content-Type", contentType);
                // The request object is serialised to a JSON string by JsonUtil and sent as raw
                // data; an IOException from marshalling becomes bad_param with 400, and no request
                // is sent.
                parametes.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException ex) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // POST to the collection path; the response is handled as in the list call, with a 2xx
        // body parsed into SharedReferenceRsp.
        RestfulResponse rsp =
                RestClientUtil.invokeMethod("POST", strUri, parametes, restFull, option);

        SharedReferenceRsp response = null;

        if (null != rsp) {
            if (rsp.getStatus() / 100 == 2) {
                try {
                    response = (SharedReferenceRsp) JsonUtil.unMarshal(rsp.getResponseContent(),
                            new TypeReference<SharedReferenceRsp>() {
                            });
                } catch (Exception e) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs ea = new ExceptionArgs();
                ea.setDescArgs(new String[]{"Exception Module: createSharedReference"});
                ea.setDetailArgs(new String[]{rsp.getResponseContent()});
                throw new ServiceException("bad status", rsp.getStatus(), ea);
            }
        }

        // Null only when invokeMethod returned no response object.
        return response;

    }

    /**
     * create shared reference
     *
     * @param sharedRefPara   sharedRefPara
     * @param customizedParam customizedParam
     * @param callback        回调函数
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException
     */
    public void asynccreateSharedReference(SharedReferenceReq sharedRefPara, String customizedParam,
                                           RestfulAsyncCallback callback) throws ServiceException {

        // The async create validates and serialises in the same way as the blocking form, so a
        // null body or a marshalling failure throws here instead of reaching the callback.
        Object postBody = sharedRefPara;
        if (null == sharedRefPara) {
            throw new ServiceException("Missing the required parameter 'sharedRefPara' when calling createSharedReference",
                    400);
        }

        String strUri = "/rest/dsoe-management/v2/sharedreferences";

        if (null == restFull) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parametes.setHeaderMap(contextHeader);
        }

        if (customizedParam != null)
            strUri = RestClientUtil.parameterToString(strUri, "",
                    "customizedParam", customizedParam);

        if (null != postBody) {
            try {

                String[] contentTypes = {"application/json"};

                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parametes.putHttpContextHeader("Content-Type", contentType);
                parametes.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException ex) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // The callback receives the outcome; this method returns nothing and does not parse the
        // response.
        RestClientUtil.invokeAsyncMethod("POST", strUri, parametes, restFull, option, callback);
    }


    /**
     * Synchronize shared reference state
     *
     * @param rpcReqPara rpcReqPara
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException
     */
    public ServiceInformation syncState(RefOperReqPara rpcReqPara) throws ServiceException {

        // rpcReqPara is mandatory; a null value stops the call with 400 before the shared Restful
        // is touched.
        Object postBody = rpcReqPara;
        if (null == rpcReqPara) {
            throw new ServiceException("Missing the required parameter 'rpcReqPara' when calling syncState",
                    400);
        }

        // Sync-state has its own fixed path with no path or query parameters; the whole input
        // travels in the JSON body.
        String strUri = "/rest/dsoe-management/v2/sharedreferences/sync/sync-state";

        if (null == restFull) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parametes.setHeaderMap(contextHeader);
        }

        if (null != postBody) {
            try {

                String[] contentTypes = {"application/json"};

                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parametes.putHttpContextHeader("Content-Type", contentType);
                parametes.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException ex) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // A 2xx body is read as ServiceInformation; non-2xx statuses and parse failures follow the
        // same rules as the other blocking calls, with syncState as the module name in the error
        // description.
        RestfulResponse rsp =
                RestClientUtil.invokeMethod("POST", strUri, parametes, restFull, option);

        ServiceInformation response = null;

        if (null != rsp) {
            if (rsp.getStatus() / 100 == 2) {
                try {
                    response = (ServiceInformation) JsonUtil.unMarshal(rsp.getResponseContent(),
                            new TypeReference<ServiceInformation>() {
                            });
                } catch (Exception e) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs ea = new ExceptionArgs();
                ea.setDescArgs(new String[]{"Exception Module: syncState"});
                ea.setDetailArgs(new String[]{rsp.getResponseContent()});
                throw new ServiceException("bad status", rsp.getStatus(), ea);
            }
        }

        return response;

    }

    /**
     * Synchronize shared reference state
     *
     * @param rpcReqPara rpcReqPara
     * @param callback   回调函数
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException
     */
    public void asyncsyncState(RefOperReqPara rpcReqPara, RestfulAsyncCallback callback)
            throws ServiceException {

        // Mirrors syncState up to the point of sending, then dispatches asynchronously.
        Object postBody = rpcReqPara;
        if (null == rpcReqPara) {
            throw new ServiceException("Missing the required parameter 'rpcReqPara' when calling syncState",
                    400);
        }

        String strUri = "/rest/dsoe-management/v2/sharedreferences/sync/sync-state";

        if (null == restFull) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parametes.setHeaderMap(contextHeader);
        }

        if (null != postBody) {
            try {

                String[] contentTypes = {"application/json"};

                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parametes.putHttpContextHeader("Content-Type", contentType);
                parametes.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException ex) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // Status handling, and parsing into ServiceInformation if it is wanted, are left to the
        // callback.
        RestClientUtil.invokeAsyncMethod("POST", strUri, parametes, restFull, option, callback);
    }


    /**
     * Execute remote workflow
     *
     * @param rpcReqPara rpcReqPara
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException
     */
    public RpcResultInfo executeWorkflow(RefRpcReqPara rpcReqPara) throws ServiceException {

        // The parameter is a RefRpcReqPara, a different request type from the RefOperReqPara that
        // syncState takes, although both parameters share the name rpcReqPara.
        Object postBody = rpcReqPara;
        if (null == rpcReqPara) {
            throw new ServiceException("Missing the required parameter 'rpcReqPara' when calling executeWorkflow",
                    400);
        }

        // Workflow execution posts to its own fixed path, and the request is carried only in the
        // body.
        String strUri = "/rest/dsoe-management/v2/sharedreferences/workflow";

        if (null == restFull) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parametes.setHeaderMap(contextHeader);
        }

        if (null != postBody) {
            try {

                String[] contentTypes = {"application/json"};

                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parametes.putHttpContextHeader("Content-Type", contentType);
                parametes.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException ex) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // A 2xx reply is parsed as RpcResultInfo; any other status raises a ServiceException
        // tagged executeWorkflow.
        RestfulResponse rsp =
                RestClientUtil.invokeMethod("POST", strUri, parametes, restFull, option);

        RpcResultInfo response = null;

        if (null != rsp) {
            if (rsp.getStatus() / 100 == 2) {
                try {
                    response = (RpcResultInfo) JsonUtil.unMarshal(rsp.getResponseContent(),
                            new TypeReference<RpcResultInfo>() {
                            });
                } catch (Exception e) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs ea = new ExceptionArgs();
                ea.setDescArgs(new String[]{"Exception Module: executeWorkflow"});
                ea.setDetailArgs(new String[]{rsp.getResponseContent()});
                throw new ServiceException("bad status", rsp.getStatus(), ea);
            }
        }

        return response;

    }

    /**
     * Execute remote workflow
     *
     * @param rpcReqPara rpcReqPara
     * @param callback   回调函数
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException
     */
    public void asyncexecuteWorkflow(RefRpcReqPara rpcReqPara, RestfulAsyncCallback callback)
            throws ServiceException {

        // Null input fails synchronously with the same message as the blocking form.
        Object postBody = rpcReqPara;
        if (null == rpcReqPara) {
            throw new ServiceException("Missing the required parameter 'rpcReqPara' when calling executeWorkflow",
                    400);
        }

        String strUri = "/rest/dsoe-management/v2/sharedreferences/workflow";

        if (null == restFull) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parametes.setHeaderMap(contextHeader);
        }

        if (null != postBody) {
            try {

                String[] contentTypes = {"application/json"};

                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parametes.putHttpContextHeader("Content-Type", contentType);
                parametes.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException ex) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // Once the request is dispatched, the workflow result reaches only the callback.
        RestClientUtil.invokeAsyncMethod("POST", strUri, parametes, restFull, option, callback);
    }


    /**
     * get on shared reference
     *
     * @param id id
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException
     */
    public SharedReferenceRsp getSharedReference(String id) throws ServiceException {

        // Only null is rejected; an empty id passes this check.
        if (null == id) {
            throw new ServiceException("Missing the required parameter 'id' when calling getSharedReference",
                    400);
        }

        // {id} is a placeholder that is filled in below; put and delete use the same template.
        String strUri = "/rest/dsoe-management/v2/sharedreferences/{id}";

        if (null == restFull) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parametes.setHeaderMap(contextHeader);
        }

        // One pair of enclosing square brackets is stripped before escaping: "[abc]" becomes
        // "abc", "[[a]]" becomes "[a]" because the greedy group keeps the inner pair, and "a[b]"
        // is left unchanged because it does not start with a bracket. The result passes through
        // HttpUtil.escapeString and then replaces the {id} placeholder in the template.
        strUri =
                strUri.replaceAll("\\{" + "id" + "\\}", HttpUtil.escapeString(id.toString().replaceAll(
                        "^\\[(.*)\\]$", "$1")));

        RestfulResponse rsp =
                RestClientUtil.invokeMethod("GET", strUri, parametes, restFull, option);

        SharedReferenceRsp response = null;

        // A missing response yields null; a 2xx body is parsed as SharedReferenceRsp, and other
        // statuses throw with the status preserved.
        if (null != rsp) {
            if (rsp.getStatus() / 100 == 2) {
                try {
                    response = (SharedReferenceRsp) JsonUtil.unMarshal(rsp.getResponseContent(),
                            new TypeReference<SharedReferenceRsp>() {
                            });
                } catch (Exception e) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs ea = new ExceptionArgs();
                ea.setDescArgs(new String[]{"Exception Module: getSharedReference"});
                ea.setDetailArgs(new String[]{rsp.getResponseContent()});
                throw new ServiceException("bad status", rsp.getStatus(), ea);
            }
        }

        return response;

    }

    /**
     * get on shared reference
     *
     * @param id       id
     * @param callback 回调函数
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException
     */
    public void asyncgetSharedReference(String id, RestfulAsyncCallback callback)
            throws ServiceException {

        // Validation happens before dispatch, so a null id throws here rather than being reported
        // to the callback.
        if (null == id) {
            throw new ServiceException("Missing the required parameter 'id' when calling getSharedReference",
                    400);
        }

        String strUri = "/rest/dsoe-management/v2/sharedreferences/{id}";

        if (null == restFull) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parametes.setHeaderMap(contextHeader);
        }

        // The id loses one pair of enclosing brackets as in the sync form.
        strUri =
                strUri.replaceAll("\\{" + "id" + "\\}", HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        // GET of the single resource; the callback receives the raw outcome.
        RestClientUtil.invokeAsyncMethod("GET", strUri, parametes, restFull, option, callback);
    }


    /**
     * put on shared reference
     *
     * @param id              id
     * @param sharedRefPara   sharedRefPara
     * @param customizedParam customizedParam
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException
     */
    public SharedReferenceRsp putSharedReference(String id, SharedReferenceReq sharedRefPara,
                                                 String customizedParam) throws ServiceException {

        // Both the id and the body are required; the id is checked first, so when both are null
        // the error names id.
        Object postBody = sharedRefPara;
        if (null == id) {
            throw new ServiceException("Missing the required parameter 'id' when calling putSharedReference",
                    400);
        }
        if (null == sharedRefPara) {
            throw new ServiceException("Missing the required parameter 'sharedRefPara' when calling putSharedReference",
                    400);
        }

        String strUri = "/rest/dsoe-management/v2/sharedreferences/{id}";

        if (null == restFull) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parametes.setHeaderMap(contextHeader);
        }

        // The id is substituted first, so that customizedParam, appended afterwards, follows the
        // complete path.
        strUri =
                strUri.replaceAll("\\{" + "id" + "\\}", HttpUtil.escapeString(id.toString().replaceAll(
                        "^\\[(.*)\\]$", "$1")));

        if (customizedParam != null)
            strUri = RestClientUtil.parameterToString(strUri, "",
                    "customizedParam", customizedParam);

        if (null != postBody) {
            try {

                String[] contentTypes = {"application/json"};

                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parametes.putHttpContextHeader("Content-Type", contentType);
                parametes.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException ex) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // PUT sends the body to the substituted path; any 2xx reply is parsed into
        // SharedReferenceRsp.
        RestfulResponse rsp =
                RestClientUtil.invokeMethod("PUT", strUri, parametes, restFull, option);

        SharedReferenceRsp response = null;

        if (null != rsp) {
            if (rsp.getStatus() / 100 == 2) {
                try {
                    response = (SharedReferenceRsp) JsonUtil.unMarshal(rsp.getResponseContent(),
                            new TypeReference<SharedReferenceRsp>() {
                            });
                } catch (Exception e) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs ea = new ExceptionArgs();
                ea.setDescArgs(new String[]{"Exception Module: putSharedReference"});
                ea.setDetailArgs(new String[]{rsp.getResponseContent()});
                throw new ServiceException("bad status", rsp.getStatus(), ea);
            }
        }

        return response;

    }

    /**
     * put on shared reference
     *
     * @param id              id
     * @param sharedRefPara   sharedRefPara
     * @param customizedParam customizedParam
     * @param callback        回调函数
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException
     */
    public void asyncputSharedReference(String id, SharedReferenceReq sharedRefPara,
                                        String customizedParam, RestfulAsyncCallback callback) throws ServiceException {

        // Applies the same two required-argument checks, in the same order, as the blocking put.
        Object postBody = sharedRefPara;
        if (null == id) {
            throw new ServiceException("Missing the required parameter 'id' when calling putSharedReference",
                    400);
        }
        if (null == sharedRefPara) {
            throw new ServiceException("Missing the required parameter 'sharedRefPara' when calling putSharedReference",
                    400);
        }

        String strUri = "/rest/dsoe-management/v2/sharedreferences/{id}";

        if (null == restFull) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parametes.setHeaderMap(contextHeader);
        }

        // The id loses enclosing brackets as in the sync form, and is substituted before the query
        // parameter is appended.
        strUri =
                strUri.replaceAll("\\{" + "id" + "\\}", HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (customizedParam != null)
            strUri = RestClientUtil.parameterToString(strUri, "",
                    "customizedParam", customizedParam);

        if (null != postBody) {
            try {

                String[] contentTypes = {"application/json"};

                String contentType = HttpUtil.selectHeaderContentType(contentTypes);

                parametes.putHttpContextHeader("Content-Type", contentType);
                parametes.setRawData(JsonUtil.marshal(postBody));
            } catch (IOException ex) {
                throw new ServiceException("bad_param", 400);
            }
        }

        // Sends the PUT and returns at once; the callback receives the response.
        RestClientUtil.invokeAsyncMethod("PUT", strUri, parametes, restFull, option, callback);
    }


    /**
     * delete shared reference
     *
     * @param id              id
     * @param customizedParam customizedParam
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException
     */
    public SharedReferenceRsp deleteSharedReference(String id, String customizedParam)
            throws ServiceException {

        // Deletion needs only the id; customizedParam is optional, and no body is sent.
        if (null == id) {
            throw new ServiceException("Missing the required parameter 'id' when calling deleteSharedReference",
                    400);
        }

        String strUri = "/rest/dsoe-management/v2/sharedreferences/{id}";

        if (null == restFull) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parametes.setHeaderMap(contextHeader);
        }

        // Bracket stripping and escaping match getSharedReference, so the same id string reaches
        // the same path for read and delete.
        strUri =
                strUri.replaceAll("\\{" + "id" + "\\}", HttpUtil.escapeString(id.toString().replaceAll(
                        "^\\[(.*)\\]$", "$1")));

        if (customizedParam != null)
            strUri = RestClientUtil.parameterToString(strUri, "",
                    "customizedParam", customizedParam);

        // A 2xx reply is expected to carry a body that JsonUtil can unmarshal into
        // SharedReferenceRsp; content it cannot read throws bad_param with 400.
        RestfulResponse rsp =
                RestClientUtil.invokeMethod("DELETE", strUri, parametes, restFull, option);

        SharedReferenceRsp response = null;

        if (null != rsp) {
            if (rsp.getStatus() / 100 == 2) {
                try {
                    response = (SharedReferenceRsp) JsonUtil.unMarshal(rsp.getResponseContent(),
                            new TypeReference<SharedReferenceRsp>() {
                            });
                } catch (Exception e) {
                    throw new ServiceException("bad_param", 400);
                }
            } else {
                ExceptionArgs ea = new ExceptionArgs();
                ea.setDescArgs(new String[]{"Exception Module: deleteSharedReference"});
                ea.setDetailArgs(new String[]{rsp.getResponseContent()});
                throw new ServiceException("bad status", rsp.getStatus(), ea);
            }
        }

        // Holds the parsed reply, or null if no response object came back.
        return response;

    }

    /**
     * delete shared reference
     *
     * @param id              id
     * @param customizedParam customizedParam
     * @param callback        回调函数
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException
     */
    public void asyncdeleteSharedReference(String id, String customizedParam,
                                           RestfulAsyncCallback callback) throws ServiceException {

        // A null id is rejected before any request state is built.
        if (null == id) {
            throw new ServiceException("Missing the required parameter 'id' when calling deleteSharedReference",
                    400);
        }

        String strUri = "/rest/dsoe-management/v2/sharedreferences/{id}";

        if (null == restFull) {
            restFull = RestfulFactory.getRestInstance();
        }

        RestfulParametes parametes = new RestfulParametes();

        if (!contextHeader.isEmpty()) {
            parametes.setHeaderMap(contextHeader);
        }

        // The id loses enclosing brackets as in the sync form, and is substituted before
        // customizedParam is appended.
        strUri =
                strUri.replaceAll("\\{" + "id" + "\\}", HttpUtil.escapeString(id.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (customizedParam != null)
            strUri = RestClientUtil.parameterToString(strUri, "",
                    "customizedParam", customizedParam);

        // The DELETE is dispatched asynchronously; status and body go to the callback.
        RestClientUtil.invokeAsyncMethod("DELETE", strUri, parametes, restFull, option, callback);
    }

    /**
     * 获取HTTP请求参数
     *
     * @return HTTP请求参数
     */
    public Map<String, String> getContextHeader() {
        // Returns the field's map itself, so entries added through it are sent with each later
        // request of this instance.
        return contextHeader;
    }

    /**
     * 设置HTTP请求参数
     *
     * @param contextHeader HTTP请求参数
     */
    public void setContextHeader(Map<String, String> contextHeader) {
        // Replaces the map used by all operations; an empty map means no headers are attached, and
        // a null map makes each later call fail at the isEmpty check.
        this.contextHeader = contextHeader;
    }

    /**
     * 获取Restful通道参数
     *
     * @return Restful通道参数
     */
    public RestfulOptions getOption() {
        // Null unless it has been set; it is passed to RestClientUtil as it is.
        return option;
    }

    /**
     * 设置Restful通道参数
     *
     * @param option Restful通道参数
     */
    public void setOption(RestfulOptions option) {
        // Takes effect for each later call, blocking or async, because every operation reads the
        // field at call time.
        this.option = option;
    }


}
