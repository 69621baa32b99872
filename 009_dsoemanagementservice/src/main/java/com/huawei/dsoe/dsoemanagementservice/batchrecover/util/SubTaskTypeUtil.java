/*
 * Maps a request action name to the matching root subtask type for create, modify and delete.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.util;

import com.huawei.dsoe.dsoemanagementservice.batchrecover.enums.SubTaskTypeEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;

import java.util.HashMap;
import java.util.Map;

/**
 * 子任务类型工具类,通过请求类型获取子任务类型<br>
 */
public final class SubTaskTypeUtil
{
    /**
     * Filled once in the static block and not changed after that.
     */
    private static final Map<String, String> SUB_TASK_TYPE_MAP = new HashMap<>();
    
    static
    {
        SUB_TASK_TYPE_MAP.put(ActionType.CREATE.getName(), SubTaskTypeEnum.CREATE_ROOT_SUBTASK.getType());
        SUB_TASK_TYPE_MAP.put(ActionType.MODIFY.getName(), SubTaskTypeEnum.UPDATE_ROOT_SUBTASK.getType());
        SUB_TASK_TYPE_MAP.put(ActionType.DELETE.getName(), SubTaskTypeEnum.DELETE_ROOT_SUBTASK.getType());
    }
    
    private SubTaskTypeUtil()
    {
        
    }
    
    public static String getType(String action)
    {
        // Any action other than the three mapped names, including null, returns null.
        return SUB_TASK_TYPE_MAP.get(action);
    }
    
}
