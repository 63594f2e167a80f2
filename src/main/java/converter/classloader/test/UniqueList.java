package converter.classloader.test;

import java.util.ArrayList;

/**
 * An ArrayList that skips an element it already holds.
 */
public class UniqueList<E> extends ArrayList<E> {

	@Override
	public boolean add(E e) {
		return !contains(e) && super.add(e);
	}
}
