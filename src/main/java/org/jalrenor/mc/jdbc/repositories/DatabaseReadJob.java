package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A read on one connection.
 */
@FunctionalInterface
interface DatabaseReadJob<T> {
    T run(Connection connection) throws SQLException;
}
