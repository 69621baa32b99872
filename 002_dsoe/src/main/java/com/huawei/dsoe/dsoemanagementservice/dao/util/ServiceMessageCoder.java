/*
 * Declares byte transforms for messages: compression, decompression, a combined
 * compress-and-encrypt step with its reverse, and encryption to or from char arrays.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;

public interface ServiceMessageCoder {
    /**
     * In ServiceMessageCoderImpl this compresses first and then encrypts; undoZipEncode does the
     * reverse.
     */
    byte[] zipEncode(byte[] bytes) throws ServiceException;

    byte[] undoZipEncode(byte[] bytes) throws ServiceException;

    byte[] zip(byte[] bytes) throws ServiceException;

    byte[] unzip(byte[] bytes) throws ServiceException;

    char[] encodeChar(byte[] bytes) throws ServiceException;

    char[] decodeChar(byte[] bytes) throws ServiceException;
}
