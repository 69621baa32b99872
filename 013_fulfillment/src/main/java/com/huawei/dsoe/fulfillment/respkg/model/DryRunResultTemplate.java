/*
 * Holds one expression for the dryrun result data and a list of DryRunResultItem templates.
 * Neither field is filled or checked here.
 */
package com.huawei.dsoe.fulfillment.respkg.model;

import com.huawei.dsoe.respkg.model.AbstractExpression;

import java.util.List;

public class DryRunResultTemplate
{
    private AbstractExpression oneDataTpl;

    private List<DryRunResultItem> lstDataTpl;

    public void setOneDataTpl(AbstractExpression oneDataTpl)
    {
        this.oneDataTpl = oneDataTpl;
    }

    public void setLstDataTpl(List<DryRunResultItem> lstDataTpl)
    {
        this.lstDataTpl = lstDataTpl;
    }

    public AbstractExpression getOneDataTpl()
    {
        return oneDataTpl;
    }

    public List<DryRunResultItem> getLstDataTpl()
    {
        return lstDataTpl;
    }

}
