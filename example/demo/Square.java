/*
 * A Rect with equal sides, tagged "big", whose kind is "square".
 */
package demo;

class Square extends Rect {
    Square(int side) {
        super(side, side, "big");
    }

    String kind() {
        return "square";
    }
}
