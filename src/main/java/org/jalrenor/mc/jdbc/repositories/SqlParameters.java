package org.jalrenor.mc.jdbc.repositories;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Values bound in order to the placeholders of a statement.
 */
final class SqlParameters {

    private final List<Object> values;

    private SqlParameters(List<Object> values) {
        this.values = values;
    }

    static SqlParameters of(Object... values) {
        return new SqlParameters(Collections.unmodifiableList(Arrays.asList(values)));
    }

    List<Object> getValues() {
        return values;
    }
}
