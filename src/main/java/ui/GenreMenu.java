/*
 * Console loop for genres that maps menu choices to Genre calls; option 2 also lists the genre's
 * movies via Movie. It returns when the reply is null or empty, and a non-numeric id leads to
 * badInput.
 */
package main.java.ui;

import main.java.rdg.Genre;
import main.java.rdg.Movie;

public class GenreMenu {

    static String menuStr = "GENRE:\n" +
            "1: Create\n" +
            "2: Show with its movies\n" +
            "3: Rename\n" +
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
                        Genre genre = new Genre();
                        genre.setName(UserInput.get("Name:"));
                        UserInput.success(genre.create());
                        break;
                    case "2":
                        long id = Long.parseLong(UserInput.get("Genre ID:"));
                        System.out.println(Genre.read(id));
                        // Movies are looked up by the typed id even when no genre matched, so an
                        // unknown id prints null followed by the movie query's result.
                        System.out.println(Movie.getMoviesOfGenre(id));
                        break;
                    case "3":
                        Genre toRename = Genre.read(Long.parseLong(UserInput.get("Genre ID:")));
                        // A null genre means no row or a database error; renaming stops there
                        // instead of prompting for a new name.
                        if (toRename == null) {
                            UserInput.badInput();
                            break;
                        }
                        toRename.setName(UserInput.get("New name:"));
                        UserInput.success(toRename.update());
                        break;
                    case "4":
                        Genre toDelete = Genre.read(Long.parseLong(UserInput.get("Genre ID:")));
                        // The short-circuit keeps delete from being called on a missing genre and
                        // reports false.
                        UserInput.success(toDelete != null && toDelete.delete());
                        break;
                    case "5":
                        System.out.println(Genre.listAll());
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
