/*
 * Holds the parsed action templates of one action implementation, grouped by phase: main steps,
 * one check template, rollback, checks after pending, dryrun commit and rollback, and atomic-level
 * dryrun. It also holds a script expression run before pending. ResTemplateLoader stores maps of
 * these per template file. The fields are only stored and returned, with no defaults, so any phase
 * that is never set stays null.
 */
package com.huawei.dsoe.fulfillment.respkg.model;

import com.huawei.dsoe.respkg.model.AbstractExpression;

import java.util.List;

public class ActionImpl
{
    /** 实现 */
    private List<ActionTemplate> normal;

    /** 校验 */
    private ActionTemplate check;

    /** 回退 */
    private List<ActionTemplate> rollback;

    /** 挂起后校验 */
    private List<ActionTemplate> pendcheck;

    /** Dryrun实现 */
    private List<ActionTemplate> dryrunCommit;

    /** Dryrun回退 */
    private List<ActionTemplate> dryrunRollback;

    /** 挂起前脚本回调 */
    private AbstractExpression pendscript;

    /** 原子动作级别的dryrun */
    private List<ActionTemplate> dryrun;

    public List<ActionTemplate> getNormal()
    {
        return normal;
    }

    public ActionTemplate getCheck()
    {
        return check;
    }

    public List<ActionTemplate> getRollback()
    {
        return rollback;
    }

    public List<ActionTemplate> getPendcheck()
    {
        return pendcheck;
    }

    public List<ActionTemplate> getDryrunCommit()
    {
        return dryrunCommit;
    }

    public List<ActionTemplate> getDryrunRollback()
    {
        return dryrunRollback;
    }

    public AbstractExpression getPendscript()
    {
        return pendscript;
    }

    public List<ActionTemplate> getDryrun()
    {
        return dryrun;
    }

    public void setNormal(List<ActionTemplate> normal)
    {
        this.normal = normal;
    }

    public void setCheck(ActionTemplate check)
    {
        this.check = check;
    }

    public void setRollback(List<ActionTemplate> rollback)
    {
        this.rollback = rollback;
    }

    public void setPendcheck(List<ActionTemplate> pendcheck)
    {
        this.pendcheck = pendcheck;
    }

    public void setDryrunCommit(List<ActionTemplate> dryrunCommit)
    {
        this.dryrunCommit = dryrunCommit;
    }

    public void setDryrunRollback(List<ActionTemplate> dryrunRollback)
    {
        this.dryrunRollback = dryrunRollback;
    }

    public void setPendscript(AbstractExpression pendscript)
    {
        this.pendscript = pendscript;
    }

    public void setDryrun(List<ActionTemplate> dryrun)
    {
        this.dryrun = dryrun;
    }

}
