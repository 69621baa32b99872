package com.huawei.dsoe.fulfillment.respkg.model;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.util.DeepCopyAble;
import com.huawei.dsoe.plugincbb.ExtensionParam;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One step of an action implementation: the fields every step type shares. Each step type
 * (restful, javaapi, ...) extends it with its own request and response sections and is built by
 * its ActionTemplateParser. Extension keys of the step are kept in the ExtensionParam state, which
 * equals and hashCode include.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public abstract class ActionTemplate extends ExtensionParam implements DeepCopyAble {
    /** 步骤序号，从1开始 */
    private int step;

    /** 动作类型，决定由哪个执行器执行 */
    private String type;

    /** 执行条件 */
    private AbstractExpression condition;

    /** 操作对象 */
    private AbstractExpression operObj;

    /** 迭代器，按其结果逐项执行 */
    private AbstractExpression iterator;

    /**
     * Copies the shared fields into dstData. Expressions are parsed once and never changed, so the
     * copy shares them; extensions are added into the target's map.
     *
     * @param dstData 目标数据
     * @throws ServiceException 服务异常
     */
    @Override
    public void deepCopy(Object dstData) throws ServiceException {
        if (!validate(dstData)) {
            return;
        }
        ActionTemplate dstModel = (ActionTemplate)CastUtil.castModel(dstData);
        dstModel.setStep(this.step);
        dstModel.setType(this.type);
        dstModel.setCondition(this.condition);
        dstModel.setOperObj(this.operObj);
        dstModel.setIterator(this.iterator);
        dstModel.getExtensions().putAll(this.getExtensions());
    }
}
