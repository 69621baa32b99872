/*
 * Log4j plugin rewrite policy that masks sensitive values in each event's formatted message. Its
 * configFile attribute is passed to the shared SensitiveDataFilter, which uses it only when the
 * first instance is built, so a later policy that names another file gets that first
 * configuration.
 */
package com.huawei.dsoe.log4j;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.rewrite.RewritePolicy;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.status.StatusLogger;
import org.dom4j.DocumentException;
import org.xml.sax.SAXException;

/**
 * This is class DSOESecureRewritePolicy
 */
@Plugin(name = "DSOESecureRewritePolicy", category = "Core", elementType = "rewritePolicy", printObject = true)
public class DSOESecureRewritePolicy implements RewritePolicy {
    private static final Logger LOGGER = StatusLogger.getLogger();
    private final String filterConfFile;

    DSOESecureRewritePolicy(String filterConfFile) {
        this.filterConfFile = filterConfFile;
    }

    @PluginFactory
    public static DSOESecureRewritePolicy factory(
        @PluginAttribute("configFile") String filterConfFile) {
        return new DSOESecureRewritePolicy(filterConfFile);
    }

    /**
     * With autoFilterLog off, the original event is returned untouched. Otherwise a copy is built
     * from the event with the masked text as a SimpleMessage.
     */
    public LogEvent rewrite(LogEvent event) {
        String messageStr = event.getMessage().getFormattedMessage();
        try {
            SensitiveDataFilter filterInstance = SensitiveDataFilter.getInstance(filterConfFile);
            if (!filterInstance.autoFilterLog()) {
                return event;
            }

            messageStr = filterInstance.filterMessage(messageStr);
            return new Log4jLogEvent.Builder(event).setMessage(new SimpleMessage(messageStr)).build();
        } catch (SAXException | DocumentException e) {

            // A read or parse failure goes to the status logger and the event passes through
            // unmasked. No filter instance is stored in that case, so the next event tries to load
            // the configuration again.
            LOGGER.error("Filter msg error.", e);
        }
        return event;

    }

}
