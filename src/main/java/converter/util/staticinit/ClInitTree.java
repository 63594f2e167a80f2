/*
 * Orders static initializers in three steps. It collects every node reachable from the root
 * through child links, then repeatedly places the first collected node whose dependencies are all
 * placed, and finally moves the STATIC_INIT_ORDER classes to the front. Each call rebuilds both
 * lists and returns the tree's own elements list, so a later call clears what an earlier caller
 * holds.
 */
package converter.util.staticinit;

import converter.classloader.test.UniqueList;
import converter.util.AxtConstants;

import java.util.ArrayList;

public class ClInitTree {

	private ClInit root;
	private UniqueList<ClInit> elementsToSort;
	private ArrayList<ClInit> elements;

	public ClInitTree(ClInit root) {
		super();
		this.root = root;
		elementsToSort = new UniqueList<ClInit>();
		elements = new ArrayList<ClInit>();
	}
	
	public ArrayList<ClInit> orderedClInits() {
		this.reconstructList();
		while (!elementsToSort.isEmpty())
		{			
			ClInit ci = findNextElement();
			this.elementsToSort.remove(ci);
			this.elements.add(ci);
		}
		sortForcedClInits(this.elements);
		return this.elements;
	}
	
	
	
	/**
	 * Reconstruct the internal List for sorting
	 */
	private void reconstructList()
	{
		this.elements.clear();
		this.elementsToSort.clear();
		addChildsToList(this.root);
	}
	
	/**
	 * Recursive method to prepare elements for sorting
	 * @param ci
	 */
	private void addChildsToList(ClInit ci)
	{
		this.elementsToSort.add(ci);
		for (ClInit child : ci.getChildren())
		{
			addChildsToList(child);
		}
	}
	
	/**
	 * Gets the next ClInit that could be put into the list
	 * @return correct ClInit
	 */
	private ClInit findNextElement()
	{
		// The scan runs in collection order, so the root, added first with no dependencies, is
		// placed first; each other node comes once all its dependencies are placed.
		for (ClInit ci : this.elementsToSort)
		{
			if (this.elements.containsAll(ci.getDependencies()))
			{
				return ci;
			}
		}
		
		return null;
	}
	
	/**
	 * Manual sort ClInits
	 * @param al
	 */
	private void sortForcedClInits(ArrayList<ClInit> al)
	{
		// Walking STATIC_INIT_ORDER backwards and inserting each match at index 0 leaves the
		// listed order at the front. For example, order [A, B] on [x, B, A]: B gives [B, x, A],
		// then A gives [A, B, x].
		for (int i = 0, max = AxtConstants.STATIC_INIT_ORDER.size(); i < max; i++)
		{
			String className = AxtConstants.STATIC_INIT_ORDER.get(max - i - 1);
			ClInit toAdd = null;
			for (ClInit ci : al)
			{ 
				if (ci.getClassName().equals(className))
				{
					toAdd = ci;
					break;
				}
			}
			if (toAdd != null)
			{
				al.remove(toAdd);
				al.add(0, toAdd);
			}
		}
	}

}
