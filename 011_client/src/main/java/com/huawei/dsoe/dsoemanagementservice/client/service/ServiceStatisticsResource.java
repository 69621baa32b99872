/*
 * Client calls for a statistics REST service. There are four methods: a count query with optional
 * filter and groupby, and a per-month count over a year/month range, each in a blocking form that
 * parses the reply and an async form that hands the reply to a callback. Every method builds a GET
 * path, attaches the shared context headers, and sends through RestClientUtil using the shared
 * Restful instance and options. The Restful instance is created by the first call that finds it
 * null and is kept for later calls. Headers and options must be set before the calls that need
 * them.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.clientsdk.JsonUtil;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.dsoemanagementservice.model.MonthStatistics;
import com.huawei.dsoe.dsoemanagementservice.client.model.StatisticResult;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceStatisticsResource {

    /**
     * Request options passed unchanged to every call; null until setOption is called.
     */
    private RestfulOptions option = null;

    /**
     * Extra headers, copied into a request only when the map has entries; every call runs isEmpty
     * on it, so it must not be set to null.
     */
    private Map<String, String> contextHeader = new HashMap<String, String>(1);

    /**
     * Transport used by every request; when null at call time, the method fills it from
     * RestfulFactory and keeps it, so the first call fixes the instance for this object.
     */
    private Restful restFull = null;

    public ServiceStatisticsResource()
    {
    }

    /**
     * Lets callers supply the transport, such as a prepared or test instance, so the factory is
     * never consulted.
     */
    public ServiceStatisticsResource(Restful restFullout)
    {
        this.restFull = restFullout;
    }

    /**
     * 查看服务统计数量
     *
     *
     * @param filter
     * @param groupby
     *
     * @return StatisticResult
     * 
     */
    public StatisticResult statisticService(String filter, String groupby) throws ServiceException
    {
        String path = "/rest/dsoe-management/v1/service-statistics";

        if (null == restFull) {
            restFull = RestfulFactory.getRestInstance();
        }
        // A fresh parameter object per call, so headers from one request never carry into the
        // next.
        RestfulParametes restfulParameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            restfulParameters.setHeaderMap(contextHeader);
        }

        // Each non-null argument is folded into the path through RestClientUtil.parameterToString,
        // filter before groupby, and the returned string replaces path; with both null the bare
        // path is sent.
        if (filter != null) {
            path = RestClientUtil.parameterToString(path, "", "filter", filter);
        }

        if (groupby != null) {
            path = RestClientUtil.parameterToString(path, "", "groupby", groupby);
        }

        RestfulResponse rsp;

        // Blocking GET; the result is either a response object or null, and both cases are handled
        // below.
        rsp = RestClientUtil.invokeMethod("GET", path, restfulParameters, restFull, option);
        if (null != rsp) {
            // Integer division accepts any 2xx status: 200/100 and 204/100 both give 2, while
            // 302/100 gives 3 and goes to the error branch.
            if (rsp.getStatus() / 100 == 2)
            {
                StatisticResult dto = null;

                try {
                    dto = (StatisticResult) JsonUtil.unMarshal(
                            rsp.getResponseContent(),
                            new TypeReference<StatisticResult>() {
                            });
                } catch (Exception e) {
                    // A body that cannot be read as StatisticResult is reported as
                    // ServiceException bad_param with code 400, regardless of the HTTP status
                    // received.
                    throw new ServiceException("bad_param", 400);
                }

                return dto;
            }
            else
            {
                // Non-2xx replies become a ServiceException carrying the real status, this
                // method's name as description and the raw body as detail, so callers see the
                // server's own message.
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: statisticService"});
                exceptionArgs.setDetailArgs(new String[]{rsp.getResponseContent()});
                throw new ServiceException("bad status",
                        rsp.getStatus(),
                        exceptionArgs);
            }
        } else {
            // With no response object there is nothing to parse or report, so the caller gets null
            // instead of an exception and must check for it.
            return null;
        }
    }

    /**
     * 查看服务统计数量 异步调用
     *
     *
     * @param filter
     * @param groupby
     *
     * @return void
     * @throws ServiceException 当执行异常的时候抛出
     */
    public void asyncstatisticService(String filter, String groupby,
            final RestfulAsyncCallback callback) throws ServiceException
    {
        String path = "/rest/dsoe-management/v1/service-statistics";

        if (null == restFull)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restfulParameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            restfulParameters.setHeaderMap(contextHeader);
        }

        // Query building matches the blocking form, so both send the same path for the same
        // arguments.
        if (filter != null)
        path = RestClientUtil.parameterToString(path, "", "filter", filter);
        if (groupby != null)
        path = RestClientUtil.parameterToString(path, "", "groupby", groupby);

        // Returns once the request is handed over; status checks and parsing are left to the
        // callback, since this method does neither.
        RestClientUtil.invokeAsyncMethod("GET", path, restfulParameters, restFull, option, callback);
    }

    /**
     * 按月查询统计
     *
     *
     * @param startMonth
     * @param startYear
     * @param endMonth
     * @param endYear
     * @param timeZoneOffset
     *
     * @return List<MonthStatistics>
     * 
     */
    public List<MonthStatistics> statisticServiceByMonth(Integer startYear, Integer startMonth,Integer endYear, Integer endMonth,Long timeZoneOffset)throws ServiceException
    {
         // verify the required parameter 'startYear' is set
        if (startYear == null)
        {
            // The four range fields are required and timeZoneOffset is optional; these checks run
            // before any transport setup, so a missing field fails without creating a Restful
            // instance.
            throw new ServiceException("Missing the required parameter 'startYear' when calling statisticServiceByMonth", 400);
        }

        // verify the required parameter 'startMonth' is set
        if (startMonth == null) {
            throw new ServiceException("Missing the required parameter 'startMonth' when calling statisticServiceByMonth", 400);
        }

        // verify the required parameter 'endYear' is set
        if (endYear == null)
        {
            throw new ServiceException("Missing the required parameter 'endYear' when calling statisticServiceByMonth", 400);
        }

        // verify the required parameter 'endMonth' is set
        if (endMonth == null) {
            throw new ServiceException("Missing the required parameter 'endMonth' when calling statisticServiceByMonth", 400);
        }

        String path = "/rest/dsoe-management/v1/service-statistics/quantity-of-month";

        if (null == restFull) {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restfulParameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            restfulParameters.setHeaderMap(contextHeader);
        }

        // Parameters are appended in a fixed order: startYear, startMonth, endYear, endMonth, then
        // timeZoneOffset when given.
        if (startYear != null) {
            path = RestClientUtil.parameterToString(path, "", "startYear", startYear);
        }

        if (startMonth != null)
        {
            path = RestClientUtil.parameterToString(path, "", "startMonth", startMonth);
        }

        if (endYear != null)
        {
            path = RestClientUtil.parameterToString(path, "", "endYear", endYear);
        }

        if (endMonth != null)
        {
            path = RestClientUtil.parameterToString(path, "", "endMonth", endMonth);
        }

        if (timeZoneOffset != null)
        {
            path = RestClientUtil.parameterToString(path, "", "timeZoneOffset", timeZoneOffset);
        }

        RestfulResponse rsp;

        rsp = RestClientUtil.invokeMethod("GET", path, restfulParameters, restFull, option);
        if (null != rsp) {
            if (rsp.getStatus() / 100 == 2)
            {
                List<MonthStatistics> dto = null;

                try {
                    // The TypeReference keeps the element type, so a JSON array is read into
                    // MonthStatistics objects rather than generic maps; the cast itself is
                    // unchecked.
                    dto = (List<MonthStatistics>) JsonUtil.unMarshal(
                            rsp.getResponseContent(),
                            new TypeReference<List<MonthStatistics>>() {
                            });
                } catch (Exception e) {
                    throw new ServiceException("bad_param", 400);
                }

                return dto;
            }
            else
            {
                ExceptionArgs exceptionArgs = new ExceptionArgs();
                exceptionArgs.setDescArgs(new String[]{"Exception Module: statisticServiceByMonth"});
                exceptionArgs.setDetailArgs(new String[]{rsp.getResponseContent()});
                throw new ServiceException("bad status",
                        rsp.getStatus(),
                        exceptionArgs);
            }
        } else {
            return null;
        }
    }

    /**
     * 按月查询统计 异步调用
     *
     *
     * @param startMonth
     * @param startYear
     * @param endMonth
     * @param endYear
     * @param timeZoneOffset
     *
     * @return void
     * @throws ServiceException 当执行异常的时候抛出
     */
    public void asyncstatisticServiceByMonth(Integer startYear, Integer startMonth, Integer endYear,
            Integer endMonth, Long timeZoneOffset, final RestfulAsyncCallback callback) throws ServiceException
    {
        // The same required-field checks as the blocking form; they throw in the caller's thread
        // before any request exists, not through the callback.
        if (startYear == null) {
            throw new ServiceException("Missing the required parameter 'startYear' when calling statisticServiceByMonth", 400);
        }

        if (startMonth == null) {
            throw new ServiceException("Missing the required parameter 'startMonth' when calling statisticServiceByMonth", 400);
        }

        if (endYear == null) {
            throw new ServiceException("Missing the required parameter 'endYear' when calling statisticServiceByMonth", 400);
        }

        if (endMonth == null) {
            throw new ServiceException("Missing the required parameter 'endMonth' when calling statisticServiceByMonth", 400);
        }

        String path = "/rest/dsoe-management/v1/service-statistics/quantity-of-month";

        if (null == restFull)
        {
            restFull = RestfulFactory.getRestInstance();
        }
        RestfulParametes restfulParameters = new RestfulParametes();
        if (!contextHeader.isEmpty())
        {
            restfulParameters.setHeaderMap(contextHeader);
        }

        if (startYear != null) {
            path = RestClientUtil.parameterToString(path, "", "startYear", startYear);
        }

        if (startMonth != null)
        {
            path = RestClientUtil.parameterToString(path, "", "startMonth", startMonth);
        }

        if (endYear != null)
        {
            path = RestClientUtil.parameterToString(path, "", "endYear", endYear);
        }

        if (endMonth != null)
        {
            path = RestClientUtil.parameterToString(path, "", "endMonth", endMonth);
        }

        if (timeZoneOffset != null)
        {
            path = RestClientUtil.parameterToString(path, "", "timeZoneOffset", timeZoneOffset);
        }

        // Sends the same path statisticServiceByMonth would; the callback alone receives the
        // outcome.
        RestClientUtil.invokeAsyncMethod("GET", path, restfulParameters, restFull, option, callback);
    }

    /**
     * Returns the live map, so entries added through it go into later requests.
     */
    public Map<String, String> getContextHeader() {
        return contextHeader;
    }

    /**
     * Stores the given reference without copying, so later changes to that map show up in
     * requests.
     */
    public void setContextHeader(Map<String, String> contextHeader) {
        this.contextHeader = contextHeader;
    }

    public RestfulOptions getOption() {
        return option;
    }

    public void setOption(RestfulOptions option)
    {
        this.option = option;
    }
}
