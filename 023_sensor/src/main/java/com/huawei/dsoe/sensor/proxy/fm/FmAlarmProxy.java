/*
 * Sends FM REST calls through RestfulProxyUtil, using the verb and path held by each ADDRESS
 * constant, and turns each response into a boolean by its HTTP status. Empty input lists return
 * true without sending a request. A null response is logged and yields false, and request failures
 * reach the caller as ServiceException.
 */
package com.huawei.dsoe.sensor.proxy.fm;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.eca.utils.RestAction;
import com.huawei.dsoe.eca.utils.RestfulProxyUtil;
import com.huawei.dsoe.sensor.proxy.fm.model.AlarmReason;
import com.huawei.dsoe.sensor.proxy.fm.model.Record;
import com.huawei.dsoe.sensor.proxy.fm.model.SubscribeNewParam;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

/**
 * Fm 告警相关接口代理
 */
public final class FmAlarmProxy {
    private static final Logger LOGGER = LoggerFactory.getLogger(FmAlarmProxy.class);
    /**
     * Created eagerly; the class holds no other state, so this one instance can be shared across
     * threads.
     */
    private static final FmAlarmProxy SINGLE_INSTANCE = new FmAlarmProxy();

    private FmAlarmProxy() {
    }

    public static FmAlarmProxy instance() {
        return SINGLE_INSTANCE;
    }

    /**
     * 订阅告警
     * 
     * @param subscribeParam
     *          订阅参数
     * @return 是否成功
     */
    public boolean subscribeAlarms(SubscribeNewParam subscribeParam) throws ServiceException {
        LOGGER.warn("Subscribe alarms start, subscribeParam:{}.", JsonUtil.toJson(subscribeParam));
        RestfulResponse response =
                RestfulProxyUtil.doRequest(ADDRESS.SUBSCRIBE_ALARMS.method(), ADDRESS.SUBSCRIBE_ALARMS.url(),
                        subscribeParam);
        // 409 Conflict counts as success alongside 200 for subscriptions, so a rule the server
        // reports as conflicting does not fail the caller.
        return checkResponseNonNull("SubscribeAlarms", response) && (HttpStatus.OK.value() == response.getStatus()
                || HttpStatus.CONFLICT.value() == response.getStatus());
    }

    /**
     * 取消订阅告警
     * 
     * @param url
     *          订阅的url
     * @return 是否成功
     */
    public boolean unsubscribeAlarmsByUrl(String url) throws ServiceException {
        LOGGER.warn("Unsubscribe alarms start, url:{}.", url);
        // The given url fills {0} through MessageFormat with no encoding applied here, so
        // characters that have meaning in a query pass through as they are.
        RestfulResponse response =
                RestfulProxyUtil.doRequest(ADDRESS.UNSUBSCRIBE_ALARMS.method(), ADDRESS.UNSUBSCRIBE_ALARMS.formatUrl(url), null);
        return checkResponseNonNull("UnsubscribeAlarmsByUrl", response) && HttpStatus.OK.value() == response.getStatus();
    }

    /**
     * 注册完整的alarm原因
     * 
     * @param alarmReasons
     *          告警原因
     * @return 是否成功
     */
    public boolean registerAlarmReasons(List<AlarmReason> alarmReasons) throws ServiceException {
        if (CollectionUtils.isEmpty(alarmReasons)) {
            // There is nothing to register, so no request is sent and the call reports success.
            return true;
        }
        RestfulResponse response =
                RestfulProxyUtil.doRequest(ADDRESS.REGISTER_ALARM_REASONS.method(), ADDRESS.REGISTER_ALARM_REASONS.url(),
                        alarmReasons);
        return checkResponseNonNull("RegisterAlarmReasons", response) && HttpStatus.OK.value() == response.getStatus();
    }

    /**
     * 推送告警到FM
     *
     * @param alarmRecords
     *          alarm数据
     * @return 全部成功返回true，否则是false
     */
    public boolean sendAlarmToFM(List<Record> alarmRecords) throws ServiceException {
        if (CollectionUtils.isEmpty(alarmRecords)) {
            return true;
        }
        RestfulResponse response =
                RestfulProxyUtil.doRequest(ADDRESS.PUSH_ALARM_TO_FM.method(), ADDRESS.PUSH_ALARM_TO_FM.url(),
                        alarmRecords);
        // Pushing alarms succeeds only on 202 Accepted; a 200 from this endpoint counts as
        // failure.
        return checkResponseNonNull("sendAlarmToFM", response) && HttpStatus.ACCEPTED.value() == response.getStatus();
    }

    /**
     * The error argument is the operation name, used as a log prefix; status and body are logged
     * for every non-null response, whatever the status.
     */
    private boolean checkResponseNonNull(String error, RestfulResponse response) {
        if (Objects.isNull(response)) {
            LOGGER.error("{} error, response is null!", error);
            return false;
        }
        LOGGER.warn("{}, response status:{}, content:{}.", error, response.getStatus(), response.getResponseContent());
        return true;
    }

    /**
     * FM相关地址
     */
    public enum ADDRESS {
        // 上报告警原因
        REGISTER_ALARM_REASONS(RestAction.PUT, "/rest/fault/v1/alarm-reasons"),

        // 注册告警
        SUBSCRIBE_ALARMS(RestAction.POST, "/rest/fault/v2/forward-rules"),

        // 取消注册
        UNSUBSCRIBE_ALARMS(RestAction.DELETE, "/rest/fault/v1/forward-rules?subscribeURL={0}"),

        // 推送告警
        PUSH_ALARM_TO_FM(RestAction.PUT, "/rest/fault/v1/alarms");

        private final RestAction method;
        private final String url;

        public RestAction method() {
            return method;
        }

        public String url() {
            return url;
        }

        /**
         * Replaces numbered placeholders using MessageFormat; for UNSUBSCRIBE_ALARMS,
         * formatUrl("abc") yields "/rest/fault/v1/forward-rules?subscribeURL=abc". MessageFormat
         * treats single quotes in the pattern specially and formats number arguments with
         * grouping, such as 1,000.
         */
        public String formatUrl(Object... paramsArray) {
            return MessageFormat.format(this.url, paramsArray);
        }

        ADDRESS(RestAction method, String url) {
            this.method = method;
            this.url = url;
        }
    }
}
