/*
 * Builds one OperationRecord through a fluent chain: build() stamps the creation time,
 * appendContext fills operator and terminal IP from the HTTP request, and appendAction sets the
 * action type and name. submit then sets the result and response and appends the record to a
 * ClosedLoopRecordInfo. All calls write into the same record instance.
 */
package com.huawei.dsoe.eca.model;

import com.google.common.net.InetAddresses;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.netmatrix.unicbb.restclient.resthelper.request.HttpContextUtil;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OperationRecordBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(OperationRecordBuilder.class);

    private static final String X_TERMINAL_IP = "x-terminal-ip";

    /**
     * The one record every call mutates; submit adds this exact instance to the caller's list, not
     * a copy.
     */
    private final OperationRecord record = new OperationRecord();

    /**
     * The timestamp is taken when build() is called, not when submit runs.
     */
    private OperationRecordBuilder() {
        record.setTimestamp(System.currentTimeMillis());
    }

    public static OperationRecordBuilder build() {
        return new OperationRecordBuilder();
    }


    public OperationRecordBuilder appendContext(HttpContext context) {
        // A null context, or one without a servlet request, is treated as a system-initiated
        // operation with no terminal IP.
        Optional<HttpServletRequest> request = Optional.ofNullable(context)
                .map(HttpContext::getHttpServletRequest);

        if (request.isPresent()) {
            String terminalIP = request.map(req -> req.getHeader(X_TERMINAL_IP)).orElse(null);
            // The x-terminal-ip header wins, and the login address is used only when the header is
            // absent. An empty header is not null, so it fails validation and leaves the terminal
            // IP unset.
            String ipAdd = Objects.isNull(terminalIP) ? HttpContextUtil.getLoginAddress(context) : terminalIP;
            if (isValidIPAddress(ipAdd)) {
                record.setTerminalIP(ipAdd);
            } else {
                LOGGER.error("x-terminal-ip is invalid ip address!");
            }

            // The operator is still set when the IP is rejected.
            record.setOperator(HttpContextUtil.getUserName(context));
        } else {
            record.setOperator("System");
        }

        return this;
    }

    public boolean isValidIPAddress(String ipAddress) {
        if (StringUtils.isEmpty(ipAddress)) {
            return false;
        }
        if ("localhost".equalsIgnoreCase(ipAddress)) {
            return true;
        }
        return InetAddresses.isInetAddress(ipAddress);
    }

    public OperationRecordBuilder appendAction(String actionType, String actionName) {
        record.setActionType(actionType);
        record.setActionName(actionName);
        return this;
    }

    /**
     * The result and response are written even when recordInfo is null, but the record is then
     * stored nowhere.
     */
    public void submit(ClosedLoopRecordInfo recordInfo, String actionResult,String response) {
        record.setActionResult(actionResult);
        record.setResponseResult(response);
        if (Objects.isNull(recordInfo)) {
            return;
        }
        // Creates the list lazily so the add below cannot hit a null list.
        if (Objects.isNull(recordInfo.getOperationRecords())) {
            recordInfo.setOperationRecords(new ArrayList<>());
        }
        recordInfo.getOperationRecords().add(record);
    }
}
