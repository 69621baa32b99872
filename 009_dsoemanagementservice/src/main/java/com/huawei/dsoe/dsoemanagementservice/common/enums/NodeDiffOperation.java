package com.huawei.dsoe.dsoemanagementservice.common.enums;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

/**
 * NodeDiffOperation
 * <p>
 * create: new node exists update: old node and new node are the same node, and one or more
 * attributes or links changed delete: old node has been deleted
 *
 */
public enum NodeDiffOperation {
    /**
     * create: new node exists
     */
    CREATE("create"),
    /**
     * update: old node and new node are the same node, and one or more attributes or links changed
     */
    UPDATE("update"),
    /**
     * delete: old node has been deleted
     */
    DELETE("delete");

    private final String name;

    /**
     * 根据名称匹配命名，如果失败则抛错
     *
     * @param name 字符名称
     * @return NodeDiffOperation
     * @throws ServiceException 如果失败则抛错
     */
    public static NodeDiffOperation fromName(String name) throws ServiceException {
        for (NodeDiffOperation operation : NodeDiffOperation.values()) {
            if (StringUtils.equals(operation.getName(), name)) {
                return operation;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                new String[]{"NodeDiffOperation", name});
    }

    @Override
    public String toString() {
        return name;
    }

    NodeDiffOperation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
