/*
 * Lists ordered task progress milestones, each with the percentage getValue returns, rising from 0
 * at START through 10, 20 and 90 to 100 at END.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.enums;

/**
 * 任务进度
 */
public enum BatchTaskProgressEnum {
    /**
     * 初始
     */
    START(0),
    /**
     * 接收任务后的状态
     */
    INIT(10),

    /**
     * 第三方同步任务文件以及进行格式校验完成
     */
    SYNC_FILE_FINISH(20),

    /**
     * 数据新增，修改，删除完成
     */
    TASK_FINISH(90),

    /**
     * 任务结束
     */
    END(100);

    private final int progress;

    public int getValue() {
        return progress;
    }

    BatchTaskProgressEnum(int progress) {
        this.progress = progress;
    }
}
