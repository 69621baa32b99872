/*
 * Builds before/after change reports for a service and publishes them as messages.
 * constructReportModel passes the service and implementation data through the privacy protectors,
 * derives an action type from which side is present, and fills a ReportModel. notify(List) runs a
 * report extension on each model while an application context key taken from that model's service
 * is set, converts the results with MessageConverter, and publishes every event on one fixed topic
 * as a remote message. Failures are logged and never thrown, and the context key is removed in
 * every case. The async variants capture the caller's thread context and restore it on an executor
 * thread before they delegate.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereport;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.api.intf.IMessageNotify;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.messagereport.bean.ReportModel;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.privacyprotection.ImplInfoPrivacyProtector;
import com.huawei.dsoe.dsoemanagementservice.privacyprotection.ServiceInfoPrivacyProtector;
import com.huawei.dsoe.dsoemanagementservice.util.AsyncTaskThreadUtils;
import com.huawei.dsoe.dsoemanagementservice.util.ExtensionUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessageHeaders;
import com.huawei.netmatrix.unicbb.proxy.message.SDNOMessagePublisher;
import com.huawei.netmatrix.unicbb.proxy.message.model.LocalSDNOMessage;
import com.huawei.netmatrix.unicbb.proxy.message.model.RemoteSDNOMessage;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Lazy
@Component
public class MessageNotify implements IMessageNotify {

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageNotify.class);

    /**
     * Every report event built by notify(List) goes to this topic.
     */
    private static final String DSOE_TOPIC_NAME = "dsoe_service_notification";

    @Autowired
    @Lazy
    private SDNOMessagePublisher msgPublisher;

    /**
     * Any of the four arguments may be null; a null ImplInfo yields a null fulfillment node on
     * that side.
     */
    public ReportModel constructReportModel(ServiceInfo preServiceInfo, ServiceInfo currServiceInfo, ImplInfo preImplInfo, ImplInfo currImplInfo) throws ServiceException {
        ImplInfoPrivacyProtector.process(preImplInfo);
        ImplInfoPrivacyProtector.process(currImplInfo);

        ServiceInfoPrivacyProtector.processServiceIntent(preServiceInfo);
        ServiceInfoPrivacyProtector.processServiceIntent(currServiceInfo);

        ServiceImplExt implNode = Objects.nonNull(currImplInfo) ? currImplInfo.getFulfillmentImpl() : null;
        ServiceImplExt preImplNode = Objects.nonNull(preImplInfo) ? preImplInfo.getFulfillmentImpl() : null;

        ReportModel reportModel = new ReportModel()
            .setActionType(this.getActionType(preServiceInfo, currServiceInfo))
            .setServiceInfo(currServiceInfo)
            .setFulfillmentImpl(implNode)
            .setPreServiceInfo(preServiceInfo)
            .setPreFulfillmentImpl(preImplNode);

        // A DELETE with no previous service comes from a rolled-back new service, so the current
        // data moves into the "pre" slots and the current slots are cleared. Delete reports then
        // carry the removed state on the pre side only. Example: pre null, current ROLLBACKED
        // gives DELETE, and then pre is the current service and current is null.
        if (ActionType.DELETE.getName().equals(reportModel.getActionType())
            && reportModel.getPreServiceInfo() == null) {
            reportModel.setPreServiceInfo(currServiceInfo);
            reportModel.setPreFulfillmentImpl(implNode);
            reportModel.setServiceInfo(null);
            reportModel.setFulfillmentImpl(null);
        }

        return reportModel;
    }

    /**
     * Cases: pre set and current null gives DELETE. Pre null and current ROLLBACKED gives DELETE,
     * and any other state gives CREATE. Both set, or both null, fall through to MODIFY.
     */
    private String getActionType(ServiceInfo preServiceInfo, ServiceInfo currServiceInfo) {
        String actionTypeName = null;
        if (preServiceInfo != null && currServiceInfo == null) {
            actionTypeName = ActionType.DELETE.getName();
        } else if (preServiceInfo == null && currServiceInfo != null) {
            if (ProvisionStateEnum.ROLLBACKED.getName().equals(currServiceInfo.getProvisonState())) {
                actionTypeName = ActionType.DELETE.getName();
            } else {
                actionTypeName = ActionType.CREATE.getName();
            }
        } else {
            actionTypeName = ActionType.MODIFY.getName();
        }
        return actionTypeName;
    }

    public void notify(List<ReportModel> reportModelList) {
        // A null or empty list returns before anything is logged or sent.
        if (CollectionUtils.isEmpty(reportModelList)) {
            return;
        }

        this.logReportMsg(reportModelList);
        try {
            List<ReportModel> reportModels = new ArrayList<>(reportModelList.size());
            for (ReportModel reportModel : reportModelList) {
                // Delete reports hold their service only on the pre side, so that side is the
                // fallback.
                ServiceInfo serviceInfo = Objects.nonNull(reportModel.getServiceInfo()) ?
                        reportModel.getServiceInfo() : reportModel.getPreServiceInfo();
                String pkgName = ServiceTypeParser.buildPackageNameMaxVer(serviceInfo);
                // The key is overwritten for each model so that its extension resolves against
                // that service's package. It is cleared only in the finally block.
                SpringContextHelper.setApplicationContextKey(pkgName);
                // The extension's result, not the original model, is what gets converted and sent.
                reportModels.add(ExtensionUtil.executeReportExtension(reportModel, new TypeReference<ReportModel>(){}));
            }
            // The converter may produce a different number of events than there are models; each
            // event is sent on its own.
            List<Object> eventList = MessageConverter.convert(reportModels);
            for (Object event : eventList) {
                this.notify(DSOE_TOPIC_NAME, event, true);
            }
        } catch (Throwable t) {
            LOGGER.warn("<<MSG>> send msg failed.", t);
        }
        finally {
            SpringContextHelper.removeApplicationContextKey();
        }
    }

    /**
     * A null report is ignored and does not reach the list overload.
     */
    public void notify(ReportModel reportModel) {
        if (Objects.nonNull(reportModel)) {
            this.notify(Arrays.asList(reportModel));
        }
    }

    /**
     * An empty topic or a null message is skipped silently. A String is sent as is, and any other
     * object is turned into JSON with null fields kept. External messages are sent as
     * RemoteSDNOMessage with the topic in the headers, and the rest as LocalSDNOMessage.
     */
    public void notify(String topic, Object msg, boolean external) {
        if (StringUtils.isEmpty(topic) || Objects.isNull(msg)) {
            return;
        }

        String body = msg instanceof String ? (String) msg : JsonUtil.toJsonWithNull(msg);
        LOGGER.info("<<MSG>> send msg, topic = {}, body = {}, external = {}", topic, body, external);
        SDNOMessage message =
            external ? new RemoteSDNOMessage(body, new SDNOMessageHeaders(topic)) : new LocalSDNOMessage(topic, body);
        try {
            msgPublisher.produceMessage(message);
        } catch (Throwable t) {
            LOGGER.warn("<<MSG>> send msg failed", t);
        }
    }

    /**
     * Returns at once; the message is sent later on the shared executor as a local message, not an
     * external one.
     */
    @Override
    public void notify(String topic, Object msg) {
        // The context is captured on the calling thread and restored inside the task, so
        // thread-bound data is present when the message is built and sent.
        ThreadContextTransfer transfer = new ThreadContextTransfer();
        AsyncTaskThreadUtils.getExecutorService().execute(() -> {
            transfer.recoverContext();
            this.notify(topic, msg, false);
        });
    }

    /**
     * A null report is only detected on the worker thread, where notify(ReportModel) ignores it.
     */
    public void asyncNotify(ReportModel reportModel) {
        ThreadContextTransfer transfer = new ThreadContextTransfer();
        AsyncTaskThreadUtils.getExecutorService().execute(() -> {
            transfer.recoverContext();
            this.notify(reportModel);
        });
    }

    public void asyncNotify(List<ReportModel> reportModels) {
        // Checking here avoids scheduling a task that would do nothing.
        if(CollectionUtils.isEmpty(reportModels)){
            return;
        }

        ThreadContextTransfer transfer = new ThreadContextTransfer();
        AsyncTaskThreadUtils.getExecutorService().execute(() -> {
            transfer.recoverContext();
            this.notify(reportModels);
        });
    }

    /**
     * Logs the service id and action type of each report at warn level, taking the pre-side
     * service when the current one is absent.
     */
    private void logReportMsg(List<ReportModel> modelList) {
        if (CollectionUtils.isEmpty(modelList)) {
            return;
        }

        for (ReportModel reportModel : modelList) {
            ServiceInfo serviceInfo = reportModel.getServiceInfo() != null ?
                reportModel.getServiceInfo() : reportModel.getPreServiceInfo();
            LOGGER.warn("Dsoe message notify service:{} actionType:{}.", serviceInfo.getId(), reportModel.getActionType());
        }
    }

}
