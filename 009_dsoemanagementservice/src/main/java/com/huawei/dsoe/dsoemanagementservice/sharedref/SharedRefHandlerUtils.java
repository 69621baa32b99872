/*
 * Decides whether a shared-reference operation's next operation code agrees with its current one,
 * with separate rules before and after rollback.
 */
package com.huawei.dsoe.dsoemanagementservice.sharedref;

// 共享引用扩展工具类
public final class SharedRefHandlerUtils {

    private SharedRefHandlerUtils() {
    }

    // 判断下一操作与当前操作(操作码1、3)是否一致
    public static boolean nextOperConsistentWithCurr(SharedReferenceOper oper,
            boolean rolledback) {
        int currOper = oper.getCurrOper();
        int nextOper = oper.getNextOper();

        // After rollback, current 3 needs a next other than 3 and no patch or undo, current 1
        // needs next 3, and anything else fails. Without rollback, current 3 needs next 3.
        if (rolledback) {
            if (currOper == 3) {
                return nextOper != 3
                        && oper.getPatchTarget() == null
                        && oper.getUndoPatch() == null;
            } else if (currOper == 1) {
                return nextOper == 3;
            }
            return false;
        }

        if (currOper == 3) {
            return nextOper == 3;
        }
        return nextOper != 3 && oper.getPatchTarget() == null
                && oper.getUndoPatch() == null;
    }
}
