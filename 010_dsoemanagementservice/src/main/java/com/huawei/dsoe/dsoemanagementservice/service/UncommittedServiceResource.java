/*
 * Gives read access to uncommitted services under one base path. It offers a paged list of them,
 * paged and statistical queries over a draft's child implementation nodes, and a lookup of one
 * service by ID. Each method binds and validates its parameters, forwards them in order to the
 * lazily injected delegate, and returns the delegate's result unchanged. The two node queries are
 * mapped to POST even though they read only query parameters and no body, so clients must send
 * POST to reach them.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DefaultValue;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.UncommittedServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;

import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 待提交服务资源
 * 
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.UncommittedServiceResource")
@Path("/dsoe-management/v1/uncommitted-services")
@Lazy(false)
@Target("UncommittedServiceResource")
public class UncommittedServiceResource{


/**
 * Spring injects a lazy-resolution proxy, so the delegate bean is resolved on first use; all four
 * endpoints share it.
 */
@Autowired
@Lazy
private UncommittedServiceResourceDelegate delegate;

/**
* 
* 查询待提交服务列表
* @param limit 查询返回的最大服务数量
* @param offset 指定从服务列表的第offset个开始返回
* @param sort 排序字段，filed = [ field1,field2....]
* @param sortType 升降序方式，sortType =[ desc,asc...] 的顺序根据排序字段来定
* @param filter 过滤条件
* @return  返回服务列表
 */
@GET

@Consumes("application/json")
@Produces("application/json")

public BatchQueryResult getUncommittedServiceList(HttpContext context,@javax.validation.constraints.Max(1000) @javax.validation.constraints.Min(1) @QueryParam(value="limit") @DefaultValue("10") Integer limit, @javax.validation.constraints.Max(5000000) @javax.validation.constraints.Min(0) @QueryParam(value="offset") @DefaultValue("0") Integer offset, @Size(max=255,min=0) @QueryParam(value="sort")String sort, @QueryParam(value="sortType") @DefaultValue("asc") String sortType, @Size(max=2048,min=0) @QueryParam(value="filter")String filter) throws ServiceException {
       // Unlike the v2 service list, sort has no default here, so an omitted sort reaches the
       // delegate unset. limit defaults to 10 within 1 to 1000, offset to 0 within 0 to 5000000,
       // and sortType to asc. filter is capped at 2048 characters.
       return delegate.getUncommittedServiceList(context,limit, offset, sort, sortType, filter);
}



/**
* 
* 根据父节点对应的待提交服务查询相应的子节点列表
* @param nodeType 资源类型
* @param filter Filter[]表达式
* @param limit 查询返回的最大服务NE节点数量
* @param offset 指定从服务列表的第offset个开始返回
* @param sort 排序字段，多个字段用,分隔，field = [field1,field2....]
* @param sortType 升降序方式，多个字段用,分隔，sortType=[desc,asc...]的顺序根据排序字段来定，默认为asc，即升序
* @param needCount 是否返回总的数目
* @return  返回服务列表和列表总条目数
 */
@POST
@Path("/get-drafting-impl-nodes")
@Consumes("application/json")
@Produces("application/json")

public BatchSubServiceQueryResult getDraftingImplNodes(HttpContext context,@javax.validation.constraints.NotNull  @QueryParam(value="nodeType")String nodeType, @QueryParam(value="filter")String filter, @javax.validation.constraints.Max(1000) @javax.validation.constraints.Min(1) @QueryParam(value="limit") @DefaultValue("10") Integer limit, @javax.validation.constraints.Max(5000000) @javax.validation.constraints.Min(0) @QueryParam(value="offset") @DefaultValue("0") Integer offset, @Size(max=255,min=0) @QueryParam(value="sort")String sort, @QueryParam(value="sortType") @DefaultValue("asc") String sortType, @QueryParam(value="needCount") @DefaultValue("true") Boolean needCount) throws ServiceException {
       // Uses the same parameter rules as the sub-service list. nodeType only has to be non-null,
       // filter has no length cap, sort has no default, and needCount defaults to true, so
       // counting happens unless the caller turns it off.
       return delegate.getDraftingImplNodes(context,nodeType, filter, limit, offset, sort, sortType, needCount);
}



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
 *      template:模板id：String asDefault：TRUE
 *      minPrecision:粒度：String asDefault：TRUE
 *      positionId:位置id——如：subcard，subrack,etc.：String asDefault：TRUE
 *      parameters:参数：Object asDefault：TRUE
 * @param groupby 分组条件
 * @return  子业务统计信息
 */
@POST
@Path("/statistics-drafting-impl-nodes")
@Consumes("application/json")
@Produces("application/json")

public StatisticResult statisticDraftingImplNodes(HttpContext context,@Size(max=255,min=1) @javax.validation.constraints.NotNull  @QueryParam(value="nodeType")String nodeType, @Size(max=4096,min=0) @QueryParam(value="filter")String filter, @Size(max=500,min=0) @QueryParam(value="groupby")String groupby) throws ServiceException {
       // Uses the same limits as the subserviceimpl-statistics endpoint: nodeType must be 1 to 255
       // characters, filter up to 4096 and groupby up to 500. Only the HTTP method differs, since
       // this one is bound to POST.
       return delegate.statisticDraftingImplNodes(context,nodeType, filter, groupby);
}



 /**
 * 查询待提交服务
 * @param  serviceID 服务id
 * @param  isSimple 查询服务时是否只返回简单字段
 */
@GET
@Path("/{serviceID}")
@Consumes("application/json")
@Produces("application/json")

public ServiceInformation getUncommittedService(HttpContext context,@javax.validation.constraints.Pattern(regexp="[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @javax.validation.constraints.NotNull  @PathParam(value="serviceID")String serviceID, @QueryParam(value="isSimple") @DefaultValue("false") String isSimple) throws ServiceException {
       // serviceID must be a hex UUID in the 8-4-4-4-12 layout. isSimple is bound as a String
       // defaulting to "false" rather than as a Boolean, so any text, such as "yes", passes
       // validation and reaches the delegate as it is.
       return delegate.getUncommittedService(context,serviceID, isSimple);
}








}
