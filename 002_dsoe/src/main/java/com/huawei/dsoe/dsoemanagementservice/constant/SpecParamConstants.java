package com.huawei.dsoe.dsoemanagementservice.constant;

/**
 * @Description 参数规格约束常量接口
 */
public interface SpecParamConstants {
    /**
     * 服务实例名称长度约束
     */
    int SERVICENAME_MAX_LENGTH = 255;

    /**
     * 默认页面大小
     */
    int DEFAULT_PAGE_SIZE = 10;

    /**
     * 默认map size
     */
    int DEFAULT_MAP_SIZE = 10;

}
