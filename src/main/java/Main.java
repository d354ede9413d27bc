package main.java;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import main.java.ui.MainMenu;

import org.postgresql.ds.PGSimpleDataSource;

public class Main {
    public static void main(String[] args) {
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setServerName("db.example");
        dataSource.setPortNumber(5432);
        dataSource.setDatabaseName("playground");
        dataSource.setUser("db_user");
        dataSource.setPassword("<password>");
        try (Connection connection = dataSource.getConnection()) {
            DbConnection.setConnection(connection);
            MainMenu menu = new MainMenu();
            menu.run();
        }
        catch (SQLException | IOException e) {
            e.printStackTrace();
        }
        finally {
            DbConnection.clear();
        }
    }
}
