/*
 * Runs paged, filtered and sorted service queries in two steps. First a mapper returns the ordered
 * page of service ids, then a ServiceDao loads the full services and they are rearranged to follow
 * that id order. The filter parameters are first converted into a single index PO, which drives
 * the JSON-path check, the id query and the count query. Committed and uncommitted services are
 * read through different DAOs. Recycle-bin queries always use the committed conversion and the
 * committed DAO.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.FilterConverterV2;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.helper.MainTableProcessHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.FilterSortPageMapperV2;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.RecycleServiceMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.TableType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.po.LikeQuerySortPageOnServiceFilterOnIndexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceInfoPo;
import com.huawei.dsoe.dsoemanagementservice.dao.processor.QueryLogicProcessor;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 根据条件进行分页查询
 */
@Component
@Lazy
public class ServiceFilterSortPageImpl {

    @Resource
    @Lazy
    private FilterConverterV2 filterCvtV2;

    /**
     * Loads the details of committed services; any other commit type, including null, reads
     * through uncommittedDao.
     */
    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Resource(name = "uncommittedServiceDao")
    @Lazy
    private ServiceDao uncommittedDao;

    @Resource
    @Lazy
    private QueryLogicProcessor queryLogicProcessor;


    /**
     * 根据过滤条件排序分页查询服务
     *
     * @param filterParams      请求传参
     * @param serviceInfoMapper 服务映射
     * @param commitType        提交状态
     * @param needCount         是否需要分页总数
     * @return 查询出的分页服务信息
     * @throws ServiceException 包装异常
     */
    public BatchQueryResult<ServiceInfo> getByFilterSortPageV2(FilterParams filterParams,
        FilterSortPageMapperV2 serviceInfoMapper, CommitType commitType, Boolean needCount) throws ServiceException {
        //拼装参数
        LikeQuerySortPageOnServiceFilterOnIndexPo filterIndexPo = filterCvtV2
            .toSortPageOnServiceFilterOnIndexV2(filterParams, commitType);
        //json path有值且结果为空
        boolean checkJsonPathEmpty = queryLogicProcessor.checkAndProcJsonpathCondition(filterIndexPo);
        // When the JSON-path check reports that its condition can match nothing, an empty result
        // is returned and neither the id query nor the count query runs.
        if (checkJsonPathEmpty) {
            return new BatchQueryResult<>();
        }

        // 判断是否强制走主表
        MainTableProcessHelper.fillAndProcessMainTable(filterIndexPo);
        // 查询服务ID列表
        List<String> serviceIdList = filterQueryServiceIds(filterIndexPo, serviceInfoMapper);

        // 基于ID列表，从对应表中查询服务信息列表
        List<ServiceInfo> dbServiceInfoList =
            CommitType.COMMITTED == commitType ? serviceDao.getMoByIdsWithoutReqEx(serviceIdList)
                : uncommittedDao.getMoByIdsWithoutReqEx(serviceIdList);

        // Indexes the loaded services by id so that the list can be rebuilt in the order of the id
        // query rather than the DAO's order.
        Map<String, ServiceInfo> dbServiceInfoMap = Maps.newHashMap();
        dbServiceInfoList.forEach(serviceInfo -> dbServiceInfoMap.put(serviceInfo.getId(), serviceInfo));

        // 依据uuidList，组装成有序列表
        List<ServiceInfo> serviceInfoList = Lists.newArrayList();
        // Each page id gives one entry at its own position; an id that the DAO did not return
        // becomes a null entry.
        serviceIdList.forEach(serviceId -> serviceInfoList.add(dbServiceInfoMap.get(serviceId)));

        // 查询条件总数
        Long totalNum = -1L;
        // A null or true needCount runs the count query; false skips it and the result reports -1
        // as the total.
        if (Objects.isNull(needCount) || needCount) {
            totalNum = Exceptions.of(() -> serviceInfoMapper.filterQueryServicesCount(filterIndexPo));
        }
        // A null count from the mapper is reported as 0.
        return new BatchQueryResult<>(serviceInfoList, totalNum == null ? 0L : totalNum);
    }

    /**
     * 根据过滤条件查询回收站服务
     *
     * @param filterParams         请求传参
     * @param recycleServiceMapper 回收站服务映射
     * @return 查询出的分页服务信息
     * @throws ServiceException 包装异常
     */
    public BatchQueryResult<ServiceInfo> getByFilterRecycleService(FilterParams filterParams,
        RecycleServiceMapper recycleServiceMapper) throws ServiceException {
        //拼装参数
        LikeQuerySortPageOnServiceFilterOnIndexPo filterIndexPo = filterCvtV2
            .toSortPageOnServiceFilterOnIndexV2(filterParams, CommitType.COMMITTED);
        //json path有值且结果为空
        boolean checkJsonPathEmpty = queryLogicProcessor.checkAndProcJsonpathCondition(filterIndexPo);
        // Uses the same shortcut as the paged query: a JSON-path condition that matches nothing
        // gives an empty result.
        if (checkJsonPathEmpty) {
            return new BatchQueryResult<>();
        }

        // 查询回收站服务ID列表
        List<ServiceInfoPo> serviceInfoPoList = Exceptions.of(
            () -> recycleServiceMapper.filterSortQueryRecycleServices(filterIndexPo));
        List<String> serviceIdList = Lists.newArrayList();
        // A null row list from the mapper is treated as empty; each byte id is turned into a
        // string by MOPOConverter.
        if (serviceInfoPoList != null) {
            for (ServiceInfoPo serviceInfoPo : serviceInfoPoList) {
                serviceIdList.add(MOPOConverter.toStr(serviceInfoPo.getId()));
            }
        }

        // 基于serviceIdList, 获取服务对应信息
        List<ServiceInfo> dbServiceInfoList = serviceDao.getMoByIdsWithoutReqEx(serviceIdList);
        // Recycle-bin services are read through the committed DAO and reordered to the mapper's id
        // order, as in getByFilterSortPageV2.
        Map<String, ServiceInfo> dbServiceInfoMap = Maps.newHashMap();
        dbServiceInfoList.forEach(serviceInfo -> dbServiceInfoMap.put(serviceInfo.getId(), serviceInfo));

        // 依据serviceIdList，组装成有序列表
        List<ServiceInfo> serviceInfoList = Lists.newArrayList();
        serviceIdList.forEach(serviceId -> {
            serviceInfoList.add(dbServiceInfoMap.get(serviceId));
        });

        //查询条件总数
        Long totalNum = Exceptions.of(() -> recycleServiceMapper.filterQueryRecycleServicesCount(filterIndexPo));
        // The recycle-bin count is always queried, and a null count becomes 0.
        return new BatchQueryResult<>(serviceInfoList, totalNum == null ? 0L : totalNum);
    }


    /**
     * 过滤查询服务ID
     *
     * @param filterIndexPo     请求条件
     * @param serviceInfoMapper 服务信息映射
     * @return 查询出的服务ID列表
     * @throws ServiceException 包装异常
     */
    private List<String> filterQueryServiceIds(LikeQuerySortPageOnServiceFilterOnIndexPo filterIndexPo,
        FilterSortPageMapperV2 serviceInfoMapper) throws ServiceException {
        // With a sort PO, the sorted query runs against the table that filterSortQueryServiceIds
        // picks; without one, the unsorted filter query runs. A null result from either gives an
        // empty id list.
        List<byte[]> serviceByteIds =
            null != filterIndexPo.getSortPo() ? filterSortQueryServiceIds(filterIndexPo, serviceInfoMapper)
                : Exceptions.of(() -> serviceInfoMapper.filterQueryServices(filterIndexPo));
        List<String> serviceIdList = Lists.newArrayList();
        if (serviceByteIds != null) {
            for (byte[] byteServiceId : serviceByteIds) {
                serviceIdList.add(MOPOConverter.toStr(byteServiceId));
            }
        }
        return serviceIdList;
    }

    /**
     * Uses the main-table sorted query only when the PO's table type equals the MAINTABLE name;
     * any other value, including null, uses filterSortQueryServices.
     */
    private List<byte[]> filterSortQueryServiceIds(LikeQuerySortPageOnServiceFilterOnIndexPo filterIndexPo,
        FilterSortPageMapperV2 serviceInfoMapper) throws ServiceException {

        boolean isMainTable = TableType.MAINTABLE.getName().equals(filterIndexPo.getTableType());
        return isMainTable ?
            Exceptions.of(() -> serviceInfoMapper.mainTableFilterSortQueryServices(filterIndexPo)) :
            Exceptions.of(() -> serviceInfoMapper.filterSortQueryServices(filterIndexPo));
    }
}
