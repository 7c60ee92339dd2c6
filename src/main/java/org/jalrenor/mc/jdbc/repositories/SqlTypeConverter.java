package org.jalrenor.mc.jdbc.repositories;

import java.util.Date;

/**
 * Flags are stored as 0/1 integers and dates as epoch milliseconds.
 */
final class SqlTypeConverter {

    private SqlTypeConverter() {
    }

    static Integer toInteger(Boolean value) {
        return value == null ? null : (value ? 1 : 0);
    }

    static boolean parseBoolean(int value) {
        return value != 0;
    }

    static Date parseDate(long epochMillis) {
        return new Date(epochMillis);
    }
}
