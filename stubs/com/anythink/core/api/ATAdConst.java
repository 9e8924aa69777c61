// Stand-in for the AnyThink (TopOn) ad SDK: a plain local placeholder ad, no network.
package com.anythink.core.api;

/** setLocalExtra 的键 */
public class ATAdConst {
    public static class KEY {
        public static final String AD_WIDTH = "key_width";
        public static final String AD_HEIGHT = "key_height";
    }
}
