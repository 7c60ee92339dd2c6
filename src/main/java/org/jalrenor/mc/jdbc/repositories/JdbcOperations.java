/*
 * Runs a parameterised query on a connection that this class neither opens nor closes, and
 * collects each result row through a RowMapper.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Queries on one connection, with the parameters bound in order.
 */
class JdbcOperations {

    private final Connection connection;

    JdbcOperations(Connection connection) {
        this.connection = connection;
    }

    <T> List<T> query(String sql, SqlParameters parameters, RowMapper<T> rowMapper) throws SQLException {
        // The statement and the result set are closed here; the connection stays the caller's.
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            List<Object> values = parameters.getValues();
            for (int i = 0; i < values.size(); i++) {
                // JDBC indexes are 1-based, so values[0] binds to the first placeholder; the value
                // count must match the SQL's placeholders.
                statement.setObject(i + 1, values.get(i));
            }
            List<T> rows = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // rows.size() before the add is the 0-based row number, so the first row gets
                    // 0; columns are always read from 1.
                    rows.add(rowMapper.mapRow(rs, rows.size(), 1));
                }
            }
            return rows;
        }
    }
}
