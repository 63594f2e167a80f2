/*
 * A node of the static initializer graph for one class. It holds the class name, this-class index
 * and InitState, plus two links: the classes it depends on and the classes that depend on it.
 * addDependency keeps both links in step, and ClInitTree walks the child links from the root and
 * checks the dependency links. Equality is by class name only, which the list lookups in
 * ClInitTree rely on.
 */
package converter.util.staticinit;

import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.test.UniqueList;
import converter.classloader.util.UnsignedConverter;

import java.util.ArrayList;

public class ClInit {

	private String className;
	private int classIndex;
	private ArrayList<ClInit> children;
	private ArrayList<ClInit> dependencies;
	private InitState state;


	public ClInit(ClassFile cf, InitState state) {
		super();
		this.className = cf.getClassName();
		this.classIndex = UnsignedConverter.shortToInt(cf.getThisClassIndex());
		this.children = new UniqueList<ClInit>();
		this.dependencies = new UniqueList<ClInit>();
		this.state = state;
		
	}
	
	public void addDependencies(ArrayList<ClInit> al)
	{
		for (ClInit ci : al)
		{
			addDependency(ci);
		}
	}
	
	public void addDependency(ClInit ci)
	{
		// A ROOT node keeps no dependencies. It therefore never becomes a child, and containsAll
		// on its empty list is at once true when ClInitTree orders it.
		if (this.state == InitState.ROOT)
		{
			return; //the root has no dependencies
		}
		this.dependencies.add(ci);
		ci.addChild(this);
	}
	
	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof ClInit))
		{
			return false;
		}
		ClInit otherClInit = (ClInit) other;
		return this.className.equals(otherClInit.getClassName());
	}
	
	public ArrayList<ClInit> getChildren() {
		return children;
	}

	public int getClassIndex() {
		return classIndex;
	}

	public String getClassName() {
		return className;
	}

	public ArrayList<ClInit> getDependencies() {
		return dependencies;
	}

	public InitState getState() {
		return state;
	}

	private void addChild(ClInit ci)
	{
		children.add(ci);
	}
	
	@Override
	public String toString() {
		return className;
	}

}
