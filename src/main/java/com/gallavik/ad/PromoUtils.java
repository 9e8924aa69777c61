/*
 * Tells whether the privacy agreement is required, from a stored value that only needs to contain
 * "true".
 */
package com.gallavik.ad;

import com.gallavik.utils.SPUtils;

/**
 * 推广渠道相关的开关
 */
public class PromoUtils {

    /** Config.init 存入的 AS_NEED_AGREEMENT 含 "true" 时需要隐私协议 */
    public static boolean isNeedPrivacyAgreement() {
        return SPUtils.getString("AS_NEED_AGREEMENT").contains("true");
    }
}
