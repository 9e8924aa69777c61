// Stand-in for MBridge (Mintegral) SDK internals: only what the two com/mbridge files need to compile.
package com.mbridge.msdk.foundation.same.net.a;

/** 网络应答，a 为 HTTP 返回码 */
public class a {
    public int a;
}
