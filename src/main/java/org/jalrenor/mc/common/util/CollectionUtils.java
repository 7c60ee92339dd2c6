package org.jalrenor.mc.common.util;

import com.google.common.collect.HashMultiset;

import java.util.Collection;

import lombok.experimental.UtilityClass;

@UtilityClass
public class CollectionUtils {

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True when both hold the same elements with the same counts, in any order.
     */
    public static boolean isEqualCollection(Collection<?> a, Collection<?> b) {
        return HashMultiset.create(a).equals(HashMultiset.create(b));
    }
}
