/*
 * Holds one shared JDBC connection in static state for every record class and wraps the
 * transaction switches they need. setIsolationCommitted saves the current isolation level before
 * forcing READ_COMMITTED, so resetIsolation can put it back. disableCommit and resetCommit bracket
 * a manual transaction. setConnection must be called before any other method, since each one
 * dereferences the stored connection.
 */
package main.java;

import java.sql.Connection;
import java.sql.SQLException;

public class DbConnection {

    private static Connection con;
    /**
     * Starts at READ_COMMITTED, so a resetIsolation with no earlier save still sets a defined
     * level.
     */
    private static int isolation = Connection.TRANSACTION_READ_COMMITTED;

    public static void setConnection(Connection connection) {
        con = connection;
    }

    public static Connection getCon() {
        return con;
    }

    public static void clear() {
        con = null;
    }

    public static void setIsolationCommitted() {
        try {
            isolation = con.getTransactionIsolation();
            con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void resetIsolation() {
        try {
            con.setTransactionIsolation(isolation);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void disableCommit() {
        try {
            con.setAutoCommit(false);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void resetCommit() {
        try {
            con.setAutoCommit(true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void rollback() {
        try {
            con.rollback();
        } catch (SQLException e) {
            // with auto-commit on there is nothing to roll back
        }
    }
}
