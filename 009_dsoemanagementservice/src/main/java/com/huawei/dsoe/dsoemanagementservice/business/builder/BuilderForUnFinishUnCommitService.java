/*
 * Assembles the data needed to update an unfinished, uncommitted service. One ServiceInfo is
 * handed in turn to three injected builders, for the service itself, its member services and its
 * request, and each of them fills the same fresh UnFinishTransitionData. The result is returned
 * only after all three have run, and a ServiceException from any of them ends the build with
 * nothing returned.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.UnFinishTransitionData;
import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.collect.UFTMemberServiceBuilder;
import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.collect.UFTRequestBuilder;
import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.collect.UFTServiceBuilder;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 构建UnfinishUnCommit相关表的信息的builder
 */
@Component
public class BuilderForUnFinishUnCommitService
{
    /**
     * UnFinishTransition的服务Builder
     */
    @Resource
    private UFTServiceBuilder uftServiceBuilder;
    
    /**
     * UnFinishTransition的下属实例的Builder
     */
    @Resource
    private UFTMemberServiceBuilder uftMemberServiceBuilder;
    
    /**
     * UnFinishTransition的请求的Builder
     */
    @Resource
    private UFTRequestBuilder uftRequestBuilder;
    
    /**
     * Each builder writes into uftData in place instead of returning a part, so the one object
     * collects the service, member and request data.
     */
    public UnFinishTransitionData buildForUpdateUnfinishUnCommitService(ServiceInfo unCommitServiceInfo)
        throws ServiceException
    {
        // 用于保存
        UnFinishTransitionData uftData = new UnFinishTransitionData();
        
        // 通过ServiceInfo获取服务信息
        uftServiceBuilder.build(unCommitServiceInfo, uftData);
        
        // 通过下属服务信息获取下属服务的信息
        uftMemberServiceBuilder.build(unCommitServiceInfo, uftData);
        
        // 获取请求信息
        uftRequestBuilder.build(unCommitServiceInfo, uftData);
        
        return uftData;
    }
}
