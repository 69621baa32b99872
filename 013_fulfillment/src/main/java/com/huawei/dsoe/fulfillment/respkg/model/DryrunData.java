package com.huawei.dsoe.fulfillment.respkg.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Dryrun执行产生的数据，最终需要存入数据库的数据记录
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DryrunData {
    /**
     * 日志描述
     */
    private String protocol;

    /**
     * 日志内容
     */
    private String content;

    /**
     * 日志级别，支持字典值如：Warning等
     */
    private String dryrunLevel;
}
