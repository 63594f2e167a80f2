/*
 * Finds the names of classes that must be initialized before a given ClInit, looking up its
 * ClassFile by class name in the shared map. The only rule applied is the superclass, whose name
 * is read from the constant pool class entry at the super class index.
 */
package converter.util.staticinit;

import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.classfileinformations.constantpoolentries.ConstantPoolEntryCreator;
import converter.classloader.exceptions.NoCorrectCPIndexException;
import converter.classloader.test.UniqueList;

import java.util.ArrayList;
import java.util.HashMap;

public class DependencyChecker {

	private HashMap<String, ClassFile> classes;
	
	public DependencyChecker(HashMap<String, ClassFile> classes)
	{
		this.classes = classes;
	}
	
	public ArrayList<String> findDependencies(ClInit ci)
	{
		// TreeCreator marks only java/lang/Object as ROOT, and that class has no superclass to
		// read.
		if (ci.getState() == InitState.ROOT)
		{
			return new ArrayList<String>();
		}
		else
		{
			return generateDependencies(this.classes.get(ci.getClassName()));
		}
	}
	
	public ArrayList<String> generateDependencies(ClassFile cf)
	{
		ArrayList<String> al = new UniqueList<String>();
		
		//rules
		try {
			al.add(this.superClassRule(cf));
		} catch (NoCorrectCPIndexException e) {
			e.printStackTrace();
		}		
		return al;
	}
	
	private String superClassRule(ClassFile cf) throws NoCorrectCPIndexException
	{
		return ConstantPoolEntryCreator.getTextFromClassEntry(
				cf.getCp(), cf.getSuperClassIndex());
	}

}
