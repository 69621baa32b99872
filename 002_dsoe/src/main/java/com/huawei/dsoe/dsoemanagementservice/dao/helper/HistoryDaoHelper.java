/*
 * Builds the short history list for one service. It checks the ID as a UUID and turns it into the
 * byte form the mapper queries by. It then loads that service's ServiceInfoPo rows through the
 * given mapper and turns each row into a BriefServiceHistory. Each entry carries the impl ID,
 * create and update times formatted for the request's HttpContext, a rollback flag, and the
 * request info looked up through RequestDao.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.helper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.catalog.LocalServicePackageAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.HistoryServiceInfoMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceInfoPo;
import com.huawei.dsoe.dsoemanagementservice.model.BriefServiceHistory;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.util.ServiceTypeVersionUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class HistoryDaoHelper {

    @Resource
    @Lazy
    private RequestDao requestDao;

    public List<BriefServiceHistory> getBriefServiceHistories(HistoryServiceInfoMapper mapper, HttpContext context, String serviceID) throws ServiceException {
        UUIDUtils.checkUuid(serviceID);
        byte[] serviceIdByte = MOPOConverter.toByte(serviceID);
        List<ServiceInfoPo> serviceInfos = Exceptions.of(() -> mapper.queryByIds(Collections.singletonList(serviceIdByte)));
        List<BriefServiceHistory> briefServiceHistories = new ArrayList<>();
        // No rows gives an empty list, never null.
        if (CollectionUtils.isNotEmpty(serviceInfos)) {
            // Every row is compared against one target: the current package version for the first
            // row's service type.
            String serviceType = serviceInfos.get(0).getServiceType();
            String targetVersion = LocalServicePackageAdapter.getCurrVersionByServiceType(serviceType);
            for (ServiceInfoPo serviceInfoPo : serviceInfos) {
                BriefServiceHistory briefServiceHistory = new BriefServiceHistory();
                briefServiceHistory.setImplID(MOPOConverter.toStr(serviceInfoPo.getImplID()));
                briefServiceHistory.setUpdateTime(TimeConverterUtil.getDateFormatByHttpContext(serviceInfoPo.getUpdateTime(), context));
                briefServiceHistory.setCreateTime(TimeConverterUtil.getDateFormatByHttpContext(serviceInfoPo.getCreateTime(), context));
                // A row can be rolled back only when compareYVersion accepts its service type
                // version against that current package version.
                boolean canRollback = ServiceTypeVersionUtil.compareYVersion(serviceInfoPo.getServiceTypeVersion(), targetVersion);
                briefServiceHistory.setCanRollback(canRollback);
                // Each row costs one RequestDao lookup; its byte request ID is turned back into a
                // string first.
                RequestInfo requestInfo = requestDao.getMoWithoutExById(MOPOConverter.toStr(serviceInfoPo.getRequestID()));
                briefServiceHistory.setRequestInfo(requestInfo);
                briefServiceHistories.add(briefServiceHistory);
            }
        }
        return briefServiceHistories;
    }
}
