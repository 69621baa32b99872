/*
 * Masks the values that follow configured sensitive names in log text, using one process-wide
 * instance built from an XML file. Construction reads the file under the APP_ROOT environment
 * directory, stores the autoFilterLog switch and appends each key's text to
 * SensitiveNamesRegister. filterMessage reads that register on every call, so names added there
 * later also take effect. It splits the message around its outermost bracketed part, then for each
 * name replaces the quoted value after the following colon with a fixed mask, finding that value
 * with JsonStrStack.
 */
package com.huawei.dsoe.log4j;

import com.google.common.base.Splitter;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * This is class SensitiveDataFilter
 */
public final class SensitiveDataFilter {

    /**
     * A value that starts with optional whitespace and then null is left unmasked.
     */
    private static final String NULL_VALUE_MATHER = "^\\s*null.*";

    private static final String STAR_CHAR = "******";

    private static final int TWO = 2;

    private static final int INDEX_TWO = 2;

    private static final String APP_ROOT = "APP_ROOT";

    // default configuration file path
    private static String configFile = "logFilterConf.xml";

    /**
     * volatile lets the unsynchronized first check in getInstance see only a fully built instance.
     */
    private static volatile SensitiveDataFilter instance = null;

    private boolean cfgAutoFilterLog;

    private SensitiveDataFilter() throws DocumentException, SAXException {
        initCfg();
    }

    /**
     * This method is getting a singleton instance of SensitiveDataFilter with given configuration file or default
     * configuration file when not given file path, please note THE FIRST GETTING CALL WINS. for example, if the first
     * invocation is
     * <pre>
     * getInstance(&quot;config.xml&quot;);
     * </pre>
     * This method will generate an instance of SensitiveDataFilter using configuration file 'config.xml' under the
     * APP_ROOT directory, and following invocations will return the first instance.
     *
     * @param config configuration file.
     * @return instance of SensitiveDataFilter.
     * @throws SAXException when loading configuration file error.
     */
    public static SensitiveDataFilter getInstance(String config) throws SAXException, DocumentException {
        if (null != instance) {
            return instance;
        }
        // The static configFile is set before the constructor reads it. If construction throws,
        // instance stays null and the next call retries, but configFile keeps the value set here.
        synchronized (SensitiveDataFilter.class) {
            if (null == instance) {
                if (StringUtils.isNotEmpty(config)) {
                    configFile = config;
                }
                instance = new SensitiveDataFilter();
            }
        }
        return instance;
    }

    /**
     * This is method for building a default instance of SensitiveDataFilter, its configuration file is
     * logFilterConf.xml under the APP_ROOT directory.
     *
     * @return Default instance of SensitiveDataFilter.
     * @throws SAXException when loading configuration file error.
     */
    public static SensitiveDataFilter buildDefaultInstance() throws SAXException, DocumentException {
        // Returns any instance that already exists, whatever its file; otherwise builds one from
        // the current configFile.
        return getInstance(null);
    }

    String filterMessage(String logMessage) {
        List<String> sensitiveNames = SensitiveNamesRegister.getSensitiveNames();
        // The HashSet drops duplicate names that the register may hold.
        String[] sensitiveArray = Sets.newHashSet(sensitiveNames).toArray(new String[0]);
        // A message that contains none of the names is returned as is.
        if (!StringUtils.containsAny(logMessage, sensitiveArray)) {
            return logMessage;
        }
        String centerStr;
        String beginStr;
        String endStr = "";
        String[] spliStrArray = splitJsonStr(logMessage);
        // A matching message with no brace or bracket is replaced entirely by the mask, because no
        // key/value structure can be located in it.
        if (spliStrArray.length == 1) {
            return STAR_CHAR;
        } else if (spliStrArray.length == TWO) {
            centerStr = spliStrArray[1];
            beginStr = spliStrArray[0];
        } else {
            centerStr = spliStrArray[1];
            beginStr = spliStrArray[0];
            endStr = spliStrArray[INDEX_TWO];
        }
        // Only the bracketed part and the text after it are masked; the prefix before the opener
        // is kept.
        for (String sensitiveKey : sensitiveArray) {
            centerStr = replaceSensitiveStr(centerStr, sensitiveKey);
            endStr = replaceSensitiveStr(endStr, sensitiveKey);

        }
        return beginStr + centerStr + endStr;
    }

    private String[] splitJsonStr(String logMessage) {

        // The earlier of '{' and '[' is the start, paired with the last occurrence of its own
        // closer. For `a [1] {"k":2}`, the start is the '[' at index 2 and the end is the ']' at
        // index 4.
        int startBigParantheses = logMessage.indexOf('{');
        int endBigParantheses = logMessage.lastIndexOf('}');
        int startParantheses = logMessage.indexOf('[');
        int endParantheses = logMessage.lastIndexOf(']');

        if (startBigParantheses < 0 && startParantheses < 0) {
            return new String[] {logMessage};
        } else {
            int startPos;
            int endPos;
            if (startBigParantheses < 0) {
                startPos = startParantheses;
                endPos = endParantheses;
            } else if (startParantheses < 0) {
                startPos = startBigParantheses;
                endPos = endBigParantheses;
            } else if (startBigParantheses > startParantheses) {
                startPos = startParantheses;
                endPos = endParantheses;
            } else {
                startPos = startBigParantheses;
                endPos = endBigParantheses;
            }
            return splitStrByParanthese(startPos, endPos, logMessage);
        }
    }

    /**
     * Returns three parts: the text before startPos, the text from startPos up to but excluding
     * endPos, and the text from endPos on. For `u={"p":"x"}` with start 2 and end 10, this gives
     * `u=`, `{"p":"x"` and `}`. If the closer is missing or comes before the opener, the middle
     * part runs to the end and the last part is empty.
     */
    private String[] splitStrByParanthese(int startPos, int endPos, String logMessage) {
        String[] lgStrArray = {"", "", ""};
        if (startPos > 0) {
            lgStrArray[0] = logMessage.substring(0, startPos);
        }
        if (endPos > startPos) {
            lgStrArray[1] = logMessage.substring(startPos, endPos);
        } else {
            lgStrArray[1] = logMessage.substring(startPos);
        }
        if (endPos > startPos && endPos < logMessage.length()) {
            lgStrArray[2] = logMessage.substring(endPos);
        }
        return lgStrArray;
    }

    private String replaceSensitiveStr(String logMessage, String sensitiveKey) {
        // The split is on the literal name, so each piece after the first followed an occurrence
        // of it. Guava's Splitter rejects an empty separator.
        List<String> stringList = Splitter.on(sensitiveKey).splitToList(logMessage);
        StringBuilder sb = new StringBuilder();
        sb.append(stringList.get(0));
        if (stringList.size() > 1) {
            for (int i = 1; i < stringList.size(); i++) {
                sb.append(sensitiveKey);
                String tempStr = stringList.get(i);
                // The piece is kept up to and including its first colon, and the rest goes to
                // replaceSensitive. With no colon, indexIn is -1 and the whole piece is treated as
                // the value. For name p and piece `":"x"`, the `":` is kept and `"x"` becomes
                // `"******"`.
                int indexIn = tempStr.indexOf(':');
                String value = tempStr.substring(indexIn + 1);
                String newStr = replaceSensitive(value);
                sb.append(tempStr, 0, indexIn + 1);
                sb.append(newStr);
            }
            return sb.toString();
        } else {
            return sb.toString();
        }

    }

    private String replaceSensitive(String logMessage) {
        if (Pattern.compile(NULL_VALUE_MATHER).matcher(logMessage).find()) {
            return logMessage;
        }
        JsonStrStack jsonStrStack = new JsonStrStack(logMessage);
        String sentiveValue = jsonStrStack.popJsonValue();
        if (sentiveValue == null) {
            return logMessage;
        }
        // An empty quoted value is matched as the two quote characters, so `""` becomes the bare
        // mask. Otherwise only the first literal occurrence of the value is replaced and its
        // quotes stay.
        if ("".equals(sentiveValue)) {
            sentiveValue = "\"\"";
        }
        return Pattern.compile(sentiveValue, Pattern.LITERAL).matcher(logMessage)
                .replaceFirst(STAR_CHAR);
    }

    private void initCfg() throws SAXException, DocumentException {
        SAXReader saxReader = new SAXReader();
        // DOCTYPE declarations, external entities and external DTD loading are disabled before the
        // file is parsed.
        saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        saxReader.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // read the config file
        String xmlPath = getAppRootDir() + File.separator + configFile;
        Document doc = saxReader.read(xmlPath);
        Element rootElement = doc.getRootElement();
        Element cfgEle = rootElement.element("config");
        // Only the exact text 1 turns filtering on; any other text turns it off.
        cfgAutoFilterLog = "1".equals(cfgEle.element("autoFilterLog").getText());
        initFilterMap(rootElement.element("keys"));
    }

    private void initFilterMap(Element keysEle) {
        // Every child element of keys is read, whatever its name. Its text is appended to the
        // shared register, which keeps duplicates.
        Iterator<Element> keysIter = keysEle.elementIterator();
        while (keysIter.hasNext()) {
            Element keyEle = keysIter.next();
            String keyText = keyEle.getText();
            SensitiveNamesRegister.getSensitiveNames().add(keyText);
        }
    }

    boolean autoFilterLog() {
        return cfgAutoFilterLog;
    }

    private String getAppRootDir() {
        return System.getenv(APP_ROOT);
    }
}
