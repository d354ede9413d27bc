/*
 * Persists screenings, each a showing of a movie in a cinema hall at a timestamp, and answers
 * per-screening queries over the tickets table. create inserts the screening, then one ticket per
 * seat of its hall through Ticket.addNewTicket, with one explicit commit after both. update moves
 * the time and, for a past time, retires still-available tickets through
 * Ticket.updateAllTicketsState. The read methods fill id, movie, hall and timestamp by column
 * position and leave tickets as the empty set. Failures are printed and turned into false, null,
 * -1 or 0 rather than thrown.
 */
package main.java.rdg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import main.java.DbConnection;

public class Screening {

    private long id;
    private long movie;
    private long cinemaHall;
    /**
     * None of read, readByMovie or listAll fills this, so it stays empty unless a caller sets it.
     */
    private Set<Ticket> tickets = new HashSet<>();
    private Timestamp timestamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMovie() {
        return movie;
    }

    public void setMovie(long movie) {
        this.movie = movie;
    }

    public long getCinemaHall() {
        return cinemaHall;
    }

    public void setCinemaHall(long cinemaHall) {
        this.cinemaHall = cinemaHall;
    }

    public Set<Ticket> getTickets() {
        return tickets;
    }

    public void setTickets(Set<Ticket> tickets) {
        this.tickets = tickets;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "Screening{" +
                "id=" + id +
                ", movie=" + movie +
                ", cinemaHall=" + cinemaHall +
                ", tickets=" + tickets +
                ", timestamp=" + timestamp +
                '}';
    }

    /**
     * Returns true only after the screening row and a ticket for every seat of its hall have been
     * inserted and committed; id then holds the generated key.
     */
    public boolean create() {
        DbConnection.setIsolationCommitted();

        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("INSERT INTO screenings (movie_id, hall_id, screeningday) VALUES (?, ?, ?)",
                Statement.RETURN_GENERATED_KEYS)) {
            // The screening insert and each ticket insert run between this call and the explicit
            // commit, so a SQLException from any of them skips the commit and reaches
            // DbConnection.rollback.
            DbConnection.disableCommit();

            s.setLong(1, movie);
            s.setLong(2, cinemaHall);
            s.setTimestamp(3, timestamp);
            s.executeUpdate();
            try (ResultSet r = s.getGeneratedKeys()) {
                r.next();
                id = r.getLong(1);
            }
            // A generated key of 0 counts as a failed insert; this returns before any ticket is
            // made, and the finally block still runs.
            if (id == 0) {
                return false;
            }

            // Every seat id returned for the hall gets one ticket, so a hall with 120 seats yields
            // 120 ticket rows for this screening.
            Set<Long> seats = CinemaHall.getSeats(cinemaHall);
            // Only checked when assertions are enabled with -ea; the loop below needs a non-null
            // set.
            assert seats != null;
            for (long seatID : seats) {
                Ticket t = new Ticket();
                t.setScreening(id);
                t.setSeat(seatID);
                t.addNewTicket();
            }

            DbConnection.getCon().commit();
            return true;
        } catch (SQLException e) {
            DbConnection.rollback();
            e.printStackTrace();
            return false;
        } finally {
            DbConnection.resetCommit();
            DbConnection.resetIsolation();
        }
    }

    /**
     * Columns 1 to 4 of the single row are taken as id, movie, hall and screening day. Returns
     * null on a SQLException.
     */
    public static Screening read(long id) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT * FROM screenings WHERE screening_id=?")) {
            s.setLong(1, id);
            Screening screening = new Screening();
            try (ResultSet r = s.executeQuery()) {
                r.next();
                screening.setId(r.getLong(1));
                screening.setMovie(r.getLong(2));
                screening.setCinemaHall(r.getLong(3));
                screening.setTimestamp(r.getTimestamp(4));
            }
            return screening;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an empty list when the movie has no screenings, and null only on a SQLException.
     */
    public static List<Screening> readByMovie(long movieID) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT * FROM screenings WHERE movie_id=?")) {
            s.setLong(1, movieID);
            List<Screening> screenings = new ArrayList<>();
            try (ResultSet r = s.executeQuery()) {
                while (r.next()) {
                    Screening screening = new Screening();
                    screening.setId(r.getLong(1));
                    screening.setMovie(r.getLong(2));
                    screening.setCinemaHall(r.getLong(3));
                    screening.setTimestamp(r.getTimestamp(4));
                    screenings.add(screening);
                }
            }
            return screenings;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes only the screening day; movie and hall in the row stay as they are. timestamp must be
     * non-null, since it is compared with the current time after the update.
     */
    public boolean update() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("UPDATE screenings SET screeningday=? WHERE screening_id=?")) {
            s.setTimestamp(1, timestamp);
            s.setLong(2, id);
            s.executeUpdate();

            // Ha a screening ido mar elmult, akkor az availableket UNAVAILABLE-re kell rakni,
            // az UNAVAIABLEket NEM SZABAD.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            // A time that is not before now leaves ticket states as they are.
            if (timestamp.before(now)) {
                Ticket.updateAllTicketsState(id, "AVAILABLE", "UNAVAILABLE");
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true even when no row had this id, because the affected row count is not checked.
     */
    public boolean delete() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("DELETE FROM screenings WHERE screening_id=?")) {
            s.setLong(1, id);
            s.executeUpdate();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Counts tickets of the screening still AVAILABLE; -1 on a SQLException keeps a failure apart
     * from a real count of zero.
     */
    public static int freeTicketCount(long id) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT COUNT(*) FROM tickets WHERE screening_id=? and state='AVAILABLE'")) {
            s.setLong(1, id);
            try (ResultSet r = s.executeQuery()) {
                r.next();
                return r.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Screening does not override equals or hashCode, so each row becomes its own set element even
     * if two rows held equal values.
     */
    public static Set<Screening> listAll() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT * FROM screenings")) {
            Set<Screening> screenings = new HashSet<>();
            try (ResultSet r = s.executeQuery()) {
                while (r.next()) {
                    Screening screening = new Screening();
                    screening.setId(r.getLong(1));
                    screening.setMovie(r.getLong(2));
                    screening.setCinemaHall(r.getLong(3));
                    screening.setTimestamp(r.getTimestamp(4));
                    screenings.add(screening);
                }
            }
            return screenings;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Finds the screen type of the hall the screening runs in, through the hall_id join; Ticket
     * uses it to choose a price. Returns null on a SQLException.
     */
    public static String getScreeningType(long id) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT ch.screentype FROM screenings s " +
                        "INNER JOIN cinema_halls ch on s.hall_id = ch.cinemahall_id WHERE s.screening_id=?")) {
            s.setLong(1, id);
            try (ResultSet r = s.executeQuery()) {
                r.next();
                return r.getString(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sums finalprice over SOLD tickets only. With no sold tickets SUM yields SQL NULL, which
     * getDouble reads as 0, so an unsold screening and a failed query both give 0.
     */
    public static double screeningRevenue(long id) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT SUM(finalprice) FROM tickets WHERE screening_id=? AND state='SOLD'")) {
            s.setLong(1, id);
            try (ResultSet r = s.executeQuery()) {
                r.next();
                return r.getDouble(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
