/*
 * Console loop for prices that maps menu choices to Price calls until the reply is null or empty.
 * A price is created from a customer type, a screen type and a value, but afterwards only the
 * value can be changed. A non-numeric id or value triggers badInput and the menu repeats.
 */
package main.java.ui;

import main.java.rdg.Price;

public class PriceMenu {

    static String menuStr = "PRICES:\n" +
            "1: Create\n" +
            "2: Show\n" +
            "3: Change value\n" +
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
                        Price price = new Price();
                        // The listed types appear only in the prompt; the text is stored as typed
                        // without checking.
                        price.setCustomerType(UserInput.get("Customer type (CHILD, STUDENT, ADULT, SENIOR):"));
                        price.setScreenType(UserInput.get("Screen type:"));
                        price.setValue(Double.parseDouble(UserInput.get("Value:")));
                        UserInput.success(price.create());
                        break;
                    case "2":
                        // An unknown id prints null, since read returns null in that case.
                        System.out.println(Price.read(Long.parseLong(UserInput.get("Price ID:"))));
                        break;
                    case "3":
                        Price toChange = Price.read(Long.parseLong(UserInput.get("Price ID:")));
                        if (toChange == null) {
                            UserInput.badInput();
                            break;
                        }
                        // A bad number throws here before update runs, so the row keeps its old
                        // value.
                        toChange.setValue(Double.parseDouble(UserInput.get("New value:")));
                        UserInput.success(toChange.update());
                        break;
                    case "4":
                        Price toDelete = Price.read(Long.parseLong(UserInput.get("Price ID:")));
                        // delete is skipped when no price was found, and success then receives
                        // false.
                        UserInput.success(toDelete != null && toDelete.delete());
                        break;
                    case "5":
                        System.out.println(Price.listAll());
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
}
