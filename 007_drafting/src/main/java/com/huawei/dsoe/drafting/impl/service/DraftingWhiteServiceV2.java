/*
 * Runs the same white-box tree drafting as the single-request service, but on tree data supplied
 * ready-made to the constructor. There is no thread-local setup, no property separation and no
 * customized parameters. drafting() lets DrafterWhiteTree read old data into the supplied object
 * and draft it, optionally attaches an old implementation from the inherited request, and merges
 * the tree with MergeWhiteTree. The supplied data object is modified in place, so it reflects the
 * drafting after the call.
 */
package com.huawei.dsoe.drafting.impl.service;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.drafting.impl.util.DraftTemplateLoader;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTree;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.drafting.whitebox.MergeWhiteTree;
import com.huawei.dsoe.drafting.whitebox.WhiteBoxDao;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.loader.CsarModelLoaderUnite;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 白盒一体对接合同请求的对外设计接口
 */
public class DraftingWhiteServiceV2 extends AbstractDraftingService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DraftingWhiteServiceV2.class);
    /**
     * Passed to every DrafterWhiteTree this instance creates.
     */
    private final WhiteBoxDao whiteBoxDao;
    /**
     * Carries the package name and every input the drafter needs. It is also the object that
     * setOldImpl and draftingTree modify.
     */
    private final DrafterWhiteTreeData drafterWhiteTreeData;

    /**
     * Only the DAO and the tree data are set here. Inherited fields such as draftingReq keep
     * whatever value they have, which is why drafting() checks the request for null.
     */
    public DraftingWhiteServiceV2(DrafterWhiteTreeData drafterWhiteTreeData, WhiteBoxDao whiteBoxDao) {
        this.whiteBoxDao = whiteBoxDao;
        this.drafterWhiteTreeData = drafterWhiteTreeData;
    }

    public ImplResult drafting() {
        LOGGER.warn("WhiteService Drafting start,packageName:{}", drafterWhiteTreeData.getPackageName());
        CsarModelLoaderUnite modelLoader = DraftTemplateLoader.getModelLoader();
        DrafterWhiteTree drafter = new DrafterWhiteTree(modelLoader, whiteBoxDao);
        BaseExceptionMo error = null;
        ServiceImplementation implement = null;
        try {
            drafter.readOldData(drafterWhiteTreeData);
            // The old implementation is copied only for a re-drafting request that includes one.
            // It is attached after readOldData and before draftingTree.
            if (draftingReq != null && draftingReq.isReDrafting() && draftingReq.getImplementation() != null) {
                drafterWhiteTreeData.setOldImpl(JsonUtil.getMapperWithNull()
                    .convertValue(draftingReq.getImplementation(), ServiceImplementation.class));
            }
            drafter.draftingTree(drafterWhiteTreeData);
            // A non-null error collection becomes a localized error, but the merge below still
            // runs, so both results are returned.
            if (drafter.getErrors() != null) {
                String tempErr = JsonUtil.toJson(drafter.getErrors());
                LOGGER.error("drafting error: {}", tempErr);
                InnerServiceException exception = new InnerServiceException(
                    "drafting.execute.detailerror", new String[]{tempErr});
                error = new BaseExceptionAdapter(exception, DefaultEnvUtil.getOssLocale()).doAdapter();
            }
            implement = MergeWhiteTree.mergeTree(drafterWhiteTreeData);
        }
        catch (ScriptExecuteException e) {
            LOGGER.error("drafting Script: {} execute error {}", e.getFuncName(), e);
            // The package name for the script error comes from the tree data, because this class
            // never sets packageName.
            error = buildScriptExecuteErrorInfo(drafterWhiteTreeData.getPackageName(), e);
        }

        return buildDraftImplResult(implement, error);
    }
}
