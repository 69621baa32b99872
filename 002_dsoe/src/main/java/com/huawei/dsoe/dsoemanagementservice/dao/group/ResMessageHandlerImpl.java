/*
 * Receives inventory change notices, either for one resource group or for a list of resource IDs,
 * and logs them. Whatever the event kind, each notice ends in the same step: it bumps the
 * inventory group version and asks ServiceGroupManager to refresh.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.group;

import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.netmatrix.unicbb.proxy.invdomaincache.external.IResMessageHandler;
import com.huawei.netmatrix.unicbb.proxy.invdomaincache.external.ResMessageEvent;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResMessageHandlerImpl implements IResMessageHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResMessageHandlerImpl.class);

    /**
     * 根据资源组获取通知事件
     *
     * @param groupId id，资源组id
     * @param event   event 修改事件，增、删、改
     */
    @Override
    public void handleResGroupMessage(long groupId, ResMessageEvent event) {
        LOGGER.warn("ServiceGroup handleResGroupMessage groupId:{}, event:{}", groupId, event);

        // 新增、修改、删除
        refreshServiceGroup();
    }
    /**
     * 据子网获取通知事件
     *
     * @param resIdList id列表，子网id列表
     * @param event     event 修改事件，增、删、改
     */
    @Override
    public void handleResNeMessage(List<String> resIdList, ResMessageEvent event) {
        // A null or empty ID list is logged as size 0, so logging never fails on it.
        LOGGER.warn("ServiceGroup handleResGroupMessage resIdList size:{}, event:{}",
            CollectionUtils.isEmpty(resIdList) ? 0 : resIdList.size(), event);

        refreshServiceGroup();
    }

    /**
     * The bean is looked up from the Spring context on every call. The version goes up before
     * refresh. A bump while a full pass runs makes ServiceGroupManager.process stop that pass and
     * loop again.
     */
    private void refreshServiceGroup() {
        final ServiceGroupManager serviceGroupManager = SpringContextUtil.getBean(ServiceGroupManager.class);
        serviceGroupManager.increaseInvGroupVersion();
        serviceGroupManager.refresh();
    }
}
