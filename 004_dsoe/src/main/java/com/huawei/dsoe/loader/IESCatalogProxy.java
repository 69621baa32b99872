/*
 * Static client for the catalog's service definition list. queryAllServiceDefInCatalog fetches
 * page 1, reads totalPageNum from it, then requests pages 2 through that number, appending each
 * page's "data" array to one list. getServiceDefIdByVersion searches the active definitions of a
 * short name for an exact version and returns its serviceDefId. The static closeRemoteCatalog
 * switch, shared by all callers and read by IESFileLoaderUnite, makes queries return an empty list
 * without sending requests, and a 404 or 503 on the first page is treated the same way.
 */
package com.huawei.dsoe.loader;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.dsoe.util.ExceptionTranslateHelper;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.rest.util.ResponseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IESCatalogProxy {
    private static final Logger LOGGER = LoggerFactory.getLogger(IESCatalogProxy.class);

    private static final String QUERY_SERVICE_DEFS_URL = "/rest/catalog/v1/inner/servicedefs";
    /**
     * Sent as the string request parameter pageSize, so at most 100 definitions come back per
     * page.
     */
    private static final String ONE_PAGE_SIZE = "100";
    private static final String ACTIVE = "active";
    private static final String NAME = "name";
    private static final String STATUS = "status";
    private static final String SERVICE_DEF_ID = "serviceDefId";
    private static final String VERSION = "version";
    /**
     * The loop starts here because page 1 is fetched before it.
     */
    private static final int SECOND_PAGE = 2;

    private static boolean closeRemoteCatalog = false;

    private IESCatalogProxy() {
    }

    public static void setCloseRemoteCatalog(boolean close) {
        closeRemoteCatalog = close;
    }

    public static boolean isCloseRemoteCatalog() {
        return closeRemoteCatalog;
    }

    /**
     * @param shortName 包的基名，不带版本号
     * @return 所有分页中的服务定义列表
     */
    public static List<Map<String, Object>> queryAllServiceDefInCatalog(String shortName, boolean activeOnly)
            throws ServiceException, IOException {
        // One list is filled by every page, and it is returned empty when the switch is set or the
        // catalog is reported absent.
        List<Map<String, Object>> result = new ArrayList<>();
        if (closeRemoteCatalog) {
            return result;
        }

        RestfulParametes restfulParametes = getRestParam(1, shortName, activeOnly);
        RestfulResponse response = new RestAdapter(RestfulFactory.getRestInstance()).get(QUERY_SERVICE_DEFS_URL,
                restfulParametes);
        // 目录服务不存在，则此服务的包都认为不存在
        if (isCatalogNotExist(response)) {
            return result;
        }
        // A totalPageNum of 3 makes the loop request pages 2 and 3; 0 or 1 sends no further
        // requests. Later pages skip the status check, and their page counts are ignored.
        int totalPageNum = parseDataAndTotalNum(shortName, response, result);
        for (int i = SECOND_PAGE; i <= totalPageNum; ++i) {
            restfulParametes = getRestParam(i, shortName, activeOnly);
            response = new RestAdapter(RestfulFactory.getRestInstance()).get(QUERY_SERVICE_DEFS_URL, restfulParametes);
            parseDataAndTotalNum(shortName, response, result);
        }

        return result;
    }

    /**
     * Only active definitions are searched, and the first one whose version matches decides the
     * result.
     */
    public static String getServiceDefIdByVersion(String shortName, String version) throws IOException {
        List<Map<String, Object>> packageList;
        try {
            packageList = queryAllServiceDefInCatalog(shortName, true);
        } catch (ServiceException e) {
            LOGGER.error("list package from catalog failed:{}", shortName);
            throw new IOException(String.format(Locale.ENGLISH, "list package %s from catalog failed, %s", shortName,
                    ExceptionTranslateHelper.formatException(e)));
        }

        for (Map<String, Object> pkgInfo : packageList) {
            // Compared with equals on the parsed JSON value, so only a value equal to the given
            // version string matches.
            if (version.equals(pkgInfo.get(VERSION))) {
                Object defId = pkgInfo.get(SERVICE_DEF_ID);
                // A missing, non-string or empty id fails the lookup instead of returning the
                // matched entry.
                if (!(defId instanceof String) || ((String) defId).isEmpty()) {
                    String msg = String.format(Locale.ENGLISH, "list package %s from catalog wrong, data[].serviceDefId is empty.", shortName);
                    LOGGER.error(msg);
                    throw new IOException(msg);
                }

                return (String) defId;
            }
        }

        // Reached when no active definition of this short name has the requested version.
        String msg = String.format(Locale.ENGLISH, "package %s-%s is not found in catalog.", shortName, version);
        LOGGER.error(msg);
        throw new IOException(msg);
    }

    private static RestfulParametes getRestParam(int pageNum, String shortName, boolean activeOnly){
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.put("pageNum", String.valueOf(pageNum));
        restfulParametes.put("pageSize", ONE_PAGE_SIZE);
        // Without a name the query is not filtered by name; without activeOnly it is not filtered
        // by status.
        if (shortName != null) {
            restfulParametes.put(NAME, shortName);
        }
        if (activeOnly) {
            restfulParametes.put(STATUS, ACTIVE);
        }

        return restfulParametes;
    }

    /**
     * A null response counts as present, 404 and 503 as absent, and any other non-success status
     * throws ServiceException.
     */
    private static boolean isCatalogNotExist(RestfulResponse response) throws ServiceException {
        if (null == response) {
            return false;
        }

        int status = response.getStatus();
        if (404 == status || 503 == status) {
            LOGGER.error("IESCatalogClient, CatalogService is unavailable!");
            return true;
        }

        ResponseUtils.checkResonseAndThrowException(response);
        return false;
    }

    // 如果返回2，表示总共有两个page
    // return total pages
    private static int parseDataAndTotalNum(String shortName,
                                            RestfulResponse response, List<Map<String, Object>> packageList) throws IOException {
        // A null response or body counts as zero pages and adds no data.
        if (null == response || null == response.getResponseContent()) {
            return 0;
        } else {
            try {
                JsonNode body = JsonUtil.toJsonNode(response.getResponseContent());
                JsonNode dataList = body.get("data");
                // A missing or non-array "data" adds nothing, but the page count is still read.
                if (dataList instanceof ArrayNode) {
                    packageList.addAll((Collection) JsonUtil.fromJson(dataList.toString(), new TypeReference<List<Map<String, Object>>>() {
                    }));
                }

                // path() yields a missing node when totalPageNum is absent, and asInt() then gives
                // 0, so no more pages are requested.
                return body.path("totalPageNum").asInt();
            } catch (IllegalArgumentException e) {
                String msg = String.format(Locale.ENGLISH, "list package %s from catalog wrong, body is not json string.", shortName);
                throw new IOException(msg);
            }
        }
    }
}
