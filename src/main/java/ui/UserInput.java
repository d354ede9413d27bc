/*
 * Console helpers shared by the menus: get prints a prompt and reads one line, while badInput and
 * success print feedback and pause half a second before the caller's next prompt.
 */
package main.java.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UserInput {

    private static InputStream in;
    private static BufferedReader br;

    public static String get(String msg) {
        try {
            // The reader is built on the first call and rebuilt only when System.in has been
            // replaced, so buffered input carries over between calls.
            if (in != System.in) br = new BufferedReader(new InputStreamReader(in = System.in));
            System.out.println("\n" + msg);
            System.out.print("Input: ");
            return br.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    public static void badInput() {
        try {
            System.out.println("\nInvalid input!");
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void success(boolean s) {
        if (s) {
            System.out.println("Success");
        } else {
            System.out.println("Operation unsuccessful, please try again");
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
