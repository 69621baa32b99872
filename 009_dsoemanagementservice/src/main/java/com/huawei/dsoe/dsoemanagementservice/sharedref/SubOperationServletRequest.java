/*
 * Wraps an HttpServletRequest so that its body is a fixed byte array, while every other call goes
 * to the wrapped request. The constructor copies the given bytes. getInputStream and getReader
 * each open a new ByteArrayInputStream over that copy. The content-length methods report the
 * copy's length, so the declared length always matches what can be read.
 */
package com.huawei.dsoe.dsoemanagementservice.sharedref;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The outer request of a sub-operation with its body replaced: headers, path, parameters and the
 * rest come from the outer request, the body from reqBody. Each read of the body starts again at
 * its beginning.
 */
public class SubOperationServletRequest extends HttpServletRequestWrapper {
    private final byte[] reqBody;

    public SubOperationServletRequest(HttpServletRequest request, byte[] reqBody) {
        super(request);
        // A null body becomes an empty array of length 0. Cloning keeps later changes to the
        // caller's array out of this request.
        this.reqBody = reqBody == null ? new byte[0] : reqBody.clone();
    }

    @Override
    public ServletInputStream getInputStream() {
        return new BodyInputStream(new ByteArrayInputStream(reqBody));
    }

    @Override
    public BufferedReader getReader() {
        String encoding = getCharacterEncoding();
        // Falls back to UTF-8 when the request names no encoding; an unknown encoding name makes
        // Charset.forName throw.
        Charset charset = encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(reqBody), charset));
    }

    @Override
    public int getContentLength() {
        return reqBody.length;
    }

    @Override
    public long getContentLengthLong() {
        return reqBody.length;
    }

    /**
     * Blocking-only ServletInputStream over one ByteArrayInputStream. isFinished is true once
     * available() reaches 0, which for an empty body is true at once.
     */
    private static final class BodyInputStream extends ServletInputStream {
        private final ByteArrayInputStream body;

        private BodyInputStream(ByteArrayInputStream body) {
            this.body = body;
        }

        @Override
        public int read() {
            return body.read();
        }

        @Override
        public int read(byte[] buf, int off, int len) {
            return body.read(buf, off, len);
        }

        @Override
        public boolean isFinished() {
            return body.available() == 0;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void setReadListener(ReadListener readListener) {
            throw new UnsupportedOperationException("the body is read blocking");
        }
    }
}
