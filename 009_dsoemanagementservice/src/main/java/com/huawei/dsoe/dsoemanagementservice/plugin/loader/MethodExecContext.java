package com.huawei.dsoe.dsoemanagementservice.plugin.loader;

import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * MethodExecContext class
 */
public class MethodExecContext {

    private Class<?> bodyParamClass;

    /**
     * -1 means the method has no body parameter.
     */
    private int bodyParamIndex = -1;

    /**
     * Counts every parameter, including HttpContext ones that have no entry in either map.
     */
    private int paramCount;

    private Method method;

    private Object methodInstance;

    /**
     * Method parameter index -> segment index in fullUrl.split("/"). Index 0 is the empty string
     * before the leading "/". For example, in "/dsoe-management/v1/extend-operation/vpn/{id}",
     * {id} maps to 5.
     */
    private Map<Integer, Integer> pathParamMap = Maps.newHashMap();

    /**
     * Method parameter index -> name of the query parameter to read.
     */
    private Map<Integer, String> queryParamMap = Maps.newHashMap();

    /**
     * Getter method for property <tt>bodyParamClass</tt>.
     *
     * @return property value of bodyParamClass
     */
    public Class<?> getBodyParamClass() {
        return bodyParamClass;
    }

    /**
     * Getter method for property <tt>bodyParamIndex</tt>.
     *
     * @return property value of bodyParamIndex
     */
    public int getBodyParamIndex() {
        return bodyParamIndex;
    }

    /**
     * Getter method for property <tt>paramCount</tt>.
     *
     * @return property value of paramCount
     */
    public int getParamCount() {
        return paramCount;
    }

    /**
     * Getter method for property <tt>method</tt>.
     *
     * @return property value of method
     */
    public Method getMethod() {
        return method;
    }

    /**
     * Getter method for property <tt>methodInstance</tt>.
     *
     * @return property value of methodInstance
     */
    public Object getMethodInstance() {
        return methodInstance;
    }

    /**
     * Getter method for property <tt>pathParamMap</tt>.
     *
     * @return property value of pathParamMap
     */
    public Map<Integer, Integer> getPathParamMap() {
        return pathParamMap;
    }

    /**
     * Getter method for property <tt>queryParamMap</tt>.
     *
     * @return property value of queryParamMap
     */
    public Map<Integer, String> getQueryParamMap() {
        return queryParamMap;
    }

    /**
     * Setter method for property <tt>bodyParamClass</tt>.
     *
     * @param bodyParamClass value to be assigned to property bodyParamClass
     */
    public void setBodyParamClass(Class<?> bodyParamClass) {
        this.bodyParamClass = bodyParamClass;
    }

    /**
     * Setter method for property <tt>bodyParamIndex</tt>.
     *
     * @param bodyParamIndex value to be assigned to property bodyParamIndex
     */
    public void setBodyParamIndex(int bodyParamIndex) {
        this.bodyParamIndex = bodyParamIndex;
    }

    /**
     * Setter method for property <tt>paramCount</tt>.
     *
     * @param paramCount value to be assigned to property paramCount
     */
    public void setParamCount(int paramCount) {
        this.paramCount = paramCount;
    }

    /**
     * Setter method for property <tt>method</tt>.
     *
     * @param method value to be assigned to property method
     */
    public void setMethod(Method method) {
        this.method = method;
    }

    /**
     * Setter method for property <tt>methodInstance</tt>.
     *
     * @param methodInstance value to be assigned to property methodInstance
     */
    public void setMethodInstance(Object methodInstance) {
        this.methodInstance = methodInstance;
    }

    /**
     * Setter method for property <tt>pathParamMap</tt>.
     *
     * @param pathParamMap value to be assigned to property pathParamMap
     */
    public void setPathParamMap(Map<Integer, Integer> pathParamMap) {
        this.pathParamMap = pathParamMap;
    }

    /**
     * Setter method for property <tt>queryParamMap</tt>.
     *
     * @param queryParamMap value to be assigned to property queryParamMap
     */
    public void setQueryParamMap(Map<Integer, String> queryParamMap) {
        this.queryParamMap = queryParamMap;
    }
}
