/*
 * Shared helpers for white-box service builders. makeRequestInfo builds a request from basic info
 * and adds the HTTP method and URI, the headers and the service properties as the body.
 * setServiceNameIfAbsent fills an empty service name from a path named in the node type's
 * metadata, or else from the type name. genUUIDByPrimaryKey sets a member's id from a valid UUID
 * primary key, or else from a new UUID.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.dsoemanagementservice.common.converter.JsonObjectConverter;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.CatalogException;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextUtil;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhiteServiceInfoBaseBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteServiceInfoBaseBuilder.class);

    /**
     * Package-private helper for subclasses such as StepForwardParameterBatchBuilder. With a null
     * context, the URI and header are left as makeBasicRequestInfo set them.
     */
    RequestInfo makeRequestInfo(HttpContext context, ServiceInfo serviceInfo, ReqBasicInfo basicInfo,
            JsonNode customizedParam) throws ServiceException {
        CommonHandler commonHandler = SpringContextUtil.getBean(CommonHandler.class);
        RequestInfo requestInfo = commonHandler.makeBasicRequestInfo(serviceInfo, basicInfo, customizedParam);
        if (null != context) {
            String requestUri = context.getHttpServletRequest().getRequestURI();
            String method = context.getHttpServletRequest().getMethod();
            // Stored as method, one space, then the URI; a GET to /a/b gives "GET /a/b".
            requestInfo.setReqUri(
                    new StringBuilder().append(method).append(" ").append(requestUri).toString());
            requestInfo.setReqHeader(JsonObjectConverter.objToJsonNode((
                    HttpContextUtil.getReqHeader(context))));
        }
        // The body is set with or without a context, always from the service's current properties.
        requestInfo.setReqBody(serviceInfo.getProperties());
        return requestInfo;
    }

    /**
     * set service name to db field, maybe from the whiteBox data specified attribute.
     *
     * @param treeData    whiteBox data
     * @param serviceInfo service entity
     * @throws CatalogException when model schema not exists.
     */
    public static void setServiceNameIfAbsent(DrafterWhiteTreeData treeData, ServiceInfo serviceInfo) throws CatalogException {
        // Runs only when the name is null or empty; an existing name is never changed.
        if (StringUtils.isEmpty(serviceInfo.getName())) {
            try {
                NodeType nodeType = IESCatalogLoaderUnite.getInstance().loadNodeType(
                    treeData.getPackageName(), treeData.getTypename());
                // The metadata value is a slash-separated path into the tree data's properties;
                // without it, the type name becomes the name.
                String namePath = nodeType.getMetadata().get("serviceNameLocation");
                if(namePath == null) {
                    serviceInfo.setName(treeData.getTypename());
                } else {
                    // For example, "a/b" splits into ["a", "b"], one key per level of the
                    // properties. An Object list is built because that is the type the lookup
                    // takes.
                    Object[] split = namePath.split("/");
                    List<Object> paths = Arrays.asList(split);
                    Object intoDictWithoutFunc = FuncExecutor.getIntoDictWithoutFunc(treeData.getProperties(), paths);
                    // If the lookup yields null, the type name is used.
                    serviceInfo.setName(Objects.toString(intoDictWithoutFunc, treeData.getTypename()));
                }
            } catch (MetaModelParseException | ExceptionWithJsonPath e) {
                // Parse and path errors are logged with the package and type. They are rethrown as
                // MODEL_SCHEMA_NOT_EXISTS, carrying the type name.
                String tip = MessageFormat.format("null nodeType.packageName:{0},type:{1}",
                    treeData.getPackageName(), treeData.getTypename());
                LOGGER.error(tip, e);
                throw new CatalogException(ExceptionErrorCode.MODEL_SCHEMA_NOT_EXISTS, new String[]{
                        treeData.getTypename()});
            }
        }
    }

    /**
     * 如果没有指定主键，则生成默认的主键UUID值
     * 如果有指定，则根据主键是否已经UUID，如果是，直接赋值，如果不是，生成一个默认的主键UUID
     * @param memberTreeData 白盒成员数据
     */
    public void genUUIDByPrimaryKey(DrafterWhiteTreeData memberTreeData) {
        Object primaryKey = memberTreeData.getPrimaryKey();

        // 如果没有指定主键，则生成默认的主键UUID值
        if (Objects.isNull(primaryKey)) {
            memberTreeData.setId(UUIDUtils.createUuid());
            return;
        }

        // 如果有指定，则根据主键是否已经UUID，如果是，直接赋值，如果不是，生成一个默认的主键UUID
        if ((primaryKey instanceof String) && UUIDUtils.validate((String)primaryKey)) {
            memberTreeData.setId((String)primaryKey);
            return;
        }
        memberTreeData.setId(UUIDUtils.createUuid());
    }
}
