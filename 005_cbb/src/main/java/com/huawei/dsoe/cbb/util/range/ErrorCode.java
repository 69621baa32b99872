/*
 * Declares two string error keys for range text, each annotated with Chinese and English messages
 * whose detail templates are filled by numbered positional arguments.
 */
package com.huawei.dsoe.cbb.util.range;

import com.huawei.dsoe.cbb.exception.anno.ErrorInfoEn;
import com.huawei.dsoe.cbb.exception.anno.ErrorInfoZh;

/**
 * Interface fields are implicitly public static final. The format key's detail takes four
 * arguments in order (line, position, reason, text). The value key's detail takes two (reason,
 * text).
 */
public interface ErrorCode {
    /**
     * 区间格式错误。
     */
    @ErrorInfoZh(desc = "区间格式错误。",
            reason = "区间格式错误。",
            detail = "行数:{0}，位置:{1}，原因:{2}，文本:\n{3}。",
            advice = "该问题处理复杂，请联系Acme工程师。")
    @ErrorInfoEn(desc = "Range format error.",
            reason = "Range format error.",
            detail = "Line:{0},Position:{1},Reason:{2},Text:\n{3}.",
            advice = "Contact Acme engineers to rectify the fault.")
    String RANGE_FORMAT_ERROR = "dsoe.cbb.range.format.error";

    /**
     * 区间取值错误。
     */
    @ErrorInfoZh(desc = "区间取值错误。",
            reason = "区间取值错误。",
            detail = "原因:{0}，文本:\n{1}。",
            advice = "该问题处理复杂，请联系Acme工程师。")
    @ErrorInfoEn(desc = "Range value error.",
            reason = "Range value error.",
            detail = "Reason:{0},Text:\n{1}.",
            advice = "Contact Acme engineers to rectify the fault.")
    String RANGE_VALUE_ERROR = "dsoe.cbb.range.value.error";

}
