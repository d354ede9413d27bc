/*
 * Maps rows of cinema_halls to objects and back through the shared connection, and creates a
 * hall's seat rows along with it. Failures surface as false or null rather than exceptions, so
 * callers test the return value. load fills id, name and screen type but not seatCount; a hall's
 * seats are counted through getSeats instead.
 */
package main.java.rdg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import main.java.DbConnection;

public class CinemaHall {

    private long id;
    private String name;
    private String screenType;
    /**
     * Number of seat rows that create inserts; it is never read back from the database.
     */
    private int seatCount;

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

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    @Override
    public String toString() {
        return "CinemaHall{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", screenType='" + screenType + '\'' +
                '}';
    }

    /**
     * Inserts the hall and then one seats row per seat in a single manual transaction, so a
     * failure part way leaves neither the hall nor some of its seats. For seatCount 3 that is one
     * hall insert, three seat inserts and one commit.
     */
    public boolean create() {
        DbConnection.setIsolationCommitted();

        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("INSERT INTO cinema_halls (name, screentype) VALUES (?, ?)",
                        Statement.RETURN_GENERATED_KEYS)) {
            // Auto-commit goes off only after the statement is prepared, and the finally block
            // turns it back on and restores the saved isolation whatever the outcome.
            DbConnection.disableCommit();

            s.setString(1, name);
            s.setString(2, screenType);
            s.executeUpdate();
            // The generated key becomes this object's id and is the hall_id written into every
            // seat row.
            try (ResultSet r = s.getGeneratedKeys()) {
                r.next();
                id = r.getLong(1);
            }
            try (PreparedStatement ss = DbConnection.getCon()
                    .prepareStatement("INSERT INTO seats (hall_id) VALUES (?)")) {
                for (int i = 0; i < seatCount; i++) {
                    ss.setLong(1, id);
                    ss.executeUpdate();
                }
            }

            DbConnection.getCon().commit();
            return true;
        } catch (SQLException e) {
            DbConnection.rollback();
            return false;
        } finally {
            DbConnection.resetCommit();
            DbConnection.resetIsolation();
        }
    }

    /**
     * Columns are read by position, so the table's column order must be id, name, screen type.
     */
    private static CinemaHall load(ResultSet r) throws SQLException {
        CinemaHall hall = new CinemaHall();
        hall.setId(r.getLong(1));
        hall.setName(r.getString(2));
        hall.setScreenType(r.getString(3));
        return hall;
    }

    public static CinemaHall read(long id) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT * FROM cinema_halls WHERE cinemahall_id=?")) {
            s.setLong(1, id);
            // With no matching row the cursor is not on a row, so the getters throw SQLException
            // and read returns null; the menus check for that null.
            try (ResultSet r = s.executeQuery()) {
                r.next();
                return load(r);
            }
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * An unknown hall gives an empty set; only a database error gives null.
     */
    public static Set<Long> getSeats(long hallID) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT seat_id FROM seats WHERE hall_id=?")) {
            s.setLong(1, hallID);
            Set<Long> seats = new HashSet<>();
            try (ResultSet r = s.executeQuery()) {
                while (r.next()) seats.add(r.getLong(1));
            }
            return seats;
        } catch (SQLException e) {
            return null;
        }
    }

    public boolean update() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("UPDATE cinema_halls SET name=?, screentype=? WHERE cinemahall_id=?")) {
            s.setString(1, name);
            s.setString(2, screenType);
            s.setLong(3, id);
            s.executeUpdate();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    public boolean delete() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("DELETE FROM cinema_halls WHERE cinemahall_id=?")) {
            s.setLong(1, id);
            s.executeUpdate();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * CinemaHall does not override equals or hashCode, so each row stays a separate entry and the
     * set's order carries no meaning.
     */
    public static Set<CinemaHall> listAll() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT * FROM cinema_halls")) {
            Set<CinemaHall> halls = new HashSet<>();
            try (ResultSet r = s.executeQuery()) {
                while (r.next()) halls.add(load(r));
            }
            return halls;
        } catch (SQLException e) {
            return null;
        }
    }
}
