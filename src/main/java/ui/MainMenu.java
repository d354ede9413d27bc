/*
 * Runs the console's top-level menu loop. It shows a numbered list of object types, reads one line
 * through UserInput.get and hands control to the matching submenu's static run method. When a
 * submenu returns, the list is shown again, so only one submenu runs at a time. Only an empty or
 * missing line ends the loop; any other unknown text goes to UserInput.badInput and the list is
 * shown again.
 */
package main.java.ui;

import java.io.IOException;

public class MainMenu {

    /**
     * The prompt passed to UserInput.get on every pass; each listed number needs a matching case
     * label in run.
     */
    String mainMenuStr = "SELECT AN OBJECT TO MANIPULATE:\n" +
            "1: Movie\n" +
            "2: Genre\n" +
            "3. Customer\n" +
            "4. Voucher\n" +
            "5. Cinema Hall\n" +
            "6. Screening\n" +
            "7. Prices\n" +
            "8. Reservations\n" +
            "9. Statistics\n" +
            "Press enter to exit";

    public void run() throws IOException {
        while (true) {
            String input = UserInput.get(mainMenuStr);
            // a closed or failed input stream ends the menu like an empty line
            if (input == null || input.equals("")) {
                System.out.println("\n\n\n\n\nADIOS AMIGOS!");
                return;
            }
            // Matching is exact, so input such as " 1" or "1." with extra characters falls to the
            // default branch.
            switch (input) {
                case "1":
                    MovieMenu.run();
                    break;
                case "2":
                    GenreMenu.run();
                    break;
                case "3":
                    CustomerMenu.run();
                    break;
                case "4":
                    VoucherMenu.run();
                    break;
                case "5":
                    CinemaHallMenu.run();
                    break;
                case "6":
                    ScreeningMenu.run();
                    break;
                case "7":
                    PriceMenu.run();
                    break;
                case "8":
                    ReservationMenu.run();
                    break;
                case "9":
                    StatisticsMenu.run();
                    break;
                default:
                    UserInput.badInput();
                    break;
            }
        }
    }

    public void BEZVOLE(){
        System.out.println("KOWALSKI UPDATE");


        System.out.println("KOWALSKI DONE");
    }

}
