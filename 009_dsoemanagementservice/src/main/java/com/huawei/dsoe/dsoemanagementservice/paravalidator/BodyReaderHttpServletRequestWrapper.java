/*
 * Wraps an HTTP request so its body is read once into a byte array and can then be read again as
 * often as needed. The constructor rejects a declared Content-Length over MAX_LENGTH with
 * BadReqException. It reads exactly that many bytes when the length is positive, reads to the end
 * of the stream under the same cap when the length is unknown, and stores an empty array when it
 * is zero. getInputStream and getReader then serve a new stream over the stored bytes on every
 * call, getBody decodes them as UTF-8, and setBody replaces them with a copy.
 */
package com.huawei.dsoe.dsoemanagementservice.paravalidator;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BodyReaderHttpServletRequestWrapper
 *
 */
public class BodyReaderHttpServletRequestWrapper extends HttpServletRequestWrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(BodyReaderHttpServletRequestWrapper.class);

    //设置最大请求长度20M,单位byte
    private static final int MAX_LENGTH = 10 * 1024 * 1024 * 2;

    /**
     * Set on every constructor path and by setBody, so it is never null once the object exists.
     */
    private byte[] body;

    public BodyReaderHttpServletRequestWrapper(HttpServletRequest request)
            throws IOException, ServiceException {
        super(request);

        // Returns -1 when the length is unknown. Then the stream is read to its end, up to
        // MAX_LENGTH; 0 gives an empty body.
        int len = request.getContentLength();
        if (len > MAX_LENGTH) {
            throw new BadReqException(ExceptionErrorCode.PARAM_TOO_LARGE);
        }

        if (len > 0) {
            body = new byte[len];
            try (ServletInputStream instream = request.getInputStream();) {
                // 防止发送数据过大，读取不完
                int readSize = 0;
                int totalSize = 0;
                // readSize is added before each read, so the loop ends when read returns 0 or -1
                // with totalSize counting every byte read. Example: len 10, reads of 6 then 4,
                // then a zero-length read returning 0, leave totalSize at 10.
                do {
                    totalSize += readSize;
                    readSize = instream.read(body, totalSize, len - totalSize);
                } while (readSize > 0);
                // A stream that ends early leaves totalSize below len; this is raised as an
                // IOException, logged and rethrown to the caller.
                if (totalSize < len) {
                    throw new IOException("Request body shorter than Content-Length.");
                }
            } catch (IOException e) {
                LOGGER.error("ServletInputStream.read error.", e);
                throw e;
            }
        } else if (len < 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ServletInputStream instream = request.getInputStream();) {
                byte[] buffer = new byte[4096];
                int readSize;
                while ((readSize = instream.read(buffer)) != -1) {
                    // Checked before writing, so the buffer never grows past MAX_LENGTH. For
                    // example, 20,971,000 bytes already buffered plus a 4096-byte read is
                    // rejected.
                    if (out.size() + readSize > MAX_LENGTH) {
                        throw new BadReqException(ExceptionErrorCode.PARAM_TOO_LARGE);
                    }
                    out.write(buffer, 0, readSize);
                }
            }
            body = out.toByteArray();
        } else {
            body = new byte[0];
        }
    }

    @Override
    public BufferedReader getReader() throws IOException {
        return new BufferedReader(new InputStreamReader(getInputStream(), Charset.forName("utf-8")));
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // Each call wraps a new ByteArrayInputStream, so every caller reads the whole body from
        // the start; only the single-byte read is overridden.
        final ByteArrayInputStream bais = new ByteArrayInputStream(body);

        return new ServletInputStream() {
            @Override
            public int read() throws IOException {
                return bais.read();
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
            }

        };
    }

    String getBody() throws UnsupportedEncodingException {
        return new String(body, "UTF-8");
    }

    /**
     * A null argument gives an empty body; otherwise the array is copied, so later changes the
     * caller makes to its array do not reach this request.
     */
    public void setBody(byte[] body) {
        if (null == body) {
            this.body = new byte[0];
            return;
        }

        this.body = Arrays.copyOf(body, body.length);
    }
}
