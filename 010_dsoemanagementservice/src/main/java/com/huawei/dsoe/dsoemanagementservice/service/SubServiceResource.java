/*
 * Exposes two read endpoints for NE-level sub-service implementations: a statistics call at
 * /subserviceimpl-statistics and a paged list at /subserviceimpls. Both require a nodeType query
 * parameter that selects the resource type, and both accept an optional filter expression. Each
 * method hands its bound values unchanged to the lazily injected delegate and returns the
 * delegate's result, letting any ServiceException pass through.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DefaultValue;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.SubServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;

import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * NE级子业务
 * 
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.SubServiceResource")
@Path("/dsoe-management/v1")
@Lazy(false)
@Target("SubServiceResource")
public class SubServiceResource{


/**
 * Spring injects a lazy-resolution proxy, so the delegate bean is resolved on first call; both
 * endpoints share it.
 */
@Autowired
@Lazy
private SubServiceResourceDelegate delegate;

 /**
 * 根据业务过滤条件获取子业务统计信息
 * @param nodeType 资源类型
 * @param filter  过滤条件
 *      属性名称 属性含义 属性类型 是否允许为空 支持过滤
 *      id:id：String asDefault：TRUE
 *      nodeType:资源类型：String asDefault：TRUE
 *      managedObject:管理对象：String asDefault：TRUE
 *      serviceId:业务Id：String asDefault：TRUE
 *      state:状态：String asDefault：TRUE
 *      deviceList:设备列表——存储资源id：String[] asDefault：TRUE
 *      vpnList:vpn列表——存储资源id：String[] asDefault：TRUE
 *      templateId:模板id：String asDefault：TRUE
 *      minPrecision:粒度：String asDefault：TRUE
 *      positionId:位置id如：subcard，subrack,etc.：String asDefault：TRUE
 *      parameters:参数：Object asDefault：TRUE
 * @param groupby 分组条件
 * @return  统计结果
 */
@GET
@Path("/subserviceimpl-statistics")
@Consumes("application/json")
@Produces("application/json")

public StatisticResult statisticSubServiceImpls(HttpContext context,@Size(max=255,min=1) @javax.validation.constraints.NotNull  @QueryParam(value="nodeType")String nodeType, @Size(max=4096,min=0) @QueryParam(value="filter")String filter, @Size(max=500,min=0) @QueryParam(value="groupby")String groupby) throws ServiceException {
       // nodeType must be 1 to 255 characters, so an empty value is rejected here. filter (up to
       // 4096 characters) and groupby (up to 500) may be empty or absent.
       return delegate.statisticSubServiceImpls(context,nodeType, filter, groupby);
}



/**
* 
* 根据过滤条件、排序条件、分页和数量查询NE子业务列表信息
* @param nodeType 资源类型
* @param filter 过滤条件，为json格式数组，格式为[{field:x, value:[v1,v2,…,vn], operator:[eq/ne/in/like/lt/le/gt/ge/null/notnull], combination:[and,or], parenthesis:[(,)]},...]最多支持20个过滤
* <br/><br/>参数示例：[{"field":"id","value":["03f28919-544c-4d31-ac46-391b18f7393a"],"operator":["eq"],"combination":"or","parenthesis":["(",")"]},{"field":"onlineTime","value":["2016-07-05 00:00:00"],"operator":["ge"],"combination":"and","parenthesis":["(",")"]},{"field":"onlineTime","value":["2016-07-06 00:00:00"],"operator":["le"],"combination":"and","parenthesis":["(",")"]}]
* @param limit 查询返回的最大服务数量
* @param offset 指定从服务列表的第offset个开始返回
* @param sort 排序字段，多个字段用,分隔，field = [field1,field2....]
* @param sortType 升降序方式，多个字段用,分隔，sortType=[desc,asc...]的顺序根据排序字段来定
* @param needCount 是否返回总的数目
* @return  返回服务列表和列表总条目数
 */
@GET
@Path("/subserviceimpls")
@Consumes("application/json")
@Produces("application/json")

public BatchSubServiceQueryResult getSubServiceImpls(HttpContext context,@javax.validation.constraints.NotNull  @QueryParam(value="nodeType")String nodeType, @QueryParam(value="filter")String filter, @javax.validation.constraints.Max(1000) @javax.validation.constraints.Min(1) @QueryParam(value="limit") @DefaultValue("10") Integer limit, @javax.validation.constraints.Max(5000000) @javax.validation.constraints.Min(0) @QueryParam(value="offset") @DefaultValue("0") Integer offset, @Size(max=255,min=0) @QueryParam(value="sort")String sort, @QueryParam(value="sortType") @DefaultValue("asc") String sortType, @QueryParam(value="needCount") @DefaultValue("true") Boolean needCount) throws ServiceException {
       // Validation is looser than in the statistics call: nodeType only has to be non-null, so an
       // empty string passes, and filter has no length cap. sort has no default and may reach the
       // delegate unset. limit defaults to 10 within 1 to 1000, offset defaults to 0 within 0 to
       // 5000000, sortType defaults to asc and needCount to true.
       return delegate.getSubServiceImpls(context,nodeType, filter, limit, offset, sort, sortType, needCount);
}












}
