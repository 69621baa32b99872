/*
 * Serves two read-only statistics endpoints over services: one aggregates services by a JSON
 * filter expression and a group-by string, and the other counts services per month over a year and
 * month range. Both methods only declare request binding and bean-validation limits, then forward
 * every argument unchanged to the shared, lazily injected delegate. The delegate does the
 * querying, and any ServiceException it throws reaches the caller unchanged.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceStatisticsResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.MonthStatistics;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;

import java.util.List;

import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 服务统计
 * 
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceStatisticsResource")
@Path("/dsoe-management/v1/service-statistics")
@Lazy(false)
@Target("ServiceStatisticsResource")
public class ServiceStatisticsResource{


/**
 * Spring injects a lazy-resolution proxy, so the delegate bean is resolved on first use; both
 * endpoints share it.
 */
@Autowired
@Lazy
private ServiceStatisticsResourceDelegate delegate;

/**
* 
* 根据过滤条件和分组条件统计服务信息
* @param filter 过滤条件，为json格式数组，格式为[{field:x, value:[v1,v2,…,vn], operator:[eq/ne/in/like/lt/le/gt/ge/null/notnull], combination:[and,or], parenthesis:[(,)]},...]最多支持20个过滤
* <br/><br/>参数示例：[{"field":"id","value":["03f28919-544c-4d31-ac46-391b18f7393a"],"operator":["eq"],"combination":"or","parenthesis":["(",")"]},{"field":"onlineTime","value":["2016-07-05 00:00:00"],"operator":["ge"],"combination":"and","parenthesis":["(",")"]},{"field":"onlineTime","value":["2016-07-06 00:00:00"],"operator":["le"],"combination":"and","parenthesis":["(",")"]}]
* @param groupby 分组条件
* @return  统计结果
 */
@GET
@Consumes("application/json")
@Produces("application/json")

public StatisticResult statisticService(HttpContext context,@Size(max=8192,min=0) @QueryParam(value="filter")String filter, @Size(max=500,min=0) @QueryParam(value="groupby")String groupby) throws ServiceException {
       // The filter is capped at 8192 characters and groupby at 500, with a minimum of 0, so
       // either may be empty or omitted and still reach the delegate as given.
       return delegate.statisticService(context,filter, groupby);
}



/**
 * Bounds are checked field by field only: years must be 0 to 9999 and months 1 to 12, and all four
 * are required. Nothing here relates start to end, so startYear=2020, startMonth=5, endYear=2019,
 * endMonth=1 passes validation. timeZoneOffset is optional and is a Long because its bound of
 * ±4294967295 exceeds the int range.
 */
@GET
@Path("/quantity-of-month")
@Consumes("application/json")
@Produces("application/json")

public List<MonthStatistics> statisticServiceByMonth(HttpContext context,@javax.validation.constraints.Max(9999) @javax.validation.constraints.Min(0) @javax.validation.constraints.NotNull  @QueryParam(value="startYear")java.lang.Integer startYear, @javax.validation.constraints.Max(12) @javax.validation.constraints.Min(1) @javax.validation.constraints.NotNull  @QueryParam(value="startMonth")java.lang.Integer startMonth, @javax.validation.constraints.Max(9999) @javax.validation.constraints.Min(0) @javax.validation.constraints.NotNull  @QueryParam(value="endYear")java.lang.Integer endYear, @javax.validation.constraints.Max(12) @javax.validation.constraints.Min(1) @javax.validation.constraints.NotNull  @QueryParam(value="endMonth")java.lang.Integer endMonth, @javax.validation.constraints.Max(4294967295L) @javax.validation.constraints.Min(-4294967295L) @QueryParam(value="timeZoneOffset")Long timeZoneOffset) throws ServiceException {
       return delegate.statisticServiceByMonth(context,startYear, startMonth, endYear, endMonth, timeZoneOffset);
}













}
