/*
 * Pairs a recover input file with the ActionType applied to it. Only the two-argument constructor
 * exists, so both values are supplied at creation, though setters can replace either later.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.model;

import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;

import java.io.File;

/**
 * 恢复文件参数
 */
public class RecoverFileParam {
    private File file;
    private ActionType actionType;

    public void setFile(File file) {
        this.file = file;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public File getFile() {
        return file;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public RecoverFileParam(File file, ActionType actionType) {
        this.file = file;
        this.actionType = actionType;
    }
}
