/*
 * Keeps named extension values in a concurrent map and, on insert, converts each value to a typed
 * object chosen by model beans. addExtension fetches all IExtensionParamModel beans from the
 * Spring sub-context and asks each whether it serves this runtime class name and key. A matching
 * model's class is the target for conversion through the shared Jackson mapper. getExtensions is a
 * @JsonAnyGetter, so entries serialize as top-level properties, and equals and hashCode use only
 * the map.
 */
package com.huawei.dsoe.plugincbb;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtensionParam {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExtensionParam.class);

    Map<String, Object> extensionParamMap = new ConcurrentHashMap<>();

    public void addExtension(String key, Object value) throws ServiceException {
        // Null is dropped because ConcurrentHashMap rejects null values, and any earlier value
        // stored under the key is left in place.
        if (value == null) {
            return;
        }

        final Map<String, IExtensionParamModel> actionTemplateExtensionMap = SpringContextUtil
            .getBeanOfSubContext(IExtensionParamModel.class);

        try {
            Object extensionObj = null;
            Iterator<Entry<String, IExtensionParamModel>> iterator = actionTemplateExtensionMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Entry<String, IExtensionParamModel> entry = iterator.next();
                IExtensionParamModel paramModel = entry.getValue();
                // getClass() gives the subclass name when this is subclassed, so models must match
                // that name; if several models match, the last one in iteration order wins.
                if (paramModel.isRightModel(this.getClass().getName(), key)) {
                    extensionObj = JsonUtil.getMapper().convertValue(value, paramModel.getInstanceClass());
                }
            }

            // With no matching model, or a null conversion result, the raw value is stored
            // unchanged.
            this.extensionParamMap.put(key, extensionObj != null ? extensionObj : value);
        } catch (IllegalArgumentException err) {
            // convertValue throws IllegalArgumentException when the value cannot be mapped to the
            // model class; the cause is logged here and only its message is passed on.
            LOGGER.error("extension value not match model.", err);
            throw new ServiceException(err.getMessage());
        }
    }

    @JsonAnyGetter
    public Map<String, Object> getExtensions() {
        // Returns the live map rather than a copy, so callers' changes alter this object and its
        // equality.
        return this.extensionParamMap;
    }

    public Object getExtension(String extensionName) {
        return this.extensionParamMap.get(extensionName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            ExtensionParam that = (ExtensionParam) o;
            return Objects.equals(this.extensionParamMap, that.extensionParamMap);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[] { this.extensionParamMap });
    }
}
