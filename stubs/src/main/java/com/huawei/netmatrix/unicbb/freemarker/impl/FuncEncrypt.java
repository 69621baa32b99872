/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.freemarker.impl.FuncEncrypt, written from its
 * callers in this project: the template function encrypt(text) encrypts text with the shared key (KeyType.SHARE,
 * "common_shared", the key the project's own stored data uses) through the com.huawei.bsp.encrypt.cbb stand-in and
 * gives the cipher text. Empty text stays empty.
 */
package com.huawei.netmatrix.unicbb.freemarker.impl;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FuncEncrypt implements TemplateMethodModelEx {
    static final int CIPHER_VERSION = 1;

    static final String KEY_NAME = "common_shared";

    @Override
    public Object exec(List arguments) throws TemplateModelException {
        FuncArgs.checkSize("encrypt", arguments, 1, 1);
        String plain = FuncArgs.text(arguments, 0);
        if (StringUtils.isEmpty(plain)) {
            return new SimpleScalar(plain);
        }
        try {
            char[] encrypted = CipherManager.getInstance(CIPHER_VERSION)
                .encrypt(plain.toCharArray(), KeyType.SHARE, KEY_NAME);
            return new SimpleScalar(new String(encrypted));
        } catch (CipherException e) {
            throw new TemplateModelException("encrypt failed", e);
        }
    }
}
