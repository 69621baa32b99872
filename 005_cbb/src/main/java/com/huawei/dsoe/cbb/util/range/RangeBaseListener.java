package com.huawei.dsoe.cbb.util.range;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This class provides an empty implementation of {@link RangeListener},
 * which can be extended to create a listener which only needs to handle a subset
 * of the available methods.
 */
public class RangeBaseListener implements RangeListener {
    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterContext(RangeParser.ContextContext ctx) {
    }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitContext(RangeParser.ContextContext ctx) {
    }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterCloseClose(RangeParser.CloseCloseContext ctx) {
    }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitCloseClose(RangeParser.CloseCloseContext ctx) {
    }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterCloseOpen(RangeParser.CloseOpenContext ctx) {
    }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitCloseOpen(RangeParser.CloseOpenContext ctx) {
    }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterOpenOpen(RangeParser.OpenOpenContext ctx) {
    }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitOpenOpen(RangeParser.OpenOpenContext ctx) {
    }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterOpenClose(RangeParser.OpenCloseContext ctx) {
    }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitOpenClose(RangeParser.OpenCloseContext ctx) {
    }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterIntValue(RangeParser.IntValueContext ctx) {
    }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitIntValue(RangeParser.IntValueContext ctx) {
    }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterEveryRule(ParserRuleContext ctx) {
    }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitEveryRule(ParserRuleContext ctx) {
    }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void visitTerminal(TerminalNode node) {
    }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void visitErrorNode(ErrorNode node) {
    }
}
