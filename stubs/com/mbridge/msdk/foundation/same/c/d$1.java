// Stand-in for MBridge (Mintegral) SDK internals: only what the two com/mbridge files need to compile.
package com.mbridge.msdk.foundation.same.c;

/** 图片请求的回调，a 为它所属的加载器 */
class d$1 {
    d a;
}
