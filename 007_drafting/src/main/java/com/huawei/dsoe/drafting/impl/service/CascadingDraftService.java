/*
 * Drafts one member service inside a container and then drafts every provider that member refers
 * to. The constructor stores the request data and DAO. drafting() builds a MemberServiceDrafter
 * and a ReferDrafter over the same model loader, DAO and node-ID generator, feeds the member
 * result into the refer drafter, and returns its results. getErrorInfo turns a result's recorded
 * errors into a localized error model.
 */
package com.huawei.dsoe.drafting.impl.service;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.box.BoxForDraftingDao;
import com.huawei.dsoe.box.MemberServiceDrafter;
import com.huawei.dsoe.box.MemberServiceDrafterRet;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.drafting.NodeIdGenerator;
import com.huawei.dsoe.drafting.cascade.CascadingDrafterData;
import com.huawei.dsoe.drafting.impl.util.DraftTemplateLoader;
import com.huawei.dsoe.loader.CsarModelLoaderUnite;
import com.huawei.dsoe.refer.ReferDrafter;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 联动子服务实例化
 */
public class CascadingDraftService extends AbstractDraftingService{

    private static final Logger LOGGER = LoggerFactory.getLogger(CascadingDraftService.class);
    private final BoxForDraftingDao boxForDraftingDao;
    /**
     * One generator per instance is shared by both drafters, so member and provider nodes draw IDs
     * from the same sequence.
     */
    private final NodeIdGenerator nodeIdGenerator = new NodeIdGenerator();

    private final CascadingDrafterData drafterListData;

    public CascadingDraftService(CascadingDrafterData drafterListData, BoxForDraftingDao boxForDraftingDao){
        this.boxForDraftingDao = boxForDraftingDao;
        this.drafterListData = drafterListData;
    }

    public List<MemberServiceDrafterRet> drafting() throws ServiceException {
        LOGGER.warn("ListService Drafting start,packageName:{}",drafterListData.getPackageName());
        CsarModelLoaderUnite modelLoader = DraftTemplateLoader.getModelLoader();
        MemberServiceDrafter msd = new MemberServiceDrafter(modelLoader,this.boxForDraftingDao,this.nodeIdGenerator);
        Map<String, Object> siteInputs = drafterListData.getInputs();
        try {
            // The member is drafted by type from the container ID, node type, old member ID and
            // new member ID or name, with the site inputs.
            MemberServiceDrafterRet targetRet = msd.drafterMemberByType(
                    drafterListData.getContainerId(),
                    drafterListData.getNodeType(),
                    drafterListData.getMemberId(),
                    drafterListData.getNewMemberId(),
                    siteInputs);
            ReferDrafter rd = new ReferDrafter(modelLoader,this.boxForDraftingDao,this.nodeIdGenerator);
            // The container ID must be set before draftingAllProvider runs on the member result.
            rd.setContainerId(this.drafterListData.getContainerId());
            return rd.draftingAllProvider(targetRet);
        } catch (ScriptExecuteException e) {
            LOGGER.error("drafting Script: {} execute error {}", e.getFuncName(), e);
            throw new ServiceException(e);
        }
    }

    /**
     * Returns null when the result has no error collection. A non-null collection, even an empty
     * one, yields a "drafting.execute.detailerror" model carrying the errors as JSON.
     */
    public BaseExceptionMo getErrorInfo(MemberServiceDrafterRet drafterRet){
        BaseExceptionMo error = null;
        if (drafterRet.getErrors() != null) {
            String tempErr = JsonUtil.toJson(drafterRet.getErrors());
            LOGGER.error("drafting error: {}", tempErr);
            InnerServiceException exception = new InnerServiceException("drafting.execute.detailerror", new String[]{tempErr});
            error = new BaseExceptionAdapter(exception, DefaultEnvUtil.getOssLocale()).doAdapter();
        }
        return error;
    }
}
