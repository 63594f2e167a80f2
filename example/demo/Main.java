/*
 * Builds a Rect and a Square and stores their areas in areas. It then sums first, limit and the
 * second area into total while holding lock, and records either args[0] or the message of check's
 * failure.
 */
package demo;

public class Main {
    /**
     * Rect.seed is 5000000000, so first is 10000000000, a value too large for an int.
     */
    static long first = Rect.seed * 2;
    static int limit = 100000;
    static double scale = 2.5e10;
    static Object lock = new Object();
    static int[] areas = new int[2];
    static Class type = Main.class;
    static String name;
    static String message;
    static long total;

    public static void main(String[] args) {
        Rect[] shapes = new Rect[2];
        shapes[0] = new Rect(3, 4, "small");
        shapes[1] = new Square(5);
        for (int i = 0; i < shapes.length; i++) {
            Shape s = shapes[i];
            areas[i] = s.area();
            name = shapes[i].kind();
        }
        synchronized (lock) {
            // With areas {12, 25}, total is 10000000000 + 100000 + 25 = 10000100025.
            total = first + limit + areas[1];
        }
        try {
            check(args);
        } catch (IllegalStateException e) {
            message = e.getMessage();
        }
        // Replaces the "square" left by the loop with "demo.Main".
        name = type.getName();
    }

    private static void check(String[] args) {
        if (args.length != 2) {
            throw new IllegalStateException("two arguments expected");
        }
        message = args[0];
    }
}
