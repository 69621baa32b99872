/*
 * Stand-in for the outside framework interface of the same name (written from its callers in this project):
 * a REST client. A relative url is sent to the base address of the client (see HttpRestful).
 */
package com.huawei.bsp.roa.util.restclient;

import com.huawei.bsp.remoteservice.exception.ServiceException;

public interface Restful {
    /**
     * Sends one request and waits for its answer.
     *
     * @param method HTTP method (GET, POST, PUT, DELETE, PATCH)
     * @param url absolute url, or a path relative to the base address
     * @param parametes query parameters, headers and body
     * @param options options, may be null
     * @return the response, whatever its status
     * @throws ServiceException when no answer comes (id framework.client.EXPIRED on timeout)
     */
    RestfulResponse send(String method, String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException;

    /**
     * Sends one request without waiting; the outcome goes to the callback.
     *
     * @throws ServiceException when the request cannot be built
     */
    void asyncSend(String method, String url, RestfulParametes parametes, RestfulOptions options,
        RestfulAsyncCallback callback) throws ServiceException;
}
