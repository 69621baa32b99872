/*
 * Transport used by FuncHttp for the four HTTP methods; each returns the response content and
 * reports failures as ExceptionWithJsonPath, and a replacement can be installed with
 * FuncHttp.changeHttpAgent.
 */
package com.huawei.dsoe.functions.http;

import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.Map;

public interface HttpAgent {
    Object get(String url, Map<String, Object> queryParams, int timeout) throws ExceptionWithJsonPath;

    Object post(String url, Map<String, Object> queryParams, Object body, int timeout) throws ExceptionWithJsonPath;

    Object put(String url, Map<String, Object> queryParams, Object body, int timeout) throws ExceptionWithJsonPath;

    Object delete(String url, Map<String, Object> queryParams, int timeout) throws ExceptionWithJsonPath;
}
