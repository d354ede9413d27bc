/*
 * Row data gateway for reservations: tickets of one screening held for a customer, with an
 * optional voucher and a stored final price. A reservation starts pending; confirmReservation
 * clears that flag within ten minutes of its begin time or deletes it, and payReservation accepts
 * only confirmed ones. clearOvertimeReservations removes stale pending ones in bulk. The four
 * per-type counts (CHILD, STUDENT, ADULT, SENIOR) drive ticket reservation through Ticket, and
 * setFinalPriceSQL recomputes the stored price from ticket prices minus the voucher. Multi-step
 * writes disable auto-commit on the DbConnection connection and roll back on SQLException.
 */
package main.java.rdg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import main.java.DbConnection;

public class Reservation {
 private long id;
 /**
  * Customer and screening hold ids and are boxed, so create unboxes them and needs both set.
  */
 private Long customer;
 private Long screening;
 /**
  * create ignores this and always stores the current time, which starts the confirmation window.
  */
 private Timestamp begin;
 private boolean pending = true;
 /**
  * Voucher id, or null when none; loadReservation maps a stored 0 or SQL NULL to null.
  */
 private Long usedVoucher;
 /**
  * Only filled when loading; create and update store the price through setFinalPriceSQL instead.
  */
 private double finalPrice;
 /**
  * Ticket counts per customer type; loading tallies them from the tickets' prices, while create
  * and update take them as the wanted counts.
  */
 private int child;
 private int student;
 private int adult;
 private int senior;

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

 public Long getScreening() {
  return screening;
 }

 public void setScreening(Long screening) {
  this.screening = screening;
 }

 public Timestamp getBegin() {
  return begin;
 }

 public void setBegin(Timestamp begin) {
  this.begin = begin;
 }

 public boolean isPending() {
  return pending;
 }

 public void setPending(boolean pending) {
  this.pending = pending;
 }

 public Long getUsedVoucher() {
  return usedVoucher;
 }

 public void setUsedVoucher(Long usedVoucher) {
  this.usedVoucher = usedVoucher;
 }

 public double getFinalPrice() {
  return finalPrice;
 }

 public void setFinalPrice(double finalPrice) {
  this.finalPrice = finalPrice;
 }

 public int getChild() {
  return child;
 }

 public void setChild(int child) {
  this.child = child;
 }

 public int getStudent() {
  return student;
 }

 public void setStudent(int student) {
  this.student = student;
 }

 public int getAdult() {
  return adult;
 }

 public void setAdult(int adult) {
  this.adult = adult;
 }

 public int getSenior() {
  return senior;
 }

 public void setSenior(int senior) {
  this.senior = senior;
 }

 @Override
 public String toString() {
  return "Reservation{" + "id=" + id + ", customer=" + customer + ", screening=" + screening + ", " +
   "begin=" + begin + ", pending=" + pending + ", usedVoucher=" + usedVoucher + ", finalPrice=" + finalPrice + '}';
 }

 public boolean create() {
  int freeTickets = Screening.freeTicketCount(screening);
  // Rejects before writing anything: 2 adults and 1 child against 2 free tickets gives 3 > 2 and
  // returns false.
  if (child + student + adult + senior > freeTickets) return false;
  DbConnection.setIsolationCommitted();
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
   "INSERT INTO reservations (customer_id, screening_id, begin, pending) VALUES " +
   "(?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
   DbConnection.disableCommit();
   s.setLong(1, customer);
   s.setLong(2, screening);
   s.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
   s.setBoolean(4, true);
   s.executeUpdate();
   try (ResultSet r = s.getGeneratedKeys()) {
    r.next();
    id = r.getLong(1);
   }
   if (id == 0L) throw new SQLException("smth not gud");
   // Only types with a positive count reserve tickets, one Ticket call per type.
   if (child > 0) Ticket.reserveNTickets(screening, id, "CHILD", child);
   if (student > 0) Ticket.reserveNTickets(screening, id, "STUDENT", student);
   if (adult > 0) Ticket.reserveNTickets(screening, id, "ADULT", adult);
   if (senior > 0) Ticket.reserveNTickets(screening, id, "SENIOR", senior);
   // A failed voucher link becomes an SQLException so the reservation and its tickets roll back
   // with it.
   if (usedVoucher != null && !Reservation.setVoucher(id, usedVoucher)) throw new SQLException("voucher not set");
   // Runs last so the price covers every ticket reserved above and the voucher just linked.
   setFinalPriceSQL(id);
   DbConnection.getCon().commit();
  }
  catch (SQLException e) {
   DbConnection.rollback();
   e.printStackTrace();
   return false;
  }
  finally {
   DbConnection.resetCommit();
   DbConnection.resetIsolation();
  }
  return true;
 }

 /**
  * Links the voucher, then marks it used through Voucher.update; any SQLException is printed and
  * reported as false.
  */
 public static boolean setVoucher(long id, long voucherID) {
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
   "UPDATE reservations SET voucher_id=? WHERE reservation_id=?")) {
   s.setLong(1, voucherID);
   s.setLong(2, id);
   s.executeUpdate();
   Voucher v = Voucher.read(voucherID);
   v.setUsed(true);
   v.update();
  }
  catch (SQLException e) {
   e.printStackTrace();
   return false;
  }
  return true;
 }

 /**
  * Maps the current row of a SELECT * on reservations by column position (id, customer, screening,
  * begin, pending, voucher, final price), so the table's column order must match; it then counts
  * tickets per customer type with one Price.read per ticket.
  */
 private static Reservation loadReservation(ResultSet r) throws SQLException {
  Reservation reservation = new Reservation();
  reservation.setId(r.getLong(1));
  reservation.setCustomer(r.getLong(2));
  reservation.setScreening(r.getLong(3));
  reservation.setBegin(r.getTimestamp(4));
  reservation.setPending(r.getBoolean(5));
  long voucherID = r.getLong(6);
  // getLong returns 0 for SQL NULL, so any value that is not positive means no voucher.
  if (voucherID > 0L) reservation.setUsedVoucher(voucherID);
  else reservation.setUsedVoucher(null);
  reservation.setFinalPrice(r.getDouble(7));
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
   "SELECT price_id FROM tickets WHERE reservation_id=?")) {
   s.setLong(1, reservation.getId());
   try (ResultSet rr = s.executeQuery()) {
    while (rr.next()) {
     Price price = Price.read(rr.getLong(1));
     if (price.getCustomerType().equals("CHILD")) reservation.child++;
     if (price.getCustomerType().equals("STUDENT")) reservation.student++;
     if (price.getCustomerType().equals("ADULT")) reservation.adult++;
     if (price.getCustomerType().equals("SENIOR")) reservation.senior++;
    }
   }
  }
  catch (SQLException e) {
   e.printStackTrace();
   return null;
  }
  return reservation;
 }

 /**
  * Any SQLException, including one from reading a missing row, is printed and gives null.
  */
 public static Reservation read(long id) {
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
    "SELECT * FROM reservations WHERE reservation_id=?")) {
   s.setLong(1, id);
   try (ResultSet r = s.executeQuery()) {
    r.next();
    return loadReservation(r);
   }
  }
  catch (SQLException e) {
   e.printStackTrace();
   return null;
  }
 }

 public static boolean confirmReservation(long reservationID) {
  Reservation r = Reservation.read(reservationID);
  if (r == null) return false;
  // a reservation has to be confirmed within 10 minutes of its creation
  Timestamp limit = new Timestamp(r.getBegin().getTime());
  // With begin at t the limit is t + 600000 ms, so at t + 600001 the reservation has expired.
  limit.setTime(limit.getTime() + TimeUnit.MINUTES.toMillis(10L));
  Timestamp now = new Timestamp(System.currentTimeMillis());
  if (now.after(limit)) {
   // An expired reservation gives its voucher back, frees its tickets, is deleted, and the call
   // returns false.
   if (r.getUsedVoucher() != null) {
    Voucher v = Voucher.read(r.getUsedVoucher());
    v.setUsed(false);
    v.update();
   }
   Ticket.unreserveTickets(reservationID);
   r.delete();
   return false;
  }
  // Within the window only the pending flag changes, which is what payReservation checks.
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
   "UPDATE reservations set pending=false WHERE reservation_id=?")) {
   s.setLong(1, reservationID);
   s.executeUpdate();
  }
  catch (SQLException e) {
   e.printStackTrace();
   return false;
  }
  return true;
 }

 public static boolean payReservation(long reservationID) {
  DbConnection.setIsolationCommitted();
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
   "SELECT pending FROM reservations WHERE reservation_id=?")) {
   DbConnection.disableCommit();
   s.setLong(1, reservationID);
   try (ResultSet r = s.executeQuery()) {
    r.next();
    // A reservation that is still pending is not confirmed and cannot be paid; nothing has been
    // written yet, and finally still restores the settings.
    if (!r.getBoolean(1)) return false;
   }
   // The ticket changes become permanent only with the commit that follows.
   Ticket.payTickets(reservationID);
   DbConnection.getCon().commit();
  }
  catch (SQLException e) {
   DbConnection.rollback();
   e.printStackTrace();
   return false;
  }
  finally {
   DbConnection.resetCommit();
   DbConnection.resetIsolation();
  }
  return true;
 }

 /**
  * Sums the Price value of every ticket of the reservation, subtracts the voucher discount and
  * stores the result; errors are only printed.
  */
 public static void setFinalPriceSQL(long reservationID) {
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
   "UPDATE reservations SET finalprice=? WHERE reservation_id=?")) {
   Set<Ticket> tickets = Reservation.getTickets(reservationID);
   double price = 0.0;
   for (var ticket : tickets) price += Price.read(ticket.getPrice()).getValue();
   // The voucher is reread from the database, so it reflects the link setVoucher just wrote.
   Reservation res = Reservation.read(reservationID);
   if (res.getUsedVoucher() != null)
    price -= Math.min(Voucher.read(res.getUsedVoucher()).getDiscountValue(), price);
   s.setDouble(1, price);
   s.setLong(2, reservationID);
   s.executeUpdate();
  }
  catch (SQLException e) {
   e.printStackTrace();
  }
 }

 /**
  * Every row goes through loadReservation, which runs its own ticket query.
  */
 public static Set<Reservation> listAll() {
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
    "SELECT * FROM reservations")) {
   Set<Reservation> reservations = new HashSet<>();
   try (ResultSet r = s.executeQuery()) {
    while (r.next()) reservations.add(loadReservation(r));
   }
   return reservations;
  }
  catch (SQLException e) {
   e.printStackTrace();
   return null;
  }
 }

 /**
  * Builds tickets by column position; column 5 is not read, and the reservation is taken from the
  * argument instead.
  */
 public static Set<Ticket> getTickets(long id) {
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
    "SELECT * FROM tickets WHERE reservation_id=?")) {
   Set<Ticket> tickets = new HashSet<>();
   s.setLong(1, id);
   try (ResultSet r = s.executeQuery()) {
    while (r.next()) {
     Ticket t = new Ticket();
     t.setId(r.getLong(1));
     t.setScreening(r.getLong(2));
     t.setSeat(r.getLong(3));
     t.setState(r.getString(4));
     t.setReservation(id);
     t.setPrice(r.getLong(6));
     tickets.add(t);
    }
   }
   return tickets;
  }
  catch (SQLException e) {
   e.printStackTrace();
   return null;
  }
 }

 /**
  * Same per-row loading as listAll, limited to one customer.
  */
 public static Set<Reservation> readCustomersReservations(long id) {
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
    "SELECT * FROM reservations WHERE customer_id=?")) {
   s.setLong(1, id);
   try (ResultSet r = s.executeQuery()) {
    Set<Reservation> reservations = new HashSet<>();
    while (r.next()) reservations.add(Reservation.loadReservation(r));
    return reservations;
   }
  }
  catch (SQLException e) {
   e.printStackTrace();
   return null;
  }
 }

 public boolean update() {
  DbConnection.setIsolationCommitted();
  try {
   DbConnection.disableCommit();
   // The stored tickets give the current counts per type; the fields hold the wanted counts.
   Set<Ticket> tickets = getTickets(id);
   int oldChild = tickets.stream().filter(
    x -> Price.read(x.getPrice()).getCustomerType().equals("CHILD")).toList().size();
   int oldStudent = tickets.stream().filter(
    x -> Price.read(x.getPrice()).getCustomerType().equals("STUDENT")).toList().size();
   int oldAdult = tickets.stream().filter(
    x -> Price.read(x.getPrice()).getCustomerType().equals("ADULT")).toList().size();
   int oldSenior = tickets.stream().filter(
    x -> Price.read(x.getPrice()).getCustomerType().equals("SENIOR")).toList().size();
   // When nothing changes the call returns early, and the rollback in finally has nothing to undo.
   if (oldChild == child && oldStudent == student && oldAdult == adult && oldSenior == senior) {
    return true;
   }
   // Types are handled in order: fewer wanted frees the difference, more wanted checks capacity
   // first. With old ADULT 2 and new 4, 2 free tickets are needed; if only 1 is free the call
   // returns false, and the rollback in finally undoes the types already changed.
   if (child < oldChild) Ticket.unreserveNTickets(screening, id, "CHILD", oldChild - child);
   if (oldChild < child) {
    if (Screening.freeTicketCount(screening) < child - oldChild) return false;
    Ticket.reserveNTickets(screening, id, "CHILD", child - oldChild);
   }
   if (student < oldStudent) Ticket.unreserveNTickets(screening, id, "STUDENT", oldStudent - student);
   if (oldStudent < student) {
    if (Screening.freeTicketCount(screening) < student - oldStudent) return false;
    Ticket.reserveNTickets(screening, id, "STUDENT", student - oldStudent);
   }
   if (adult < oldAdult) Ticket.unreserveNTickets(screening, id, "ADULT", oldAdult - adult);
   if (oldAdult < adult) {
    if (Screening.freeTicketCount(screening) < adult - oldAdult) return false;
    Ticket.reserveNTickets(screening, id, "ADULT", adult - oldAdult);
   }
   if (senior < oldSenior) Ticket.unreserveNTickets(screening, id, "SENIOR", oldSenior - senior);
   if (oldSenior < senior) {
    if (Screening.freeTicketCount(screening) < senior - oldSenior) return false;
    Ticket.reserveNTickets(screening, id, "SENIOR", senior - oldSenior);
   }
   // The price is recomputed only after every type is adjusted.
   setFinalPriceSQL(id);
   DbConnection.getCon().commit();
  }
  catch (SQLException e) {
   DbConnection.rollback();
   e.printStackTrace();
   return false;
  }
  finally {
   // a return before the commit leaves changes that resetting auto-commit would otherwise commit
   DbConnection.rollback();
   DbConnection.resetCommit();
   DbConnection.resetIsolation();
  }
  return true;
 }

 /**
  * Deletes the reservations row alone; confirmReservation and clearOvertimeReservations free
  * tickets and the voucher before calling it.
  */
 public boolean delete() {
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
    "DELETE FROM reservations WHERE reservation_id=?")) {
   s.setLong(1, id);
   s.executeUpdate();
   return true;
  }
  catch (SQLException e) {
   e.printStackTrace();
   return false;
  }
 }

 public static boolean clearOvertimeReservations() {
  Timestamp limit = new Timestamp(System.currentTimeMillis());
  // Pending reservations that began more than 10 minutes ago are expired, the same window
  // confirmReservation applies.
  limit.setTime(limit.getTime() - TimeUnit.MINUTES.toMillis(10L));
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
    "SELECT reservation_id, voucher_id FROM reservations WHERE begin < ? AND pending=true")) {
   // All expirations share one transaction and commit together at the end; an SQLException
   // reaching the catch rolls back every one.
   DbConnection.disableCommit();
   s.setTimestamp(1, limit);
   try (ResultSet r = s.executeQuery()) {
    while (r.next()) {
     long reservationID = r.getLong(1);
     Long voucherID = r.getLong(2);
     if (voucherID != null) {
      Voucher v = Voucher.read(voucherID);
      if (v != null) {
       v.setUsed(false);
       v.update();
      }
     }
     // Tickets are freed before the reservation row is deleted.
     Ticket.unreserveTickets(reservationID);
     Reservation.read(reservationID).delete();
    }
   }
   DbConnection.getCon().commit();
  }
  catch (SQLException e) {
   DbConnection.rollback();
   e.printStackTrace();
   return false;
  }
  finally {
   DbConnection.resetCommit();
   DbConnection.resetIsolation();
  }
  return true;
 }
}
