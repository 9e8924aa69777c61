/*
 * A callback interface whose single method takes no arguments and returns nothing.
 */
package com.gallavik;

/**
 * 无参回调
 */
public interface Callback {
    void callback();
}
