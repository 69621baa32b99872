/*
 * Wraps an SLF4J logger so that each info, warn or error call is made while the module's value
 * sits under the ROUTINGKEY entry of the Log4j thread context. The entry is put just before and
 * removed just after each single logging call on the calling thread, so later lines logged on that
 * thread do not carry the tag. Callers pass their own logger, so the logging category stays
 * theirs.
 */
package com.huawei.dsoe.dsoemanagementservice.log;

import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class WriteLogForSpecifiedClass {
    /**
     * Same key text as LogConstant.ROUTINGKEY, held as a separate constant here.
     */
    private static final String ROUTINGKEY = "ROUTINGKEY";

    public void info(final LogModuleEnum logModule, final Logger logger, final String msg) {
        ThreadContext.put(ROUTINGKEY, logModule.getValue());
        logger.info(msg);
        ThreadContext.remove(ROUTINGKEY);
    }

    /**
     * The format and args go straight to SLF4J, which fills the {} placeholders in order.
     */
    public void warn(final LogModuleEnum logModule, final Logger logger, final String format, final Object... args) {
        ThreadContext.put(ROUTINGKEY, logModule.getValue());
        logger.warn(format, args);
        ThreadContext.remove(ROUTINGKEY);
    }

    public void warn(final LogModuleEnum logModule, final Logger logger, final String msg) {
        ThreadContext.put(ROUTINGKEY, logModule.getValue());
        logger.warn(msg);
        ThreadContext.remove(ROUTINGKEY);
    }

    public void error(final LogModuleEnum logModule, final Logger logger, final String msg) {
        ThreadContext.put(ROUTINGKEY, logModule.getValue());
        logger.error(msg);
        ThreadContext.remove(ROUTINGKEY);
    }

    /**
     * The throwable is passed as the last argument, so SLF4J logs its stack trace along with the
     * message.
     */
    public void error(final LogModuleEnum logModule, final Logger logger, final String msg, final Throwable throwable) {
        ThreadContext.put(ROUTINGKEY, logModule.getValue());
        logger.error(msg, throwable);
        ThreadContext.remove(ROUTINGKEY);
    }

    /**
     * If the last argument is a Throwable, SLF4J logs it as the exception rather than using it to
     * fill a placeholder.
     */
    public void error(final LogModuleEnum logModule, final Logger logger, final String format,
        final Object... arguments) {
        ThreadContext.put(ROUTINGKEY, logModule.getValue());
        logger.error(format, arguments);
        ThreadContext.remove(ROUTINGKEY);
    }
}
