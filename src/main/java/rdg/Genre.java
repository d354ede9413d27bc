/*
 * Maps rows of the genres table, each holding just an id and a name, through the shared
 * connection. Each method runs one statement on its own; database errors come back as false from
 * writes and null from reads.
 */
package main.java.rdg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import main.java.DbConnection;

public class Genre {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Genre{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * The generated key is copied into id, which update and delete later match on.
     */
    public boolean create() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("INSERT INTO genres (name) VALUES (?)", Statement.RETURN_GENERATED_KEYS)) {
            s.setString(1, name);
            s.executeUpdate();
            try (ResultSet r = s.getGeneratedKeys()) {
                r.next();
                id = r.getLong(1);
            }
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Column 1 is the id and column 2 the name.
     */
    private static Genre load(ResultSet r) throws SQLException {
        Genre genre = new Genre();
        genre.setId(r.getLong(1));
        genre.setName(r.getString(2));
        return genre;
    }

    /**
     * No matching row leaves the cursor off any row, so getLong throws and read returns null,
     * which GenreMenu and MovieMenu check.
     */
    public static Genre read(long id) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT * FROM genres WHERE genre_id=?")) {
            s.setLong(1, id);
            try (ResultSet r = s.executeQuery()) {
                r.next();
                return load(r);
            }
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Only the name is written; true means the statement ran, not that a row with this id existed.
     */
    public boolean update() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("UPDATE genres SET name=? WHERE genre_id=?")) {
            s.setString(1, name);
            s.setLong(2, id);
            s.executeUpdate();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Removes the row by id; as with update, a missing row still yields true.
     */
    public boolean delete() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("DELETE FROM genres WHERE genre_id=?")) {
            s.setLong(1, id);
            s.executeUpdate();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Collects all genres into a HashSet whose order is not defined; the result is null only on a
     * database error.
     */
    public static Set<Genre> listAll() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT * FROM genres")) {
            Set<Genre> genres = new HashSet<>();
            try (ResultSet r = s.executeQuery()) {
                while (r.next()) genres.add(load(r));
            }
            return genres;
        } catch (SQLException e) {
            return null;
        }
    }
}
