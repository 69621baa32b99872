/*
 * Wraps a Drools ANTLR v3 lexer so an ANTLR v4 parser can consume its tokens: each nextToken call
 * pulls one v3 token and copies its type, text, channel, line, column and index into a new v4
 * CommonToken. Line and column queries are answered by the v3 character stream given to the
 * constructor, so that stream and the lexer should read the same input.
 */
package com.huawei.dsoe.ruleengine.lang;

import org.antlr.runtime.CharStream;
import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.CommonTokenFactory;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenFactory;
import org.antlr.v4.runtime.TokenSource;
import org.drools.compiler.lang.DRLLexer;

/**
 * Adapts the ANTLR v3 Drools lexer to an ANTLR v4 token source.
 *
 */
public class DsoeLexer implements TokenSource {
    private final DRLLexer droolsLexer;

    private final CharStream input;

    private TokenFactory<?> tokenFactory;

    public DsoeLexer(DRLLexer droolsLexer, CharStream input) {
        this.droolsLexer = droolsLexer;
        this.input = input;
    }

    @Override
    public Token nextToken() {
        final org.antlr.runtime.Token sourceToken = droolsLexer.nextToken();
        // Tokens are built with the DEFAULT factory rather than the stored tokenFactory, so a
        // factory set through setTokenFactory does not affect the tokens returned here.
        final CommonToken token = CommonTokenFactory.DEFAULT
                .create(sourceToken.getType(), sourceToken.getText());
        token.setChannel(sourceToken.getChannel());
        token.setLine(sourceToken.getLine());
        token.setCharPositionInLine(sourceToken.getCharPositionInLine());
        token.setTokenIndex(sourceToken.getTokenIndex());
        // Start and stop character offsets are copied only from a v3 CommonToken; any other token
        // kind leaves the v4 token's default offsets.
        if (sourceToken instanceof org.antlr.runtime.CommonToken) {
            org.antlr.runtime.CommonToken commonToken = (org.antlr.runtime.CommonToken) sourceToken;
            token.setStartIndex(commonToken.getStartIndex());
            token.setStopIndex(commonToken.getStopIndex());
        }
        return token;
    }

    @Override
    public int getLine() {
        return input.getLine();
    }

    @Override
    public int getCharPositionInLine() {
        return input.getCharPositionInLine();
    }

    @Override
    public org.antlr.v4.runtime.CharStream getInputStream() {
        // the underlying input is an ANTLR v3 stream, so no v4 stream is available
        return null;
    }

    @Override
    public String getSourceName() {
        return input.getSourceName();
    }

    @Override
    public void setTokenFactory(TokenFactory<?> factory) {
        tokenFactory = factory;
    }

    @Override
    public TokenFactory<?> getTokenFactory() {
        return tokenFactory;
    }
}
