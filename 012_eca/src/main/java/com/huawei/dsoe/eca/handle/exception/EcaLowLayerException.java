/*
 * A service exception for error responses from a lower-layer service. It uses a fixed error code
 * with one reason and one detail argument. It also keeps the response content in a mutable field
 * for callers to read.
 */
package com.huawei.dsoe.eca.handle.exception;

import com.huawei.dsoe.cbb.exception.DefaultServiceException;

public class EcaLowLayerException extends DefaultServiceException
{
    private static final long serialVersionUID = 6848980987500443556L;

    private String content;

    public EcaLowLayerException(String content, String reasonArg, String detailArg)
    {
        super("closedloop.eca.low_layer_service_response.error", null, new String[] {reasonArg},
            new String[] {detailArg}, null);
        super.setNeedTraceIDAndSvcNameTag(false);
        this.content = content;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }
}
