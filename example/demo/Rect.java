/*
 * A Shape whose area is w times h; each constructor call raises the shared count made and sets id
 * to seed plus that count.
 */
package demo;

class Rect implements Shape {
    static long seed = 5000000000L;
    static int made;
    int w;
    int h;
    long id;
    String tag;

    Rect(int w, int h, String tag) {
        this.w = w;
        this.h = h;
        this.tag = tag;
        made++;
        // The first Rect gets id 5000000001 and the next 5000000002.
        id = seed + made;
    }

    public int area() {
        return product();
    }

    String kind() {
        return "rect";
    }

    private int product() {
        return w * h;
    }
}
