/*
 * Runs a console loop for managing voucher records. Each pass shows the menu, reads a choice and
 * dispatches to create, find by code, set the used flag or delete, using Voucher's record methods
 * and reporting the outcome through UserInput. Badly formatted typed values are caught so the loop
 * keeps running.
 */
package main.java.ui;

import java.sql.Date;

import main.java.rdg.Voucher;

public class VoucherMenu {

    static String menuStr = "VOUCHER:\n" +
            "1: Create\n" +
            "2: Find by code\n" +
            "3: Mark used or unused\n" +
            "4: Delete\n" +
            "Press enter to go back";

    public static void run() {
        while (true) {
            String input = UserInput.get(menuStr);
            // Null or empty input ends the loop and returns to the caller.
            if (input == null || input.equals("")) {
                return;
            }
            try {
                switch (input) {
                    case "1":
                        Voucher voucher = new Voucher();
                        voucher.setCustomer(Long.parseLong(UserInput.get("Customer ID:")));
                        voucher.setCode(UserInput.get("Code:"));
                        // Date.valueOf throws IllegalArgumentException for text not in yyyy-mm-dd
                        // form, which the catch below handles.
                        voucher.setValidUntil(Date.valueOf(UserInput.get("Valid until (yyyy-mm-dd):")));
                        voucher.setDiscountValue(Double.parseDouble(UserInput.get("Discount value:")));
                        UserInput.success(voucher.create());
                        break;
                    case "2":
                        System.out.println(Voucher.findByCode(UserInput.get("Code:")));
                        break;
                    case "3":
                        Voucher toMark = Voucher.read(Long.parseLong(UserInput.get("Voucher ID:")));
                        if (toMark == null) {
                            UserInput.badInput();
                            break;
                        }
                        // parseBoolean gives true only for "true" in any letter case; any other
                        // text, such as "yes", marks the voucher unused instead of being rejected.
                        toMark.setUsed(Boolean.parseBoolean(UserInput.get("Used (true/false):")));
                        UserInput.success(toMark.update());
                        break;
                    case "4":
                        Voucher toDelete = Voucher.read(Long.parseLong(UserInput.get("Voucher ID:")));
                        // The short-circuit reports failure for an unknown ID without calling
                        // delete on null.
                        UserInput.success(toDelete != null && toDelete.delete());
                        break;
                    default:
                        UserInput.badInput();
                        break;
                }
            } catch (IllegalArgumentException e) {
                // NumberFormatException from parseLong and parseDouble is a subclass of
                // IllegalArgumentException, so this one handler covers bad numbers and bad dates.
                UserInput.badInput();
            }
        }
    }
}
