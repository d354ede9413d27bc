/*
 * Immutable pair of a genre name and a revenue amount.
 */
package main.java;

public record RevenueObj(String genre, double revenue) {}
