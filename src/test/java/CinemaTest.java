/*
 * Runs the whole program end to end. Before each test, the database is reset to a small fixed
 * state. The test then feeds scripted lines to System.in, captures System.out, and checks both the
 * printed text and the resulting rows. The type helpers swap the standard streams around one run
 * of a menu and restore them afterwards. The query helper reads single values back, so assertions
 * can compare the database with the printed output.
 */
package test.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import main.java.DbConnection;
import main.java.Main;
import main.java.ui.MainMenu;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Drives the program through its menus with scripted input, on the database that the README's commands set up.
class CinemaTest {

    /**
     * Opened before each test and closed after it. The program's own code gets the same connection
     * through DbConnection, so both sides see the same rows.
     */
    private Connection con;

    // genre 1 Drama; movie 1 Heat in it; hall 1 (2D) with 3 seats; CHILD 5 and ADULT 10 on 2D;
    // customer 1; screening 1 of Heat in hall 1 tomorrow, with its 3 tickets
    @BeforeEach
    void knownState() throws SQLException {
        // The connection is registered before any SQL runs, because the program under test uses
        // that registration rather than this field.
        con = Main.connect();
        DbConnection.setConnection(con);
        // RESTART IDENTITY starts every ID at 1 again, which lets the tests hard-code IDs such as
        // movie 1 or reservation 2. The three seats produce ticket IDs 1 to 3, all for screening
        // 1.
        sql("TRUNCATE genres, movies, movie_genres, customers, cinema_halls, seats, prices, screenings, " +
                "vouchers, reservations, tickets RESTART IDENTITY CASCADE;" +
                "INSERT INTO genres (name) VALUES ('Drama');" +
                "INSERT INTO movies (name, length, description) VALUES ('Heat', 170, 'Crime');" +
                "INSERT INTO movie_genres VALUES (1, 1);" +
                "INSERT INTO cinema_halls (name, screentype) VALUES ('Hall A', '2D');" +
                "INSERT INTO seats (hall_id) SELECT 1 FROM generate_series(1, 3);" +
                "INSERT INTO prices (customertype, screentype, value) VALUES ('CHILD', '2D', 5), ('ADULT', '2D', 10);" +
                "INSERT INTO customers (name, email) VALUES ('Ann', 'ann@example.org');" +
                "INSERT INTO screenings (movie_id, hall_id, screeningday) VALUES (1, 1, now() + interval '1 day');" +
                "INSERT INTO tickets (screening_id, seat_id) SELECT 1, seat_id FROM seats");
    }

    /**
     * The connection is unregistered before it is closed, so the next test begins with a fresh
     * one.
     */
    @AfterEach
    void close() throws SQLException {
        DbConnection.clear();
        con.close();
    }

    /**
     * The whole semicolon-separated script goes into a single execute call, as in knownState.
     */
    private void sql(String statements) throws SQLException {
        try (Statement s = con.createStatement()) {
            s.execute(statements);
        }
    }

    /**
     * Returns the first column of the first row as text, or null when there is no row. For
     * example, count(*) on an empty table gives "0".
     */
    private String query(String select) throws SQLException {
        try (Statement s = con.createStatement(); ResultSet r = s.executeQuery(select)) {
            return r.next() ? r.getString(1) : null;
        }
    }

    /**
     * Unlike Runnable, this lets the lambdas passed to type throw checked exceptions.
     */
    private interface Program {
        void run() throws Exception;
    }

    /**
     * Joins the lines with newlines and adds a final one, so ("8", "", "") becomes "8\n\n\n" and
     * every prompt, including the last, gets a complete line. Both streams are restored in finally
     * even if the program throws, and the output is captured as UTF-8.
     */
    private static String type(Program program, String... input) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream((String.join("\n", input) + "\n").getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            program.run();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /**
     * Starts at the main menu. The trailing empty lines in each script step back out of the menus
     * so that run() returns.
     */
    private static String type(String... input) throws Exception {
        return type(() -> new MainMenu().run(), input);
    }

    @Test
    void mainStartsWithTheSettingsAndEndsOnEnter() throws Exception {
        // A single empty line is enough to show the first menu and leave it at once.
        String output = type(() -> Main.main(new String[0]), "");
        assertTrue(output.contains("SELECT AN OBJECT TO MANIPULATE") && output.contains("ADIOS AMIGOS!"), output);
    }

    @Test
    void movieJobUpdatesGenreLinks() throws Exception {
        sql("INSERT INTO genres (name) VALUES ('Comedy')");
        // Besides the rename, movie 1's genre links must end up as exactly genre 2, and movie 2
        // must be gone along with its links.
        String out = type("1", "1", "Alien", "117", "Space", "1,2", "2", "1",
                "3", "1", "Heat 2", "180", "Crime again", "2", "5", "4", "2", "", "");
        assertTrue(out.contains("Screening{id=1, movie=1"), out);
        assertTrue(out.contains("Movie{id=1, name='Heat 2', length=180, description='Crime again', " +
                "genres=[Genre{id=2, name='Comedy'}]}"), out);
        assertTrue(out.contains("name='Alien'"), out);
        assertEquals("2", query("SELECT string_agg(genre_id::text, ',') FROM movie_genres WHERE movie_id=1"));
        assertEquals("0", query("SELECT count(*) FROM movies WHERE movie_id=2"));
        assertEquals("0", query("SELECT count(*) FROM movie_genres WHERE movie_id=2"));
    }

    @Test
    void genreJob() throws Exception {
        // After the run, only the renamed genre 2 is left, and no movie keeps a link to the
        // deleted genre.
        String out = type("2", "1", "Comedy", "2", "1", "3", "2", "Satire", "5", "4", "1", "", "");
        assertTrue(out.contains("Genre{id=1, name='Drama'}") && out.contains("Movie{id=1, name='Heat'"), out);
        assertTrue(out.contains("Genre{id=2, name='Satire'}"), out);
        assertEquals("Satire", query("SELECT string_agg(name, ',') FROM genres"));
        assertEquals("0", query("SELECT count(*) FROM movie_genres"));
    }

    @Test
    void customerJob() throws Exception {
        // Deleting customer 1 must also remove this voucher, and customer 2 remains under its new
        // name.
        sql("INSERT INTO vouchers (customer_id, code, validuntil, discountvalue) VALUES (1, 'GIFT', '2099-01-01', 3)");
        String out = type("3", "1", "Bob", "bob@example.org", "2", "1",
                "3", "2", "Robert", "rob@example.org", "5", "4", "1", "", "");
        assertTrue(out.contains("Customer{id=1, name='Ann'") && out.contains("code='GIFT'"), out);
        assertTrue(out.contains("Customer{id=2, name='Robert', email='rob@example.org'}"), out);
        assertEquals("2", query("SELECT string_agg(customer_id::text, ',') FROM customers"));
        assertEquals("0", query("SELECT count(*) FROM vouchers"));
    }

    @Test
    void voucherJob() throws Exception {
        // Creates voucher XMAS, shows it, marks it used, shows it again and deletes it.
        String out = type("4", "1", "1", "XMAS", "2099-12-31", "7.5", "2", "XMAS", "3", "1", "true", "2", "XMAS",
                "4", "1", "", "");
        assertTrue(out.contains("code='XMAS', validUntil=2099-12-31, used=false, discountValue=7.5"), out);
        assertTrue(out.contains("used=true"), out);
        assertEquals("0", query("SELECT count(*) FROM vouchers"));
    }

    @Test
    void cinemaHallJob() throws Exception {
        // Creates hall 2 with 4 seats, shows it, renames it to Hall C with 3D, and deletes hall 1.
        // Deleting hall 1 must also remove its 3 seats and its screening, which leaves the 4 new
        // seats.
        String out = type("5", "1", "Hall B", "IMAX", "4", "2", "2", "3", "2", "Hall C", "3D", "5", "4", "1", "", "");
        assertTrue(out.contains("CinemaHall{id=2, name='Hall B', screenType='IMAX'}") && out.contains("Seats: 4"), out);
        assertTrue(out.contains("CinemaHall{id=2, name='Hall C', screenType='3D'}"), out);
        assertEquals("4", query("SELECT count(*) FROM seats"));
        assertEquals("0", query("SELECT count(*) FROM screenings"));
    }

    @Test
    void screeningJob() throws Exception {
        // The date "tomorrow" is rejected as invalid input. In the end only screening 2 is left,
        // with its 3 tickets, IDs 4 to 6.
        String out = type("6", "1", "1", "1", "tomorrow", "1", "1", "1", "2099-01-01 20:00:00", "2", "2",
                "3", "2", "2099-02-01 18:30:00", "5", "4", "1", "", "");
        assertTrue(out.contains("Invalid input!"), out);
        assertTrue(out.contains("Free tickets: 3") && out.contains("Ticket{id=4, screening=2"), out);
        assertTrue(out.contains("timestamp=2099-02-01 18:30:00.0"), out);
        assertEquals("2:3", query("SELECT string_agg(DISTINCT screening_id::text, ',') || ':' || count(*) FROM tickets"));
    }

    @Test
    void screeningMovedIntoThePastTurnsFreeTicketsUnavailable() throws Exception {
        // Only tickets that are still free become UNAVAILABLE when the screening is moved into the
        // past, so the reserved ticket 1 keeps its state.
        sql("UPDATE tickets SET state='RESERVED' WHERE ticket_id=1");
        type("6", "3", "1", "2000-01-01 12:00:00", "", "");
        assertEquals("RESERVED,UNAVAILABLE,UNAVAILABLE", query("SELECT string_agg(state, ',' ORDER BY ticket_id) FROM tickets"));
    }

    @Test
    void priceJob() throws Exception {
        // "x" is rejected as the new value, and the retry with 6.5 succeeds. Deleting one of the
        // three prices leaves two rows.
        String out = type("7", "1", "SENIOR", "2D", "6", "2", "3", "3", "3", "x", "3", "3", "6.5", "5", "4", "1", "", "");
        assertTrue(out.contains("Price{id=3, customerType='SENIOR', screenType='2D', value=6.0}"), out);
        assertTrue(out.contains("Invalid input!") && out.contains("value=6.5"), out);
        assertEquals("2", query("SELECT count(*) FROM prices"));
        assertEquals("6.5", query("SELECT value FROM prices WHERE price_id=3"));
    }

    @Test
    void reservationJob() throws Exception {
        // Creates one CHILD and two ADULT tickets (5 + 2 × 10 = 25.0) and shows the reservation.
        // It then changes this to one ADULT (10.0) and shows it again.
        String out = type("8", "1", "1", "1", "1", "0", "2", "0", "", "2", "1", "3", "1", "0", "0", "1", "0", "2", "1", "", "");
        assertTrue(out.contains("finalPrice=25.0") && out.contains("finalPrice=10.0"), out);
        out = type("8", "5", "1", "", "");
        assertTrue(out.contains("Success") && !out.contains("unsuccessful"), out);
        // After the payment, at least one of the later confirm, pay or delete choices must fail.
        // Ticket 1 stays SOLD for 10, while the other two are free again and no reservation row is
        // left.
        out = type("8", "4", "1", "5", "1", "7", "6", "1", "", "");
        assertTrue(out.contains("Operation unsuccessful") && out.contains("pending=false"), out);
        assertEquals("AVAILABLE,AVAILABLE,SOLD", query("SELECT string_agg(state, ',' ORDER BY state) FROM tickets"));
        assertEquals("0", query("SELECT count(*) FROM reservations"));
        assertEquals("10", query("SELECT sum(finalprice) FROM tickets WHERE state='SOLD'"));
    }

    @Test
    void reservationRefusesTooManyTicketsAndVoucherTakesAtMostThePrice() throws Exception {
        sql("INSERT INTO vouchers (customer_id, code, validuntil, discountvalue) VALUES (1, 'BIG', '2099-01-01', 100)");
        // a voucher that does not exist; then a change frees one CHILD seat and asks for three ADULT seats where two are free
        type("8", "1", "1", "1", "2", "0", "2", "0", "", "1", "1", "1", "1", "0", "0", "0", "9",
                "1", "1", "1", "2", "0", "0", "0", "1",
                "3", "2", "1", "0", "3", "0", "", "");
        assertEquals("1", query("SELECT count(*) FROM reservations"));
        // Two CHILD tickets cost 2 × 5 = 10, and the voucher worth 100 brings the final price down
        // to 0 rather than below it.
        assertEquals("0", query("SELECT finalprice FROM reservations"));
        assertEquals("t", query("SELECT used FROM vouchers"));
        assertEquals("2", query("SELECT count(*) FROM tickets WHERE state='RESERVED' AND price_id=1"));
    }

    @Test
    void overtimeReservationsAreDropped() throws Exception {
        sql("INSERT INTO vouchers (customer_id, code, validuntil, discountvalue) VALUES (1, 'V', '2099-01-01', 1), (1, 'W', '2099-01-01', 1)");
        // Two reservations for one ADULT ticket each, the first using voucher V and the second
        // voucher W.
        type("8", "1", "1", "1", "0", "0", "1", "0", "1", "1", "1", "1", "0", "0", "1", "0", "2", "", "");
        // Moving the start back 11 minutes makes both reservations overtime.
        sql("UPDATE reservations SET begin = now() - interval '11 minutes'");
        String out = type("8", "4", "99", "4", "1", "", "");
        // split drops only trailing empty strings, and the output continues after each message, so
        // three pieces mean exactly two failures: confirming the unknown 99, and confirming the
        // overtime reservation 1.
        assertEquals(3, out.split("Operation unsuccessful").length, out);
        assertEquals("2", query("SELECT string_agg(reservation_id::text, ',') FROM reservations"));
        // Only reservation 1, the one asked about, was removed, and only its voucher V was
        // released.
        assertEquals("false,true", query("SELECT string_agg(used::text, ',' ORDER BY voucher_id) FROM vouchers"));
        type("8", "8", "", "");
        assertEquals("0", query("SELECT count(*) FROM reservations"));
        assertEquals("false,false", query("SELECT string_agg(used::text, ',' ORDER BY voucher_id) FROM vouchers"));
        // Clearing overtime removes reservation 2 as well, frees W, and makes all three tickets
        // AVAILABLE again with no reservation.
        assertEquals("3", query("SELECT count(*) FROM tickets WHERE state='AVAILABLE' AND reservation_id IS NULL"));
    }

    @Test
    void statisticsJob() throws Exception {
        // The screening is moved to the first day of last month, and tickets 1 and 2 are sold at
        // 10 each, so the expected revenue is 20.0 both by genre Drama and by movie Heat.
        sql("UPDATE screenings SET screeningday = date_trunc('month', now()) - interval '1 month';" +
                "UPDATE tickets SET state='SOLD', finalprice=10 WHERE ticket_id<3");
        String month = query("SELECT extract(month FROM screeningday)::int FROM screenings");
        String year = query("SELECT extract(year FROM screeningday)::int FROM screenings");
        String out = type("9", "1", month, year, "2", "3", month, year, "Drama", "4", "1", "", "");
        assertTrue(out.contains("[RevenueObj[genre=Drama, revenue=20.0]]"), out);
        assertTrue(out.contains("[RevenueObj[genre=Heat, revenue=20.0]]"), out);
        // With limit -1, trailing empty strings are kept, so three pieces mean "Input: 20.0" was
        // printed exactly twice.
        assertEquals(3, out.split("Input: 20.0\n", -1).length, out);
    }
}
