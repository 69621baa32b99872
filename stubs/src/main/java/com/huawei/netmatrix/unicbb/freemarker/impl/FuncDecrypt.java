/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.freemarker.impl.FuncDecrypt, written from its
 * callers in this project: the template function decrypt(text) decrypts cipher text made by encrypt(text) (shared
 * key "common_shared", through the com.huawei.bsp.encrypt.cbb stand-in). Empty text stays empty.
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

public class FuncDecrypt implements TemplateMethodModelEx {
    @Override
    public Object exec(List arguments) throws TemplateModelException {
        FuncArgs.checkSize("decrypt", arguments, 1, 1);
        String encrypted = FuncArgs.text(arguments, 0);
        if (StringUtils.isEmpty(encrypted)) {
            return new SimpleScalar(encrypted);
        }
        try {
            char[] plain = CipherManager.getInstance(FuncEncrypt.CIPHER_VERSION)
                .decrypt(encrypted.toCharArray(), KeyType.SHARE, FuncEncrypt.KEY_NAME);
            return new SimpleScalar(new String(plain));
        } catch (CipherException e) {
            throw new TemplateModelException("decrypt failed", e);
        }
    }
}
