/*
 * Empties the service recycle bin, either on a schedule-style sweep or on explicit user requests.
 * cleanRecycle counts services older than a configurable number of days, fetches and deletes them
 * in passes, and writes one audit log with the retention days and the number removed.
 * deleteRecycleService and deleteRecycleServices delete chosen services, but only those in the
 * TERMINATED provision state. Every deletion locks the service id, delegates to
 * RecycleCleanDeleteHandlerImpl.delAllResource, and unlocks in a finally block.
 */
package com.huawei.dsoe.dsoemanagementservice.service.impl;

import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.biz.audit.ann.LogSeverity;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.SimpleServiceDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.model.DeleteResult;
import com.huawei.dsoe.dsoemanagementservice.model.FailInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;
import com.huawei.dsoe.dsoemanagementservice.paracfg.provider.RegisterURLToConfig;
import com.huawei.netmatrix.unicbb.proxy.systemlog.AuditLog;
import com.huawei.netmatrix.unicbb.proxy.systemlog.SystemLogUtil;
import com.huawei.netmatrix.unicbb.util.system.SysEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Lazy
@Component
public class RecycleServiceCleanImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecycleServiceCleanImpl.class);

    /**
     * Retention in days used when the configured value is empty or outside 2 to 90.
     */
    private static final int TIME = 30;

    /**
     * Divisor for the number of fetch passes in cleanRecycle, not a query size.
     */
    private static final int SELECT_COUNT = 100;

    private static final int ZERO = 0;

    private static final String DOMAIN = "DSOE";

    // 回收站服务保存时间
    private static final String SERVICE_HISTORY_SAVE_TIME = "serviceRecycleSaveTime";

    // 回收站服务保存时间最小为 2 天
    private static final int SAVE_TIME_MIN = 2;

    // 回收站服务保存时间最大为 90天
    private static final int SAVE_TIME_MAX = 90;

    // 回收站服务清理日志的默认审计来源
    private static final String DSOE_RECYCLE_CLEAN_SOURCE = "dsoemanagement.syslog.recycle.clean.source";

    // 回收站服务清理日志的默认操作
    private static final String DSOE_RECYCLE_CLEAN_OPERATION = "dsoemanagement.syslog.recycle.clean.operation";

    // 回收站服务清理日志的保存时间
    private static final String DSOE_RECYCLE_CLEAN_SAVETIME = "dsoemanagement.syslog.recycle.clean.savetime";

    // 清理的数量
    private static final String DSOE_RECYCLE_CLEAN_COUNT = "dsoemanagement.syslog.recycle.clean.count";

    @Lazy
    @Resource(name = "serviceDao")
    private ServiceDao serviceDao;

    @Lazy
    @Resource
    private SimpleServiceDao simpleServiceDao;

    @Resource
    private LockOperator lockOperator;

    @Resource
    @Lazy
    private RecycleCleanDeleteHandlerImpl recycleCleanDeleteHandler;

    /**
     * The retention days are read here for the audit text and read again inside getDeadline, so
     * both use the configuration as it stands at each call.
     */
    public void cleanRecycle(HttpContext context) throws ServiceException {

        LOGGER.warn("recycle Service Clean");

        int time = getTimeFromParaCfg();
        try {
            long deadline = getDeadline();
            long overdueNum = serviceDao.countOverdueRecycleService(deadline);
            List<String> serviceDeleteList = new ArrayList<>();
            // Runs overdueNum / 100 + 1 passes; for 230 overdue services i goes 0, 1, 2, each pass
            // calling getOverdueRecycleService with the same deadline.
            for (int i = 0; i <= overdueNum / SELECT_COUNT; i++) {
                List<ServiceInfo> serviceList = serviceDao.getOverdueRecycleService(deadline);
                if (CollectionUtils.isNotEmpty(serviceList)) {
                    for (ServiceInfo serviceInfo : serviceList) {
                        String id = serviceInfo.getId();
                        try {
                            // A ServiceException while deleting one service is logged and the
                            // sweep moves to the next, so one bad service does not stop the rest;
                            // only successfully deleted ids are counted.
                            lockOperator.lock(id, 0);
                            recycleCleanDeleteHandler.delAllResource(id);
                            serviceDeleteList.add(id);
                        } catch (ServiceException e) {
                            LOGGER.warn("recycle Service:{} delete exception", id);
                        } finally {
                            lockOperator.unLock(id);
                        }
                    }
                }
            }
            // The success log reports how many services were deleted, which can be fewer than
            // overdueNum.
            SystemLogUtil.writeSystemLog(constructSysLog(time, serviceDeleteList.size(), AuditResult.SUCCESSFUL, ""));
        } catch (ServiceException e) {
            LOGGER.error("recycle Service Clean Exception", e);
            String exception = ExceptionTranslateHelper.formatException(e, "");
            SystemLogUtil.writeSystemLog(constructSysLog(time, ZERO, AuditResult.FAILURE, exception));
            throw e;
        }
    }

    // 获取过期时间
    private long getDeadline() {
        int time = getTimeFromParaCfg();
        // Deadline in epoch milliseconds: now minus the retention days; with 30 days, anything
        // recycled before 30 days ago is overdue.
        return DateUtils.addDays(new Date(), -time).getTime();
    }

    // 获取paracfg的时间，默认30天
    private int getTimeFromParaCfg() {
        String saveTime = RegisterURLToConfig.getFromParamCfg(DOMAIN, SERVICE_HISTORY_SAVE_TIME);

        // An unset or empty parameter falls back to 30 days.
        if (StringUtils.isEmpty(saveTime)) {
            return TIME;
        }

        // A non-numeric value makes Integer.parseInt throw NumberFormatException, which this
        // method does not catch.
        int saveTimeInt = Integer.parseInt(saveTime);

        // Both bounds are inclusive: "2" and "90" are used as given, while "1" or "91" fall back
        // to 30.
        if (saveTimeInt >= SAVE_TIME_MIN && saveTimeInt <= SAVE_TIME_MAX) {
            return saveTimeInt;
        }

        return TIME;
    }

    // 构造系统日志
    private AuditLog constructSysLog(int time, int count, AuditResult result, String detail) {
        Locale loc = SysEnvironment.getLocale();
        String operation = ResourceUtil.getMessage(DSOE_RECYCLE_CLEAN_OPERATION, loc);
        String source = ResourceUtil.getMessage(DSOE_RECYCLE_CLEAN_SOURCE, loc);

        // Detail text is three lines: the retention label and days, the count label and number,
        // then the caller's detail (empty on success, the formatted exception on failure).
        String sysDetail = ResourceUtil.getMessage(DSOE_RECYCLE_CLEAN_SAVETIME, loc) + ":" + time
            + System.lineSeparator() + ResourceUtil.getMessage(DSOE_RECYCLE_CLEAN_COUNT, loc) + ":" + count
            + System.lineSeparator() + detail;

        return new AuditLog(operation, LogSeverity.RISK, result, source, sysDetail);
    }

    public void deleteRecycleService(String serviceID) throws ServiceException {
        SimpleServiceInfo serviceInfo = simpleServiceDao.querySimpleServiceInfoById(serviceID);
        // An unknown id is ignored without error.
        if (serviceInfo == null) {
            return;
        }
        if (ProvisionStateEnum.TERMINATED.getName().equals(serviceInfo.getProvisonState())) {
            try {
                // delAllResource runs under the service lock; any ServiceException it throws
                // propagates after the lock is released.
                lockOperator.lock(serviceID, 0);
                recycleCleanDeleteHandler.delAllResource(serviceInfo.getId());
            } finally {
                lockOperator.unLock(serviceID);
            }
        } else {
            // A service not in TERMINATED state is refused with a 400 carrying its name.
            throw new BadReqException(ExceptionErrorCode.REQUESTPARAM_SWAGGER_VALIDATE_ERROR,
                400, new String[]{serviceInfo.getName()});
        }
    }

    /**
     * Processes each service independently and gathers failures instead of stopping; ids is used
     * only in the summary error message.
     */
    public DeleteResult deleteRecycleServices(List<ServiceInfo> serviceInfos, String ids) throws ServiceException {
        List<FailInfo> failLists = new ArrayList<>();
        for (ServiceInfo serviceInfo : serviceInfos) {
            // Null entries are skipped and are not reported as failures.
            if (serviceInfo == null) {
                continue;
            }
            FailInfo failList = new FailInfo();
            failList.setId(serviceInfo.getId());
            failList.setName(serviceInfo.getName());
            if (serviceInfo.getProvisonState().equals(ProvisionStateEnum.TERMINATED.getName())) {
                try {
                    lockOperator.lock(serviceInfo.getId(), 0);
                    recycleCleanDeleteHandler.delAllResource(serviceInfo.getId());
                } catch (ServiceException e) {
                    failList.setErrorInfo(ExceptionTranslateHelper.formatException(e, serviceInfo.getName()));
                    failLists.add(failList);
                } finally {
                    lockOperator.unLock(serviceInfo.getId());
                }
            } else {
                // A non-TERMINATED service is not thrown as an error here; it becomes a 400-coded
                // fail entry with its id and name.
                BadReqException badReqException =
                    new BadReqException(ExceptionErrorCode.REQUESTPARAM_SWAGGER_VALIDATE_ERROR,
                        400, new String[]{serviceInfo.getName()});
                failList.setErrorInfo(ExceptionTranslateHelper.formatException(badReqException, serviceInfo.getName()));
                failLists.add(failList);
            }
        }

        DeleteResult deleteResult = new DeleteResult();
        // The overall code is 200 only when nothing failed; one failure makes it 500 with a
        // summary error built from ids and the per-service fail list.
        if (CollectionUtils.isEmpty(failLists)) {
            deleteResult.setResultHTTPCode(200);
        } else {
            deleteResult.setResultHTTPCode(500);

            deleteResult.setExceptionInfo(ExceptionTranslateHelper.formatException(
                new BadReqException(ExceptionErrorCode.FAIL_DELETE_SERVICES, 500, new String[]{ids}), ids));

            deleteResult.setFailList(failLists);
        }
        return deleteResult;
    }

}
