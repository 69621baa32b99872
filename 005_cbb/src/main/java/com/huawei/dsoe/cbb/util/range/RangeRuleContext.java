/*
 * Dispatches ANTLR parse-tree walker callbacks to RangeListener for the Range grammar's rule
 * contexts. A ParseTreeWalker calls enterRule before it visits a context's children and exitRule
 * after them. Each method picks the listener method from the runtime subclass of this context.
 * Listeners that are not a RangeListener get no calls, so a plain ParseTreeListener walk passes
 * over these nodes silently.
 */
package com.huawei.dsoe.cbb.util.range;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Base of every Range rule context (the grammar's contextSuperClass). The parser is generated
 * without listener support, because RangeListener and RangeBaseListener are kept as source, so this
 * class does the dispatch: ParseTreeWalker calls enterRule and exitRule, which call the
 * RangeListener method of the rule the context stands for.
 */
public class RangeRuleContext extends ParserRuleContext {
    /**
     * Builds a context with no parent and no invoking state, relying on the implicit
     * ParserRuleContext no-argument constructor.
     */
    public RangeRuleContext() {
    }

    /**
     * Takes the parent context and the ATN state number that invoked the rule, and passes both
     * unchanged to ParserRuleContext.
     */
    public RangeRuleContext(ParserRuleContext parent, int invokingStateNumber) {
        super(parent, invokingStateNumber);
    }

    /**
     * The instanceof chain is tested in order and stops at the first match. A context type not
     * listed here, including this base class itself, produces no call. A new grammar rule needs a
     * branch here and in exitRule, or its listener methods never fire.
     */
    @Override
    public void enterRule(ParseTreeListener listener) {
        // Other listener types are ignored here rather than failing with a ClassCastException on
        // the cast below.
        if (!(listener instanceof RangeListener)) {
            return;
        }
        RangeListener rangeListener = (RangeListener) listener;
        if (this instanceof RangeParser.ContextContext) {
            rangeListener.enterContext((RangeParser.ContextContext) this);
        } else if (this instanceof RangeParser.CloseCloseContext) {
            rangeListener.enterCloseClose((RangeParser.CloseCloseContext) this);
        } else if (this instanceof RangeParser.CloseOpenContext) {
            rangeListener.enterCloseOpen((RangeParser.CloseOpenContext) this);
        } else if (this instanceof RangeParser.OpenOpenContext) {
            rangeListener.enterOpenOpen((RangeParser.OpenOpenContext) this);
        } else if (this instanceof RangeParser.OpenCloseContext) {
            rangeListener.enterOpenClose((RangeParser.OpenCloseContext) this);
        } else if (this instanceof RangeParser.IntValueContext) {
            rangeListener.enterIntValue((RangeParser.IntValueContext) this);
        }
    }

    /**
     * Mirrors enterRule branch for branch; keep the two chains in step so that every enter call
     * has a matching exit call.
     */
    @Override
    public void exitRule(ParseTreeListener listener) {
        if (!(listener instanceof RangeListener)) {
            return;
        }
        RangeListener rangeListener = (RangeListener) listener;
        if (this instanceof RangeParser.ContextContext) {
            rangeListener.exitContext((RangeParser.ContextContext) this);
        } else if (this instanceof RangeParser.CloseCloseContext) {
            rangeListener.exitCloseClose((RangeParser.CloseCloseContext) this);
        } else if (this instanceof RangeParser.CloseOpenContext) {
            rangeListener.exitCloseOpen((RangeParser.CloseOpenContext) this);
        } else if (this instanceof RangeParser.OpenOpenContext) {
            rangeListener.exitOpenOpen((RangeParser.OpenOpenContext) this);
        } else if (this instanceof RangeParser.OpenCloseContext) {
            rangeListener.exitOpenClose((RangeParser.OpenCloseContext) this);
        } else if (this instanceof RangeParser.IntValueContext) {
            rangeListener.exitIntValue((RangeParser.IntValueContext) this);
        }
    }
}
