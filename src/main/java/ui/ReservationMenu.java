/*
 * Runs the text menu for reservations: each pass reads a choice through UserInput, collects the
 * IDs and ticket counts it needs, and hands them to the Reservation and Ticket gateways. Results
 * are either printed or passed to UserInput.success as a boolean. A Reservation is filled field by
 * field in memory and only reaches the database through create() or update(). Any number that
 * fails to parse is reported as bad input, and the menu is shown again.
 */
package main.java.ui;

import main.java.rdg.Reservation;
import main.java.rdg.Ticket;

public class ReservationMenu {

    /**
     * The numbers in this text must match the case labels in run(), because the switch compares
     * the typed string literally.
     */
    static String menuStr = "RESERVATIONS:\n" +
            "1: Create\n" +
            "2: Show with its tickets\n" +
            "3: Change numbers of tickets\n" +
            "4: Confirm\n" +
            "5: Pay\n" +
            "6: Delete\n" +
            "7: List all\n" +
            "8: Clear overtime reservations\n" +
            "Press enter to go back";

    /**
     * Loops until the user enters an empty line or input ends. Only NumberFormatException is
     * caught here, so any other exception from the gateways leaves the menu.
     */
    public static void run() {
        while (true) {
            String input = UserInput.get(menuStr);
            if (input == null || input.equals("")) {
                return;
            }
            try {
                switch (input) {
                    case "1":
                        // All fields are set before create(), so a bad number at any prompt throws
                        // before anything is written. For example, customer 1, screening 1 and
                        // counts 1, 0, 2, 0 with no voucher create one CHILD and two ADULT
                        // tickets.
                        Reservation reservation = new Reservation();
                        reservation.setCustomer(Long.parseLong(UserInput.get("Customer ID:")));
                        reservation.setScreening(Long.parseLong(UserInput.get("Screening ID:")));
                        askTicketNumbers(reservation);
                        // An empty answer leaves the voucher unset. Otherwise the text must parse
                        // as a long, or the whole creation is abandoned.
                        String voucher = UserInput.get("Voucher ID (empty for none):");
                        if (!voucher.isEmpty()) reservation.setUsedVoucher(Long.parseLong(voucher));
                        UserInput.success(reservation.create());
                        break;
                    case "2":
                        long id = Long.parseLong(UserInput.get("Reservation ID:"));
                        System.out.println(Reservation.read(id));
                        System.out.println(Reservation.getTickets(id));
                        break;
                    case "3":
                        // read yields null for an unknown ID, and the check below relies on that.
                        // Without it, askTicketNumbers would be called on null.
                        Reservation toChange = Reservation.read(Long.parseLong(UserInput.get("Reservation ID:")));
                        if (toChange == null) {
                            UserInput.badInput();
                            break;
                        }
                        // All four counts are replaced before update(), so any type the user wants
                        // to keep must be typed again.
                        askTicketNumbers(toChange);
                        UserInput.success(toChange.update());
                        break;
                    case "4":
                        UserInput.success(Reservation.confirmReservation(Long.parseLong(UserInput.get("Reservation ID:"))));
                        break;
                    case "5":
                        UserInput.success(Reservation.payReservation(Long.parseLong(UserInput.get("Reservation ID:"))));
                        break;
                    case "6":
                        Reservation toDelete = Reservation.read(Long.parseLong(UserInput.get("Reservation ID:")));
                        // && short-circuits from left to right. A missing reservation reports
                        // failure without touching tickets, and delete() only runs after the
                        // tickets were released successfully.
                        UserInput.success(toDelete != null && Ticket.unreserveTickets(toDelete.getId()) && toDelete.delete());
                        break;
                    case "7":
                        System.out.println(Reservation.listAll());
                        break;
                    case "8":
                        UserInput.success(Reservation.clearOvertimeReservations());
                        break;
                    default:
                        UserInput.badInput();
                        break;
                }
            } catch (NumberFormatException e) {
                // The error is reported, and the loop carries on with the next menu choice.
                UserInput.badInput();
            }
        }
    }

    /**
     * The prompts always come in the order CHILD, STUDENT, ADULT, SENIOR, and scripted input
     * depends on that order. If a later count fails to parse, the earlier setters have already
     * changed the object, but the caller's create() or update() is skipped.
     */
    private static void askTicketNumbers(Reservation reservation) {
        reservation.setChild(Integer.parseInt(UserInput.get("Number of CHILD tickets:")));
        reservation.setStudent(Integer.parseInt(UserInput.get("Number of STUDENT tickets:")));
        reservation.setAdult(Integer.parseInt(UserInput.get("Number of ADULT tickets:")));
        reservation.setSenior(Integer.parseInt(UserInput.get("Number of SENIOR tickets:")));
    }
}
