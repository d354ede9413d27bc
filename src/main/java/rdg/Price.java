/*
 * Maps rows of the prices table, each a value for one pairing of customer type and screen type,
 * through the shared connection. Besides lookup by id, getPrice finds the row for a given pair of
 * types. Every method runs one statement on its own and turns database errors into false or null.
 */
package main.java.rdg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import main.java.DbConnection;

public class Price {

    private long id;
    private String customerType;
    private String screenType;
    /**
     * Stored with setDouble and read with getDouble, so the amount is a binary floating-point
     * number.
     */
    private double value;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Price{" +
                "id=" + id +
                ", customerType='" + customerType + '\'' +
                ", screenType='" + screenType + '\'' +
                ", value=" + value +
                '}';
    }

    /**
     * Writes both types and the value, then takes the generated key as id.
     */
    public boolean create() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("INSERT INTO prices (customertype, screentype, value) VALUES (?, ?, ?)",
                        Statement.RETURN_GENERATED_KEYS)) {
            s.setString(1, customerType);
            s.setString(2, screenType);
            s.setDouble(3, value);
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
     * Columns are read by position: id, customer type, screen type, value.
     */
    private static Price load(ResultSet r) throws SQLException {
        Price price = new Price();
        price.setId(r.getLong(1));
        price.setCustomerType(r.getString(2));
        price.setScreenType(r.getString(3));
        price.setValue(r.getDouble(4));
        return price;
    }

    /**
     * Returns null when no row has this id, because the getters throw on a cursor that is not on a
     * row.
     */
    public static Price read(long id) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT * FROM prices WHERE price_id=?")) {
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
     * Only the first row the query returns is used, and the query has no ORDER BY, so if two rows
     * share the pair the database decides which comes back; no match gives null.
     */
    public static Price getPrice(String customerType, String screenType) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT * FROM prices WHERE customertype=? AND screentype=?")) {
            s.setString(1, customerType);
            s.setString(2, screenType);
            try (ResultSet r = s.executeQuery()) {
                r.next();
                return load(r);
            }
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Only value is written, so changes to the customer or screen type on this object are not
     * saved.
     */
    public boolean update() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("UPDATE prices SET value=? WHERE price_id=?")) {
            s.setDouble(1, value);
            s.setLong(2, id);
            s.executeUpdate();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Deletes by id and reports true even when no row matched.
     */
    public boolean delete() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("DELETE FROM prices WHERE price_id=?")) {
            s.setLong(1, id);
            s.executeUpdate();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Price has no equals or hashCode, so rows with identical content stay separate entries.
     */
    public static Set<Price> listAll() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT * FROM prices")) {
            Set<Price> prices = new HashSet<>();
            try (ResultSet r = s.executeQuery()) {
                while (r.next()) prices.add(load(r));
            }
            return prices;
        } catch (SQLException e) {
            return null;
        }
    }
}
