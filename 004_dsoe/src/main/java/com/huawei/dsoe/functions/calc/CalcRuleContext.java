/*
 * Turns the enter and exit callbacks of an ANTLR ParseTreeWalker into calls on a CalcListener. The
 * walker calls enterRule on a context before walking its children and exitRule after them, so a
 * listener sees a rule's enter call, then its subtree, then its exit call. Both methods choose the
 * listener method by testing the context's runtime class, and the class holds no state of its own.
 */
package com.huawei.dsoe.functions.calc;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Base of every Calc rule context (the grammar's contextSuperClass). The parser is generated
 * without listener support, because CalcListener and CalcBaseListener are kept as source, so this
 * class does the dispatch: ParseTreeWalker calls enterRule and exitRule, which call the
 * CalcListener method of the rule or labelled alternative the context stands for.
 */
public class CalcRuleContext extends ParserRuleContext {
    public CalcRuleContext() {
    }

    /**
     * Passes the parent and the invoking state number through to ParserRuleContext unchanged.
     */
    public CalcRuleContext(ParserRuleContext parent, int invokingStateNumber) {
        super(parent, invokingStateNumber);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // A listener that is not a CalcListener is ignored, so walking with it does nothing here
        // instead of failing on the cast below.
        if (!(listener instanceof CalcListener)) {
            return;
        }
        CalcListener calcListener = (CalcListener) listener;
        // A context is an instance of at most one of these classes, so at most one enter method
        // runs, and a context of any other class gets no call. A new rule or labelled alternative
        // needs its own branch here and in exitRule.
        if (this instanceof CalcParser.ContextContext) {
            calcListener.enterContext((CalcParser.ContextContext) this);
        } else if (this instanceof CalcParser.MinusContext) {
            calcListener.enterMinus((CalcParser.MinusContext) this);
        } else if (this instanceof CalcParser.ParenContext) {
            calcListener.enterParen((CalcParser.ParenContext) this);
        } else if (this instanceof CalcParser.NumContext) {
            calcListener.enterNum((CalcParser.NumContext) this);
        } else if (this instanceof CalcParser.AddSubContext) {
            calcListener.enterAddSub((CalcParser.AddSubContext) this);
        } else if (this instanceof CalcParser.PlaceholderContext) {
            calcListener.enterPlaceholder((CalcParser.PlaceholderContext) this);
        } else if (this instanceof CalcParser.FloatContext) {
            calcListener.enterFloat((CalcParser.FloatContext) this);
        } else if (this instanceof CalcParser.MulDivContext) {
            calcListener.enterMulDiv((CalcParser.MulDivContext) this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        // Same guard as in enterRule.
        if (!(listener instanceof CalcListener)) {
            return;
        }
        CalcListener calcListener = (CalcListener) listener;
        // Same class order as in enterRule, so the exit call for a context matches the enter call
        // the walker made before its children.
        if (this instanceof CalcParser.ContextContext) {
            calcListener.exitContext((CalcParser.ContextContext) this);
        } else if (this instanceof CalcParser.MinusContext) {
            calcListener.exitMinus((CalcParser.MinusContext) this);
        } else if (this instanceof CalcParser.ParenContext) {
            calcListener.exitParen((CalcParser.ParenContext) this);
        } else if (this instanceof CalcParser.NumContext) {
            calcListener.exitNum((CalcParser.NumContext) this);
        } else if (this instanceof CalcParser.AddSubContext) {
            calcListener.exitAddSub((CalcParser.AddSubContext) this);
        } else if (this instanceof CalcParser.PlaceholderContext) {
            calcListener.exitPlaceholder((CalcParser.PlaceholderContext) this);
        } else if (this instanceof CalcParser.FloatContext) {
            calcListener.exitFloat((CalcParser.FloatContext) this);
        } else if (this instanceof CalcParser.MulDivContext) {
            calcListener.exitMulDiv((CalcParser.MulDivContext) this);
        }
    }
}
