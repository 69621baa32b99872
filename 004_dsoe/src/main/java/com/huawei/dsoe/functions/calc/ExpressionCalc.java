/*
 * Evaluates an arithmetic expression string whose [n] placeholders refer to positions in a list of
 * numbers. eval lexes and parses the text with the Calc grammar, registering this object as error
 * listener on both lexer and parser so any syntax error throws instead of being recovered from. A
 * ParseTreeWalker then visits the tree, and since exit callbacks fire only after all children are
 * visited, each exit method reads its operands from the values map and stores its own result
 * there. exitContext copies the root result into value, which eval returns.
 */
package com.huawei.dsoe.functions.calc;

import java.util.BitSet;
import java.util.List;

import org.antlr.v4.runtime.ANTLRErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.atn.ATNConfigSet;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.ParseTreeProperty;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * Keeps per-evaluation state in instance fields, so an instance serves one eval at a time;
 * FuncExpression creates a new one for each evaluation.
 */
class ExpressionCalc extends CalcBaseListener implements ANTLRErrorListener {
    /**
     * Maps each parse-tree node to its computed Number; filled bottom-up during the walk and read
     * by the parent node's exit callback.
     */
    private final ParseTreeProperty<Number> values = new ParseTreeProperty<>();
    /**
     * Values substituted for placeholders, indexed from zero: [0] reads the first element.
     */
    private final List<Number> parameterArray;
    /**
     * Kept only so syntaxError can put the original text into its message.
     */
    private String expr;
    /**
     * Result of the root node, set by exitContext at the end of the walk.
     */
    private Number value;

    /**
     * 初始化计算环境
     *
     * @param parameterArray 输入参数
     */
    ExpressionCalc(List<Number> parameterArray) {
        this.parameterArray = parameterArray;
    }

    /**
     * 将字符串转换为字符流
     *
     * @param str str
     * @return CharStream
     */
    private static CharStream fromString(String str) {
        return CharStreams.fromString(str);
    }

    /**
     * eval a expression string
     *
     * @param expression 表达式,例如: [0] * 100
     * @return 表达式计算的结果
     */
    public Number eval(String expression) {
        // Must be set before parsing starts, because syntaxError reads it when lexing or parsing
        // fails.
        expr = expression;
        Lexer lexer = new CalcLexer(fromString(expr));
        // With this listener a lexer error throws ParseCancellationException from syntaxError,
        // ending eval without a result.
        lexer.addErrorListener(this);
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        CalcParser parser = new CalcParser(tokens);
        parser.addErrorListener(this);
        // Parses the whole input with the top-level context rule; a syntax error aborts here
        // through the exception thrown by syntaxError.
        CalcParser.ContextContext tree = parser.context();

        ParseTreeWalker walker = new ParseTreeWalker();
        // Post-order walk: children's exit methods run before their parent's, so every operand is
        // already in values when an operator node is exited.
        walker.walk(this, tree);

        return value;
    }

    /**
     * 计算整型表达式的结果
     *
     * @param ctx 表达式
     */
    @Override
    public void exitNum(CalcParser.NumContext ctx) {
        // An integer literal becomes an Integer, e.g. "42" gives 42; parseInt throws
        // NumberFormatException for a literal outside int range.
        values.put(ctx, Integer.parseInt(ctx.getText()));
    }

    /**
     * 计算浮点型表达式的结果
     *
     * @param ctx 表达式
     */
    @Override
    public void exitFloat(CalcParser.FloatContext ctx) {
        // A float literal becomes a Double, which forces the double branches of addition and
        // multiplication.
        values.put(ctx, Double.parseDouble(ctx.getText()));
    }

    /**
     * 计算括号表达式的结果
     *
     * @param ctx 表达式
     */
    @Override
    public void exitParen(CalcParser.ParenContext ctx) {
        // Parentheses only group; the inner value passes through unchanged.
        values.put(ctx, values.get(ctx.expr()));
    }

    /**
     * 计算占位符([0])表达式的结果
     *
     * @param ctx 表达式
     */
    @Override
    public void exitPlaceholder(CalcParser.PlaceholderContext ctx) {
        // The digits inside the brackets select a parameter; [2] with three parameters reads the
        // third.
        int idx = Integer.parseInt(ctx.INT().getText());
        // An index past the end of the list, e.g. [5] with two parameters, evaluates to integer 0
        // rather than failing.
        if (idx < 0 || idx >= parameterArray.size()) {
            values.put(ctx, 0);
        } else {
            values.put(ctx, parameterArray.get(idx));
        }
    }

    /**
     * 计算取反表达式的结果
     *
     * @param ctx 表达式
     */
    @Override
    public void exitMinus(CalcParser.MinusContext ctx) {
        Number num = values.get(ctx.expr());
        // Float and Double negate as double; every other Number type goes through intValue, so a
        // Long parameter loses its high bits before negation.
        if (num instanceof Double || num instanceof Float) {
            values.put(ctx, -num.doubleValue());
        } else {
            values.put(ctx, -num.intValue());
        }
    }

    @Override
    public void exitAddSub(CalcParser.AddSubContext ctx) {
        // Operand types decide the result type, Double over Float over int: 1 + 2.5 gives Double
        // 3.5, a Float parameter plus 1 gives a Float, and two Integers give an int; a Long
        // operand falls into the int branch via intValue.
        Number numA = values.get(ctx.expr(0));
        Number numB = values.get(ctx.expr(1));
        // 记号类型7为加号，否则为减号
        if (numA instanceof Double || numB instanceof Double) {
            double dbl = ctx.op.getType() == 7
                    ? numA.doubleValue() + numB.doubleValue()
                    : numA.doubleValue() - numB.doubleValue();
            values.put(ctx, dbl);
        } else if (numA instanceof Float || numB instanceof Float) {
            float flt = ctx.op.getType() == 7
                    ? numA.floatValue() + numB.floatValue()
                    : numA.floatValue() - numB.floatValue();
            values.put(ctx, flt);
        } else {
            // Integer addition and subtraction use 32-bit int arithmetic and wrap on overflow.
            int result = ctx.op.getType() == 7
                    ? numA.intValue() + numB.intValue()
                    : numA.intValue() - numB.intValue();
            values.put(ctx, result);
        }
    }

    @Override
    public void exitMulDiv(CalcParser.MulDivContext ctx) {
        // Division is tested first, so it yields a double even for two ints: 7 / 2 gives 3.5 and 1
        // / 0 gives Infinity instead of throwing.
        Number numA = values.get(ctx.expr(0));
        Number numB = values.get(ctx.expr(1));
        // 记号类型6为除号
        if (ctx.op.getType() == 6) {
            // 避免结果被截断
            values.put(ctx, numA.doubleValue() / numB.doubleValue());
        } else if (numA instanceof Double || numB instanceof Double ||
                numA instanceof Float || numB instanceof Float) {
            values.put(ctx, numA.doubleValue() * numB.doubleValue());
        } else {
            // Only int times int stays integral; the product wraps on 32-bit overflow.
            int val = numA.intValue() * numB.intValue();
            values.put(ctx, val);
        }
    }

    @Override
    public void exitContext(CalcParser.ContextContext ctx) {
        // The root's single expression value becomes the result that eval returns.
        value = values.get(ctx.expr());
    }

    /**
     * ANTLRErrorListener
     *
     * @param recognizer         recognizer
     * @param offendingSymbol    offendingSymbol
     * @param line               line
     * @param charPositionInLine charPositionInLine
     * @param msg                msg
     * @param ex                 ex
     */
    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
                            int charPositionInLine, String msg, RecognitionException ex) {
        // The message joins the expression text, the line:column position of the error and the
        // ANTLR message.
        String sb = expr + "\n"
                + "line " + line + ':' + charPositionInLine + " "
                + msg;
        // Throwing stops lexing or parsing at once; FuncExpression catches this exception and
        // rethrows its message as ExceptionWithJsonPath.
        throw new ParseCancellationException(sb, ex);
    }

    /**
     * ANTLRErrorListener
     *
     * @param recognizer      recognizer
     * @param dfa             dfa
     * @param startIndex      startIndex
     * @param stopIndex       stopIndex
     * @param exact           exact
     * @param ambigAlts       ambigAlts
     * @param configs         configs
     */
    @Override
    public void reportAmbiguity(Parser recognizer, DFA dfa, int startIndex, int stopIndex,
                                boolean exact, BitSet ambigAlts, ATNConfigSet configs) {
    }

    /**
     * ANTLRErrorListener
     *
     * @param recognizer         recognizer
     * @param dfa                dfa
     * @param startIndex         startIndex
     * @param stopIndex          stopIndex
     * @param conflictingAlts    conflictingAlts
     * @param configs            configs
     */
    @Override
    public void reportAttemptingFullContext(Parser recognizer, DFA dfa, int startIndex, int stopIndex,
                                            BitSet conflictingAlts, ATNConfigSet configs) {
    }

    /**
     * ANTLRErrorListener
     *
     * @param recognizer  recognizer
     * @param dfa         dfa
     * @param startIndex  startIndex
     * @param stopIndex   stopIndex
     * @param prediction  prediction
     * @param configs     configs
     */
    @Override
    public void reportContextSensitivity(Parser recognizer, DFA dfa, int startIndex, int stopIndex,
                                         int prediction, ATNConfigSet configs) {
    }
}
