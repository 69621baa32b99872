/*
 * Drafts a workflow over an existing service implementation rather than a fulfilment tree.
 * drafting() first rejects a missing workflow name or implementation. It then builds a drafting
 * context: a plain DrafterWorkflowCtx when no DAO is set, otherwise a WhiteBoxWorkflowCtx that is
 * given both DAOs. DrafterWorkflowTree drafts the named workflow from the implementation's root
 * node with the request inputs and returns a flattened WorkflowInstance. A virtual tree is
 * included only when the white-box context found other trees. Any error (a message, the drafter's
 * error collection, script error info, or a package-to-errors map) is serialized by genErrorInfo
 * and yields HTTP code 500, and no error yields 200.
 */
package com.huawei.dsoe.drafting.impl.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.box.BoxForDraftingDao;
import com.huawei.dsoe.drafting.api.model.DraftingRequest;
import com.huawei.dsoe.drafting.api.model.WorkflowDraftingRequest;
import com.huawei.dsoe.drafting.impl.util.DraftTemplateLoader;
import com.huawei.dsoe.drafting.whitebox.WhiteBoxDao;
import com.huawei.dsoe.drafting.whitebox.WhiteBoxWorkflowCtx;
import com.huawei.dsoe.functions.http.OwnerThreadLocal;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.loader.CsarModelLoaderUnite;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.dsoe.workflow.WorkflowInstance;
import com.huawei.dsoe.workflowdrafting.DrafterWorkflowCtx;
import com.huawei.dsoe.workflowdrafting.DrafterWorkflowTree;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkflowDraftingServiceV2 extends DraftingServiceV2 {
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkflowDraftingServiceV2.class);
    /**
     * Holds the workflow name, the implementation and the inputs, which this class reads instead
     * of a DraftingRequest.
     */
    private final WorkflowDraftingRequest workFlowDraftingReq;
    private final String workflowName;
    /**
     * Whether either DAO is set decides which drafting context class is used. Both stay null
     * unless their setters are called before drafting().
     */
    private WhiteBoxDao whiteBoxDao;
    private BoxForDraftingDao boxDao;


    /**
     * The nodeType and packageName parameters arrive in the opposite order to the superclass
     * constructor, and they are swapped back in the super call.
     */
    public WorkflowDraftingServiceV2(HttpContext context, String nodeType, String packageName, String serviceID,
        WorkflowDraftingRequest req) {
        super(context, packageName, nodeType, serviceID, null);
        this.workflowName = req.getWorkflowName();
        this.workFlowDraftingReq = req;
        // Replaces draftingReq with a fresh empty request, so the extend-context lookup in
        // drafting() reads from this object.
        this.draftingReq = new DraftingRequest();
    }

    @Override
    public ImplResult drafting() {
        OwnerThreadLocal.setHttpContext(context);
        OwnerThreadLocal.setDsoeExtendContext(draftingReq.getDsoeExtendContext());
        Object error = null;
        // A missing workflow name returns at once with no ImplInfo and a string error, which ends
        // up as HTTP code 500.
        if (workflowName == null) {
            error = "workFlowDraftingReq.workflowName is null.";
            return buildWorkflowDraftImplResult(null, error);
        }

        ServiceImplementation serviceImplementation = JsonUtil.getMapperWithNull().convertValue(workFlowDraftingReq
            .getImplementation(), ServiceImplementation.class);
        // This also covers a request with no implementation, because converting null gives null.
        if (serviceImplementation == null) {
            error = "workFlowDraftingReq.implementation is null, please check!";
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("work drafting error: " + error);
            }
            return buildWorkflowDraftImplResult(null, error);
        }

        CsarModelLoaderUnite modelLoader = DraftTemplateLoader.getModelLoader();

        DrafterWorkflowCtx drafterWorkflowCtx;
        // Setting either DAO selects the white-box context. boxDao goes into its constructor and
        // whiteBoxDao becomes the old box DAO, and either of them may still be null in that
        // branch.
        if (whiteBoxDao == null && boxDao == null) {

            drafterWorkflowCtx = new DrafterWorkflowCtx(modelLoader, serviceImplementation);
        }
        else {
            WhiteBoxWorkflowCtx boxCtx = new WhiteBoxWorkflowCtx(modelLoader, serviceImplementation, boxDao);
            boxCtx.setOldBoxDao(whiteBoxDao);
            drafterWorkflowCtx = boxCtx;
        }

        DrafterWorkflowTree workFlowDrafter = new DrafterWorkflowTree();

        Map<String, Object> input = JsonUtil.getMapperWithNull().convertValue(workFlowDraftingReq.getInputs(),
            new TypeReference<Map<String, Object>>() { });

        WorkflowInstance result = null;
        try {
            workFlowDrafter.drafting(drafterWorkflowCtx, serviceImplementation.getRootNode(),
                workflowName, input);
            // The flattened workflow is kept even when the drafter reports errors, so a partial
            // workflow can be returned together with the error.
            result = workFlowDrafter.getFlatWorkflow();
            if (workFlowDrafter.getAllErrors() != null) {
                LOGGER.error("drafting workflow failed : {}", workFlowDrafter.getAllErrors());
                error = workFlowDrafter.getAllErrors();
            }
        }
        catch (ScriptExecuteException e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("drafting Script: " + e.getFuncName() + " execute error", e);
            }
            error = buildScriptExecuteErrorInfo(packageName, e);
        }
        catch (MetaModelParseException modelErr) {
            // A model parse failure is reported as a one-entry map from the package name to its
            // errors, for example {"pkg": [errors]}.
            LOGGER.error("package {} has errors {}", modelErr.getPackageName(), modelErr.getErrors());
            Map<String, Object> tempError = new HashMap<>();
            tempError.put(modelErr.getPackageName(), modelErr.getErrors());
            error = tempError;
        }
        // After a caught exception, result may be null, and genImplInfo still builds an ImplInfo
        // holding a null workflow.
        return buildWorkflowDraftImplResult(genImplInfo(result, genVirtualTreeIfNeeded(drafterWorkflowCtx)), error);
    }


    /**
     * Every result is marked finished at progress 100 with "finish", whether or not an error
     * occurred. Only the error fields and the HTTP code differ.
     */
    private ImplResult buildWorkflowDraftImplResult(ImplInfo implInfo, Object draftError) {
        ImplResult implResult = new ImplResult();
        implResult.setIsFinished(Boolean.TRUE.toString());
        implResult.setProgress(100);
        implResult.setProgressInfo("finish");
        implResult.setImplInfo(implInfo);
        genErrorInfo(implResult, draftError);
        return implResult;
    }

    /**
     * The fulfilment part is filled only from a virtual tree. Its nodes, relations and root node
     * are copied by reference into a ServiceImplExt.
     */
    private ImplInfo genImplInfo(WorkflowInstance draftResult, ServiceImplementation virTree) {
        ImplInfo implInfo = new ImplInfo();
        implInfo.setWorkflowImpl(draftResult);
        if (virTree == null) {
            implInfo.setFulfillmentImpl(null);
        }
        else {
            ServiceImplExt serviceImplExt = new ServiceImplExt();
            serviceImplExt.setNodes(virTree.getNodes());
            serviceImplExt.setRelations(virTree.getRelations());
            serviceImplExt.setRootNode(virTree.getRootNode());
            implInfo.setFulfillmentImpl(serviceImplExt);
        }
        return implInfo;
    }

    /**
     * The white-box context is itself the ServiceImplementation returned here. A plain
     * DrafterWorkflowCtx, or no other trees, gives null.
     */
    private ServiceImplementation genVirtualTreeIfNeeded(DrafterWorkflowCtx ctx) {
        if (ctx instanceof WhiteBoxWorkflowCtx) {
            WhiteBoxWorkflowCtx whiteBoxCtx = (WhiteBoxWorkflowCtx) ctx;
            // 检查是否有外箱合同，除了root box外，如果无外箱合同，不需要填充
            if (whiteBoxCtx.getOtherTrees() > 0) {
                return whiteBoxCtx;
            }
        }
        return null;
    }

    /**
     * Any error object is first shaped by the inherited buildDraftingErrorInfo and then serialized
     * to JSON for the error info.
     */
    private void genErrorInfo(ImplResult implResult, Object draftError) {
        if (draftError == null) {
            implResult.setResultHTTPCode(200);
            return;
        }
        String strError = JsonUtil.toJson(buildDraftingErrorInfo(draftError));
        LOGGER.warn("drafting error occurred : {}", strError);
        implResult.setErrorInfo(strError);
        implResult.setResultHTTPCode(
            500);
    }

    /**
     * Must be called before drafting() to have any effect, and a non-null value switches drafting
     * to the white-box context.
     */
    public void setWhiteBoxDao(WhiteBoxDao whiteBoxDao) {
        this.whiteBoxDao = whiteBoxDao;
    }

    /**
     * Like setWhiteBoxDao, setting this before drafting() selects WhiteBoxWorkflowCtx, which takes
     * this DAO in its constructor.
     */
    public void setBoxDao(BoxForDraftingDao boxDao) {
        this.boxDao = boxDao;
    }
}
