/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.swagger.validator.SwaggerRequestValidator,
 * written from its callers in this project. It checks a request against the swagger operation it was matched to
 * (parameters, headers, body schema) with swagger-request-validator-core and gives the library's report.
 */
package com.huawei.netmatrix.unicbb.swagger.validator;

import com.atlassian.oai.validator.interaction.request.RequestValidator;
import com.atlassian.oai.validator.model.ApiOperation;
import com.atlassian.oai.validator.model.Request;
import com.atlassian.oai.validator.report.MessageResolver;
import com.atlassian.oai.validator.report.ValidationReport;
import com.atlassian.oai.validator.schema.SchemaValidator;

import io.swagger.v3.oas.models.OpenAPI;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class SwaggerRequestValidator {
    private static final Map<OpenAPI, RequestValidator> VALIDATORS = Collections.synchronizedMap(new WeakHashMap<>());

    private SwaggerRequestValidator() {
    }

    public static ValidationReport validate(Request request, ApiOperation restMeta, OpenAPI swagger) {
        RequestValidator validator = VALIDATORS.computeIfAbsent(swagger, api -> {
            MessageResolver messages = new MessageResolver();
            return new RequestValidator(new SchemaValidator(api, messages), messages, api, Collections.emptyList());
        });
        return validator.validateRequest(request, restMeta);
    }
}
