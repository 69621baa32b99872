/*
 * Drafts a finished package into a ServiceImplementation and wraps it in an ImplResult. drafting()
 * puts the HTTP and extend context on the current thread and creates a DrafterTree with a fresh
 * node-ID generator. It converts the JSON properties, old implementation and custom parameters,
 * and runs the drafter by package and node type. Drafter errors, script failures and any other
 * throwable become an error model passed to buildDraftImplResult. The immediate flag must be set
 * before drafting() to get the implementation without functions.
 */
package com.huawei.dsoe.drafting.impl.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.drafting.DrafterTree;
import com.huawei.dsoe.drafting.NodeIdGenerator;
import com.huawei.dsoe.drafting.api.model.DraftingRequest;
import com.huawei.dsoe.drafting.impl.util.DraftTemplateLoader;
import com.huawei.dsoe.functions.http.OwnerThreadLocal;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 成品包实例化
 */
public class DraftingServiceV2 extends AbstractDraftingService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DraftingServiceV2.class);
    protected boolean immediate;
    public DraftingServiceV2(){
    }

    public DraftingServiceV2(
            final HttpContext context, final String packageName,
            final String nodeType, final String serviceID,
            final DraftingRequest req) {
        this();
        this.context = context;
        // A null package name falls back to the node type.
        this.packageName = packageName == null ? nodeType : packageName;
        this.nodeType = nodeType;
        this.serviceID = serviceID;
        this.draftingReq = req;
    }


    public ImplResult drafting() {
        // Both context values are placed on the current thread before the drafter is created and
        // run.
        OwnerThreadLocal.setHttpContext(context);
        OwnerThreadLocal.setDsoeExtendContext(draftingReq.getDsoeExtendContext());
        LOGGER.warn("DraftingService start,packageName:{}", packageName);
        DrafterTree drafter = createCatalogDrafter();
        // The null-keeping mapper preserves explicit null property values in the input map.
        Map<String, Object> input = JsonUtil.getMapperWithNull()
                .convertValue(draftingReq.getProperties(), new TypeReference<Map<String, Object>>() {
                });

        ServiceImplementation oldImpl = JsonUtil.getMapperWithNull().convertValue(draftingReq.getImplementation(), ServiceImplementation.class);
        drafter.setOldImplement(oldImpl);
        // Custom parameters are skipped when absent or a JSON null.
        if (draftingReq.getCustomizedParam() != null && !draftingReq.getCustomizedParam().isNull()) {
            drafter.setParameters(
                    JsonUtil.getMapperWithNull().convertValue(
                            draftingReq.getCustomizedParam(), new TypeReference<Map<String, Object>>() {}));
        }
        BaseExceptionMo error = null;
        ServiceImplementation implement = null;
        try {
            // The service-ID overload is used only when an ID is given and no old implementation
            // exists; otherwise the drafter runs by package and type alone.
            if (this.serviceID != null && oldImpl == null) {
                //无旧实现时按serviceID实例化
                drafter.drafting(this.packageName, this.nodeType, input, serviceID);
            } else {
                drafter.drafting(this.packageName, this.nodeType, input);
            }
            // The implementation is read even if errors were recorded, so a 500 result may still
            // carry it.
            implement = immediate ? drafter.getImplWithoutFunction() : drafter.getServiceImplementation();
            //drafter执行过程中是否有异常
            if (MapUtils.isNotEmpty(drafter.getAllErrors())) {
                String tempErr = JsonUtil.toJson(drafter.getAllErrors());
                LOGGER.error("drafting error: {}", tempErr);
                InnerServiceException exception = new InnerServiceException("drafting.execute.detailerror", new String[]{tempErr});
                error = new BaseExceptionAdapter(exception, DefaultEnvUtil.getOssLocale()).doAdapter();
            }

        } catch (ScriptExecuteException e) {
            LOGGER.error("drafting Script: {} execute error {}", e.getFuncName(), e);
            error = buildScriptExecuteErrorInfo(packageName, e);
        } catch (Throwable e) {
            LOGGER.error("drafting error: ", e);
            InnerServiceException exception = new InnerServiceException("drafting.execute.error", e);
            error = new BaseExceptionAdapter(exception, DefaultEnvUtil.getOssLocale()).doAdapter();
        }

        return buildDraftImplResult(implement, error);
    }


    private DrafterTree createCatalogDrafter() {
        NodeIdGenerator idGenerator = new NodeIdGenerator();
        return new DrafterTree(DraftTemplateLoader.getModelLoader(), idGenerator);
    }

    /**
     * Read only inside drafting(), so it has to be set before that call.
     */
    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }
}
