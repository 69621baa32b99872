package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

/**
 * 服务索引信息mapper
 */
public interface ServiceIndexMapper extends IndexMapper {
}
