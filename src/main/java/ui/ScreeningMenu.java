/*
 * Console loop for screenings that maps menu choices to Screening calls; option 2 also prints the
 * free-ticket count and the screening's tickets. A screening is created from a movie id, a hall id
 * and a time, and rescheduling changes only the time.
 */
package main.java.ui;

import java.sql.Timestamp;

import main.java.rdg.Screening;
import main.java.rdg.Ticket;

public class ScreeningMenu {

    static String menuStr = "SCREENING:\n" +
            "1: Create\n" +
            "2: Show with its tickets\n" +
            "3: Reschedule\n" +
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
                        Screening screening = new Screening();
                        screening.setMovie(Long.parseLong(UserInput.get("Movie ID:")));
                        screening.setCinemaHall(Long.parseLong(UserInput.get("Cinema hall ID:")));
                        // Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and
                        // throws IllegalArgumentException otherwise; for example, a value without
                        // the seconds part fails.
                        screening.setTimestamp(Timestamp.valueOf(UserInput.get("Time (yyyy-mm-dd hh:mm:ss):")));
                        UserInput.success(screening.create());
                        break;
                    case "2":
                        // One id feeds all three queries, and their results are printed as
                        // returned.
                        long id = Long.parseLong(UserInput.get("Screening ID:"));
                        System.out.println(Screening.read(id));
                        System.out.println("Free tickets: " + Screening.freeTicketCount(id));
                        System.out.println(Ticket.getScreeningTickets(id));
                        break;
                    case "3":
                        Screening toMove = Screening.read(Long.parseLong(UserInput.get("Screening ID:")));
                        // Null means no screening with that id or a database error, and then the
                        // new time is not asked for.
                        if (toMove == null) {
                            UserInput.badInput();
                            break;
                        }
                        toMove.setTimestamp(Timestamp.valueOf(UserInput.get("New time (yyyy-mm-dd hh:mm:ss):")));
                        UserInput.success(toMove.update());
                        break;
                    case "4":
                        Screening toDelete = Screening.read(Long.parseLong(UserInput.get("Screening ID:")));
                        UserInput.success(toDelete != null && toDelete.delete());
                        break;
                    case "5":
                        System.out.println(Screening.listAll());
                        break;
                    default:
                        UserInput.badInput();
                        break;
                }
            } catch (IllegalArgumentException e) {
                // Catching IllegalArgumentException covers both NumberFormatException, its
                // subclass, from the ids and the format errors of Timestamp.valueOf.
                UserInput.badInput();
            }
        }
    }
}
