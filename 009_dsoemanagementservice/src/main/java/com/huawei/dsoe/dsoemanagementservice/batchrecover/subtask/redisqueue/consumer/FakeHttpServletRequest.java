package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.redisqueue.consumer;

import com.huawei.netmatrix.unicbb.util.context.FakehttpServletRequest;

import java.util.Map;

import javax.servlet.ServletInputStream;

/**
 * A request rebuilt from the headers of the request that started a batch recovery, for the sub tasks
 * that run on a queue thread with no request of their own. It has no body: getInputStream returns
 * null, which CommonHandler.makeRequestInfo checks for.
 */
public class FakeHttpServletRequest extends FakehttpServletRequest {
    public FakeHttpServletRequest(Map<String, String> headers) {
        super(null, headers);
    }

    @Override
    public ServletInputStream getInputStream() {
        return null;
    }
}
