/*
 * Client calls for closed-loop records on a REST service. Each public method builds a path under
 * /rest/dsoe-management/v1/closed-loop-records and sends a GET or POST through RestClientUtil. The
 * plain form parses the JSON reply, while the async form hands the reply to a
 * RestfulAsyncCallback. All methods share three fields: the Restful client, made on first use if
 * none was injected; the header map, attached only when it is non-empty; and the RestfulOptions,
 * passed on unchanged. Headers or options must be set before the requests that should carry them.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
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
import com.huawei.dsoe.dsoemanagementservice.model.BatchClosedLoopRecords;
import com.huawei.dsoe.dsoemanagementservice.client.model.ClosedLoopAction;
import com.huawei.dsoe.dsoemanagementservice.client.model.ClosedLoopRecord;
import com.huawei.dsoe.dsoemanagementservice.util.RestClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClosedLoopSvcResource {
	/**
	 * Stays null until setOption is called, and is passed unchanged to every invokeMethod and
	 * invokeAsyncMethod call, so a null value reaches RestClientUtil when never set.
	 */
	private RestfulOptions option = null;
	/**
	 * Starts empty, and requests attach it as the header map only when it has entries.
	 * getContextHeader returns this same map, so entries a caller puts into it are sent by every
	 * later request on this instance.
	 */
	private Map<String, String> contextHeader = new HashMap(1);
	/**
	 * Null unless injected through the constructor. The first request fills it from
	 * RestfulFactory, and every later request on this instance reuses that client.
	 */
	private Restful restFull = null;

	/**
	 * Leaves restFull null, so the first request obtains the client from
	 * RestfulFactory.getRestInstance.
	 */
	public ClosedLoopSvcResource() {
	}

	/**
	 * Uses the given client for every request; a null argument behaves like the no-argument
	 * constructor.
	 */
	public ClosedLoopSvcResource(Restful restFullout) {
		this.restFull = restFullout;
	}

	/**
	 * Sends GET with whichever of the six query arguments are non-null and parses the reply as
	 * BatchClosedLoopRecords. A non-2xx status or an unreadable body throws ServiceException, and
	 * no response object at all gives null.
	 */
	public BatchClosedLoopRecords getClosedLoopRecordList(Integer limit, Integer offset, String sortField,
			String sortType, String sortModel, String filters) throws ServiceException {
		String resourcePath = "/rest/dsoe-management/v1/closed-loop-records";

		// Lazy creation: the check repeats in every method, so whichever request runs first sets
		// the shared client.
		if (this.restFull == null)
			this.restFull = RestfulFactory.getRestInstance();
		RestfulParametes restfulParametes = new RestfulParametes();
		// An empty map is skipped, so no header map is set on the parameters at all.
		if (!this.contextHeader.isEmpty()) {
			restfulParametes.setHeaderMap(this.contextHeader);
		}
		// queryPara stays empty through every call below. Each parameterToString result replaces
		// resourcePath, so the arguments are applied in the order limit, offset, sortField,
		// sortType, sortModel, filters. A null argument is left out rather than sent empty.
		String queryPara = "";
		if (limit != null)
			resourcePath = RestClientUtil.parameterToString(resourcePath, queryPara, "limit", limit);
		if (offset != null)
			resourcePath = RestClientUtil.parameterToString(resourcePath, queryPara, "offset", offset);
		if (sortField != null)
			resourcePath = RestClientUtil.parameterToString(resourcePath, queryPara, "sortField", sortField);
		if (sortType != null)
			resourcePath = RestClientUtil.parameterToString(resourcePath, queryPara, "sortType", sortType);
		if (sortModel != null)
			resourcePath = RestClientUtil.parameterToString(resourcePath, queryPara, "sortModel", sortModel);
		if (filters != null)
			resourcePath = RestClientUtil.parameterToString(resourcePath, queryPara, "filters", filters);

		RestfulResponse response = RestClientUtil.invokeMethod("GET", resourcePath, restfulParametes, this.restFull,
				this.option);
		// When invokeMethod gives no response, neither the status check nor parsing runs, and the
		// method falls through to return null without an exception.
		if (response != null) {
			// Integer division keeps only the hundreds digit. 200/100 and 204/100 both give 2 and
			// pass, while 302 gives 3 and 404 gives 4, and both throw with the real status and the
			// raw body in the detail args.
			if (response.getStatus() / 100 != 2) {
				ExceptionArgs args = new ExceptionArgs();
				args.setDescArgs(new String[] { "Exception Module: getClosedLoopRecordList" });
				args.setDetailArgs(new String[] { response.getResponseContent() });
				throw new ServiceException("bad status", response.getStatus(), args);
			}
			// Any exception while parsing a 2xx body is replaced by ServiceException "bad_param"
			// with status 400, and the cause is not attached.
			try {
				BatchClosedLoopRecords data = (BatchClosedLoopRecords) JsonUtil.unMarshal(response.getResponseContent(),
						new TypeReference<BatchClosedLoopRecords>() {
				});
				return data;
			} catch (Exception e) {
				throw new ServiceException("bad_param", 400);
			}
		}
		return null;
	}

	/**
	 * Builds the same path and query as getClosedLoopRecordList but sends through
	 * invokeAsyncMethod. No status check or parsing happens here, and the callback receives
	 * whatever RestClientUtil delivers.
	 */
	public void asyncgetClosedLoopRecordList(Integer limit, Integer offset, String sortField, String sortType,
			String sortModel, String filters, RestfulAsyncCallback callback) throws ServiceException {
		String resourcePath = "/rest/dsoe-management/v1/closed-loop-records";

		if (this.restFull == null)
			this.restFull = RestfulFactory.getRestInstance();
		RestfulParametes restfulParametes = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			restfulParametes.setHeaderMap(this.contextHeader);
		}
		String queryPara = "";
		if (limit != null)
			resourcePath = RestClientUtil.parameterToString(resourcePath, queryPara, "limit", limit);
		if (offset != null)
			resourcePath = RestClientUtil.parameterToString(resourcePath, queryPara, "offset", offset);
		if (sortField != null)
			resourcePath = RestClientUtil.parameterToString(resourcePath, queryPara, "sortField", sortField);
		if (sortType != null)
			resourcePath = RestClientUtil.parameterToString(resourcePath, queryPara, "sortType", sortType);
		if (sortModel != null)
			resourcePath = RestClientUtil.parameterToString(resourcePath, queryPara, "sortModel", sortModel);
		if (filters != null)
			resourcePath = RestClientUtil.parameterToString(resourcePath, queryPara, "filters", filters);

		RestClientUtil.invokeAsyncMethod("GET", resourcePath, restfulParametes, this.restFull, this.option, callback);
	}

	/**
	 * Sends GET for one record and parses the reply as ClosedLoopRecord. Status and parse failures
	 * are handled as in getClosedLoopRecordList.
	 */
	public ClosedLoopRecord getClosedLoopRecord(String recordID) throws ServiceException {
		// Checked before the path is built, so null never reaches replaceAll. An empty string
		// passes the check.
		if (recordID == null) {
			throw new ServiceException("Missing the required parameter 'recordID' when calling getClosedLoopRecord",
					400);
		}

		String resourcePath = "/rest/dsoe-management/v1/closed-loop-records/{recordID}";

		// One pair of enclosing square brackets is stripped first: "[r1]" becomes "r1", "[[r1]]"
		// becomes "[r1]", and "r1]" stays as it is. The result is escaped by HttpUtil.escapeString
		// and then put in place of {recordID}.
		resourcePath = resourcePath.replaceAll("\\{recordID\\}",
				HttpUtil.escapeString(recordID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
		if (this.restFull == null)
			this.restFull = RestfulFactory.getRestInstance();
		RestfulParametes restfulParametes = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			restfulParametes.setHeaderMap(this.contextHeader);
		}

		RestfulResponse response = RestClientUtil.invokeMethod("GET", resourcePath, restfulParametes, this.restFull,
				this.option);
		// A null response skips status and parsing and ends in return null.
		if (response != null) {
			if (response.getStatus() / 100 != 2) {
				ExceptionArgs args = new ExceptionArgs();
				args.setDescArgs(new String[] { "Exception Module: getClosedLoopRecord" });
				args.setDetailArgs(new String[] { response.getResponseContent() });
				throw new ServiceException("bad status", response.getStatus(), args);
			}
			try {
				ClosedLoopRecord data = (ClosedLoopRecord) JsonUtil.unMarshal(response.getResponseContent(),
						new TypeReference<ClosedLoopRecord>() {
				});
				return data;
			} catch (Exception e) {
				throw new ServiceException("bad_param", 400);
			}
		}
		return null;
	}

	/**
	 * recordID loses one pair of enclosing square brackets before escaping, as in the sync form.
	 */
	public void asyncgetClosedLoopRecord(String recordID, RestfulAsyncCallback callback) throws ServiceException {
		// Thrown in the calling thread before any request, so the callback is never invoked for a
		// null recordID. The message names the sync method.
		if (recordID == null) {
			throw new ServiceException("Missing the required parameter 'recordID' when calling getClosedLoopRecord",
					400);
		}

		String resourcePath = "/rest/dsoe-management/v1/closed-loop-records/{recordID}";

		resourcePath = resourcePath.replaceAll("\\{recordID\\}", HttpUtil.escapeString(recordID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
		if (this.restFull == null)
			this.restFull = RestfulFactory.getRestInstance();
		RestfulParametes restfulParametes = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			restfulParametes.setHeaderMap(this.contextHeader);
		}

		// Only the path and headers are set, so the GET carries no body.
		RestClientUtil.invokeAsyncMethod("GET", resourcePath, restfulParametes, this.restFull, this.option, callback);
	}

	/**
	 * Sends POST to action-feasibility-check with reqPara as the JSON body and an optional action
	 * query parameter. The reply is parsed into a list of ClosedLoopAction.
	 */
	public List<ClosedLoopAction> checkActionFeasibility(String recordID, String action, JsonNode reqPara)
			throws ServiceException {
		// When reqPara is null, the request goes out with no body and no Content-Type header.
		Object postBody = reqPara;
		if (recordID == null) {
			throw new ServiceException(
					"Missing the required parameter 'recordID' when calling checkActionFeasibility", 400);
		}

		// The literal {recordID} is replaced below by the bracket-stripped, escaped ID, exactly as
		// in getClosedLoopRecord.
		String resourcePath = "/rest/dsoe-management/v1/closed-loop-records/{recordID}/action-feasibility-check";

		resourcePath = resourcePath.replaceAll("\\{recordID\\}",
				HttpUtil.escapeString(recordID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
		if (this.restFull == null)
			this.restFull = RestfulFactory.getRestInstance();
		RestfulParametes restfulParametes = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			restfulParametes.setHeaderMap(this.contextHeader);
		}
		String queryPara = "";
		// A null action is left out of the query rather than sent empty.
		if (action != null)
			resourcePath = RestClientUtil.parameterToString(resourcePath, queryPara, "action", action);
		// The Content-Type is set only together with a body. A marshalling IOException throws
		// "bad_param" with status 400 before anything is sent.
		if (postBody != null)
			try {
				String[] contentTypes = { "application/json" };
				// With a single candidate, the selected type is application/json.
				String contentType = HttpUtil.selectHeaderContentType(contentTypes);
				restfulParametes.putHttpContextHeader("Content-Type", contentType);
				restfulParametes.setRawData(JsonUtil.marshal(postBody));
			} catch (IOException e) {
				throw new ServiceException("bad_param", 400);
			}
		RestfulResponse response = RestClientUtil.invokeMethod("POST", resourcePath, restfulParametes, this.restFull,
				this.option);
		if (response != null) {
			if (response.getStatus() / 100 != 2) {
				ExceptionArgs args = new ExceptionArgs();
				args.setDescArgs(new String[] { "Exception Module: checkActionFeasibility" });
				args.setDetailArgs(new String[] { response.getResponseContent() });
				throw new ServiceException("bad status", response.getStatus(), args);
			}
			try {
				// The TypeReference keeps the element type, so Jackson builds ClosedLoopAction
				// elements; the raw List cast is unchecked.
				List data = (List) JsonUtil.unMarshal(response.getResponseContent(),
						new TypeReference<List<ClosedLoopAction>>() {
				});
				return data;
			} catch (Exception e) {
				throw new ServiceException("bad_param", 400);
			}
		}
		return null;
	}

	/**
	 * Builds the same request as checkActionFeasibility. The reply
	 * goes to the callback unchecked.
	 */
	public void asynccheckActionFeasibility(String recordID, String action, JsonNode reqPara,
			RestfulAsyncCallback callback) throws ServiceException {
		Object postBody = reqPara;
		if (recordID == null) {
			throw new ServiceException(
					"Missing the required parameter 'recordID' when calling checkActionFeasibility", 400);
		}

		String resourcePath = "/rest/dsoe-management/v1/closed-loop-records/{recordID}/action-feasibility-check";

		resourcePath = resourcePath.replaceAll("\\{recordID\\}", HttpUtil.escapeString(recordID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
		if (this.restFull == null)
			this.restFull = RestfulFactory.getRestInstance();
		RestfulParametes restfulParametes = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			restfulParametes.setHeaderMap(this.contextHeader);
		}
		String queryPara = "";
		if (action != null)
			resourcePath = RestClientUtil.parameterToString(resourcePath, queryPara, "action", action);
		// A marshalling failure throws here in the calling thread, and the request is not sent, so
		// the callback is never called.
		if (postBody != null)
			try {
				String[] contentTypes = { "application/json" };
				String contentType = HttpUtil.selectHeaderContentType(contentTypes);
				restfulParametes.putHttpContextHeader("Content-Type", contentType);
				restfulParametes.setRawData(JsonUtil.marshal(postBody));
			} catch (IOException e) {
				throw new ServiceException("bad_param", 400);
			}
		RestClientUtil.invokeAsyncMethod("POST", resourcePath, restfulParametes, this.restFull, this.option, callback);
	}

	/**
	 * Only the status is read from the response; a non-2xx status throws ServiceException. A null
	 * recordID throws with status 400 before any request is sent.
	 */
	public void closeClosedLoopRecord(String recordID) throws ServiceException {
		// No body and no Content-Type are set, so the POST is sent empty.
		if (recordID == null) {
			throw new ServiceException("Missing the required parameter 'recordID' when calling closeClosedLoopRecord",
					400);
		}

		// Posting to the /close sub-path of the record is the whole action; nothing is parsed from
		// the reply.
		String resourcePath = "/rest/dsoe-management/v1/closed-loop-records/{recordID}/close";

		resourcePath = resourcePath.replaceAll("\\{recordID\\}",
				HttpUtil.escapeString(recordID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
		if (this.restFull == null)
			this.restFull = RestfulFactory.getRestInstance();
		RestfulParametes restfulParametes = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			restfulParametes.setHeaderMap(this.contextHeader);
		}

		RestfulResponse response = RestClientUtil.invokeMethod("POST", resourcePath, restfulParametes, this.restFull,
				this.option);
		// A null response returns silently, so neither success nor failure is reported in that
		// case.
		if (response != null) {
			// The method name is passed so that RestClientUtil can tag the status failure with it.
			RestClientUtil.checkStatus(response, "closeClosedLoopRecord");
			return;
		}
	}

	/**
	 * Builds the same POST as closeClosedLoopRecord. The reply
	 * goes to the callback.
	 */
	public void asynccloseClosedLoopRecord(String recordID, RestfulAsyncCallback callback) throws ServiceException {
		if (recordID == null) {
			throw new ServiceException("Missing the required parameter 'recordID' when calling closeClosedLoopRecord",
					400);
		}

		String resourcePath = "/rest/dsoe-management/v1/closed-loop-records/{recordID}/close";

		resourcePath = resourcePath.replaceAll("\\{recordID\\}", HttpUtil.escapeString(recordID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
		if (this.restFull == null)
			this.restFull = RestfulFactory.getRestInstance();
		RestfulParametes restfulParametes = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			restfulParametes.setHeaderMap(this.contextHeader);
		}

		// Same POST as the sync form. Any status handling happens only in the callback.
		RestClientUtil.invokeAsyncMethod("POST", resourcePath, restfulParametes, this.restFull, this.option, callback);
	}

	/**
	 * Sends POST to execute-action with an optional actionSelected query parameter and reqPara as
	 * the JSON body, then parses the reply as ClosedLoopRecord.
	 */
	public ClosedLoopRecord executeAction(String recordID, String actionSelected, JsonNode reqPara)
			throws ServiceException {
		Object postBody = reqPara;
		if (recordID == null) {
			throw new ServiceException("Missing the required parameter 'recordID' when calling executeAction", 400);
		}

		String resourcePath = "/rest/dsoe-management/v1/closed-loop-records/{recordID}/execute-action";

		resourcePath = resourcePath.replaceAll("\\{recordID\\}",
				HttpUtil.escapeString(recordID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
		if (this.restFull == null)
			this.restFull = RestfulFactory.getRestInstance();
		RestfulParametes restfulParametes = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			restfulParametes.setHeaderMap(this.contextHeader);
		}
		String queryPara = "";
		// A null actionSelected is omitted, so the server receives no actionSelected parameter at
		// all.
		if (actionSelected != null)
			resourcePath = RestClientUtil.parameterToString(resourcePath, queryPara, "actionSelected", actionSelected);
		// Same body rule as checkActionFeasibility: no reqPara means no body and no Content-Type.
		if (postBody != null)
			try {
				String[] contentTypes = { "application/json" };
				String contentType = HttpUtil.selectHeaderContentType(contentTypes);
				restfulParametes.putHttpContextHeader("Content-Type", contentType);
				restfulParametes.setRawData(JsonUtil.marshal(postBody));
			} catch (IOException e) {
				throw new ServiceException("bad_param", 400);
			}
		RestfulResponse response = RestClientUtil.invokeMethod("POST", resourcePath, restfulParametes, this.restFull,
				this.option);
		// Same status rule as the other sync calls: only 2xx is parsed, and anything else throws
		// with the body in the detail args.
		if (response != null) {
			if (response.getStatus() / 100 != 2) {
				ExceptionArgs args = new ExceptionArgs();
				args.setDescArgs(new String[] { "Exception Module: executeAction" });
				args.setDetailArgs(new String[] { response.getResponseContent() });
				throw new ServiceException("bad status", response.getStatus(), args);
			}
			try {
				ClosedLoopRecord data = (ClosedLoopRecord) JsonUtil.unMarshal(response.getResponseContent(),
						new TypeReference<ClosedLoopRecord>() {
				});
				return data;
			} catch (Exception e) {
				throw new ServiceException("bad_param", 400);
			}
		}
		return null;
	}

	/**
	 * Builds the same request as executeAction. The reply goes to
	 * the callback.
	 */
	public void asyncexecuteAction(String recordID, String actionSelected, JsonNode reqPara,
			RestfulAsyncCallback callback) throws ServiceException {
		Object postBody = reqPara;
		if (recordID == null) {
			throw new ServiceException("Missing the required parameter 'recordID' when calling executeAction", 400);
		}

		String resourcePath = "/rest/dsoe-management/v1/closed-loop-records/{recordID}/execute-action";

		resourcePath = resourcePath.replaceAll("\\{recordID\\}", HttpUtil.escapeString(recordID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
		if (this.restFull == null)
			this.restFull = RestfulFactory.getRestInstance();
		RestfulParametes restfulParametes = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			restfulParametes.setHeaderMap(this.contextHeader);
		}
		String queryPara = "";
		// Same query building as executeAction, so sync and async send the same path for the same
		// arguments.
		if (actionSelected != null)
			resourcePath = RestClientUtil.parameterToString(resourcePath, queryPara, "actionSelected", actionSelected);
		if (postBody != null)
			try {
				String[] contentTypes = { "application/json" };
				String contentType = HttpUtil.selectHeaderContentType(contentTypes);
				restfulParametes.putHttpContextHeader("Content-Type", contentType);
				restfulParametes.setRawData(JsonUtil.marshal(postBody));
			} catch (IOException e) {
				throw new ServiceException("bad_param", 400);
			}
		RestClientUtil.invokeAsyncMethod("POST", resourcePath, restfulParametes, this.restFull, this.option, callback);
	}

	/**
	 * Like executeAction but with no query parameter: only the path and the optional JSON body
	 * differ from a plain POST.
	 */
	public ClosedLoopRecord rollbackAction(String recordID, JsonNode reqPara) throws ServiceException {
		Object postBody = reqPara;
		if (recordID == null) {
			throw new ServiceException("Missing the required parameter 'recordID' when calling rollbackAction", 400);
		}

		String resourcePath = "/rest/dsoe-management/v1/closed-loop-records/{recordID}/rollback-action";

		resourcePath = resourcePath.replaceAll("\\{recordID\\}",
				HttpUtil.escapeString(recordID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
		if (this.restFull == null)
			this.restFull = RestfulFactory.getRestInstance();
		RestfulParametes restfulParametes = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			restfulParametes.setHeaderMap(this.contextHeader);
		}

		// With a null reqPara, the rollback POST carries neither body nor Content-Type.
		if (postBody != null)
			try {
				String[] contentTypes = { "application/json" };
				String contentType = HttpUtil.selectHeaderContentType(contentTypes);
				restfulParametes.putHttpContextHeader("Content-Type", contentType);
				restfulParametes.setRawData(JsonUtil.marshal(postBody));
			} catch (IOException e) {
				throw new ServiceException("bad_param", 400);
			}
		RestfulResponse response = RestClientUtil.invokeMethod("POST", resourcePath, restfulParametes, this.restFull,
				this.option);
		// Null response gives null. A non-2xx status throws, and a 2xx body that cannot be parsed
		// throws 400.
		if (response != null) {
			if (response.getStatus() / 100 != 2) {
				ExceptionArgs args = new ExceptionArgs();
				args.setDescArgs(new String[] { "Exception Module: rollbackAction" });
				args.setDetailArgs(new String[] { response.getResponseContent() });
				throw new ServiceException("bad status", response.getStatus(), args);
			}
			try {
				ClosedLoopRecord data = (ClosedLoopRecord) JsonUtil.unMarshal(response.getResponseContent(),
						new TypeReference<ClosedLoopRecord>() {
				});
				return data;
			} catch (Exception e) {
				throw new ServiceException("bad_param", 400);
			}
		}
		return null;
	}

	/**
	 * Builds the same request as rollbackAction. The reply goes to
	 * the callback.
	 */
	public void asyncrollbackAction(String recordID, JsonNode reqPara, RestfulAsyncCallback callback)
			throws ServiceException {
		Object postBody = reqPara;
		if (recordID == null) {
			throw new ServiceException("Missing the required parameter 'recordID' when calling rollbackAction", 400);
		}

		String resourcePath = "/rest/dsoe-management/v1/closed-loop-records/{recordID}/rollback-action";

		resourcePath = resourcePath.replaceAll("\\{recordID\\}", HttpUtil.escapeString(recordID.toString().replaceAll("^\\[(.*)\\]$", "$1")));
		if (this.restFull == null)
			this.restFull = RestfulFactory.getRestInstance();
		RestfulParametes restfulParametes = new RestfulParametes();
		if (!this.contextHeader.isEmpty()) {
			restfulParametes.setHeaderMap(this.contextHeader);
		}

		// Marshalling runs before invokeAsyncMethod, so its failure is thrown to the caller, not
		// to the callback.
		if (postBody != null)
			try {
				String[] contentTypes = { "application/json" };
				String contentType = HttpUtil.selectHeaderContentType(contentTypes);
				restfulParametes.putHttpContextHeader("Content-Type", contentType);
				restfulParametes.setRawData(JsonUtil.marshal(postBody));
			} catch (IOException e) {
				throw new ServiceException("bad_param", 400);
			}
		RestClientUtil.invokeAsyncMethod("POST", resourcePath, restfulParametes, this.restFull, this.option, callback);
	}

	/**
	 * Returns the live map, not a copy, so changes made through it affect every later request on
	 * this instance.
	 */
	public Map<String, String> getContextHeader() {
		return this.contextHeader;
	}

	/**
	 * Stores the caller's map by reference. Later changes the caller makes to it are seen by the
	 * next requests, and an empty map means no headers are attached.
	 */
	public void setContextHeader(Map<String, String> contextHeader) {
		this.contextHeader = contextHeader;
	}

	public RestfulOptions getOption() {
		return this.option;
	}

	/**
	 * Applies to every request sent after this call, both sync and async.
	 */
	public void setOption(RestfulOptions option) {
		this.option = option;
	}
}
