/*
 * Writes one collected transition bundle to the database through mappers fetched from DefaultDao.
 * The main-service payload updates both the service table and the service fast-statistics table.
 * Member services go to the member table, and request state goes to the request table. Each part
 * is written only when present, so a bundle with only some parts set is accepted.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.DefaultDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.MemberServiceInfoMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.RequestInfoMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceFastStatisticsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceInfoMapper;

import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 定时任务, 批量更新工具
 **/
@Component
@Lazy
public class UpdateUnfinishTransitionStateToDBImpl implements UpdateTransitionStateToDB {

    /**
     * Lazily injected DAO that supplies a mapper on each call.
     */
    @Resource
    @Lazy
    private DefaultDao defaultDao;

    @Override
    public void updateUnFinishTransitionData(UnFinishTransitionData unFinishTransitionData) throws ServiceException {
        // Fixed order: main service, then members, then request info; no exception is caught, so a
        // failing mapper call propagates and skips the later steps.
        updateUnCommitService(unFinishTransitionData);
        updateUnCommitMemberService(unFinishTransitionData);
        updateRequestInfo(unFinishTransitionData);
    }

    private void updateUnCommitService(UnFinishTransitionData updateData) {
        if (Objects.nonNull(updateData.getUnFinishTransitionServicePO())) {
            // The same payload is passed to both mappers, so the service table and the
            // fast-statistics table receive identical states for the same ids.
            UnFinishTransitionServicePO unFinishTransitionServicePO = updateData.getUnFinishTransitionServicePO();
            // 更新服务实例
            defaultDao.getMapper(ServiceInfoMapper.class)
                    .updateUnFinishTransitionData(unFinishTransitionServicePO);
            // 更新服务快查
            defaultDao.getMapper(ServiceFastStatisticsMapper.class)
                    .updateUnFinishTransitionData(unFinishTransitionServicePO);
        }
    }

    private void updateUnCommitMemberService(UnFinishTransitionData updateData) {
        if (Objects.nonNull(updateData.getUnFinishTransitionMemberServicePO())) {
            // 更新成员服务实例
            defaultDao.getMapper(MemberServiceInfoMapper.class)
                    .updateUnFinishTransitionData(updateData.getUnFinishTransitionMemberServicePO());
        }
    }

    private void updateRequestInfo(UnFinishTransitionData updateData) {
        // Does nothing when no request payload was built.
        if (Objects.nonNull(updateData.getUnFinishTransitionRequestPO())) {
            defaultDao.getMapper(RequestInfoMapper.class)
                    .updateUnFinishTransitionData(updateData.getUnFinishTransitionRequestPO());
        }
    }
}
