/*
 * Two choices of alignment, by single byte or by word.
 */
package converter.util;

public enum Alignment {
	BYTE, WORD;
}
