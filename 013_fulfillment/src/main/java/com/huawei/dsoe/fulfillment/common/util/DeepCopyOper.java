/*
 * Makes deep copies in two ways. For DeepCopyAble types, a fresh instance of the source's runtime
 * class is created and the source fills it. Any other object is round-tripped through a Jackson
 * JsonNode back into its runtime class. Both return null for null input.
 */
package com.huawei.dsoe.fulfillment.common.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeepCopyOper {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeepCopyOper.class);

    private DeepCopyOper() {

    }

    /**
     * 深拷贝数据
     *
     * @param srcData 原始数据
     * @return 目标数据
     * @throws ServiceException 服务端异常
     */
    @SuppressWarnings("unchecked")
    public static <T extends DeepCopyAble> T deepCopy(T srcData) throws ServiceException {
        if (srcData == null) {
            return null;
        }

        T dstData = null;
        try {
            // newInstance needs an accessible no-argument constructor. Any failure here or inside
            // deepCopy is logged and rethrown as an InnerServiceException carrying the error
            // message.
            dstData = CastUtil.castModel(srcData.getClass().newInstance());
            srcData.deepCopy(dstData);
            // 不需要校验，走过拷贝后，都是一致的
            return dstData;
        } catch (Throwable error) {
            LOGGER.warn("deep copy {} failed, error = {}", srcData.getClass().getName(), error.toString());
            throw new InnerServiceException("fulfillment.inner_process.failed", new String[]{error.getMessage()});
        }
    }

    /**
     * When the argument's static type implements DeepCopyAble, Java picks the more specific
     * overload above; this one handles everything else.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T srcData) {
        if (srcData == null) {
            return null;
        }
        ObjectMapper mapper = JsonUtil.getMapperWithNull();
        // Only the state that Jackson serializes and can read back into the runtime class survives
        // the copy, and conversion errors are not caught here.
        JsonNode jsonNode = mapper.convertValue(srcData, JsonNode.class);
        @SuppressWarnings("rawtypes")
        Class outputType = srcData.getClass();
        return CastUtil.castModel(mapper.convertValue(jsonNode, outputType));
    }

}
