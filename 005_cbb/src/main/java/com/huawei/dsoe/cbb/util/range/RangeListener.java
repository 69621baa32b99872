package com.huawei.dsoe.cbb.util.range;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link RangeParser}.
 */
public interface RangeListener extends ParseTreeListener {
    /**
     * Enter a parse tree produced by {@link RangeParser#context}.
     *
     * @param ctx the parse tree
     */
    void enterContext(RangeParser.ContextContext ctx);

    /**
     * Exit a parse tree produced by {@link RangeParser#context}.
     *
     * @param ctx the parse tree
     */
    void exitContext(RangeParser.ContextContext ctx);

    /**
     * Enter a parse tree produced by {@link RangeParser#closeClose}.
     *
     * @param ctx the parse tree
     */
    void enterCloseClose(RangeParser.CloseCloseContext ctx);

    /**
     * Exit a parse tree produced by {@link RangeParser#closeClose}.
     *
     * @param ctx the parse tree
     */
    void exitCloseClose(RangeParser.CloseCloseContext ctx);

    /**
     * Enter a parse tree produced by {@link RangeParser#closeOpen}.
     *
     * @param ctx the parse tree
     */
    void enterCloseOpen(RangeParser.CloseOpenContext ctx);

    /**
     * Exit a parse tree produced by {@link RangeParser#closeOpen}.
     *
     * @param ctx the parse tree
     */
    void exitCloseOpen(RangeParser.CloseOpenContext ctx);

    /**
     * Enter a parse tree produced by {@link RangeParser#openOpen}.
     *
     * @param ctx the parse tree
     */
    void enterOpenOpen(RangeParser.OpenOpenContext ctx);

    /**
     * Exit a parse tree produced by {@link RangeParser#openOpen}.
     *
     * @param ctx the parse tree
     */
    void exitOpenOpen(RangeParser.OpenOpenContext ctx);

    /**
     * Enter a parse tree produced by {@link RangeParser#openClose}.
     *
     * @param ctx the parse tree
     */
    void enterOpenClose(RangeParser.OpenCloseContext ctx);

    /**
     * Exit a parse tree produced by {@link RangeParser#openClose}.
     *
     * @param ctx the parse tree
     */
    void exitOpenClose(RangeParser.OpenCloseContext ctx);

    /**
     * Enter a parse tree produced by {@link RangeParser#intValue}.
     *
     * @param ctx the parse tree
     */
    void enterIntValue(RangeParser.IntValueContext ctx);

    /**
     * Exit a parse tree produced by {@link RangeParser#intValue}.
     *
     * @param ctx the parse tree
     */
    void exitIntValue(RangeParser.IntValueContext ctx);
}
