/*
 * Request wrapper whose body is read as Base64 text, decoded, then gunzipped. The stream chain is
 * built once in the constructor and exposed through both getInputStream and getReader. Because
 * GZIPInputStream reads the gzip header on construction, a bad body fails immediately as an
 * IOException, which is rethrown as BadReqException.
 */
package com.huawei.dsoe.cbb.gzip.filter;

import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.netmatrix.unicbb.util.log.ExceptionStackLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.codec.binary.Base64InputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将Base64编码的GZIP请求体解压后提供给后续处理
 */
public class GzipServletRequestWrapper extends HttpServletRequestWrapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(GzipServletRequestWrapper.class);

    /**
     * A single instance is shared by every call to getInputStream and getReader, so a second
     * reader continues from where the first stopped.
     */
    private final ServletInputStream unZipServletInputStream;

    public GzipServletRequestWrapper(HttpServletRequest request) throws BadReqException {
        super(request);
        try {
            Base64InputStream base64InputStream = new Base64InputStream(request.getInputStream());
            GZIPInputStream gzipInputStream = new GZIPInputStream(base64InputStream);
            unZipServletInputStream = new ServletInputStream() {
                private ReadListener readListener;

                @Override
                public int read() throws IOException {
                    // Reads one decompressed byte at a time, returning -1 at the end of the gzip
                    // data.
                    return gzipInputStream.read();
                }

                @Override
                public boolean isFinished() {
                    return false;
                }

                @Override
                public boolean isReady() {
                    return false;
                }

                @Override
                public void setReadListener(ReadListener readListener) {
                    this.readListener = readListener;
                }

                @Override
                public void close() throws IOException {
                    // Closes the gzip layer before the Base64 layer beneath it and drops any
                    // registered listener.
                    gzipInputStream.close();
                    base64InputStream.close();
                    if (this.readListener != null) {
                        this.readListener = null;
                    }
                }
            };
        } catch (IOException e) {
            LOGGER.error("gzip.execute.error: {}", ExceptionStackLogger.getCallStack(e));
            // The IOException itself is only logged; the thrown exception carries just the error
            // id and HTTP 400.
            throw new BadReqException("gzip.execute.error");
        }
    }

    @Override
    public BufferedReader getReader() {
        // Decodes the decompressed bytes as UTF-8 no matter what charset the request declares.
        return new BufferedReader(new InputStreamReader(this.getInputStream(), StandardCharsets.UTF_8));
    }

    @Override
    public ServletInputStream getInputStream() {
        return this.unZipServletInputStream;
    }
}
