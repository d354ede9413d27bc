/*
 * Console loop for movies whose options call Movie to create, show in detail, update, delete and
 * list. fillAndSave collects the fields and genres for both create and update. A
 * NumberFormatException from an id, the length or a genre id ends the option with badInput, and
 * the loop goes on.
 */
package main.java.ui;

import java.util.HashSet;
import java.util.Set;

import main.java.rdg.Genre;
import main.java.rdg.Movie;

public class MovieMenu {

    static String menuStr = "MOVIE:\n" +
            "1: Create\n" +
            "2: Show\n" +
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
                        fillAndSave(new Movie(), true);
                        break;
                    case "2":
                        System.out.println(Movie.readDetailed(Long.parseLong(UserInput.get("Movie ID:"))));
                        break;
                    case "3":
                        Movie movie = Movie.read(Long.parseLong(UserInput.get("Movie ID:")));
                        if (movie == null) UserInput.badInput();
                        else fillAndSave(movie, false);
                        break;
                    case "4":
                        Movie toDelete = Movie.read(Long.parseLong(UserInput.get("Movie ID:")));
                        UserInput.success(toDelete != null && toDelete.delete());
                        break;
                    case "5":
                        System.out.println(Movie.listAll());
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
     * Sets fields on the given movie as they are read, so a parse failure part way leaves the
     * object changed but unsaved.
     */
    private static void fillAndSave(Movie movie, boolean create) {
        movie.setName(UserInput.get("Name:"));
        movie.setLength(Integer.parseInt(UserInput.get("Length (minutes):")));
        movie.setDescription(UserInput.get("Description:"));
        Set<Genre> genres = new HashSet<>();
        // For input "3, 5," split gives "3", " 5" and ""; the blank piece is skipped and trim lets
        // " 5" parse, giving genres 3 and 5.
        for (String genreID : UserInput.get("Genre IDs (comma-separated):").split(",")) {
            if (genreID.isBlank()) continue;
            Genre genre = Genre.read(Long.parseLong(genreID.trim()));
            // One unknown genre id aborts the whole save, so no movie is created or updated with a
            // partial genre list.
            if (genre == null) {
                UserInput.badInput();
                return;
            }
            genres.add(genre);
        }
        // An empty reply splits into one blank piece that is skipped, so the movie is saved with
        // an empty genre set.
        movie.setGenres(genres);
        UserInput.success(create ? movie.create() : movie.update());
    }
}
