/*
 * Creates a service under a white box as a batch. The root parameter's service yields white-tree
 * data, a batch builder expands the root into member parameters and a batch request, and the V2
 * committer bean performs the uncommitted and committed database writes. separateTree stores the
 * tree data on the root parameter. initActionParameter merges the builder's result into the
 * parameter it was given instead of replacing that parameter.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.create;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTree;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.drafting.whitebox.WhiteBoxDao;
import com.huawei.dsoe.dsoemanagementservice.business.builder.CreateActionParameterBatchBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.committer.create.CreateServiceDBCommititerV2;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractWhiteServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.draft.WhiteTreeDataHelper;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @Description 白盒下创建服务handler
 */
@Component("WhiteBoxServiceCreateHandler")
@Lazy
public class WhiteBoxServiceCreateHandler extends AbstractWhiteServiceHandler {

    @Resource(name = "CreateServiceDBCommitterV2")
    private CreateServiceDBCommititerV2 dbCommitter;

    @Resource
    private WhiteBoxDao whiteBoxDao;

    @Override
    public void separateTree(BatchWhiteActionParameter actionParameter) throws ServiceException {
        // The tree data is derived from the root's current service, and member properties are
        // generated into it using the catalog loader instance and whiteBoxDao before it is stored
        // on the root parameter.
        DrafterWhiteTreeData drafterWhiteTreeData = WhiteTreeDataHelper.getDrafterWhiteTreeData(actionParameter
            .getRootParameter().getDataParameter().getCurrService());
        DrafterWhiteTree tree = new DrafterWhiteTree(IESCatalogLoaderUnite.getInstance(), whiteBoxDao);
        WhiteTreeDataHelper.genAllPropertiesOfMembers(drafterWhiteTreeData, tree);
        actionParameter.getRootParameter().setWhiteTreeData(drafterWhiteTreeData);
    }

    @Override
    public void initActionParameter(BatchWhiteActionParameter actionParameter) throws ServiceException {
        // The builder produces a separate batch parameter; only its root service, member list and
        // batch request, plus the states parsed from its root service, are copied back.
        BatchWhiteActionParameter buildResult = new CreateActionParameterBatchBuilder(actionParameter.getRootParameter())
            .build();
        actionParameter.getRootParameter().getDataParameter().setCurrService(
            buildResult.getRootParameter().getDataParameter().getCurrService());
        // Members are appended, so any entries already on the root's member list stay ahead of the
        // built ones.
        actionParameter.getRootParameter().getMemberActionParameterList()
            .addAll(buildResult.getRootParameter().getMemberActionParameterList());
        actionParameter.setBatchRequestInfo(buildResult.getBatchRequestInfo());
        // Both states are parsed with ProvisionStateEnum.fromName from strings on the built root
        // service.
        actionParameter.setIntentProvisionState(ProvisionStateEnum.fromName(buildResult.getRootParameter()
            .getDataParameter().getCurrService().getIntentProvisonState()));
        actionParameter.setProvisionState(ProvisionStateEnum.fromName(buildResult.getRootParameter().getDataParameter()
            .getCurrService().getProvisonState()));
    }

    @Override
    public void unCommit(BatchWhiteActionParameter actionParameter) throws ServiceException {
        dbCommitter.unCommit(actionParameter);
    }

    @Override
    public void commit(BatchWhiteActionParameter actionParameter) throws ServiceException {
        dbCommitter.commit(actionParameter);
    }

}
