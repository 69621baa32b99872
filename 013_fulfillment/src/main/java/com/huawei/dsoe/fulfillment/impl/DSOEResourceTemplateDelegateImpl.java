package com.huawei.dsoe.fulfillment.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEResourceTemplateDelegate;
import com.huawei.dsoe.fulfillment.common.bean.task.NormativeTaskNode;
import com.huawei.dsoe.fulfillment.common.util.TaskContextMgr;
import com.huawei.dsoe.fulfillment.model.ToscaNode;
import com.huawei.dsoe.fulfillment.respkg.loader.ResourceNotifyCache;
import com.huawei.dsoe.fulfillment.respkg.loader.ResourcePkgLoader;
import com.huawei.dsoe.fulfillment.respkg.model.ResourcePkg;

import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DSOEResourceTemplateDelegateImpl implements DSOEResourceTemplateDelegate
{
    /**
     * LOGGER
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(DSOEResourceTemplateDelegateImpl.class);

    /**
     * <p/>Title: getNotifyTemplate</p>
     * Description: <br> get NotifyTemplate by topic<br>
     *
     * @param topic topic
     * @return Map
     */
    @Override
    public Map<String, Object> getNotifyTemplate(String topic) throws ServiceException
    {
        // get package name
        String packageName = ResourceNotifyCache.getPackageName(topic);
        // A topic with no package gives null, not an empty map, so callers must handle null.
        if (StringUtils.isBlank(packageName))
        {
            LOGGER.warn("<<MSG>> topic {} has no matched notify file", topic);
            return null;
        }

        LOGGER.warn("<<MSG>> found topic {} matched notify file : {}", topic, packageName);

        // get template from the resource package
        ResourcePkg resPkg = ResourcePkgLoader.loadResourcePkg(packageName);
        // This is null when the package fails to load or has no entry for the topic. The cast is
        // unchecked, so a non-map entry fails here.
        Map<String, Object> template = resPkg != null ? (Map<String, Object>) resPkg.getNotifyFile().get(topic) : null;

        // set resource package context for the current task
        if (MapUtils.isNotEmpty(template))
        {
            // Context is set only when a non-empty template was found. Callers must call
            // removeContext afterwards, or the package context stays set for the current task.
            setContext(packageName);
        }

        return template;
    }

    /**
     * <p/>Title: getTopicList</p>
     * Description: <br> get topic list cached in memory<br>
     *
     * @return Set
     */
    @Override
    public Set<String> getTopicList()
    {
        return ResourceNotifyCache.getTopicList();
    }

    /**
     * remove the resource package context of the current task from TaskContextMgr
     */
    @Override
    public void removeContext()
    {
        TaskContextMgr.removeCurrentTask();
    }

    /**
     * <p/>Title: checkAndResetUpdateFlag</p>
     * Description: <br> check update flag <br>
     *
     * @return boolean
     */
    @Override
    public boolean checkAndResetUpdateFlag()
    {
        return ResourceNotifyCache.checkAndResetUpdateFlag();
    }

    /**
     * set context of resource package in TaskContextMgr
     */
    private void setContext(String packageName)
    {
        // The node carries only the package name, which is all the task context needs here.
        ToscaNode toscaNode = new ToscaNode();
        toscaNode.setResourcePackage(packageName);
        TaskContextMgr.setCurrentTask(new NormativeTaskNode(toscaNode));
    }

}
