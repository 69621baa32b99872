/*
 * Request section of a restful action: expressions for uri, method, timeout, headers, body and
 * status URI, with any other keys held in the inherited ExtensionParam store. equals and hashCode
 * combine the superclass state with these six fields. refresh overlays dry-run values, and
 * deepCopy copies into another instance.
 */
package com.huawei.dsoe.fulfillment.respkg.restful;

import com.huawei.dsoe.fulfillment.common.util.DeepCopyAble;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplateRequest;
import com.huawei.dsoe.plugincbb.ExtensionParam;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import lombok.Getter;
import lombok.Setter;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;

@Getter
@Setter
public class RestfulActionTemplateRequest extends ExtensionParam implements ActionTemplateRequest, DeepCopyAble {

    // 请求地址
    private AbstractExpression uri;

    // 请求方法
    private AbstractExpression method;

    // 超时时间
    private AbstractExpression timeout;

    // 请求头
    private Map<String, AbstractExpression> headers;

    // 请求体
    private AbstractExpression body;

    // 异步请求状态的Url表达式
    private AbstractExpression statusUri;

    /**
     * whether others is equal this
     *
     * @param other other
     * @return bool
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Requires the exact same class, so an instance of a subclass never equals an instance of
        // this class.
        if (null == other || getClass() != other.getClass()) {
            return false;
        }
        if (!super.equals(other)) {
            return false;
        }

        RestfulActionTemplateRequest that = (RestfulActionTemplateRequest)other;
        return Objects.equals(timeout, that.timeout) && Objects.equals(uri, that.uri) && Objects.equals(method, that.method) && Objects
            .equals(headers, that.headers) && Objects.equals(body, that.body) && Objects
            .equals(statusUri, that.statusUri);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, keeping equal objects on equal hash codes.
        return Objects.hash(super.hashCode(), uri, method, timeout, headers, body, statusUri);
    }

    /**
     * 使用dryRunTemplate，替换当前的Template内容；
     *
     * @param dryrunRequest dryrunRequest
     */
    public void refresh(RestfulActionTemplateRequest dryrunRequest) {
        // 参数合法校验
        if (null == dryrunRequest) {
            // A null dry-run request leaves this request unchanged.
            return;
        }

        Optional.ofNullable(dryrunRequest.getUri()).ifPresent(dryrunUri -> this.setUri(dryrunUri));
        Optional.ofNullable(dryrunRequest.getMethod()).ifPresent(dryrunMethod -> this.setMethod(dryrunMethod));
        Optional.ofNullable(dryrunRequest.getBody()).ifPresent(dryrunBody -> this.setBody(dryrunBody));
        Optional.ofNullable(dryrunRequest.getStatusUri())
            .ifPresent(dryrunStatusUri -> this.setStatusUri(dryrunStatusUri));

        if (dryrunRequest.getTimeout() != null) {
            this.setTimeout(dryrunRequest.getTimeout());
        }
        // Headers are replaced only when the dry-run map is non-empty; a dry-run request built by
        // RestfulActionTemplateParser always has headers (at least the JSON defaults), so in that
        // case this replaces them.
        if (!MapUtils.isEmpty(dryrunRequest.getHeaders())) {
            this.setHeaders(dryrunRequest.getHeaders());
        }
    }

    /**
     * deep copy
     *
     * @param dstData dstData
     */
    @Override
    public void deepCopy(Object dstData) {
        if (!validate(dstData)) {
            return;
        }

        // Expressions are shared by reference; the headers map is copied one level, so the maps
        // are separate but their expression values are shared; extensions are added with putAll
        // into the destination's existing extensions, so destination keys not present here stay.
        RestfulActionTemplateRequest dstModel = (RestfulActionTemplateRequest)CastUtil.castModel(dstData);

        dstModel.setUri(this.uri);

        dstModel.setMethod(this.method);

        dstModel.setTimeout(this.timeout);

        dstModel.setHeaders(null == this.headers ? null : new HashMap<>(this.headers));

        dstModel.setBody(this.body);

        dstModel.setStatusUri(this.statusUri);
        dstModel.getExtensions().putAll(this.getExtensions());
    }

}
