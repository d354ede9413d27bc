/*
 * Opens a PostgreSQL connection, hands it to DbConnection for the data classes, and runs the
 * MainMenu until it returns. Try-with-resources closes the connection afterwards, and DbConnection
 * is cleared in finally even when connecting fails.
 */
package main.java;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import main.java.ui.MainMenu;

import org.postgresql.ds.PGSimpleDataSource;

public class Main {
    public static void main(String[] args) {
        // If connect() throws, control goes straight to the catch, so the menu never starts
        // without a connection.
        try (Connection connection = connect()) {
            DbConnection.setConnection(connection);
            MainMenu menu = new MainMenu();
            menu.run();
        }
        catch (SQLException | IOException e) {
            e.printStackTrace();
        }
        finally {
            // Runs after try-with-resources has already closed the connection, and also when no
            // connection was ever set.
            DbConnection.clear();
        }
    }

    // the settings come from the environment where they are set (DB_HOST, DB_NAME, DB_USER, DB_PASSWORD)
    public static Connection connect() throws SQLException {
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setServerName(System.getenv().getOrDefault("DB_HOST", "db.example"));
        // The port is fixed; only the other four settings can be overridden.
        dataSource.setPortNumber(5432);
        dataSource.setDatabaseName(System.getenv().getOrDefault("DB_NAME", "playground"));
        dataSource.setUser(System.getenv().getOrDefault("DB_USER", "db_user"));
        dataSource.setPassword(System.getenv().getOrDefault("DB_PASSWORD", "<password>"));
        return dataSource.getConnection();
    }
}
