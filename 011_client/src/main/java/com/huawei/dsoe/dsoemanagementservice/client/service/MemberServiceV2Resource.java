/*
 * Client for the v2 member-services REST resource, offering read-only GETs: a filtered, paged list
 * parsed into a BatchQueryResult and a lookup by ID parsed into a ServiceInformation. Each has an
 * async twin that passes the reply to a RestfulAsyncCallback. Every method obtains the Restful
 * client if needed, copies non-empty context headers onto fresh RestfulParametes, fills the path
 * and dispatches through RestClientUtil with the stored options. Blocking forms return the parsed
 * body on a 2xx status, throw ServiceException on other statuses, and return null when no response
 * comes back.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.clientsdk.HttpUtil;
import com.huawei.bsp.roa.util.clientsdk.JsonUtil;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.util.HashMap;
import java.util.Map;

public class MemberServiceV2Resource
{
	/**
	 * Passed unchanged to every RestClientUtil call; stays null until setOption is called.
	 */
	private RestfulOptions option = null;

	private Map<String, String> contextHeader = new HashMap<String, String>(1);

	/**
	 * Fetched from RestfulFactory on the first call that finds it null, then reused by later
	 * calls.
	 */
	private Restful restFull = null;

	public MemberServiceV2Resource()
	{
	}

	/**
	 * Lets a caller supply its own Restful, which then skips the factory lookup.
	 */
	public MemberServiceV2Resource(Restful restFullout)
	{
		this.restFull = restFullout;
	}

	/**
	 * All five query values are optional. Each non-null one is added through parameterToString in
	 * the fixed order ids, nodeType, filter, limit, offset, so a call with all nulls requests the
	 * bare collection path.
	 */
	public BatchQueryResult getMemberServiceList(String ids, String nodeType, String filter, Integer limit, Integer offset)
			throws ServiceException {
		String path = "/rest/dsoe-management/v2/memberservices";
		if (this.restFull == null) {
			this.restFull = RestfulFactory.getRestInstance();
		}

		RestfulParametes parameters = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			parameters.setHeaderMap(this.contextHeader);
		}

		if (ids != null) {
			path = RestClientUtil.parameterToString(path, "", "ids", ids);
		}

		if (nodeType != null) {
			path = RestClientUtil.parameterToString(path, "", "nodeType", nodeType);
		}

		if (filter != null) {
			path = RestClientUtil.parameterToString(path, "", "filter", filter);
		}

		// limit and offset are Integer objects, so null means omitted rather than zero.
		if (limit != null) {
			path = RestClientUtil.parameterToString(path, "", "limit", limit);
		}

		if (offset != null) {
			path = RestClientUtil.parameterToString(path, "", "offset", offset);
		}

		RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, this.restFull, this.option);
		if (response != null) {
			// Integer division by 100 accepts 200 to 299: for example 206 gives 2 and is parsed,
			// while 500 gives 5 and reaches the error branch.
			if (response.getStatus() / 100 == 2) {
				try {
					return (BatchQueryResult)JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<BatchQueryResult>() { }); } catch (Exception ex) {
				}
				// Reached only when parsing a 2xx body fails; the server status is replaced by
				// 400.
				throw new ServiceException("bad_param", 400);
			}

			// The method name goes into the description args and the raw body into the detail
			// args, and the real status is kept as the exception code.
			ExceptionArgs args = new ExceptionArgs();
			args.setDescArgs(new String[] { "Exception Module: getMemberServiceList" });
			args.setDetailArgs(new String[] { response.getResponseContent() });
			throw new ServiceException("bad status", response.getStatus(), args);
		}

		// Reached only when invokeMethod returns null, so callers must handle a null list.
		return null;
	}

	/**
	 * Builds the same GET as getMemberServiceList; the reply, including any error status, is
	 * handled only by the callback.
	 */
	public void asyncgetMemberServiceList(String ids, String nodeType, String filter, Integer limit, Integer offset, RestfulAsyncCallback callback)
			throws ServiceException {
		String path = "/rest/dsoe-management/v2/memberservices";
		if (this.restFull == null) {
			this.restFull = RestfulFactory.getRestInstance();
		}

		RestfulParametes parameters = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			parameters.setHeaderMap(this.contextHeader);
		}

		if (ids != null) {
			path = RestClientUtil.parameterToString(path, "", "ids", ids);
		}

		if (nodeType != null) {
			path = RestClientUtil.parameterToString(path, "", "nodeType", nodeType);
		}

		if (filter != null) {
			path = RestClientUtil.parameterToString(path, "", "filter", filter);
		}

		if (limit != null) {
			path = RestClientUtil.parameterToString(path, "", "limit", limit);
		}

		if (offset != null) {
			path = RestClientUtil.parameterToString(path, "", "offset", offset);
		}

		RestClientUtil.invokeAsyncMethod("GET", path, parameters, this.restFull, this.option, callback);
	}

	/**
	 * serviceID is required. Other values have one outer pair of square brackets stripped and are
	 * escaped before filling the placeholder, so "[s1]" becomes "s1".
	 */
	public ServiceInformation getMemberService(String serviceID) throws ServiceException {
		if (serviceID == null)
			throw new ServiceException("Missing the required parameter 'serviceID' when calling getMemberService", 400);
		String path = "/rest/dsoe-management/v2/memberservices/{serviceID}";
		path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

		if (this.restFull == null) {
			this.restFull = RestfulFactory.getRestInstance();
		}

		RestfulParametes parameters = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			parameters.setHeaderMap(this.contextHeader);
		}

		// No body or query values are sent; only the context headers and the per-ID path shape the
		// request.
		RestfulResponse response = RestClientUtil.invokeMethod("GET", path, parameters, this.restFull, this.option);
		if (response != null) {
			if (response.getStatus() / 100 == 2) {
				try {
					return (ServiceInformation)JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<ServiceInformation>() { }); } catch (Exception ex) {
				}
				throw new ServiceException("bad_param", 400);
			}

			ExceptionArgs args = new ExceptionArgs();
			args.setDescArgs(new String[] { "Exception Module: getMemberService" });
			args.setDetailArgs(new String[] { response.getResponseContent() });
			throw new ServiceException("bad status", response.getStatus(), args);
		}

		return null;
	}

	/**
	 * Only a null serviceID is thrown here; the outcome of the GET reaches the caller through the
	 * callback.
	 */
	public void asyncgetMemberService(String serviceID, RestfulAsyncCallback callback)
			throws ServiceException {
		if (serviceID == null)
			throw new ServiceException("Missing the required parameter 'serviceID' when calling getMemberService", 400);
		String path = "/rest/dsoe-management/v2/memberservices/{serviceID}";
		// As in the sync form, one outer pair of square brackets is removed before escaping.
		path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

		if (this.restFull == null) {
			this.restFull = RestfulFactory.getRestInstance();
		}

		RestfulParametes parameters = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			parameters.setHeaderMap(this.contextHeader);
		}

		RestClientUtil.invokeAsyncMethod("GET", path, parameters, this.restFull, this.option, callback);
	}

	/**
	 * Returns the field's own map, so entries added through it affect later requests.
	 */
	public Map<String, String> getContextHeader() {
		return this.contextHeader;
	}

	/**
	 * Stores the given map by reference, so changes the caller later makes to it are seen by
	 * subsequent requests.
	 */
	public void setContextHeader(Map<String, String> contextHeader) {
		this.contextHeader = contextHeader;
	}

	public RestfulOptions getOption() {
		return this.option;
	}

	public void setOption(RestfulOptions option) {
		this.option = option;
	}
}
