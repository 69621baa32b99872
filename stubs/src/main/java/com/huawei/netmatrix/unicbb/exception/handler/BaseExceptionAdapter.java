/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter,
 * written from its callers in this project. Turns an exception into the error body (BaseExceptionMo) a caller
 * sees. For a version-2 exception that still needs localizing, each text is looked up by error code plus
 * "_desc", "_reason", "_detail" or "_advice" in the error-code files <app root>/pub/i18n/<lang>/*errorcode.properties
 * (the exception's own customized file first) and formatted with the exception's arguments; a code without a text
 * keeps its raw arguments. The detail is wrapped with the failing service's name and trace id when the exception
 * asks for it. Sub-exceptions become sub-bodies.
 */
package com.huawei.netmatrix.unicbb.exception.handler;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;
import com.huawei.netmatrix.unicbb.exception.internationalization.MessageGetter;
import com.huawei.netmatrix.unicbb.exception.internationalization.impl.CbbMessageGetterImpl;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class BaseExceptionAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseExceptionAdapter.class);

    private static final String EXCEPTION_TAG = "exception_framework2_0";

    private static final String EXCEPTION_TYPE = "SERVICE_EXCEPTION";

    private static final String DETAIL_WITH_TAG = "sdnobasecbb.display.detail";

    private static final String ERROR_CODE_FILE_SUFFIX = "errorcode.properties";

    private static final String DEFAULT_LANG = "en_US";

    private static final MessageGetter CBB_MESSAGE_GETTER = new CbbMessageGetterImpl();

    private final Throwable throwable;

    private final Locale locale;

    public BaseExceptionAdapter(Throwable throwable, Locale locale) {
        this.throwable = throwable;
        this.locale = locale == null ? Locale.US : locale;
    }

    public BaseExceptionMo doAdapter() {
        return adapt(throwable);
    }

    private BaseExceptionMo adapt(Throwable source) {
        BaseExceptionMo mo;
        if (source instanceof AbstractBaseException) {
            mo = adaptBaseException((AbstractBaseException) source);
        } else if (source instanceof ServiceException) {
            ServiceException serviceException = (ServiceException) source;
            ExceptionArgs args = serviceException.getExceptionArgs();
            mo = args == null ? new BaseExceptionMo(serviceException.getId(), null, null, null, null)
                : new BaseExceptionMo(serviceException.getId(), args.getDescArgs(), args.getReasonArgs(),
                    args.getDetailArgs(), args.getAdviceArgs());
        } else {
            mo = new BaseExceptionMo();
            if (source != null) {
                mo.setDetailArgs(new String[] {String.valueOf(source.getMessage())});
            }
        }
        mo.setExceptionTag(EXCEPTION_TAG);
        mo.setExceptionType(EXCEPTION_TYPE);
        return mo;
    }

    private BaseExceptionMo adaptBaseException(AbstractBaseException exception) {
        ExceptionArgs args = exception.getExceptionArgs();
        String[] descArgs = args == null ? null : args.getDescArgs();
        String[] reasonArgs = args == null ? null : args.getReasonArgs();
        String[] detailArgs = args == null ? null : args.getDetailArgs();
        String[] adviceArgs = args == null ? null : args.getAdviceArgs();
        String code = exception.getId();
        BaseExceptionMo mo;
        if (exception.isNeedI18N() && code != null) {
            List<Properties> texts = loadErrorCodeTexts(exception.getCustomizedI18nFileName());
            descArgs = localize(texts, code + "_desc", descArgs);
            reasonArgs = localize(texts, code + "_reason", reasonArgs);
            adviceArgs = localize(texts, code + "_advice", adviceArgs);
            String[] details = localize(texts, code + "_detail", detailArgs);
            mo = new BaseExceptionMo(code, descArgs, reasonArgs, details, adviceArgs);
            if (exception.isNeedTraceIDAndSvcNameTag()) {
                String detail = details == null ? "" : String.join(" ", details);
                String tagged = CBB_MESSAGE_GETTER.getMessage(DETAIL_WITH_TAG, locale, detail,
                    exception.getExceptionServiceName(), Long.toString(exception.getTraceID()));
                if (!DETAIL_WITH_TAG.equals(tagged)) {
                    mo.setDetailArgs(new String[] {tagged});
                    mo.setTraceIDAndSvcNameTag(true);
                }
            }
        } else {
            mo = new BaseExceptionMo(code, descArgs, reasonArgs, detailArgs, adviceArgs);
        }
        mo.setOperObj(exception.getOperObj());
        mo.setErrorParas(exception.getErrorParas());
        List<? extends AbstractBaseException> subs = exception.getSubExceptions();
        if (subs != null && !subs.isEmpty()) {
            List<BaseExceptionMo> subMos = new ArrayList<>(subs.size());
            for (AbstractBaseException sub : subs) {
                subMos.add(adapt(sub));
            }
            mo.setSubBaseExceptionMos(subMos);
        }
        return mo;
    }

    /**
     * The text of the key formatted with the args as a one-element array; the args unchanged when no file has
     * the key.
     */
    private static String[] localize(List<Properties> texts, String key, String[] args) {
        for (Properties props : texts) {
            String text = props.getProperty(key);
            if (text != null) {
                String formatted = args == null ? text
                    : MessageFormat.format(text.replace("'", "''"), (Object[]) args);
                return new String[] {formatted};
            }
        }
        return args;
    }

    private List<Properties> loadErrorCodeTexts(String customizedFileName) {
        String lang = CbbMessageGetterImpl.toLang(locale);
        List<Properties> result = new ArrayList<>(loadDir(lang, customizedFileName));
        if (!DEFAULT_LANG.equals(lang)) {
            result.addAll(loadDir(DEFAULT_LANG, customizedFileName));
        }
        return result;
    }

    private static List<Properties> loadDir(String lang, String customizedFileName) {
        File dir = new File(DefaultEnvUtil.getAppRoot(), "pub" + File.separator + "i18n" + File.separator + lang);
        List<Properties> result = new ArrayList<>();
        if (customizedFileName != null && !customizedFileName.isEmpty()) {
            File custom = new File(dir, new File(customizedFileName).getName());
            if (custom.isFile()) {
                result.add(load(custom));
            }
        }
        File[] files = dir.listFiles((parent, name) -> name.endsWith(ERROR_CODE_FILE_SUFFIX));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (customizedFileName == null || !file.getName().equals(new File(customizedFileName).getName())) {
                    result.add(load(file));
                }
            }
        }
        return result;
    }

    private static Properties load(File file) {
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(file.toPath());
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            props.load(reader);
        } catch (IOException e) {
            LOGGER.error("Load error code file {} failed.", file.getName(), e);
        }
        return props;
    }
}
