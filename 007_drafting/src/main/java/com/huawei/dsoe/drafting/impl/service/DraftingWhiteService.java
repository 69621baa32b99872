/*
 * Drafts one service as a white-box tree from a single request and returns the merged
 * implementation with any error. The constructor stores the request context and identifiers, and
 * whiteBoxDao must be set through the setter before drafting() because it is handed straight to
 * DrafterWhiteTree. drafting() publishes the context to thread-locals and splits the request
 * properties into tree data with SeparateBatchReq. It then lets the drafter read prior data and
 * draft the tree, and merges the tree with MergeWhiteTree. Errors reported by the drafter and
 * script failures both become a BaseExceptionMo, which is passed with the implementation to
 * buildDraftImplResult.
 */
package com.huawei.dsoe.drafting.impl.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.drafting.api.model.DraftingRequest;
import com.huawei.dsoe.drafting.impl.util.DraftTemplateLoader;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTree;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.drafting.whitebox.MergeWhiteTree;
import com.huawei.dsoe.drafting.whitebox.SeparateBatchReq;
import com.huawei.dsoe.drafting.whitebox.WhiteBoxDao;
import com.huawei.dsoe.functions.http.OwnerThreadLocal;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.loader.CsarModelLoaderUnite;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DraftingWhiteService extends AbstractDraftingService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DraftingWhiteService.class);

    /**
     * Stays null until setWhiteBoxDao is called, and drafting() passes it to DrafterWhiteTree as
     * it is.
     */
    protected WhiteBoxDao whiteBoxDao;

    public DraftingWhiteService(HttpContext context, String packageName, String nodeType, String serviceID,
        DraftingRequest req) {
        this.context = context;
        // A null package name falls back to the node type: with packageName null and nodeType "X",
        // separateTree and any script error info both use "X".
        this.packageName = packageName == null ? nodeType : packageName;
        this.nodeType = nodeType;
        this.serviceID = serviceID;
        draftingReq = req;
    }

    public ImplResult drafting() {
        // Both thread-locals are set before any drafting work, so code running later on this
        // thread can read the request context. Nothing here clears them afterwards.
        OwnerThreadLocal.setHttpContext(context);
        OwnerThreadLocal.setDsoeExtendContext(draftingReq.getDsoeExtendContext());
        LOGGER.warn("DraftingWhiteService start,packageName:{}", packageName);

        CsarModelLoaderUnite modelLoader = DraftTemplateLoader.getModelLoader();
        DrafterWhiteTree drafter = new DrafterWhiteTree(modelLoader, whiteBoxDao);

        SeparateBatchReq separateBatchReq = new SeparateBatchReq(modelLoader);
        // The request properties become a generic map, which is the input separateTree splits into
        // tree data.
        Map<String, Object> input = JsonUtil.getMapperWithNull()
            .convertValue(draftingReq.getProperties(), new TypeReference<Map<String, Object>>() { });

        // Customized parameters are applied only when they are present and are not a null node.
        // Otherwise the drafter keeps whatever default it has.
        if (draftingReq.getCustomizedParam() != null && !draftingReq.getCustomizedParam().isNull()) {
            drafter.setCustomizedParam(JsonUtil.getMapperWithNull().convertValue(draftingReq.getCustomizedParam(),
                new TypeReference<Map<String, Object>>() { }));
        }
        BaseExceptionMo error = null;
        ServiceImplementation implement = null;
        try {
            // The root and parent ids are set after separation and before readOldData, so the
            // old-data lookup and the drafting both see them.
            DrafterWhiteTreeData data = separateBatchReq.separateTree(serviceID, packageName, nodeType, input);
            data.setRootId(draftingReq.getRootServiceID());
            data.setParentId(draftingReq.getParentServiceID());
            drafter.readOldData(data);
            // An old implementation is attached only when re-drafting and the request carries one.
            // It is set after readOldData has run.
            if (draftingReq.isReDrafting() && draftingReq.getImplementation() != null) {
                data.setOldImpl(JsonUtil.getMapperWithNull()
                    .convertValue(draftingReq.getImplementation(), ServiceImplementation.class));
            }
            drafter.draftingTree(data);
            // Drafter errors do not stop the flow: they are serialized, logged, wrapped under the
            // "drafting.execute.detailerror" key and localized, and the tree is still merged, so
            // the result can carry both an implementation and an error.
            if (drafter.getErrors() != null) {
                String tempErr = JsonUtil.toJson(drafter.getErrors());
                LOGGER.error("drafting error: {}", tempErr);
                InnerServiceException exception = new InnerServiceException(
                    "drafting.execute.detailerror", new String[]{tempErr});
                error = new BaseExceptionAdapter(exception, DefaultEnvUtil.getOssLocale()).doAdapter();
            }
            implement = MergeWhiteTree.mergeTree(data);
        }
        catch (ScriptExecuteException e) {
            LOGGER.error("drafting Script: {} execute error {}", e.getFuncName(), e);
            // On a script failure the merge is skipped, so implement stays null and only the error
            // is returned.
            error = buildScriptExecuteErrorInfo(packageName, e);
        }
        // Exceptions other than ScriptExecuteException are not caught here and propagate to the
        // caller.
        return buildDraftImplResult(implement, error);
    }

    public void setWhiteBoxDao(WhiteBoxDao whiteBoxDao) {
        this.whiteBoxDao = whiteBoxDao;
    }
}
