/*
 * Holds the parsed template expressions that describe how a RESTful action's response is read: its
 * code, data, result, existence check, exception handling, finish script and dry-run result.
 * refresh overlays another instance onto this one, but takes only the non-null values of four of
 * those fields. deepCopy fills another instance from this one. equals and hashCode cover every
 * field plus the inherited ExtensionParam state, while toString prints only the eight own fields.
 * Expression objects are shared between copies rather than cloned, so a change inside one is seen
 * by every instance that holds it.
 */
package com.huawei.dsoe.fulfillment.respkg.restful;

import com.huawei.dsoe.fulfillment.common.util.DeepCopyAble;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplateResponse;
import com.huawei.dsoe.fulfillment.respkg.model.DryRunResultTemplate;
import com.huawei.dsoe.plugincbb.ExtensionParam;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.respkg.model.RspNodeInstanceTemplate;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Optional;

/**
 * All eight fields start as null and stay null until set. refresh, copy and the null checks in
 * equals and hashCode all treat null as absent.
 */
public class RestfulActionTemplateResponse extends ExtensionParam implements ActionTemplateResponse, DeepCopyAble {
    /**
     * response code
     */
    private AbstractExpression responseCode;

    /**
     * response data
     */
    private RspNodeInstanceTemplate responseData;

    /**
     * response result template
     */
    private AbstractExpression responseResult;

    /**
     * response exist template
     */
    private AbstractExpression responseExist;

    /**
     * response exception template
     */
    private AbstractExpression responseException;

    /**
     * exception ignore template
     */
    private AbstractExpression exceptionIgnore;

    /**
     * on response finish script template
     */
    private AbstractExpression onResponseFinish;

    /**
     * dryrun result template
     */
    private DryRunResultTemplate dryrunResult;

    /**
     * Overlays values from dryrunResponse onto this instance. Each of responseCode,
     * exceptionIgnore, responseException and dryrunResult is replaced only when the other instance
     * holds a non-null value, so a null there keeps this instance's value. The other four fields
     * and the extensions are never touched. Example: if this holds responseCode A, and
     * dryrunResponse has a null responseCode and dryrunResult D, afterwards this keeps A and also
     * holds D.
     */
    public void refresh(RestfulActionTemplateResponse dryrunResponse) {
        // A null overlay leaves this instance unchanged.
        if (null == dryrunResponse) {
            return;
        }
        Optional.ofNullable(dryrunResponse.getResponseCode()).ifPresent(this::setResponseCode);
        Optional.ofNullable(dryrunResponse.getExceptionIgnore()).ifPresent(this::setExceptionIgnore);
        Optional.ofNullable(dryrunResponse.getResponseException()).ifPresent(this::setResponseException);
        Optional.ofNullable(dryrunResponse.getDryrunResult()).ifPresent(this::setDryrunResult);
    }

    /**
     * Writes this instance's state into dstData, which must pass validate and is then cast to this
     * type. Expression fields and dryrunResult are assigned by reference. Only responseData gets a
     * new holder, built by copy.
     */
    @Override
    public void deepCopy(Object dstData) {
        // When validate rejects dstData, nothing is written to it.
        if (!validate(dstData)) {
            return;
        }
        RestfulActionTemplateResponse dstModel = CastUtil.castModel(dstData);
        dstModel.setResponseCode(this.responseCode);
        dstModel.setResponseData(this.copy(this.responseData));
        dstModel.setResponseResult(this.responseResult);
        dstModel.setResponseExist(this.responseExist);
        dstModel.setResponseException(this.responseException);
        dstModel.setExceptionIgnore(this.exceptionIgnore);
        dstModel.setOnResponseFinish(this.onResponseFinish);
        dstModel.setDryrunResult(this.dryrunResult);
        // putAll merges into the target's existing extension map. Target keys absent here remain,
        // and matching keys take this instance's values.
        dstModel.getExtensions().putAll(this.getExtensions());
    }

    /**
     * Builds a new holder carrying the same properties and attributes objects as src. Either
     * holder can then be reassigned on its own, while the values inside stay shared. A null src
     * gives null.
     */
    private RspNodeInstanceTemplate copy(RspNodeInstanceTemplate src) {
        if (src == null) {
            return null;
        }
        RspNodeInstanceTemplate dst = new RspNodeInstanceTemplate();
        dst.setResponseProperties(src.getResponseProperties());
        dst.setResponseAttributes(src.getResponseAttributes());
        return dst;
    }

    /**
     * Two instances are equal when the inherited state matches and all eight fields match, where
     * null equals only null.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RestfulActionTemplateResponse)) {
            return false;
        }
        final RestfulActionTemplateResponse other = (RestfulActionTemplateResponse) o;
        // Asking the other object's canEqual lets a subclass that overrides it refuse equality
        // with a plain instance, which keeps equals symmetric.
        if (!other.canEqual((Object) this)) {
            return false;
        }
        // The inherited state is compared through super.equals before any field, so a mismatch
        // there ends the check early.
        if (!super.equals(o)) {
            return false;
        }
        final Object this$responseCode = this.getResponseCode();
        final Object other$responseCode = other.getResponseCode();
        if (this$responseCode == null ? other$responseCode != null : !this$responseCode.equals(other$responseCode)) {
            return false;
        }
        final Object this$responseData = this.getResponseData();
        final Object other$responseData = other.getResponseData();
        if (this$responseData == null ? other$responseData != null : !this$responseData.equals(other$responseData)) {
            return false;
        }
        final Object this$responseResult = this.getResponseResult();
        final Object other$responseResult = other.getResponseResult();
        if (this$responseResult == null ? other$responseResult != null
                : !this$responseResult.equals(other$responseResult)) {
            return false;
        }
        final Object this$responseExist = this.getResponseExist();
        final Object other$responseExist = other.getResponseExist();
        if (this$responseExist == null ? other$responseExist != null : !this$responseExist.equals(other$responseExist)) {
            return false;
        }
        final Object this$responseException = this.getResponseException();
        final Object other$responseException = other.getResponseException();
        if (this$responseException == null ? other$responseException != null
                : !this$responseException.equals(other$responseException)) {
            return false;
        }
        final Object this$exceptionIgnore = this.getExceptionIgnore();
        final Object other$exceptionIgnore = other.getExceptionIgnore();
        if (this$exceptionIgnore == null ? other$exceptionIgnore != null
                : !this$exceptionIgnore.equals(other$exceptionIgnore)) {
            return false;
        }
        final Object this$onResponseFinish = this.getOnResponseFinish();
        final Object other$onResponseFinish = other.getOnResponseFinish();
        if (this$onResponseFinish == null ? other$onResponseFinish != null
                : !this$onResponseFinish.equals(other$onResponseFinish)) {
            return false;
        }
        final Object this$dryrunResult = this.getDryrunResult();
        final Object other$dryrunResult = other.getDryrunResult();
        if (this$dryrunResult == null ? other$dryrunResult != null
                : !this$dryrunResult.equals(other$dryrunResult)) {
            return false;
        }
        return true;
    }

    /**
     * A subclass that adds fields overrides this so that its instances are never equal to
     * instances of this class.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof RestfulActionTemplateResponse;
    }

    /**
     * Folds super.hashCode and then each field, in the same order as equals, as result * 59 +
     * fieldHash, with 43 used for null. Equal instances therefore hash alike. Example: with a
     * super hash of 1 and a null responseCode, the first step gives 1 * 59 + 43 = 102. The int
     * arithmetic wraps on overflow.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $responseCode = this.getResponseCode();
        result = result * PRIME + ($responseCode == null ? 43 : $responseCode.hashCode());
        final Object $responseData = this.getResponseData();
        result = result * PRIME + ($responseData == null ? 43 : $responseData.hashCode());
        final Object $responseResult = this.getResponseResult();
        result = result * PRIME + ($responseResult == null ? 43 : $responseResult.hashCode());
        final Object $responseExist = this.getResponseExist();
        result = result * PRIME + ($responseExist == null ? 43 : $responseExist.hashCode());
        final Object $responseException = this.getResponseException();
        result = result * PRIME + ($responseException == null ? 43 : $responseException.hashCode());
        final Object $exceptionIgnore = this.getExceptionIgnore();
        result = result * PRIME + ($exceptionIgnore == null ? 43 : $exceptionIgnore.hashCode());
        final Object $onResponseFinish = this.getOnResponseFinish();
        result = result * PRIME + ($onResponseFinish == null ? 43 : $onResponseFinish.hashCode());
        final Object $dryrunResult = this.getDryrunResult();
        result = result * PRIME + ($dryrunResult == null ? 43 : $dryrunResult.hashCode());
        return result;
    }

    public AbstractExpression getResponseCode() {
        return this.responseCode;
    }

    public RspNodeInstanceTemplate getResponseData() {
        return this.responseData;
    }

    public AbstractExpression getResponseResult() {
        return this.responseResult;
    }

    public AbstractExpression getResponseExist() {
        return this.responseExist;
    }

    public AbstractExpression getResponseException() {
        return this.responseException;
    }

    public AbstractExpression getExceptionIgnore() {
        return this.exceptionIgnore;
    }

    public AbstractExpression getOnResponseFinish() {
        return this.onResponseFinish;
    }

    public DryRunResultTemplate getDryrunResult() {
        return this.dryrunResult;
    }

    public void setResponseCode(final AbstractExpression responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Stores the holder as given. deepCopy passes a freshly built holder here, and refresh never
     * calls this setter.
     */
    public void setResponseData(final RspNodeInstanceTemplate responseData) {
        this.responseData = responseData;
    }

    public void setResponseResult(final AbstractExpression responseResult) {
        this.responseResult = responseResult;
    }

    public void setResponseExist(final AbstractExpression responseExist) {
        this.responseExist = responseExist;
    }

    public void setResponseException(final AbstractExpression responseException) {
        this.responseException = responseException;
    }

    public void setExceptionIgnore(final AbstractExpression exceptionIgnore) {
        this.exceptionIgnore = exceptionIgnore;
    }

    public void setOnResponseFinish(final AbstractExpression onResponseFinish) {
        this.onResponseFinish = onResponseFinish;
    }

    public void setDryrunResult(final DryRunResultTemplate dryrunResult) {
        this.dryrunResult = dryrunResult;
    }

    /**
     * Lists the eight own fields only. Extensions from ExtensionParam are not printed, so
     * instances that differ only there produce the same text.
     */
    @Override
    public String toString() {
        return "RestfulActionTemplateResponse(responseCode=" + this.getResponseCode() + ", responseData="
                + this.getResponseData() + ", responseResult=" + this.getResponseResult() + ", responseExist="
                + this.getResponseExist() + ", responseException=" + this.getResponseException() + ", exceptionIgnore="
                + this.getExceptionIgnore() + ", onResponseFinish=" + this.getOnResponseFinish() + ", dryrunResult="
                + this.getDryrunResult() + ")";
    }
}
