/*
 * Stores discount vouchers, each with a customer id, a code, a last valid date, a used flag and a
 * discount value, and groups revenue reports under the nested Statistics class. The voucher
 * methods map one row to one object by column position; SQLExceptions there become false or null,
 * and only findByCode prints them. Statistics sums finalprice of SOLD tickets over screenings
 * whose day falls in a calendar month, built in the default time zone from the first day at
 * midnight to the last day at 23:59:59, either overall, per genre, or for a genre's top movies.
 */
package main.java.rdg;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import main.java.DbConnection;
import main.java.RevenueObj;

public class Voucher {

    private long id;
    /**
     * Boxed, yet create unboxes it, so it must be set before create; read fills 0, not null, for a
     * NULL column.
     */
    private Long customer;
    private String code;
    private Date validUntil;
    private boolean used;
    private double discountValue;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getCustomer() {
        return customer;
    }

    public void setCustomer(Long customer) {
        this.customer = customer;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public double getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(double discountValue) {
        this.discountValue = discountValue;
    }

    @Override
    public String toString() {
        return "Voucher{" +
                "id=" + id +
                ", customer=" + customer +
                ", code='" + code + '\'' +
                ", validUntil=" + validUntil +
                ", used=" + used +
                ", discountValue=" + discountValue +
                '}';
    }

    /**
     * The row always starts with used false, whatever the used field holds; on success id holds
     * the generated key. Errors return false without being printed.
     */
    public boolean create() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("INSERT INTO vouchers (customer_id, code, validuntil, used, discountvalue) VALUES (?, ?, ?, ?, ?)",
                        Statement.RETURN_GENERATED_KEYS)) {
            s.setLong(1, customer);
            s.setString(2, code);
            s.setDate(3, validUntil);
            s.setBoolean(4, false);
            s.setDouble(5, discountValue);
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
     * Reads the first matching row by position into a new Voucher; returns null on a SQLException
     * without printing it.
     */
    public static Voucher read(long id) {
        try (PreparedStatement ss = DbConnection.getCon()
                .prepareStatement("SELECT * FROM vouchers WHERE voucher_id=?")) {
            ss.setLong(1, id);
            Voucher voucher = new Voucher();
            try (ResultSet r = ss.executeQuery()) {
                r.next();
                voucher.setId(r.getLong(1));
                voucher.setCustomer(r.getLong(2));
                voucher.setCode(r.getString(3));
                voucher.setValidUntil(r.getDate(4));
                voucher.setUsed(r.getBoolean(5));
                voucher.setDiscountValue(r.getDouble(6));
            }
            return voucher;
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Codes are not treated as unique here, so every voucher with the code is returned; an empty
     * set means no match and null means a SQLException.
     */
    public static Set<Voucher> findByCode(String code) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT * FROM vouchers WHERE code=?")) {
            s.setString(1, code);
            Set<Voucher> vouchers = new HashSet<>();
            try (ResultSet r = s.executeQuery()) {
                while (r.next()) {
                    Voucher voucher = new Voucher();
                    voucher.setId(r.getLong(1));
                    voucher.setCustomer(r.getLong(2));
                    voucher.setCode(r.getString(3));
                    voucher.setValidUntil(r.getDate(4));
                    voucher.setUsed(r.getBoolean(5));
                    voucher.setDiscountValue(r.getDouble(6));
                    vouchers.add(voucher);
                }
            }
            return vouchers;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same row mapping as findByCode, keyed by customer; a voucher whose customer_id is NULL never
     * matches the equality.
     */
    public static Set<Voucher> readByCustomer(long customerID) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT * FROM vouchers WHERE customer_id=?")) {
            s.setLong(1, customerID);
            try (ResultSet r = s.executeQuery()) {
                Set<Voucher> vouchers = new HashSet<>();
                while (r.next()) {
                    Voucher voucher = new Voucher();
                    voucher.setId(r.getLong(1));
                    voucher.setCustomer(r.getLong(2));
                    voucher.setCode(r.getString(3));
                    voucher.setValidUntil(r.getDate(4));
                    voucher.setUsed(r.getBoolean(5));
                    voucher.setDiscountValue(r.getDouble(6));
                    vouchers.add(voucher);
                }
                return vouchers;
            }
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Persists only the used flag; changes made through the other setters are not saved.
     */
    public boolean update() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("UPDATE vouchers SET used=? WHERE voucher_id=?")) {
            s.setBoolean(1, used);
            s.setLong(2, id);
            s.executeUpdate();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * True even if no row had this id.
     */
    public boolean delete() {
        try (PreparedStatement ss = DbConnection.getCon()
                .prepareStatement("DELETE FROM vouchers WHERE voucher_id=?")) {
            ss.setLong(1, id);
            ss.executeUpdate();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * monthRevenue and topMovieRevenueByGenre take month as 1 to 12 and a full year.
     */
    public static class Statistics {
        public static double monthRevenue(int month, int year) {
            // Calendar months are 0-based, hence month - 1: month 2 builds February, and
            // getActualMaximum then yields 28 or 29 depending on the year.
            GregorianCalendar gcalFrom = new GregorianCalendar(year, (month - 1), 1);
            Timestamp from = new Timestamp(gcalFrom.getTimeInMillis());

            // The upper bound is 23:59:59 with zero milliseconds on the last day, so a screening
            // at 23:59:59.5 on that day falls outside the range.
            GregorianCalendar gcalTo = new GregorianCalendar(year, (month - 1), gcalFrom.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
            Timestamp to = new Timestamp(gcalTo.getTimeInMillis());

            // A SQLException and a month without sales both give 0, since SUM over no rows is NULL
            // and getDouble reads NULL as 0.
            try (PreparedStatement s = DbConnection.getCon()
                    .prepareStatement("SELECT SUM(finalprice) FROM tickets WHERE state='SOLD' AND" +
                            " screening_id in (SELECT screening_id FROM screenings WHERE ? <= screeningday AND screeningday <= ?)")) {
                s.setTimestamp(1, from);
                s.setTimestamp(2, to);
                try (ResultSet r = s.executeQuery()) {
                    r.next();
                    return r.getDouble(1);
                }
            } catch (SQLException e) {
                return 0;
            }
        }

        /**
         * Reports the previous full calendar month relative to now, one entry per genre name with
         * sales; a movie in two genres adds its ticket revenue to both. Returns an empty list when
         * nothing was sold and null on a SQLException.
         */
        public static List<RevenueObj> monthGenreRevenue() {
            // Elozo teljes honap
            Calendar cal = Calendar.getInstance();
            // Calendar.add rolls the year back when needed, so a run in January reports December
            // of the year before.
            cal.add(Calendar.MONTH, -1);
            // Rebuilding from year, month and day 1 also clears the time of day, so first is that
            // day at 00:00:00.000.
            cal = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);

            cal.set(Calendar.DATE, 1);
            Timestamp first = new Timestamp(cal.getTimeInMillis());
            // Moves to the month's last day and sets its time to 23:59:59; the milliseconds stay 0
            // from the rebuild above.
            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            Timestamp last = new Timestamp(cal.getTimeInMillis());

            try (PreparedStatement s = DbConnection.getCon()
                    .prepareStatement("SELECT name, SUM(finalprice) FROM (SELECT g.name, s.screeningday as date, t.finalprice, t.state FROM genres g" +
                            "        join movie_genres mg on g.genre_id = mg.genre_id" +
                            "        join movies m on mg.movie_id = m.movie_id" +
                            "        join screenings s on m.movie_id = s.movie_id" +
                            "        join tickets t on s.screening_id = t.screening_id) as subSEL" +
                            "    WHERE state='SOLD' AND ? <= date AND ? >= date" +
                            "    group by name")) {
                s.setTimestamp(1, first);
                s.setTimestamp(2, last);

                List<RevenueObj> res = new ArrayList<>();
                try (ResultSet r = s.executeQuery()) {
                    while (r.next()){
                        res.add(new RevenueObj(r.getString(1), r.getDouble(2)));
                    }
                }
                return res;
            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * Returns at most three movies of the named genre with the highest SOLD revenue in the
         * month, highest first.
         */
        public static List<RevenueObj> topMovieRevenueByGenre(int month, int year, String genre) {
            GregorianCalendar gcalFrom = new GregorianCalendar(year, (month - 1), 1);
            Timestamp from = new Timestamp(gcalFrom.getTimeInMillis());

            GregorianCalendar gcalTo = new GregorianCalendar(year, (month - 1), gcalFrom.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
            Timestamp to = new Timestamp(gcalTo.getTimeInMillis());

            // Grouping is by movie name, so two movies sharing a name are summed as one entry;
            // order among equal sums is left to the database.
            try (PreparedStatement s = DbConnection.getCon()
                    .prepareStatement("SELECT name, SUM(finalprice) as sum FROM (\n" +
                            "    SELECT m.name, s.screeningday, t.finalprice FROM genres g\n" +
                            "         join movie_genres mg on g.genre_id = mg.genre_id\n" +
                            "         join movies m on m.movie_id = mg.movie_id\n" +
                            "         join screenings s on m.movie_id = s.movie_id\n" +
                            "         join tickets t on s.screening_id = t.screening_id\n" +
                            "    WHERE state='SOLD' AND g.name=? AND ? <= screeningday AND ? >= screeningday ) as subslct\n" +
                            "GROUP BY name ORDER BY sum DESC LIMIT 3")) {
                // An unknown genre name gives an empty list.
                s.setString(1, genre);
                s.setTimestamp(2, from);
                s.setTimestamp(3, to);
                List<RevenueObj> revenues = new ArrayList<>();
                try (ResultSet r = s.executeQuery()) {
                    while (r.next()) {
                        revenues.add(new RevenueObj(r.getString(1), r.getDouble(2)));
                    }
                }
                return revenues;
            } catch (SQLException e) {
                return null;
            }
        }
    }
}
