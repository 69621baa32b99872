package com.huawei.dsoe.dsoemanagementservice.catalog.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 服务类型+Version和DATA前缀映射</p>
 *
 */
@AllArgsConstructor
@Data
public class DataPrefixModel {
    // 服务类型+version
    private String serviceTypeVersion;
    // DATA前缀
    private String dataPrefix;
}
