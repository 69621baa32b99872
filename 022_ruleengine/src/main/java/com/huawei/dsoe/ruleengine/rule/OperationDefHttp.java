package com.huawei.dsoe.ruleengine.rule;

import com.huawei.dsoe.ruleengine.util.SimpleDataTemplate;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * HTTP operation whose path, query and body parts are templates, resolved against the inputs on
 * each instantiate.
 */
public class OperationDefHttp extends OperationDef {

    /**
     * <p>instantiate.</p>
     *
     * @param inputs a {@link java.lang.Object} object.
     * @return a {@link OperationHttp} object.
     */
    @Override
    public OperationHttp instantiate(Object inputs) {
        // One template over inputs fills path, query and body. A string starting with $ is
        // replaced by the value at that path; other strings stay literal.
        SimpleDataTemplate sdt = new SimpleDataTemplate(inputs);
        OperationHttp ins = new OperationHttp();
        ins.setType(getType());
        ins.setRunner(getRunner());
        ins.setReentrant(isReentrant());
        ins.setExclusive(isExclusive());
        ins.setMethod(this.getMethod());
        ins.setTimeout(this.getTimeout());
        // Path parameters are resolved first, then substituted into the url. For example, url
        // /v1/$id with pathParas {id: "$req.id"} and inputs {req: {id: 5}} gives /v1/5.
        ins.setUrl(replaceUrlParams(this.getUrl(), sdt.instantiate(this.getPathParas())));
        // The resolved map is a TreeMap copy, so query parameters come out sorted by key.
        Map<String, Object> p = CastUtil.castMap(sdt.instantiate(this.getQueryParas()), String.class, Object.class);
        ins.setQueryParas(p);
        ins.setBody(sdt.instantiate(this.getBody()));

        return ins;
    }

    /**
     * Plain text replacement, not regex, of every $key occurrence. A non-map pathPara leaves the
     * url unchanged, and a null value becomes the text null.
     */
    private String replaceUrlParams(String uri, Object pathPara) {
        String result = uri;
        if (pathPara instanceof Map) {
            Map<String, Object> p = CastUtil.castMap(pathPara, String.class, Object.class);
            // Descending key order puts a longer key before any key that is its prefix.
            for (Map.Entry<String, Object> entry : new TreeMap<>(p).descendingMap().entrySet()) {
                String key = '$' + entry.getKey();
                result = result.replace(key, String.valueOf(entry.getValue()));
            }
        }

        return result;
    }

    private String method;

    private String url;

    private Object body;

    private Map<String, Object> pathParas;

    private Map<String, Object> queryParas;

    /**
     * Copied unchanged; it is 0 if never set.
     */
    private int timeout;

    /**
     * <p>Getter for the field <code>method</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getMethod() {
        return method;
    }

    /**
     * <p>Getter for the field <code>url</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getUrl() {
        return url;
    }

    /**
     * <p>Getter for the field <code>body</code>.</p>
     *
     * @return a {@link java.lang.Object} object.
     */
    public Object getBody() {
        return body;
    }

    /**
     * <p>Getter for the field <code>pathParas</code>.</p>
     *
     * @return a {@link java.util.Map} object.
     */
    public Map<String, Object> getPathParas() {
        return pathParas;
    }

    /**
     * <p>Getter for the field <code>queryParas</code>.</p>
     *
     * @return a {@link java.util.Map} object.
     */
    public Map<String, Object> getQueryParas() {
        return queryParas;
    }

    /**
     * <p>Getter for the field <code>timeout</code>.</p>
     *
     * @return a int.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * <p>Setter for the field <code>method</code>.</p>
     *
     * @param method a {@link java.lang.String} object.
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * <p>Setter for the field <code>url</code>.</p>
     *
     * @param url a {@link java.lang.String} object.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * <p>Setter for the field <code>body</code>.</p>
     *
     * @param body a {@link java.lang.Object} object.
     */
    public void setBody(Object body) {
        this.body = body;
    }

    /**
     * <p>Setter for the field <code>pathParas</code>.</p>
     *
     * @param pathParas a {@link java.util.Map} object.
     */
    public void setPathParas(Map<String, Object> pathParas) {
        this.pathParas = pathParas;
    }

    /**
     * <p>Setter for the field <code>queryParas</code>.</p>
     *
     * @param queryParas a {@link java.util.Map} object.
     */
    public void setQueryParas(Map<String, Object> queryParas) {
        this.queryParas = queryParas;
    }

    /**
     * <p>Setter for the field <code>timeout</code>.</p>
     *
     * @param timeout a int.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
