/*
 * Manages ticket rows, each linking one screening to one seat, with the states AVAILABLE,
 * UNAVAILABLE, RESERVED and SOLD. Tickets are created one per seat when a screening is created,
 * then reserved in batches for a reservation at a price chosen from the customer type and the
 * hall's screen type, released again, or marked sold when the reservation is paid. Most methods
 * are static bulk updates keyed by screening or reservation id that print failures and return
 * false, null or nothing; addNewTicket and updateAllTicketsState instead throw SQLException to the
 * caller.
 */
package main.java.rdg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import main.java.DbConnection;

public class Ticket {

    private long id;
    private long screening;
    private long seat;
    private String state;
    /**
     * Reservation id; 0 when the column is NULL, since getLong reads SQL NULL as 0.
     */
    private long reservation;
    /**
     * Holds a price row id, not an amount: updateTicket writes it to price_id and looks the amount
     * up with Price.read.
     */
    private long price;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getScreening() {
        return screening;
    }

    public void setScreening(long screening) {
        this.screening = screening;
    }

    public long getSeat() {
        return seat;
    }

    public void setSeat(long seat) {
        this.seat = seat;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getReservation() {
        return reservation;
    }

    public void setReservation(long reservation) {
        this.reservation = reservation;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "Ticket{" +
                "id=" + id +
                ", screening=" + screening +
                ", seat=" + seat +
                ", state='" + state + '\'' +
                ", reservation=" + reservation +
                ", price=" + price +
                '}';
    }

    /**
     * Inserts only screening and seat, leaving the other columns to the table, and stores the
     * generated key in id. A SQLException propagates, which lets the catch in Screening.create
     * roll back the whole screening.
     */
    public void addNewTicket() throws SQLException{
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("INSERT INTO tickets (screening_id, seat_id) VALUES (?,?)", Statement.RETURN_GENERATED_KEYS)) {
            s.setLong(1, screening);
            s.setLong(2, seat);
            s.executeUpdate();
            try (ResultSet r = s.getGeneratedKeys()) {
                r.next();
                id = r.getInt(1);
            }
        }
    }

    public static void updateAllTicketsState(long screeningID, String formerState, String newState) throws SQLException {
        // Only newState is checked; formerState is used as given, so an unknown formerState simply
        // matches no rows.
        if (!List.of("AVAILABLE", "UNAVAILABLE").contains(newState)) {
            throw new RuntimeException("Invalid state!");
        }

        // Changes only tickets of this screening currently in formerState; for example (5,
        // "AVAILABLE", "UNAVAILABLE") turns the free seats of screening 5 unavailable and leaves
        // RESERVED and SOLD tickets alone.
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("UPDATE tickets SET state=? WHERE screening_id=? AND state=?")) {
            s.setString(1, newState);
            s.setLong(2, screeningID);
            s.setString(3, formerState);
            s.executeUpdate();
        }
    }

    /**
     * Reserves the n available tickets with the lowest ids: if tickets 10 to 15 are available and
     * n is 3, tickets 10, 11 and 12 become RESERVED for the reservation. With fewer than n
     * available, only those are taken; failures are printed, not returned.
     */
    public static void reserveNTickets(long screeningID, long reservationID, String customerType, int n) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("UPDATE tickets SET state=?, reservation_id=?, price_id=?, finalprice=? " +
                        "WHERE ticket_id IN (SELECT ticket_id FROM tickets WHERE " +
                        "screening_id=? AND state='AVAILABLE' ORDER BY ticket_id ASC LIMIT ?)")) {
            s.setString(1, "RESERVED");
            s.setLong(2, reservationID);
            // The price depends on both the customer type and the hall's screen type, and the same
            // price id and value go to every ticket of the batch.
            String type = Screening.getScreeningType(screeningID);
            Price p = Price.getPrice(customerType, type);
            s.setLong(3, p.getId());
            s.setDouble(4, p.getValue());
            s.setLong(5, screeningID);
            s.setInt(6, n);
            s.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses reserveNTickets for one price: only tickets of this screening and reservation whose
     * price_id matches the customer type's price are released, lowest ids first, so tickets of the
     * same reservation at other prices stay reserved. Released tickets get state AVAILABLE, no
     * reservation or price, and finalprice 0.
     */
    public static void unreserveNTickets(long screeningID, long reservationID, String customerType, int n) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("UPDATE tickets SET state='AVAILABLE', reservation_id=NULL, price_id=NULL, finalprice=0" +
                        " WHERE ticket_id IN (SELECT ticket_id FROM tickets WHERE " +
                        "screening_id=? AND reservation_id=? AND price_id=? ORDER BY ticket_id ASC LIMIT ?)")) {
            String type = Screening.getScreeningType(screeningID);
            Price p = Price.getPrice(customerType, type);
            s.setLong(1, screeningID);
            s.setLong(2, reservationID);
            s.setLong(3, p.getId());
            s.setInt(4, n);
            s.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases every still-RESERVED ticket of the reservation in any screening; tickets already
     * SOLD keep their reservation.
     */
    public static boolean unreserveTickets(long reservationID) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("UPDATE tickets SET state='AVAILABLE', reservation_id=NULL, finalprice=0, price_id=NULL WHERE reservation_id=? AND state='RESERVED'")) {
            s.setLong(1, reservationID);
            s.executeUpdate();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Marks every ticket linked to the reservation SOLD, whatever its current state; finalprice
     * stays as set at reservation time.
     */
    public static boolean payTickets(long reservationID) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("UPDATE tickets SET state='SOLD' WHERE reservation_id=?")) {
            s.setLong(1, reservationID);
            s.executeUpdate();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes state, price id and that price's current value; screening, seat and reservation in
     * the row are not changed.
     */
    public boolean updateTicket() {
        try (PreparedStatement ps = DbConnection.getCon().
                prepareStatement("UPDATE tickets SET state=?, price_id=?, finalprice=? WHERE ticket_id=?")) {
            ps.setString(1, state);
            ps.setLong(2, price);
            ps.setDouble(3, Price.read(price).getValue());
            ps.setLong(4, id);
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Columns 1 to 6 are read by position, and NULL reservation or price ids arrive as 0. Each row
     * is a distinct set element, as Ticket keeps identity equality.
     */
    public static Set<Ticket> listAll() {
        try (PreparedStatement s = DbConnection.getCon().prepareStatement("SELECT * FROM tickets")) {
            Set<Ticket> tickets = new HashSet<>();
            try (ResultSet r = s.executeQuery()) {
                while (r.next()) {
                    Ticket t = new Ticket();
                    t.setId(r.getLong(1));
                    t.setScreening(r.getLong(2));
                    t.setSeat(r.getLong(3));
                    t.setState(r.getString(4));
                    t.setReservation(r.getLong(5));
                    t.setPrice(r.getLong(6));
                    tickets.add(t);
                }
            }
            return tickets;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true whether or not a row with this id existed.
     */
    public boolean delete() {
        try (PreparedStatement s = DbConnection.getCon().prepareStatement("DELETE FROM tickets WHERE ticket_id=?")) {
            s.setLong(1, id);
            s.executeUpdate();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Set<Ticket> getScreeningTickets(long screeningID) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT * FROM tickets WHERE screening_id=?")) {
            s.setLong(1, screeningID);
            Set<Ticket> tickets = new HashSet<>();
            try (ResultSet r = s.executeQuery()) {
                while (r.next()) {
                    Ticket ticket = new Ticket();
                    ticket.setId(r.getLong(1));
                    // The screening is taken from the argument, which equals column 2 for every
                    // row the WHERE clause returns.
                    ticket.setScreening(screeningID);
                    ticket.setSeat(r.getLong(3));
                    ticket.setState(r.getString(4));
                    ticket.setReservation(r.getLong(5));
                    ticket.setPrice(r.getLong(6));
                    tickets.add(ticket);
                }
            }
            return tickets;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
