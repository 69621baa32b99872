/*
 * Constants for a finished drafting progress: value 100 and label.
 */
package com.huawei.dsoe.drafting.impl.util;

/**
 * 实例定义态相关结构
 */
public interface DraftingConstants {
    int PROGRESS_FINISHED = 100;
    String PROGRESS_INFO_FIN = "finish"; // 新建实例的定义态编排进度：完成

}
