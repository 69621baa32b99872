/*
 * Declares the operations that turn a REST reply into results stored in the shared `paras` map.
 * The handler receives the built request, the action template and whether the reply came from
 * async polling, and can also record a dry-run result. For the check flow it returns a pair of an
 * integer and an exception.
 */
package com.huawei.dsoe.fulfillment.handler.restful;

import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplate;

import java.util.Map;

public interface IRestfulResponseHandler {
    /**
     * deal restful response
     */
    void dealRestfulResponse(Map<String, Object> paras, RestfulActionRequest request, RestfulResponse response,
                             RestfulActionTemplate restfulActionTemplate, boolean isAsyncRsp) throws ServiceException;

    /**
     * Called on each successful status poll before the template's responseResult expression is
     * evaluated against `paras`. The caller relies on this method filling `paras` from the reply
     * body and headers.
     */
    void dealResponseBody(Map<String, Object> paras, RestfulResponse response,
                          Map<String, String> headers) throws ServiceException;

    /**
     * fill dry run result
     */
    void fillDryRunResult(String result, Map<String, Object> paras);

    /**
     * deal check restful response
     */
    Pair<Integer, ServiceException> dealCheckRestfulResponse(Map<String, Object> paras,
            RestfulActionRequest request, RestfulResponse response, RestfulActionTemplate restfulActionTemplate)
            throws ServiceException;
}
