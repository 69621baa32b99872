/*
 * Escapes a LIKE search term so that backslash, underscore and percent match literally.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.processor;

/**
 * <P>
 * 类说明：模糊查询参数转义处理
 * </P>
 * 类名：QueryParamProcessor
 */
public final class QueryParamProcessor
{
    private QueryParamProcessor()
    {
    }
    
    /**
     * %和_是通配符，模糊查询的时候，需要把这俩转义
     * @param param param
     * @return String
     */
    public static String replaceLikeQueryParam(String param)
    {
        String newParam = param;
        if (param != null)
        {
            // Backslashes are doubled first; otherwise the escapes added for _ and % would
            // themselves be doubled, turning _ back into a wildcard.
            if (param.contains("\\"))
            {
                newParam = newParam.replace("\\", "\\\\");
            }
            if (param.contains("_"))
            {
                newParam = newParam.replace("_", "\\_");
            }
            if (param.contains("%"))
            {
                newParam = newParam.replace("%", "\\%");
            }
        }
    
        return newParam;
    }
}
