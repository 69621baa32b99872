/*
 * Shared base for processors that handle change notifications. Subclasses implement process and
 * use the lazily injected helper, database committer and fulfillment API service. Before
 * committing, a subclass calls fillBackAttributes, which in order fills back implementation
 * attributes, runs the after-action script and then infers service status from the record.
 * validateImplInfo decides whether processing goes on: it needs the record and both its
 * fulfillment and drafting parts to be non-null.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver.processor;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.SyncServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ImplInfoHelper;
import com.huawei.dsoe.dsoemanagementservice.fulfillmentapi.FulfillmentAPIService;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.model.NotifyParameter;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.statusprocess.StatusProcessor;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public abstract class BaseProcessor {
    @Autowired
    @Lazy
    ImplInfoHelper implInfoHelper;

    @Lazy
    @Autowired
    SyncServiceDBCommitter dbCommitter;

    @Autowired
    @Lazy
    FulfillmentAPIService fulfillmentAPIService;

    /**
     * 处理消息通知
     *
     * @param parameter notifyParameter
     * @throws ServiceException exception
     */
    public abstract void process(NotifyParameter parameter) throws ServiceException;

    void fillBackAttributes(ServiceInfo serviceInfo, ImplInfo implInfo) throws ServiceException {
        implInfoHelper.fillBackImplAttributes(implInfo);
        implInfoHelper.executeAfterActionScript(serviceInfo, implInfo);
        StatusProcessor.statusInfer(serviceInfo, implInfo);
    }

    /**
     * A null record gives false before any getter is called, and every caller shown here returns
     * early on false.
     */
    boolean validateImplInfo(ImplInfo implInfo) {
        return implInfo != null && implInfo.getFulfillmentImpl() != null
            && implInfo.getDraftingImpl() != null;
    }
}
