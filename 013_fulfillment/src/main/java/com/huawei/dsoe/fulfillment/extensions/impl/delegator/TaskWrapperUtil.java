/*
 * Gets back the objects held inside the wrapper types by reading their fields by name through
 * reflection: the TaskNode inside a TaskNodeWrapper, and a Message rebuilt from a
 * TaskGraphWrapper.
 */
package com.huawei.dsoe.fulfillment.extensions.impl.delegator;

import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.extensions.model.TaskGraphWrapper;
import com.huawei.dsoe.fulfillment.extensions.model.TaskNodeWrapper;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.netmatrix.unicbb.util.reflect.JavaEntityUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

public final class TaskWrapperUtil {
    private TaskWrapperUtil() {
        super();
    }

    /**
     * unwrap
     *
     * @param wrapper TaskNodeWrapper instance
     * @return TaskNode instance
     */
    public static TaskNode unwrap(TaskNodeWrapper wrapper) {
        // Reads the field named taskNode. A null wrapper gives null, and renaming that field
        // breaks this lookup without any compile error.
        return wrapper != null
                ? CastUtil.castModel(JavaEntityUtil.getFieldValue("taskNode", wrapper))
                : null;
    }

    /**
     * unwrap
     *
     * @param wrapper TaskGraphWrapper instance
     * @return Message instance
     */
    public static Message unwrap(TaskGraphWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }
        TaskInfo taskInfo = (TaskInfo) JavaEntityUtil.getFieldValue("taskInfo", wrapper);
        MutableGraph<TaskNode> graph = CastUtil.castModel(JavaEntityUtil.getFieldValue(
                "graph", wrapper));

        // The job type comes from the public getter, while task info and graph come from the
        // fields named taskInfo and graph.
        return new Message(taskInfo, wrapper.getJobType(), graph);
    }
}
