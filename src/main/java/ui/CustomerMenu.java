/*
 * Console loop for customers that dispatches menu choices to Customer. Option 2 also looks up
 * Reservation and Voucher data by the same customer id. The loop returns on empty or null input,
 * and a non-numeric id triggers badInput and a new round. fillAndSave shares the prompt sequence
 * between create and update.
 */
package main.java.ui;

import main.java.rdg.Customer;
import main.java.rdg.Reservation;
import main.java.rdg.Voucher;

public class CustomerMenu {

    static String menuStr = "CUSTOMER:\n" +
            "1: Create\n" +
            "2: Show with its reservations and vouchers\n" +
            "3: Update\n" +
            "4: Delete\n" +
            "5: List all\n" +
            "Press enter to go back";

    public static void run() {
        while (true) {
            String input = UserInput.get(menuStr);
            if (input == null || input.equals("")) {
                return;
            }
            try {
                switch (input) {
                    case "1":
                        fillAndSave(new Customer(), true);
                        break;
                    case "2":
                        long id = Long.parseLong(UserInput.get("Customer ID:"));
                        // Reservations and vouchers are queried with the id even if no customer
                        // matched, and each result is printed as returned.
                        System.out.println(Customer.read(id));
                        System.out.println(Reservation.readCustomersReservations(id));
                        System.out.println(Voucher.readByCustomer(id));
                        break;
                    case "3":
                        Customer customer = Customer.read(Long.parseLong(UserInput.get("Customer ID:")));
                        if (customer == null) UserInput.badInput();
                        else fillAndSave(customer, false);
                        break;
                    case "4":
                        Customer toDelete = Customer.read(Long.parseLong(UserInput.get("Customer ID:")));
                        // delete runs only if read found the customer; otherwise false goes to
                        // success.
                        UserInput.success(toDelete != null && toDelete.delete());
                        break;
                    case "5":
                        System.out.println(Customer.listAll());
                        break;
                    default:
                        UserInput.badInput();
                        break;
                }
            } catch (NumberFormatException e) {
                UserInput.badInput();
            }
        }
    }

    /**
     * Overwrites name and email on the given object, then inserts a new row when create is true or
     * updates the row with its id otherwise.
     */
    private static void fillAndSave(Customer customer, boolean create) {
        customer.setName(UserInput.get("Name:"));
        customer.setEmail(UserInput.get("Email:"));
        UserInput.success(create ? customer.create() : customer.update());
    }
}
