/*
 * Treats null and the empty string alike as empty; a string of spaces is not empty.
 */
package org.jalrenor.mc.common.util;

import lombok.experimental.UtilityClass;

@UtilityClass
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
