/*
 * Spring bean that compresses message bytes with gzip and encrypts them through CipherManager
 * using the shared key named "common_shared". zipEncode compresses and then encrypts, while
 * undoZipEncode decrypts and then decompresses, so the two steps undo each other in reverse order.
 * The byte methods return null or empty input unchanged, while the char methods return null for
 * it. Each IOException or CipherException is logged and rethrown as InnerServiceException, with
 * the encode or decode error code depending on direction.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.util;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.netmatrix.unicbb.exception.util.ExceptionUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Message encode and decode
 */
@Component
@Lazy
public class ServiceMessageCoderImpl implements ServiceMessageCoder {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceMessageCoderImpl.class);

    /**
     * 1024 * 1024 * 1024 = 1,073,741,824 bytes (1 GiB), the largest decompressed output unzip
     * accepts; it still fits in an int.
     */
    private static final int MAX_SIZE = 1024 * 1024 * 1024;

    /**
     * Size of each chunk read from the gzip stream during unzip.
     */
    private static final int BUFFER_SIZE = 1024;

    private static final String COMMON_SHARED = "common_shared";

    @Override
    public byte[] zipEncode(byte[] bytes) throws ServiceException {
        return encode(zip(bytes));
    }

    @Override
    public byte[] undoZipEncode(byte[] bytes) throws ServiceException {
        return unzip(decode(bytes));
    }

    @Override
    public byte[] zip(byte[] bytes) throws ServiceException {
        if (ArrayUtils.isEmpty(bytes)) {
            // null stays null and a zero-length array is returned as is; encode makes the same
            // check, so zipEncode of empty input is a no-op.
            return bytes;
        }

        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // gzip must be closed before reading out, so the trailer is written
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(bytes);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LOGGER.error("fail to zip the message. {}", ExceptionUtil.getCallStack(e));
            // Any I/O failure while compressing is reported with the encode error code.
            throw new InnerServiceException(ExceptionErrorCode.MESSAGE_ENCODE_ERROR);
        }
    }

    @Override
    public byte[] unzip(byte[] bytes) throws ServiceException {
        if (ArrayUtils.isEmpty(bytes)) {
            return bytes;
        }

        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            GZIPInputStream gzip = new GZIPInputStream(in)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            // count is a long, so count + offset cannot overflow before it is compared with
            // MAX_SIZE.
            long count = 0L;
            int offset = gzip.read(buffer);
            while (offset != -1) {
                // The limit is checked before writing, so output never exceeds MAX_SIZE. Example:
                // after 1,048,576 full 1024-byte chunks count equals MAX_SIZE, and the next
                // non-empty chunk is rejected.
                if (count + offset > MAX_SIZE) {
                    LOGGER.error("read compressed string failed, exceeds the max size");
                    throw new InnerServiceException(ExceptionErrorCode.MESSAGE_DECODE_ERROR);
                }
                out.write(buffer, 0, offset);
                count += offset;
                // 执行下一次预取数据
                offset = gzip.read(buffer);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LOGGER.error("fail to zip the message. {}", ExceptionUtil.getCallStack(e));
            // IOExceptions from decompression, including corrupt streams, map to the decode error
            // code.
            throw new InnerServiceException(ExceptionErrorCode.MESSAGE_DECODE_ERROR);
        }
    }

    /**
     * Public but not part of the interface; zipEncode uses it after compressing.
     */
    public byte[] encode(byte[] bytes) throws ServiceException {
        if (ArrayUtils.isEmpty(bytes)) {
            return bytes;
        }

        try {
            // Encrypts with the SHARE key type under the common_shared name; decode must use the
            // same settings to reverse it.
            return CipherManager.getInstance(1).encrypt(bytes, KeyType.SHARE, COMMON_SHARED);
        } catch (CipherException e) {
            LOGGER.error("Msg encode error.", e);
            throw new InnerServiceException(ExceptionErrorCode.MESSAGE_ENCODE_ERROR);
        }
    }

    @Override
    public char[] encodeChar(byte[] bytes) throws ServiceException {
        if (ArrayUtils.isEmpty(bytes)) {
            // Unlike the byte methods, empty or null input gives null here rather than the input.
            return null;
        }

        try {
            return CipherManager.getInstance(1)
                .encrypt(new String(bytes, StandardCharsets.UTF_8).toCharArray(), KeyType.SHARE, COMMON_SHARED);
        } catch (CipherException e) {
            LOGGER.error("Msg encode error.", e);
            throw new InnerServiceException(ExceptionErrorCode.MESSAGE_ENCODE_ERROR);
        }
    }

    /**
     * Decrypt bytes with the shared key
     *
     * @param bytes encoded bytes
     *
     * @return decoded bytes
     * @throws ServiceException decode error
     */
    public byte[] decode(byte[] bytes) throws ServiceException {
        if (ArrayUtils.isEmpty(bytes)) {
            return bytes;
        }
        try {
            // Mirrors encode with the same key type and name, so it reverses encode's output.
            return CipherManager.getInstance(1).decrypt(bytes, KeyType.SHARE, COMMON_SHARED);
        } catch (CipherException e) {
            LOGGER.error("Msg decode error.", e);
            throw new InnerServiceException(ExceptionErrorCode.MESSAGE_DECODE_ERROR);
        }
    }

    @Override
    public char[] decodeChar(byte[] bytes) throws ServiceException {
        if (ArrayUtils.isEmpty(bytes)) {
            return null;
        }
        try {
            // The input's UTF-8 text is decrypted as chars, matching how encodeChar encrypts.
            return CipherManager.getInstance(1)
                .decrypt(new String(bytes, StandardCharsets.UTF_8).toCharArray(), KeyType.SHARE, COMMON_SHARED);
        } catch (CipherException e) {
            LOGGER.error("Msg decode error.", e);
            throw new InnerServiceException(ExceptionErrorCode.MESSAGE_DECODE_ERROR);
        }
    }
}
