package com.huawei.dsoe.functions.calc;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Callbacks for a Calc parse tree walked with ParseTreeWalker. Each labelled alternative gets its
 * own enter and exit pair. The enter method runs before the node's children are visited and the
 * exit method runs after them. Work done on the way out therefore sees results already computed
 * for every subexpression. Renaming or adding a labelled alternative needs matching changes here
 * and in CalcBaseListener.
 */
public interface CalcListener extends ParseTreeListener {

  /**
   * Enter a parse tree produced by {@link CalcParser#context}.
   *
   * @param ctx the parse tree
   */
  void enterContext(CalcParser.ContextContext ctx);
  /**
   * Exit a parse tree produced by {@link CalcParser#context}.
   *
   * @param ctx the parse tree
   */
  void exitContext(CalcParser.ContextContext ctx);
  /**
   * Enter a parse tree produced by the {@code Minus} labeled alternative.
   *
   * @param ctx the parse tree
   */
  void enterMinus(CalcParser.MinusContext ctx);
  /**
   * Exit a parse tree produced by the {@code Minus} labeled alternative.
   *
   * @param ctx the parse tree
   */
  void exitMinus(CalcParser.MinusContext ctx);
  /**
   * Enter a parse tree produced by the {@code Paren} labeled alternative.
   *
   * @param ctx the parse tree
   */
  void enterParen(CalcParser.ParenContext ctx);
  /**
   * Exit a parse tree produced by the {@code Paren} labeled alternative.
   *
   * @param ctx the parse tree
   */
  void exitParen(CalcParser.ParenContext ctx);
  /**
   * Enter a parse tree produced by the {@code Num} labeled alternative.
   *
   * @param ctx the parse tree
   */
  void enterNum(CalcParser.NumContext ctx);
  /**
   * Exit a parse tree produced by the {@code Num} labeled alternative.
   *
   * @param ctx the parse tree
   */
  void exitNum(CalcParser.NumContext ctx);
  /**
   * Enter a parse tree produced by the {@code AddSub} labeled alternative.
   *
   * @param ctx the parse tree
   */
  void enterAddSub(CalcParser.AddSubContext ctx);
  /**
   * Exit a parse tree produced by the {@code AddSub} labeled alternative.
   *
   * @param ctx the parse tree
   */
  void exitAddSub(CalcParser.AddSubContext ctx);
  /**
   * Enter a parse tree produced by the {@code Placeholder} labeled alternative.
   *
   * @param ctx the parse tree
   */
  void enterPlaceholder(CalcParser.PlaceholderContext ctx);
  /**
   * Exit a parse tree produced by the {@code Placeholder} labeled alternative.
   *
   * @param ctx the parse tree
   */
  void exitPlaceholder(CalcParser.PlaceholderContext ctx);
  /**
   * Enter a parse tree produced by the {@code Float} labeled alternative.
   *
   * @param ctx the parse tree
   */
  void enterFloat(CalcParser.FloatContext ctx);
  /**
   * Exit a parse tree produced by the {@code Float} labeled alternative.
   *
   * @param ctx the parse tree
   */
  void exitFloat(CalcParser.FloatContext ctx);
  /**
   * Enter a parse tree produced by the {@code MulDiv} labeled alternative.
   *
   * @param ctx the parse tree
   */
  void enterMulDiv(CalcParser.MulDivContext ctx);
  /**
   * Exit a parse tree produced by the {@code MulDiv} labeled alternative.
   *
   * @param ctx the parse tree
   */
  void exitMulDiv(CalcParser.MulDivContext ctx);
}
