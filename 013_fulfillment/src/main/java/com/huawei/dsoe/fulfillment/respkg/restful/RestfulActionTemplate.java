/*
 * Data model of a parsed restful action: endpoint, cached string, request and response sections,
 * plus the fields inherited from ActionTemplate. Lombok generates accessors and an equals/hashCode
 * that includes the superclass. refresh overlays a dry-run variant onto this template field by
 * field, and deepCopy copies this template into another instance.
 */
package com.huawei.dsoe.fulfillment.respkg.restful;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.util.DeepCopyOper;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplate;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Optional;

@Data
@EqualsAndHashCode(callSuper = true)
public class RestfulActionTemplate extends ActionTemplate {

    /**
     * NAME
     */
    public static final String NAME = "restful";

    /**
     * HTTP
     */
    public static final String PROTOCOL = "HTTP";

    private String endpoint;

    private RestfulActionTemplateRequest request;

    private String cached;

    private RestfulActionTemplateResponse response;
    /**
     * 使用dryRunTemplate，替换当前的Template内容；
     *
     * @param dryrunTemplate dryrunTemplate
     */
    public void refresh(RestfulActionTemplate dryrunTemplate) {
        // Only non-null dry-run values replace the current ones, so a field left out of the
        // dry-run template keeps its normal value; dryrunTemplate itself must not be null.
        Optional.ofNullable(dryrunTemplate.getType()).ifPresent(this::setType);
        Optional.ofNullable(dryrunTemplate.getCondition()).ifPresent(this::setCondition);
        Optional.ofNullable(dryrunTemplate.getEndpoint()).ifPresent(this::setEndpoint);
        Optional.ofNullable(dryrunTemplate.getOperObj()).ifPresent(this::setOperObj);
        Optional.ofNullable(dryrunTemplate.getIterator()).ifPresent(this::setIterator);
        Optional.ofNullable(dryrunTemplate.getCached()).ifPresent(this::setCached);

        RestfulActionTemplateRequest normalRequest = this.getRequest();
        RestfulActionTemplateRequest dryrunRequest = dryrunTemplate.getRequest();
        // An existing request is merged field by field; if this template has none, the dry-run
        // request object itself is adopted, so both templates then hold the same instance.
        if (null != normalRequest) {
            normalRequest.refresh(dryrunRequest);
        } else {
            this.setRequest(dryrunRequest);
        }

        RestfulActionTemplateResponse normalResponse = this.getResponse();
        RestfulActionTemplateResponse dryrunResponse = dryrunTemplate.getResponse();
        if (null != normalResponse) {
            normalResponse.refresh(dryrunResponse);
        } else {
            this.setResponse(dryrunResponse);
        }
    }

    @Override
    public void deepCopy(Object dstData) throws ServiceException {
        // When validate rejects the destination, nothing is copied.
        if (!validate(dstData)) {
            return;
        }
        RestfulActionTemplate dstModel = (RestfulActionTemplate)CastUtil.castModel(dstData);
        super.deepCopy(dstModel);

        dstModel.setEndpoint(this.endpoint);

        dstModel.setCached(this.cached);

        // Request and response are copied through DeepCopyOper, while the endpoint and cached
        // strings are shared, being immutable.
        dstModel.setRequest(DeepCopyOper.deepCopy(this.request));

        dstModel.setResponse(DeepCopyOper.deepCopy(this.response));
    }
}
