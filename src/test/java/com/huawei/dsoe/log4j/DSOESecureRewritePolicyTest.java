package com.huawei.dsoe.log4j;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.ParameterizedMessage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The log rewrite policy masks the values of the keys listed in approot/logFilterConf.xml
 * (password, pwd, token) inside the JSON of a log message.
 */
class DSOESecureRewritePolicyTest {
    private static DSOESecureRewritePolicy policy;

    @BeforeAll
    static void createPolicy() {
        // The filter reads $APP_ROOT/<configFile>; without APP_ROOT in the environment that path
        // starts with "null/", so the file is named relative to whichever base is in force.
        String appRoot = System.getenv("APP_ROOT");
        Path base = appRoot == null ? Paths.get("null").toAbsolutePath() : Paths.get(appRoot).toAbsolutePath();
        Path conf = Paths.get("approot", "logFilterConf.xml").toAbsolutePath();
        policy = DSOESecureRewritePolicy.factory(base.relativize(conf).toString());
    }

    private static String rewrite(String format, Object... params) {
        LogEvent event = Log4jLogEvent.newBuilder().setLoggerName("test").setLevel(Level.INFO)
            .setMessage(new ParameterizedMessage(format, params)).build();
        LogEvent result = policy.rewrite(event);
        assertEquals(Level.INFO, result.getLevel());
        return result.getMessage().getFormattedMessage();
    }

    @Test
    void valuesOfConfiguredKeysAreMasked() {
        assertEquals("create user {\"name\":\"bob\",\"password\":\"******\",\"token\":\"******\"}",
            rewrite("create user {}", "{\"name\":\"bob\",\"password\":\"s3cret\",\"token\":\"abc\"}"));
    }

    @Test
    void maskingRules() {
        assertEquals("create user {\"name\":\"bob\"}", rewrite("create user {}", "{\"name\":\"bob\"}"));
        // every occurrence, in a list too, and a key inside a longer name
        assertEquals("[{\"pwd\":\"******\"},{\"pwd\":\"******\"}]", rewrite("[{\"pwd\":\"a\"},{\"pwd\":\"b\"}]"));
        assertEquals("{\"pwdHint\":\"******\"}", rewrite("{\"pwdHint\":\"my dog\"}"));
        // an escaped quote stays inside the value; JSON nested in a string is masked as well
        assertEquals("{\"password\":\"******\"}", rewrite("{\"password\":\"a\\\"b\"}"));
        assertEquals("body {\"req\":\"{\\\"password\\\":\\\"******\\\"}\"}",
            rewrite("body {\"req\":\"{\\\"password\\\":\\\"x1\\\"}\"}"));
        // a null value is left, a key outside any JSON hides the whole message
        assertEquals("{\"password\":null,\"name\":\"bob\"}", rewrite("{\"password\":null,\"name\":\"bob\"}"));
        assertEquals("******", rewrite("login with password abc"));
    }

    @Test
    void jsonAfterAShortBracketedPartIsMasked() {
        assertEquals("step [1] {\"password\":\"******\"}", rewrite("step [1] {}", "{\"password\":\"s3cret\"}"));
    }
}
