/*
 * Holds three expressions for one dryrun result entry. Their names line up with protocol, content
 * and dryrunLevel in DryrunData. The fields are set and returned without checks.
 */
package com.huawei.dsoe.fulfillment.respkg.model;

import com.huawei.dsoe.respkg.model.AbstractExpression;

public class DryRunResultItem
{
    private AbstractExpression protocol;

    private AbstractExpression content;

    /**
     * level is an expression here but a String in DryrunData.
     */
    private AbstractExpression level;

    public void setProtocol(AbstractExpression protocol)
    {
        this.protocol = protocol;
    }

    public void setContent(AbstractExpression content)
    {
        this.content = content;
    }

    public void setLevel(AbstractExpression level)
    {
        this.level = level;
    }

    public AbstractExpression getProtocol()
    {
        return protocol;
    }

    public AbstractExpression getContent()
    {
        return content;
    }

    public AbstractExpression getLevel()
    {
        return level;
    }

}
