package com.huawei.dsoe.drafting;

/**
 * Declaration order fixes ordinal(): WHITE 0, GRAY 1, BLACK 2.
 */
enum VisitState {
    WHITE,  // 尚未访问
    GRAY,   // 正在访问
    BLACK   // 完成访问
}
