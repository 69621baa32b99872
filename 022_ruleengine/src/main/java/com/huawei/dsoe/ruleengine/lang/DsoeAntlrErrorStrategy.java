package com.huawei.dsoe.ruleengine.lang;

import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.InputMismatchException;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Error strategy that aborts parsing on the first error instead of recovering.
 *
 */
public class DsoeAntlrErrorStrategy extends DefaultErrorStrategy {

    /**
     * Do not attempt to recover inline; throw an {@link InputMismatchException} instead.
     */
    @Override
    public Token recoverInline(Parser recognizer) throws RecognitionException {
        // Throwing here instead of inserting or deleting a token means a single missing or extra
        // token stops the parse at its real position.
        throw new InputMismatchException(recognizer);
    }

    /**
     * Instead of recovering from exception {@code e}, re-throw it wrapped in a {@link ParseCancellationException} so is
     * not caught by the rule function catches. Use {@link Exception#getCause()} to get the original {@link
     * RecognitionException}.
     */
    @Override
    public void recover(Parser recognizer, RecognitionException e) throws RecognitionException {
        // Because this is unchecked and not a RecognitionException, the generated rule methods let
        // it pass, so callers must catch it themselves.
        throw new ParseCancellationException(e);
    }

    /**
     * Make sure we don't attempt to recover from problems in subrules
     */
    @Override
    public void sync(Parser recognizer) throws RecognitionException {
        // to do nothing
    }
}
