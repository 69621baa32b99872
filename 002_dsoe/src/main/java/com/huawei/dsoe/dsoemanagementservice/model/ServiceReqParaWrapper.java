/*
 * Gives typed string access to entries of a request's properties JSON object, using the key
 * constants declared below. Each getter reads one key through JsonNodeUtil.stringValue. The
 * setters and modifyProperties write straight into the node returned by
 * serviceReqPara.getProperties() rather than into a copy held by the wrapper. getNodeType falls
 * back to serviceType, so callers get a node type even when the request names only a service type.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.dao.util.JsonNodeUtil;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang.StringUtils;

/**
 * 创建接口请求参数的包装类，读写请求中的properties字段
 * 
 */
public class ServiceReqParaWrapper {

    /**
     * ID
     */
    public static final String ID = "id";

    /**
     * 名称
     */
    public static final String NAME = "name";

    /**
     * ServiceType
     */
    public static final String SERVICE_TYPE = "serviceType";

    /**
     * ServiceTypeVersion
     */
    public static final String SERVICE_TYPE_VERSION = "serviceTypeVersion";

    /**
     * PARENTSERVICEID
     */
    public static final String PARENTSERVICEID = "parentServiceId";

    /**
     * NODE_TYPE
     */
    public static final String NODE_TYPE = "nodeType";

    
    /**
     * 请求参数
     */
    private final ServiceReqPara serviceReqPara;
    
    public String getId() {
        return JsonNodeUtil.stringValue(serviceReqPara.getProperties(), ID);
    }
    
    public String getName() {
        return JsonNodeUtil.stringValue(serviceReqPara.getProperties(), NAME);
    }
    
    public String getParentServiceId() {
        return JsonNodeUtil.stringValue(serviceReqPara.getProperties(), PARENTSERVICEID);
    }
    
    public String getServiceType() {
        return JsonNodeUtil.stringValue(serviceReqPara.getProperties(), SERVICE_TYPE);
    }
    /**
     * The properties node is cast to ObjectNode before the put, so a properties value that is not
     * a JSON object fails with ClassCastException. Unlike modifyProperties, this setter has no
     * empty-properties check; setNodeType below behaves the same way.
     */
    public void setServiceType(String serviceType) {
        ((ObjectNode)serviceReqPara.getProperties()).put(SERVICE_TYPE, serviceType);
    }
    
    public String getServiceTypeVersion() {
        return JsonNodeUtil.stringValue(serviceReqPara.getProperties(), SERVICE_TYPE_VERSION);
    }
    
    public void setNodeType(String nodeType) {
       ((ObjectNode)serviceReqPara.getProperties()).put(NODE_TYPE, nodeType); 
    }
    
    /**
     * Reads nodeType first and uses serviceType only when that read comes back blank, meaning
     * null, empty or whitespace under StringUtils.isNotBlank. For example, a nodeType of "" with
     * serviceType "vpn" returns "vpn".
     */
    public String getNodeType() {
        String nodeType = JsonNodeUtil.stringValue(serviceReqPara.getProperties(), NODE_TYPE);
        return StringUtils.isNotBlank(nodeType) ? nodeType : JsonNodeUtil.stringValue(serviceReqPara.getProperties(), SERVICE_TYPE);
    }

    public void modifyProperties(String key, String value) throws ServiceException {
        ObjectNode properties = (ObjectNode)JsonNodeUtil.toTypedNode(serviceReqPara.getProperties());
        // A missing properties node is reported to the client as a bad request naming
        // "properties", instead of failing later on the put.
        if (JsonNodeUtil.isNodeNotExist(properties)) {
            throw new BadReqException(ExceptionErrorCode.REQUESTPARAM_IS_EMPTY, new String[]{"properties"});
        }
        
        // ObjectNode.put replaces any existing value under the key and adds the key if it is
        // absent.
        properties.put(key, value);
    }

    /**
     * @param serviceReqPara 请求参数
     */
    public ServiceReqParaWrapper(ServiceReqPara serviceReqPara) {
        // The argument is not null-checked, so a null request object fails only when an accessor
        // first calls getProperties().
        this.serviceReqPara = serviceReqPara;
    }

}
