/*
 * Maps rows of the customers table to Customer objects and back through the shared connection,
 * running one statement per method without an explicit transaction. Errors are swallowed: writes
 * report false and reads report null, which the menus treat as bad input.
 */
package main.java.rdg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import main.java.DbConnection;

public class Customer {

    private long id;
    private String name;
    private String email;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "Customer{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                '}';
    }

    /**
     * Fills id from the database-generated key, so a new Customer must go through create before
     * update or delete, which both match on id.
     */
    public boolean create() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("INSERT INTO customers (name, email) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS)) {
            s.setString(1, name);
            s.setString(2, email);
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
     * Columns are taken by position: id, name, email.
     */
    private static Customer load(ResultSet r) throws SQLException {
        Customer customer = new Customer();
        customer.setId(r.getLong(1));
        customer.setName(r.getString(2));
        customer.setEmail(r.getString(3));
        return customer;
    }

    /**
     * Returns null when no row has the id, since reading from a cursor that is not on a row throws
     * SQLException.
     */
    public static Customer read(long id) {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT * FROM customers WHERE customer_id=?")) {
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
     * Rewrites name and email of the row with this id; true means the statement ran, even if no
     * row matched.
     */
    public boolean update() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("UPDATE customers SET name=?, email=? WHERE customer_id=?")) {
            s.setString(1, name);
            s.setString(2, email);
            s.setLong(3, id);
            s.executeUpdate();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Returns true even when no row had this id, since the affected row count is not checked.
     */
    public boolean delete() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("DELETE FROM customers WHERE customer_id=?")) {
            s.setLong(1, id);
            s.executeUpdate();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Customer has no equals or hashCode, so each row becomes a separate set entry.
     */
    public static Set<Customer> listAll() {
        try (PreparedStatement s = DbConnection.getCon()
                .prepareStatement("SELECT * FROM customers")) {
            Set<Customer> customers = new HashSet<>();
            try (ResultSet r = s.executeQuery()) {
                while (r.next()) customers.add(load(r));
            }
            return customers;
        } catch (SQLException e) {
            return null;
        }
    }
}
