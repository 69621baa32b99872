/*
 * Carries the line, column, message and input text of a failed parse as a CancellationException,
 * and builds its message from those four values on request, so the text passed to the superclass
 * is never used.
 */
package com.huawei.dsoe.cbb.util;

import java.util.concurrent.CancellationException;

/**
 * ANTLR Parser异常类
 * <p>
 *
 */
public class ANTLRParseCancellationException extends CancellationException {

    private static final long serialVersionUID = 1492574652970922746L;

    /**
     * 行数
     */
    private final int line;

    /**
     * 行内字符位置
     */
    private final int charPositionInLine;

    /**
     * 异常信息
     */
    private final String msg;

    /**
     * 语法分析文本
     */
    private final String text;

    /**
     * 构造函数
     *
     * @param line 行数
     * @param charPositionInLine 行内字符位置
     * @param msg 异常信息
     * @param text 语法分析文本
     */
    public ANTLRParseCancellationException(int line, int charPositionInLine, String msg, String text) {
        this.line = line;
        this.charPositionInLine = charPositionInLine;
        this.msg = msg;
        this.text = text;
    }

    /**
     * 获取异常信息
     *
     * @return 异常信息
     */
    @Override
    public String getMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("Parse failed in ").append(line).append(':').append(charPositionInLine).append(' ').append(msg)
                .append(" for the text:").append(System.lineSeparator()).append(text);
        return sb.toString();
    }
}
