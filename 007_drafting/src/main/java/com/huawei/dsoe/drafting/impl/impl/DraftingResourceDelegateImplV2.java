/*
 * Routes drafting calls to the service object that does the work. The immediate call pads a bare
 * package name with the latest catalog version, copies the request, and always drafts through
 * DraftingWhiteService with no service ID. The regular call takes the package name from
 * customizedParam.draft.packageName when present, else from the request. It then uses
 * DraftingWhiteService when the node type decomposes into at least one MANUAL node template, and
 * DraftingServiceV2 otherwise. Workflow calls go to WorkflowDraftingServiceV2. The injected
 * whiteBoxDao is handed to the white-box and workflow services, but not to DraftingServiceV2.
 */
package com.huawei.dsoe.drafting.impl.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.drafting.api.delegate.DraftingResourceDelegateV2;
import com.huawei.dsoe.drafting.api.model.DraftingRequest;
import com.huawei.dsoe.drafting.api.model.SyncDraftingRequest;
import com.huawei.dsoe.drafting.api.model.WorkflowDraftingRequest;
import com.huawei.dsoe.drafting.impl.service.DraftingServiceV2;
import com.huawei.dsoe.drafting.impl.service.DraftingWhiteService;
import com.huawei.dsoe.drafting.impl.service.WorkflowDraftingServiceV2;
import com.huawei.dsoe.drafting.impl.util.DraftTemplateLoader;
import com.huawei.dsoe.drafting.whitebox.WhiteBoxDao;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.loader.CsarModelLoaderUnite;
import com.huawei.dsoe.loader.IESCatalogClient;
import com.huawei.dsoe.metamodel.InstancePolicySpecial;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeTemplate;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;
import com.huawei.dsoe.util.PkgNameVer;

import java.io.IOException;
import java.util.Locale;
import java.util.Optional;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 成品或半成品包实例化功能
 */
@Component
public class DraftingResourceDelegateImplV2 implements DraftingResourceDelegateV2 {
    private static final Logger LOGGER = LoggerFactory.getLogger(DraftingResourceDelegateImplV2.class);
    private static final String PACKAGE_VERSION_SEP = "-";
    private static final String FORMAT_PACKAGE_NAME = "%s-%s";
    @Resource
    private WhiteBoxDao whiteBoxDao;

    /**
     * Any hyphen anywhere in the name counts as an existing version, so "vpn-1.0" and "my-pkg" are
     * both returned unchanged. Only a name with no hyphen is looked up in the catalog: "vpn" with
     * latest version "1.0" becomes "vpn-1.0".
     */
    static String autoPaddingPackageVersion(final String packageName) throws ServiceException {
        int splitLastIndex = packageName.lastIndexOf(PACKAGE_VERSION_SEP);
        if (splitLastIndex >= 0) {
            return packageName;
        }
        IESCatalogClient iesClient = new IESCatalogClient();
        try {
            String ver = iesClient.getLatestVersion(packageName, false);
            if (ver == null) {
                LOGGER.error("packageName {} getLatestVersion result is null.", packageName);
                // A package the catalog has no version for fails here with the package name as the
                // message argument, instead of drafting an unversioned name.
                throw new InnerServiceException("drafting.servicepakcage.notfound", new String[] {packageName});
            }
            return String.format(Locale.ENGLISH, FORMAT_PACKAGE_NAME, packageName, ver);
        } catch (IOException err) {
            // Catalog I/O failures are wrapped so callers only see ServiceException subtypes.
            throw new InnerServiceException(err.getMessage(), err);
        }
    }

    /**
     * @param context    context
     * @param packageName packageName
     * @param draftingReq draftingReq
     * @return the ImplResult
     */
    @Override
    public ImplResult draftingExecuteImmediate(HttpContext context, String packageName, SyncDraftingRequest draftingReq)
            throws ServiceException {
        String packageNameWithVersion = autoPaddingPackageVersion(packageName);
        // A node type given in the request wins; otherwise it is derived from the padded name, so
        // padding must happen first.
        String nodeType = draftingReq.getNodeType() == null ? PkgNameVer.separateType(packageNameWithVersion)
                : draftingReq.getNodeType();
        LOGGER.info("drafting {}:{}", packageNameWithVersion, nodeType);

        // Only properties, implementation and customizedParam are copied; the package name is
        // replaced by the padded one.
        DraftingRequest request = new DraftingRequest();
        request.setProperties(draftingReq.getProperties());
        request.setImplementation(draftingReq.getImplementation());
        request.setCustomizedParam(draftingReq.getCustomizedParam());
        request.setPackageName(packageNameWithVersion);
        DraftingWhiteService task = new DraftingWhiteService(context, packageNameWithVersion, nodeType, null, request);
        task.setWhiteBoxDao(whiteBoxDao);
        return task.drafting();
    }


    /**
     * @param context    context
     * @param serviceID  serviceID
     * @param draftingReq req
     * @return the ImplResult
     */
    @Override
    public ImplResult draftingExecute(HttpContext context, String serviceID, DraftingRequest draftingReq) {
        String packageName = getPackageName(draftingReq);
        String nodeType = draftingReq.getNodeType();
        LOGGER.info("drafting {}:{}, id={}", packageName, nodeType, serviceID);
        // The MANUAL-policy check picks the service; any load or parse failure there sends the
        // request to DraftingServiceV2.
        if (isWhiteService(packageName, nodeType)) {
            DraftingWhiteService task = new DraftingWhiteService(
                    context, packageName, nodeType, serviceID, draftingReq);
            task.setWhiteBoxDao(whiteBoxDao);
            return task.drafting();
        } else {
            DraftingServiceV2 task = new DraftingServiceV2(
                    context, packageName, nodeType, serviceID,
                    draftingReq);
            return task.drafting();
        }
    }

    /**
     * @param context    context
     * @param nodeType serviceType
     * @param packageName packageName
     * @param serviceID  serviceID
     * @param draftingReq req
     * @return the ImplResult
     */
    @Override
    public ImplResult workflowDraftingExecute(HttpContext context, String nodeType, String packageName,
            String serviceID, WorkflowDraftingRequest draftingReq) {
        String workflowName = draftingReq.getWorkflowName();
        draftingReq.setWorkflowName(workflowName);
        LOGGER.info("drafting workflow {} of {}, id={}", workflowName, nodeType, serviceID);
        // The workflow name is taken from the request as is; the node type and package name come
        // from the caller separately.
        WorkflowDraftingServiceV2 task = new WorkflowDraftingServiceV2(
                context, nodeType, packageName, serviceID, draftingReq);
        task.setWhiteBoxDao(whiteBoxDao);
        return task.drafting();
    }

    /**
     * Returns true only when the type loads, its decomposition has node templates, and at least
     * one has MANUAL instance policy. The decomposition is looked up under the package the loaded
     * type reports, not the requested name. A MetaModelParseException yields false rather than
     * failing the request.
     */
    private boolean isWhiteService(String pkgName, String typename) {
        CsarModelLoaderUnite modelLoader = DraftTemplateLoader.getModelLoader();
        try {
            NodeType type = modelLoader.loadNodeType(pkgName, typename);
            if (type == null) {
                return false;
            }
            NodeTypeDecompose net = modelLoader.getNodeTypeDecompose(type.getPackageName(), typename);
            if (net == null || net.getNodeTemplates() == null) {
                return false;
            }
            for (NodeTemplate tpl : net.getNodeTemplates().values()) {
                if (tpl.getInstancePolicy() == InstancePolicySpecial.MANUAL) {
                    return true;
                }
            }
        } catch (MetaModelParseException e) {
            return false;
        }
        return false;
    }

    /**
     * Walks customizedParam.draft.packageName; a missing step, or a non-text node (textValue gives
     * null), falls back to the request's packageName. For example
     * {"draft":{"packageName":"a-1.0"}} yields "a-1.0".
     */
    String getPackageName(DraftingRequest req) {
        return Optional.ofNullable(req.getCustomizedParam())
                .map(node -> node.get("draft"))
                .map(node -> node.get("packageName"))
                .map(JsonNode::textValue)
                .orElse(req.getPackageName());
    }
}
