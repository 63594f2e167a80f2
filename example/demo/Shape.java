/*
 * Declares area, which every shape returns as an int.
 */
package demo;

interface Shape {
    int area();
}
