/*
 * Gives an empty body to every Calc parse-tree listener callback, so a subclass overrides only the
 * events it needs. When driven by ANTLR's ParseTreeWalker, the callbacks fire in tree order as the
 * walker enters and leaves each node.
 */
package com.huawei.dsoe.functions.calc;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

public class CalcBaseListener implements CalcListener {

  @Override
  public void enterContext(CalcParser.ContextContext ctx) {}

  @Override
  public void exitContext(CalcParser.ContextContext ctx) {}

  /**
   * Minus, Paren, Num, AddSub, Placeholder, Float and MulDiv are labelled alternatives, each with
   * its own context class, so an override can tell which alternative matched without inspecting
   * children.
   */
  @Override
  public void enterMinus(CalcParser.MinusContext ctx) {}

  @Override
  public void exitMinus(CalcParser.MinusContext ctx) {}

  @Override
  public void enterParen(CalcParser.ParenContext ctx) {}

  @Override
  public void exitParen(CalcParser.ParenContext ctx) {}

  @Override
  public void enterNum(CalcParser.NumContext ctx) {}

  @Override
  public void exitNum(CalcParser.NumContext ctx) {}

  @Override
  public void enterAddSub(CalcParser.AddSubContext ctx) {}

  @Override
  public void exitAddSub(CalcParser.AddSubContext ctx) {}

  @Override
  public void enterPlaceholder(CalcParser.PlaceholderContext ctx) {}

  @Override
  public void exitPlaceholder(CalcParser.PlaceholderContext ctx) {}

  @Override
  public void enterFloat(CalcParser.FloatContext ctx) {}

  @Override
  public void exitFloat(CalcParser.FloatContext ctx) {}

  @Override
  public void enterMulDiv(CalcParser.MulDivContext ctx) {}

  @Override
  public void exitMulDiv(CalcParser.MulDivContext ctx) {}

  /**
   * Under ParseTreeWalker, enterEveryRule runs before the rule-specific enter method and
   * exitEveryRule runs after the rule-specific exit method.
   */
  @Override
  public void enterEveryRule(ParserRuleContext ctx) {}

  @Override
  public void exitEveryRule(ParserRuleContext ctx) {}

  /**
   * visitTerminal is called for each token leaf; visitErrorNode is called for tokens the parser
   * produced while recovering from a syntax error.
   */
  @Override
  public void visitTerminal(TerminalNode node) {}

  @Override
  public void visitErrorNode(ErrorNode node) {}
}
