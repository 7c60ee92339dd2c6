package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Runs a job on a connection taken from the DataSource, and closes the connection after.
 */
class DatabaseJobRunner {

    <T> T runJob(DataSource dataSource, DatabaseReadJob<T> job) {
        try (Connection connection = dataSource.getConnection()) {
            return job.run(connection);
        } catch (SQLException e) {
            throw new UnrecoverableRepositoryException(e);
        }
    }
}
