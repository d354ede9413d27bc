/*
 * Runs a console loop that reads a menu choice and maps each option to a CinemaHall operation
 * until the user enters nothing. Numbers are parsed where they are read, and a
 * NumberFormatException in any option leads to badInput and back to the menu.
 */
package main.java.ui;

import main.java.rdg.CinemaHall;

public class CinemaHallMenu {

    static String menuStr = "CINEMA HALL:\n" +
            "1: Create\n" +
            "2: Show with its number of seats\n" +
            "3: Update\n" +
            "4: Delete\n" +
            "5: List all\n" +
            "Press enter to go back";

    public static void run() {
        while (true) {
            String input = UserInput.get(menuStr);
            // A null or empty reply ends the loop and returns to the calling menu.
            if (input == null || input.equals("")) {
                return;
            }
            try {
                switch (input) {
                    case "1":
                        CinemaHall hall = new CinemaHall();
                        hall.setName(UserInput.get("Name:"));
                        hall.setScreenType(UserInput.get("Screen type:"));
                        // A non-numeric seat count throws before create runs, so nothing is
                        // written.
                        hall.setSeatCount(Integer.parseInt(UserInput.get("Number of seats:")));
                        UserInput.success(hall.create());
                        break;
                    case "2":
                        // The same id feeds both queries; for an unknown id read prints null and
                        // getSeats returns an empty set, so the output shows "Seats: 0".
                        long id = Long.parseLong(UserInput.get("Cinema hall ID:"));
                        System.out.println(CinemaHall.read(id));
                        System.out.println("Seats: " + CinemaHall.getSeats(id).size());
                        break;
                    case "3":
                        CinemaHall toUpdate = CinemaHall.read(Long.parseLong(UserInput.get("Cinema hall ID:")));
                        // read returns null for an unknown id or a database error, and this check
                        // stops the prompts for new values from running.
                        if (toUpdate == null) {
                            UserInput.badInput();
                            break;
                        }
                        toUpdate.setName(UserInput.get("Name:"));
                        toUpdate.setScreenType(UserInput.get("Screen type:"));
                        UserInput.success(toUpdate.update());
                        break;
                    case "4":
                        CinemaHall toDelete = CinemaHall.read(Long.parseLong(UserInput.get("Cinema hall ID:")));
                        // The short-circuit skips delete when no hall was found, so success
                        // receives false.
                        UserInput.success(toDelete != null && toDelete.delete());
                        break;
                    case "5":
                        System.out.println(CinemaHall.listAll());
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
