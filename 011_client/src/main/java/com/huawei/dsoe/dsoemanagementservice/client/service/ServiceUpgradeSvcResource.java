/*
 * Client calls for service upgrade tasks: create a task, check whether an upgrade is possible, and
 * read a task's state, each in a blocking and a callback form. The create and check calls POST the
 * request object as JSON, while the task query GETs by an ID placed in the path. Every method
 * checks its required argument, fills the shared Restful instance from RestfulFactory if it is
 * still null, adds the shared headers when present, and sends through RestClientUtil. Blocking
 * forms turn 2xx bodies into results and other statuses into ServiceException; async forms leave
 * the reply to the callback.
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
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskCreateResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskReqPara;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;

public class ServiceUpgradeSvcResource
{

    /**
     * Passed unchanged to every request; null until setOption is called.
     */
    private RestfulOptions option = null;

    /**
     * Headers copied into a request only when the map has entries; every call runs isEmpty on it,
     * so it must not be set to null.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);

    /**
     * Filled from RestfulFactory by the first call that finds it null and reused after that, so
     * one object shares one transport across all six calls.
     */
    private Restful restFull = null;

    public ServiceUpgradeSvcResource()
    {
    }

    /**
     * Lets callers supply the transport, so the factory is never consulted.
     */
    public ServiceUpgradeSvcResource(Restful restFullout)
    {
        this.restFull = restFullout;
    }

    /**
     * 创建服务升级任务
     *
     *
     * @param upgradeTaskReq
     *            upgradeTaskReq
     *
     * @return UpgradeTaskCreateResult
     * 
     */
    public UpgradeTaskCreateResult createServiceUpgradeTask(UpgradeTaskReqPara upgradeTaskReq) throws ServiceException
    {
        // A null request throws below, so only non-null bodies reach the JSON step.
        Object postBody = upgradeTaskReq;

        // verify the required parameter 'upgradeTaskReq' is set
        if (upgradeTaskReq == null)
        {
            throw new ServiceException("Missing the required parameter 'upgradeTaskReq' when calling createServiceUpgradeTask", 400);
        }

        String path = "/rest/dsoe-management/v1/upgrade-tasks";

        if (null == restFull)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        // A fresh parameter object per call, so a body or Content-Type set here never leaks into
        // another request.
        RestfulParametes restfulParameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            restfulParameters.setHeaderMap(contextHeader);
        }

        if (postBody != null)
        {
            try
            {
                String[] contentTypes = {
                        "application/json"
                };
                // The single accepted type goes through HttpUtil.selectHeaderContentType, and the
                // result is set as Content-Type so the server reads the raw data as JSON.
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                restfulParameters.putHttpContextHeader("Content-Type", contentType);
                // The request is serialized with JsonUtil.marshal and the resulting text becomes
                // the raw body.
                restfulParameters.setRawData(JsonUtil.marshal(postBody));
            }
            catch (IOException e)
            {
                // Serialization failure is reported as bad_param 400 and no request is sent.
                throw new ServiceException("bad_param", 400);
            }
        }

        RestfulResponse rsp;

        // Blocking POST; the response may be null.
        rsp = RestClientUtil.invokeMethod("POST", path, restfulParameters, restFull, option);
        if (null != rsp)
        {
            // Only 200 through 299 counts as success: 201/100 is 2, while 409/100 is 4 and goes to
            // the error branch.
            if (rsp.getStatus() / 100 == 2)
            {
                UpgradeTaskCreateResult dto = null;

                try
                {
                    dto = (UpgradeTaskCreateResult) JsonUtil.unMarshal(
                            rsp.getResponseContent(),
                            new TypeReference<UpgradeTaskCreateResult>()
                            {
                            });
                }
                catch (Exception e)
                {
                    // A 2xx body that cannot be read as UpgradeTaskCreateResult is reported as
                    // bad_param 400.
                    throw new ServiceException("bad_param", 400);
                }

                return dto;
            }
            else
            {
                // Non-2xx replies raise ServiceException with the real status, this method's name
                // as description, and the raw body as detail.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: createServiceUpgradeTask"});
                exceptionArgs.setDetailArgs(new String[]{rsp.getResponseContent()});
                throw new ServiceException("bad status",
                        rsp.getStatus(),
                        exceptionArgs);
            }
        }
        else
        {
            // No response object gives null rather than an exception, so callers must check for
            // it.
            return null;
        }
    }

    /**
     * 创建服务升级任务  异步调用
     *
     *
     * @param upgradeTaskReq
     *            upgradeTaskReq
     *
     * @return void
     */
    public void asynccreateServiceUpgradeTask(UpgradeTaskReqPara upgradeTaskReq, final RestfulAsyncCallback callback) throws ServiceException
    {
        Object postBody = upgradeTaskReq;

        // verify the required parameter 'upgradeTaskReq' is set
        if (upgradeTaskReq == null)
        {
            // Thrown synchronously, before any request exists or the callback is involved.
            throw new ServiceException("Missing the required parameter 'upgradeTaskReq' when calling createServiceUpgradeTask", 400);
        }

        String path = "/rest/dsoe-management/v1/upgrade-tasks";

        if (null == restFull)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restfulParameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            restfulParameters.setHeaderMap(contextHeader);
        }

        if (postBody != null)
        {
            try
            {
                String[] contentTypes = {
                        "application/json"
                };
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                restfulParameters.putHttpContextHeader("Content-Type", contentType);
                restfulParameters.setRawData(JsonUtil.marshal(postBody));
            }
            catch (IOException e)
            {
                throw new ServiceException("bad_param", 400);
            }
        }

        // Dispatches the POST and returns at once; the callback handles status and body.
        RestClientUtil.invokeAsyncMethod("POST", path, restfulParameters, restFull, option, callback);
    }

    /**
     * 检查是否可升级
     *
     *
     * @param upgradeTaskReq
     *            upgradeTaskReq
     *
     * @return String
     * 
     */
    public String checkUpgrade(UpgradeTaskReqPara upgradeTaskReq) throws ServiceException
    {
        Object postBody = upgradeTaskReq;

        // verify the required parameter 'upgradeTaskReq' is set
        if (upgradeTaskReq == null)
        {
            throw new ServiceException("Missing the required parameter 'upgradeTaskReq' when calling checkUpgrade", 400);
        }

        String path = "/rest/dsoe-management/v1/upgrade-tasks/checkUpgrade";

        if (null == restFull)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restfulParameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            restfulParameters.setHeaderMap(contextHeader);
        }

        if (postBody != null)
        {
            try
            {
                String[] contentTypes = {
                        "application/json"
                };
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                restfulParameters.putHttpContextHeader("Content-Type", contentType);
                restfulParameters.setRawData(JsonUtil.marshal(postBody));
            }
            catch (IOException e)
            {
                throw new ServiceException("bad_param", 400);
            }
        }

        RestfulResponse rsp;

        // Same JSON body handling as createServiceUpgradeTask, sent to the check path.
        rsp = RestClientUtil.invokeMethod("POST", path, restfulParameters, restFull, option);
        if (null != rsp)
        {
            if (rsp.getStatus() / 100 == 2)
            {
                String dto = null;

                try
                {
                    // The body is not parsed as JSON: ConvertUtils turns the text into a String
                    // unchanged, so the caller gets the raw reply text, with any JSON quoting
                    // still in it.
                    dto = (String) ConvertUtils.convert(rsp.getResponseContent(), String.class);
                }
                catch (Exception e)
                {
                    throw new ServiceException("bad_param", 400);
                }

                return dto;
            }
            else
            {
                // Non-2xx replies raise ServiceException with status, method name and body.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: checkUpgrade"});
                exceptionArgs.setDetailArgs(new String[]{rsp.getResponseContent()});
                throw new ServiceException("bad status",
                        rsp.getStatus(),
                        exceptionArgs);
            }
        }
        else
        {
            // No response object gives null.
            return null;
        }
    }

    /**
     * 检查是否可升级  异步调用
     *
     *
     * @param upgradeTaskReq
     *            upgradeTaskReq
     *
     * @return void
     */
    public void asynccheckUpgrade(UpgradeTaskReqPara upgradeTaskReq, final RestfulAsyncCallback callback) throws ServiceException
    {
        Object postBody = upgradeTaskReq;

        // verify the required parameter 'upgradeTaskReq' is set
        if (upgradeTaskReq == null)
        {
            // Thrown synchronously before any request is sent.
            throw new ServiceException("Missing the required parameter 'upgradeTaskReq' when calling checkUpgrade", 400);
        }

        String path = "/rest/dsoe-management/v1/upgrade-tasks/checkUpgrade";

        if (null == restFull)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restfulParameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            restfulParameters.setHeaderMap(contextHeader);
        }

        if (postBody != null)
        {
            try
            {
                String[] contentTypes = {
                        "application/json"
                };
                String contentType = HttpUtil.selectHeaderContentType(contentTypes);
                restfulParameters.putHttpContextHeader("Content-Type", contentType);
                restfulParameters.setRawData(JsonUtil.marshal(postBody));
            }
            catch (IOException e)
            {
                throw new ServiceException("bad_param", 400);
            }
        }

        // Returns after dispatch; the callback receives the raw reply.
        RestClientUtil.invokeAsyncMethod("POST", path, restfulParameters, restFull, option, callback);
    }

    /**
     * 查询升级任务状态
     *
     *
     * @param taskId
     *            指定要查询的升级任务ID
     * @return UpgradeTaskInfo
     * 
     */
    public UpgradeTaskInfo queryTaskInfo(String taskId) throws ServiceException
    {
        // verify the required parameter 'taskId' is set
        if (taskId == null)
        {
            throw new ServiceException("Missing the required parameter 'taskId' when calling queryTaskInfo", 400);
        }

        // One pair of enclosing square brackets is stripped before escaping, so [42] and 42
        // address the same task, while 4[2] is kept whole; the result replaces the {taskId}
        // placeholder.
        String path = "/rest/dsoe-management/v1/upgrade-tasks/{taskId}"
                      .replaceAll("\\{" + "taskId" + "\\}",
                                  HttpUtil.escapeString(taskId.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (null == restFull)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restfulParameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            restfulParameters.setHeaderMap(contextHeader);
        }

        RestfulResponse rsp;

        // Blocking GET; the response may be null.
        rsp = RestClientUtil.invokeMethod("GET", path, restfulParameters, restFull, option);
        if (null != rsp)
        {
            if (rsp.getStatus() / 100 == 2)
            {
                UpgradeTaskInfo dto = null;

                try
                {
                    // The body is read into UpgradeTaskInfo; text that cannot be read becomes
                    // bad_param 400.
                    dto = (UpgradeTaskInfo) JsonUtil.unMarshal(
                            rsp.getResponseContent(),
                            new TypeReference<UpgradeTaskInfo>()
                            {
                            });
                }
                catch (Exception e)
                {
                    throw new ServiceException("bad_param", 400);
                }

                return dto;
            }
            else
            {
                // Non-2xx replies, such as an unknown task ID, raise ServiceException carrying the
                // status and body.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: queryTaskInfo"});
                exceptionArgs.setDetailArgs(new String[]{rsp.getResponseContent()});
                throw new ServiceException("bad status",
                        rsp.getStatus(),
                        exceptionArgs);
            }
        }
        else
        {
            // No response object gives null.
            return null;
        }
    }

    /**
     * 查询升级任务状态  异步调用
     *
     *
     * @param taskId
     *            指定要查询的升级任务ID
     * @return void
     */
    public void asyncqueryTaskInfo(String taskId, final RestfulAsyncCallback callback) throws ServiceException
    {
        // verify the required parameter 'taskId' is set
        if (taskId == null)
        {
            // Thrown synchronously, before the path is built or the callback is involved.
            throw new ServiceException("Missing the required parameter 'taskId' when calling queryTaskInfo", 400);
        }

        // The ID loses enclosing brackets as in the sync form.
        String path = "/rest/dsoe-management/v1/upgrade-tasks/{taskId}"
                      .replaceAll("\\{" + "taskId" + "\\}",
                                  HttpUtil.escapeString(taskId.toString().replaceAll("^\\[(.*)\\]$", "$1")));

        if (null == restFull)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restfulParameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            restfulParameters.setHeaderMap(contextHeader);
        }

        // Returns after dispatch; the callback alone sees the task state.
        RestClientUtil.invokeAsyncMethod("GET", path, restfulParameters, restFull, option, callback);
    }

    /**
     * Returns the live map, so entries added through it go into later requests.
     */
    public Map<String, String> getContextHeader()
    {
        return contextHeader;
    }

    /**
     * Stores the given reference without copying it.
     */
    public void setContextHeader(Map<String, String> contextHeader)
    {
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption()
    {
        return option;
    }

    public void setOption(RestfulOptions option)
    {
        this.option = option;
    }
}
