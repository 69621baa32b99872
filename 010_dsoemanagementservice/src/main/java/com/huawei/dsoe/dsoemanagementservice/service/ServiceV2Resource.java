/*
 * Lists services through the v2 base path with paging, sorting, filtering and four boolean flags,
 * and returns a BatchQueryResult holding the list and, optionally, the total count. The single GET
 * method gives every query parameter except filter a default value and bounds, then passes all of
 * them to the lazily injected delegate in declared order.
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
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceV2ResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;

import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 服务列表
 * 
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceV2Resource")
@Path("/dsoe-management/v2/services")
@Lazy(false)
@Target("ServiceV2Resource")
public class ServiceV2Resource{


/**
 * Spring injects a lazy-resolution proxy, so the delegate bean is resolved on first use.
 */
@Autowired
@Lazy
private ServiceV2ResourceDelegate delegate;

/**
* 
* 根据过滤条件、排序条件、分页和数量查询服务列表信息
* @param filter 过滤条件，为json格式数组，格式为[{field:x, value:[v1,v2,…,vn], operator:[eq/ne/in/like/lt/le/gt/ge/null/notnull], combination:[and,or], parenthesis:[(,)]},...]最多支持20个过滤
* <br/><br/>参数示例：[{"field":"id","value":["03f28919-544c-4d31-ac46-391b18f7393a"],"operator":["eq"],"combination":"or","parenthesis":["(",")"]},{"field":"onlineTime","value":["2016-07-05 00:00:00"],"operator":["ge"],"combination":"and","parenthesis":["(",")"]},{"field":"onlineTime","value":["2016-07-06 00:00:00"],"operator":["le"],"combination":"and","parenthesis":["(",")"]}]
* @param limit 查询返回的最大服务数量
* @param offset 指定从服务列表的第offset个开始返回
* @param sort 排序字段，多个字段用,分隔，field = [field1,field2....]
* @param sortType 升降序方式，多个字段用,分隔，sortType=[desc,asc...]的顺序根据排序字段来定
* @param includeAll 是否包括全体业务
* @param needCount 是否返回总的数目
* @param includeRecycle filter中是否包涵回收站的信息，若filter中有deletedTime，则默认包括回收站；若filter中无deletetime，则默认不包括回收站；此字段数据库中可直接过滤
* @param isSimple 查询的列表是否是简单列表
* @return  返回服务列表和列表总条目数
 */
@GET
@Consumes("application/json")
@Produces("application/json")

public BatchQueryResult getServiceList(HttpContext context,@javax.validation.constraints.Max(1000) @javax.validation.constraints.Min(1) @QueryParam(value="limit") @DefaultValue("10") Integer limit, @javax.validation.constraints.Max(5000000) @javax.validation.constraints.Min(0) @QueryParam(value="offset") @DefaultValue("0") Integer offset, @Size(max=255,min=0) @QueryParam(value="sort") @DefaultValue("intent.name") String sort, @QueryParam(value="sortType") @DefaultValue("asc") String sortType, @Size(max=2048,min=0) @QueryParam(value="filter")String filter, @QueryParam(value="includeAll") @DefaultValue("false") Boolean includeAll, @QueryParam(value="needCount") @DefaultValue("true") Boolean needCount, @QueryParam(value="includeRecycle") @DefaultValue("false") Boolean includeRecycle, @QueryParam(value="isSimple") @DefaultValue("false") Boolean isSimple) throws ServiceException {
       // With an empty query string, the delegate receives limit 10, offset 0, sort intent.name,
       // sortType asc, no filter, includeAll false, needCount true, includeRecycle false and
       // isSimple false. limit must stay within 1 to 1000 and offset within 0 to 5000000, so
       // limit=1001 or offset=-1 is rejected. sort is capped at 255 characters and filter at 2048,
       // while sortType has no validation here.
       return delegate.getServiceList(context,limit, offset, sort, sortType, filter, includeAll, needCount, includeRecycle, isSimple);
}













}
