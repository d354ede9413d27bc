/*
 * Row data gateway for movies: each instance mirrors one movies row plus its genre links in
 * movie_genres, and the static readers rebuild instances from those tables. All SQL runs on the
 * connection from DbConnection. create and update switch isolation, disable auto-commit and commit
 * the movie row together with its links, rolling back on SQLException and restoring both settings
 * in finally. Failures are reported as false or null rather than thrown.
 */
package main.java.rdg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import main.java.DbConnection;

public class Movie {
 /**
  * 0 means not yet stored; create replaces it with the generated key.
  */
 private long id = 0L;
 private String name;
 private int length;
 private String description;
 /**
  * Starts empty so addGenre works at once; setGenres swaps in the caller's set itself.
  */
 private Set<Genre> genres = new HashSet<>();

 public long getId() {
  return id;
 }

 public void setId(long id) {
  this.id = id;
 }

 public String getName() {
  return name;
 }

 public void setName(String name) {
  this.name = name;
 }

 public int getLength() {
  return length;
 }

 public void setLength(int length) {
  this.length = length;
 }

 public String getDescription() {
  return description;
 }

 public void setDescription(String description) {
  this.description = description;
 }

 /**
  * Returns the live set, so a caller's changes decide which links create or update write.
  */
 public Set<Genre> getGenres() {
  return genres;
 }

 public void setGenres(Set<Genre> genres) {
  this.genres = genres;
 }

 public void addGenre(Genre genre) {
  genres.add(genre);
 }

 public void addGenres(Set<Genre> genres) {
  this.genres.addAll(genres);
 }

 @Override
 public String toString() {
  return "Movie{" + "id=" + id + ", name='" + name + '\'' + ", length=" + length + ", " +
   "description='" + description + '\'' + ", genres=" + genres + '}';
 }

 public boolean create() {
  // finally restores isolation and auto-commit whether the insert succeeds or not.
  DbConnection.setIsolationCommitted();
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
   "INSERT INTO movies (name, length, description) VALUES " +
   "(?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
   // From here the insert and every genre link share one transaction, so a failing link also drops
   // the new movie row.
   DbConnection.disableCommit();
   s.setString(1, name);
   s.setInt(2, length);
   s.setString(3, description);
   s.executeUpdate();
   try (ResultSet r = s.getGeneratedKeys()) {
    // With RETURN_GENERATED_KEYS the new movie_id is the first column of the key row.
    r.next();
    id = r.getLong(1);
   }
   if (id == 0L) throw new SQLException("Movie not found");
   // addGenreToMovie reads the id field, so this loop must run after id is set.
   for (var genre : genres)
    addGenreToMovie(genre);
   DbConnection.getCon().commit();
  }
  catch (SQLException e) {
   DbConnection.rollback();
   return false;
  }
  finally {
   DbConnection.resetIsolation();
   DbConnection.resetCommit();
  }
  return true;
 }

 /**
  * Inserts one movie_genres link for this object's current id and the genre's id; the caller owns
  * the transaction, and the SQLException propagates so create and update can roll back.
  */
 public void addGenreToMovie(Genre genre) throws SQLException {
  try (PreparedStatement ss = DbConnection.getCon().prepareStatement("" +
   "INSERT INTO movie_genres (movie_id, genre_id) VALUES " +
   "(?, ?)")) {
   ss.setLong(1, id);
   ss.setLong(2, genre.getId());
   ss.executeUpdate();
  }
 }

 /**
  * Loads the row's fields, then the linked genres; any SQLException, including one from reading a
  * missing row, yields null.
  */
 public static Movie read(long id) {
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
    "SELECT name, length, description FROM movies " +
    "WHERE movie_id=?")) {
   s.setLong(1, id);
   Movie movie = new Movie();
   try (ResultSet r = s.executeQuery()) {
    r.next();
    movie.setId(id);
    movie.setName(r.getString(1));
    movie.setLength(r.getInt(2));
    movie.setDescription(r.getString(3));
    movie.addGenres(getMovieGenres(id));
   }
   return movie;
  }
  catch (SQLException e) {
   return null;
  }
 }

 /**
  * One Genre.read per linked genre_id; a movie without links gives an empty set.
  */
 public static Set<Genre> getMovieGenres(long id) throws SQLException {
  Set<Genre> genres = new HashSet<>();
  try (PreparedStatement ss = DbConnection.getCon().prepareStatement("" +
   "SELECT genre_id FROM movie_genres " +
   "WHERE movie_id=?")) {
   ss.setLong(1, id);
   try (ResultSet rr = ss.executeQuery()) {
    while (rr.next()) {
     long genreID = rr.getInt(1);
     genres.add(Genre.read(genreID));
    }
   }
  }
  return genres;
 }

 /**
  * Same load as read, then returns a two-element list of the movie and its screenings, or null
  * when screenings or the query fail; callers must cast the elements back.
  */
 public static List<Object> readDetailed(long id) {
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
    "SELECT name, length, description FROM movies " +
    "WHERE movie_id=?")) {
   s.setLong(1, id);
   Movie movie = new Movie();
   try (ResultSet r = s.executeQuery()) {
    r.next();
    movie.setId(id);
    movie.setName(r.getString(1));
    movie.setLength(r.getInt(2));
    movie.setDescription(r.getString(3));
    movie.addGenres(getMovieGenres(id));
   }
   List<Screening> screenings = Screening.readByMovie(id);
   return screenings != null ? List.of(movie, screenings) : null;
  }
  catch (SQLException e) {
   DbConnection.rollback();
   return null;
  }
 }

 public boolean update() {
  DbConnection.setIsolationCommitted();
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
   "UPDATE movies SET name=?, length=?, " +
   "description=? WHERE movie_id=?")) {
   DbConnection.disableCommit();
   s.setString(1, name);
   s.setInt(2, length);
   s.setString(3, description);
   s.setLong(4, id);
   s.executeUpdate();
   // Links are diffed rather than all deleted and reinserted, so links that are still wanted stay
   // untouched.
   try (PreparedStatement ss = DbConnection.getCon().prepareStatement("" +
    "SELECT genre_id FROM movie_genres WHERE movie_id=?")) {
    ss.setLong(1, id);
    // genres still left in this set after the loop are new and get linked below
    Set<Long> genreIDs = genres.stream().map(Genre::getId).collect(Collectors.toSet());
    try (ResultSet rr = ss.executeQuery()) {
     while (rr.next()) {
      long genreID = rr.getLong(1);
      // For wanted {1, 3} and linked {1, 2}: 1 leaves the set, link 2 is deleted, and 3 stays in
      // the set to be inserted.
      if (genreIDs.contains(genreID)) genreIDs.remove(genreID);
      else {
       try (PreparedStatement sss = DbConnection.getCon().prepareStatement("" +
        "DELETE FROM movie_genres WHERE movie_id=? AND genre_id=?")) {
        sss.setLong(1, id);
        sss.setLong(2, genreID);
        sss.executeUpdate();
       }
      }
     }
    }
    // Genre.read only supplies the Genre object addGenreToMovie needs; just its id is used.
    for (var genreID : genreIDs) addGenreToMovie(Genre.read(genreID));
   }
   DbConnection.getCon().commit();
  }
  catch (SQLException e) {
   DbConnection.rollback();
   return false;
  }
  finally {
   DbConnection.resetCommit();
   DbConnection.resetIsolation();
  }
  return true;
 }

 /**
  * Deletes the movies row alone, outside any transaction; true means only that no SQLException
  * occurred, so an unknown id also gives true.
  */
 public boolean delete() {
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
    "DELETE FROM movies WHERE movie_id=?")) {
   s.setLong(1, id);
   s.executeUpdate();
   return true;
  }
  catch (SQLException e) {
   return false;
  }
 }

 /**
  * Each linked movie is loaded through Movie.read, a separate set of queries per movie; null if
  * the link query fails.
  */
 public static Set<Movie> getMoviesOfGenre(long id) {
  Set<Movie> movies = new HashSet<>();
  try {
   try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
     "SELECT movie_id FROM movie_genres WHERE genre_id=?")) {
    s.setLong(1, id);
    try (ResultSet r = s.executeQuery()) {
     while (r.next()) {
      long movieID = r.getInt(1);
      movies.add(Movie.read(movieID));
     }
    }
   }
   return movies;
  }
  catch (SQLException e) {
   return null;
  }
 }

 /**
  * Takes the first column of movies as the id and reloads each row through Movie.read.
  */
 public static Set<Movie> listAll() {
  try (PreparedStatement s = DbConnection.getCon().prepareStatement("" +
    "SELECT * FROM movies")) {
   Set<Movie> movies = new HashSet<>();
   try (ResultSet r = s.executeQuery()) {
    while (r.next()) movies.add(Movie.read(r.getLong(1)));
   }
   return movies;
  }
  catch (SQLException e) {
   return null;
  }
 }
}
