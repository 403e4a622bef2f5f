/*
 * Stand-in for the framework's emptiness check (the framework is not served).
 */
package com.yqbsoft.laser.service.tool.util;

public class EmptyUtil {

    public static boolean isEmpty(Object value) {
        return value == null;
    }
}
