/*
 * Console loop for reports: each option reads a month, a year, a genre name or an id as needed and
 * prints whatever Voucher.Statistics or Screening returns. It returns on null or empty input, and
 * a non-numeric month, year or id triggers badInput before any query runs.
 */
package main.java.ui;

import main.java.rdg.Screening;
import main.java.rdg.Voucher;

public class StatisticsMenu {

    static String menuStr = "STATISTICS:\n" +
            "1: Revenue of a month\n" +
            "2: Revenue by genre of the previous month\n" +
            "3: Top three movies of a genre in a month\n" +
            "4: Revenue of a screening\n" +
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
                        // Month and year are only parsed as integers; the 1-12 range shown in the
                        // prompt is not checked here.
                        int month = Integer.parseInt(UserInput.get("Month (1-12):"));
                        int year = Integer.parseInt(UserInput.get("Year:"));
                        System.out.println(Voucher.Statistics.monthRevenue(month, year));
                        break;
                    case "2":
                        // Asks for nothing; the menu text names the previous month as the period.
                        System.out.println(Voucher.Statistics.monthGenreRevenue());
                        break;
                    case "3":
                        int topMonth = Integer.parseInt(UserInput.get("Month (1-12):"));
                        int topYear = Integer.parseInt(UserInput.get("Year:"));
                        // The genre is passed by name as typed, not by id as in the other menus.
                        String genre = UserInput.get("Genre name:");
                        System.out.println(Voucher.Statistics.topMovieRevenueByGenre(topMonth, topYear, genre));
                        break;
                    case "4":
                        System.out.println(Screening.screeningRevenue(Long.parseLong(UserInput.get("Screening ID:"))));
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
