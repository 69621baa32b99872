/*
 * Client for the huge-services REST resource under /rest/dsoe-management/v1. It creates a service
 * by POST, deletes one by DELETE and partly updates one by PATCH, each in a blocking form that
 * parses the reply into a CUDRspID and an async form that hands the reply to a
 * RestfulAsyncCallback. Every method takes the same path: check required arguments, obtain the
 * Restful client, build RestfulParametes with the context headers, add a JSON body or query
 * values, then dispatch through RestClientUtil with the stored RestfulOptions. The three fields
 * are instance state shared by all calls, so headers and options set through the setters apply to
 * every later request.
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
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.client.model.HugePatchServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HugeServiceResource
{
	/**
	 * Passed unchanged to every RestClientUtil call; stays null until setOption is called.
	 */
	private RestfulOptions option = null;

	/**
	 * Starts empty, so by default no header map is set on requests.
	 */
	private Map<String, String> contextHeader = new HashMap<String, String>(1);

	/**
	 * Transport client; when it is null at call time, the calling method fetches one from
	 * RestfulFactory and keeps it here, so later calls reuse it.
	 */
	private Restful restFull = null;

	public HugeServiceResource()
	{
	}

	/**
	 * Lets a caller supply its own Restful, which then skips the factory lookup.
	 */
	public HugeServiceResource(Restful restFullout)
	{
		this.restFull = restFullout;
	}

	/**
	 * Sends serviceReqPara as a JSON POST and returns the parsed CUDRspID on a 2xx status. On
	 * other statuses it throws ServiceException carrying the status and body, and it returns null
	 * when RestClientUtil yields no response.
	 */
	public CUDRspID createService(ServiceReqPara serviceReqPara) throws ServiceException
	{
		Object postBody = serviceReqPara;
		// A null request body is rejected with code 400 before any client is obtained or request
		// built.
		if (serviceReqPara == null)
			throw new ServiceException("Missing the required parameter 'serviceReqPara' when calling createService", 400);
		String path = "/rest/dsoe-management/v1/huge-services";
		if (this.restFull == null)
		{
			this.restFull = RestfulFactory.getRestInstance();
		}
		RestfulParametes parameters = new RestfulParametes();
		// An empty header map is left unset rather than applied.
		if (!this.contextHeader.isEmpty())
		{
			parameters.setHeaderMap(this.contextHeader);
		}
		if (postBody != null)
		{
			try {
				// application/json is the only candidate offered to selectHeaderContentType for
				// the Content-Type header.
				String[] contentTypes = { "application/json" };
				String contentType = HttpUtil.selectHeaderContentType(contentTypes);
				parameters.putHttpContextHeader("Content-Type", contentType);
				parameters.setRawData(JsonUtil.marshal(postBody));
			} catch (IOException e) {
				// A serialization failure surfaces as a 400 bad_param and no request is sent.
				throw new ServiceException("bad_param", 400);
			}
		}
		RestfulResponse response = RestClientUtil.invokeMethod("POST", path, parameters, this.restFull, this.option);
		if (response != null)
		{
			// Integer division by 100 groups statuses: 201 gives 2 and is parsed, while 404 gives
			// 4 and falls through to the error branch.
			if (response.getStatus() / 100 == 2) {
				try {
					// The anonymous TypeReference subclass carries the CUDRspID type to the JSON
					// parser. Any parse failure is reported as a 400 bad_param rather than the
					// real HTTP status.
					return (CUDRspID)JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() {  });
				} catch (Exception ex) {
					throw new ServiceException("bad_param", 400);
				}
			}
			// For a non-2xx reply, the method name goes into the description args and the raw body
			// into the detail args, and the real status becomes the exception code.
			ExceptionArgs args = new ExceptionArgs();
			args.setDescArgs(new String[] { "Exception Module: createService" });
			args.setDetailArgs(new String[] { response.getResponseContent() });
			throw new ServiceException("bad status", response.getStatus(), args);
		}

		// Reached only when invokeMethod returns null, so callers must handle a null result.
		return null;
	}

	/**
	 * Same validation and request building as createService, but the call returns at once. Status
	 * checks and parsing are left to the callback, so only argument or serialization errors are
	 * thrown here.
	 */
	public void asynccreateService(ServiceReqPara serviceReqPara, RestfulAsyncCallback callback)
			throws ServiceException {
		Object postBody = serviceReqPara;
		if (serviceReqPara == null)
			throw new ServiceException("Missing the required parameter 'serviceReqPara' when calling createService", 400);
		String path = "/rest/dsoe-management/v1/huge-services";

		if (this.restFull == null) {
			this.restFull = RestfulFactory.getRestInstance();
		}

		RestfulParametes parameters = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			parameters.setHeaderMap(this.contextHeader);
		}
		if (postBody != null) {
			try {
				String[] contentTypes = { "application/json" };

				String contentType = HttpUtil.selectHeaderContentType(contentTypes);
				parameters.putHttpContextHeader("Content-Type", contentType);
				parameters.setRawData(JsonUtil.marshal(postBody));
			} catch (IOException e) {
				throw new ServiceException("bad_param", 400);
			}
		}
		RestClientUtil.invokeAsyncMethod("POST", path, parameters, this.restFull, this.option, callback);
	}

	/**
	 * Deletes by ID. serviceID is mandatory, while customizedParam and toRecycleBin are added only
	 * when non-null, in that order.
	 */
	public CUDRspID deleteService(String serviceID, String customizedParam, String toRecycleBin)
			throws ServiceException {
		if (serviceID == null)
			throw new ServiceException("Missing the required parameter 'serviceID' when calling deleteService", 400);
		String path = "/rest/dsoe-management/v1/huge-services/{serviceID}";
		// A value wrapped in one pair of square brackets loses them before escaping, so "[abc]"
		// becomes "abc" while "abc" is used as is. The escaped result replaces the {serviceID}
		// placeholder.
		path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

		if (this.restFull == null) {
			this.restFull = RestfulFactory.getRestInstance();
		}
		RestfulParametes parameters = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			parameters.setHeaderMap(this.contextHeader);
		}
		if (customizedParam != null)
		{
			// Each optional value goes through RestClientUtil.parameterToString, and the returned
			// string replaces path, so the later value builds on the earlier one.
			path = RestClientUtil.parameterToString(path, "", "customizedParam", customizedParam);
		}

		if (toRecycleBin != null)
		{
			path = RestClientUtil.parameterToString(path, "", "toRecycleBin", toRecycleBin);
		}

		RestfulResponse response = RestClientUtil.invokeMethod("DELETE", path, parameters, this.restFull, this.option);
		if (response != null) {
			if (response.getStatus() / 100 == 2) {
				try {
					return (CUDRspID)JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() { }); } catch (Exception ex) {
				}
				// Reached only when parsing a 2xx body fails, so it reports 400 bad_param instead
				// of the server status.
				throw new ServiceException("bad_param", 400);
			}

			ExceptionArgs args = new ExceptionArgs();
			args.setDescArgs(new String[] { "Exception Module: deleteService" });
			args.setDetailArgs(new String[] { response.getResponseContent() });
			throw new ServiceException("bad status", response.getStatus(), args);
		}

		return null;
	}

	/**
	 * Builds the same DELETE request as deleteService and hands it to the callback-driven
	 * dispatch; only a null serviceID is thrown synchronously.
	 */
	public void asyncdeleteService(String serviceID, String customizedParam, String toRecycleBin, RestfulAsyncCallback callback)
			throws ServiceException {
		if (serviceID == null)
			throw new ServiceException("Missing the required parameter 'serviceID' when calling deleteService", 400);
		String path = "/rest/dsoe-management/v1/huge-services/{serviceID}";
		// As in the sync form, one outer pair of square brackets is removed before escaping.
		path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

		if (this.restFull == null) {
			this.restFull = RestfulFactory.getRestInstance();
		}

		RestfulParametes parameters = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			parameters.setHeaderMap(this.contextHeader);
		}
		if (customizedParam != null)
		{
			path = RestClientUtil.parameterToString(path, "", "customizedParam", customizedParam);
		}

		if (toRecycleBin != null)
		{
			path = RestClientUtil.parameterToString(path, "", "toRecycleBin", toRecycleBin);
		}

		RestClientUtil.invokeAsyncMethod("DELETE", path, parameters, this.restFull, this.option, callback);
	}

	/**
	 * Partial update where serviceID and the body are both required and checked in that order, so
	 * a call with both null reports the serviceID message.
	 */
	public CUDRspID patchUpdateService(String serviceID, HugePatchServiceReqPara serviceReqPara)
			throws ServiceException {
		Object postBody = serviceReqPara;
		if (serviceID == null)
			throw new ServiceException("Missing the required parameter 'serviceID' when calling patchUpdateService", 400);
		if (serviceReqPara == null)
			throw new ServiceException("Missing the required parameter 'serviceReqPara' when calling patchUpdateService", 400);
		String path = "/rest/dsoe-management/v1/huge-services/{serviceID}";
		path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

		if (this.restFull == null) {
			this.restFull = RestfulFactory.getRestInstance();
		}

		RestfulParametes parameters = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			parameters.setHeaderMap(this.contextHeader);
		}
		if (postBody != null) {
			try {
				String[] contentTypes = { "application/json" };
				String contentType = HttpUtil.selectHeaderContentType(contentTypes);
				parameters.putHttpContextHeader("Content-Type", contentType);
				parameters.setRawData(JsonUtil.marshal(postBody));
			} catch (IOException e) {
				throw new ServiceException("bad_param", 400);
			}
		}
		// Uses the same 2xx parsing and error handling as createService, with PATCH on the per-ID
		// path.
		RestfulResponse response = RestClientUtil.invokeMethod("PATCH", path, parameters, this.restFull, this.option);
		if (response != null) {
			if (response.getStatus() / 100 == 2) {
				try {
					return (CUDRspID)JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<CUDRspID>() { }); } catch (Exception ex) {
				}
				throw new ServiceException("bad_param", 400);
			}

			ExceptionArgs args = new ExceptionArgs();
			args.setDescArgs(new String[] { "Exception Module: patchUpdateService" });
			args.setDetailArgs(new String[] { response.getResponseContent() });
			throw new ServiceException("bad status", response.getStatus(), args);
		}

		return null;
	}

	/**
	 * Async twin of patchUpdateService: the same checks and JSON body, with the reply handled only
	 * by the callback.
	 */
	public void asyncpatchUpdateService(String serviceID, HugePatchServiceReqPara serviceReqPara, RestfulAsyncCallback callback)
			throws ServiceException {
		Object postBody = serviceReqPara;
		if (serviceID == null)
			throw new ServiceException("Missing the required parameter 'serviceID' when calling patchUpdateService", 400);
		if (serviceReqPara == null)
			throw new ServiceException("Missing the required parameter 'serviceReqPara' when calling patchUpdateService", 400);
		String path = "/rest/dsoe-management/v1/huge-services/{serviceID}";
		path = path.replaceAll("\\{serviceID\\}", HttpUtil.escapeString(serviceID.toString().replaceAll("^\\[(.*)\\]$", "$1")));

		if (this.restFull == null) {
			this.restFull = RestfulFactory.getRestInstance();
		}

		RestfulParametes parameters = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			parameters.setHeaderMap(this.contextHeader);
		}
		if (postBody != null) {
			try {
				String[] contentTypes = { "application/json" };
				String contentType = HttpUtil.selectHeaderContentType(contentTypes);
				parameters.putHttpContextHeader("Content-Type", contentType);
				parameters.setRawData(JsonUtil.marshal(postBody));
			} catch (IOException e) {
				throw new ServiceException("bad_param", 400);
			}
		}
		RestClientUtil.invokeAsyncMethod("PATCH", path, parameters, this.restFull, this.option, callback);
	}

	/**
	 * Returns the field's own map rather than a copy, so entries added through it affect later
	 * requests.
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

	/**
	 * The stored options apply to every later call on this instance.
	 */
	public void setOption(RestfulOptions option) {
		this.option = option;
	}
}
