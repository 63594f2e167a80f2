/*
 * The constructor builds the whole layout. orderClasses first fills the class table order, and in
 * that order a superclass always comes before its subclasses. One pass over that order copies each
 * superclass's field words and vtable, then extends them. A second pass puts static, private and
 * constructor methods after all the vtables and numbers the interface methods. A third pass places
 * the code after the startup code. Lookups through find search the class first, then its
 * supertypes depth-first.
 */
package converter.axt.resolutioninfo;

import converter.axt.contents.datasection.PoolJoiner;
import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.test.Pair;
import converter.util.AxtConstants;
import converter.util.bytemanipulation.ZeroPadding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;

import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.Method;

/**
 * Lays out the loaded classes: class order, instance field offsets, static field slots, the
 * method table (all vtables, then the static method table), interface method numbers (IMN) and
 * the code addresses. Members are keyed "class.name signature".
 */
public class AxtTableSectionInfo extends ClassTableInfo {

	private HashMap<String, ClassFile> classes;
	/**
	 * One entry per word of an instance, with the superclass's words first; a long or double field
	 * appears twice because its type size is 2.
	 */
	private HashMap<String, ArrayList<Pair<String, String>>> instanceFields = new HashMap<String, ArrayList<Pair<String, String>>>();
	/**
	 * Instance word offsets and static slots share this map, both keyed by key().
	 */
	private HashMap<String, Integer> fields = new HashMap<String, Integer>();
	private HashMap<String, ArrayList<Pair>> staticFields = new HashMap<String, ArrayList<Pair>>();
	/**
	 * Keyed by the very Pair objects stored in staticFields, because Pair does not override equals
	 * or hashCode.
	 */
	private HashMap<Pair, Integer> staticSlots = new HashMap<Pair, Integer>();
	private int staticFieldCount;
	/**
	 * The position in this list is the AMTI: all vtables come first, then the static table.
	 */
	private ArrayList<Pair<ClassFile, Method>> methods = new ArrayList<Pair<ClassFile, Method>>();
	private HashMap<String, Integer> amtis = new HashMap<String, Integer>();
	/**
	 * For each class, its first AMTI and its vtable length.
	 */
	private HashMap<String, int[]> vtables = new HashMap<String, int[]>();
	/**
	 * The first AMTI of the static table, which is also the number of vtable entries.
	 */
	private int vtableEntries;
	private ArrayList<Pair<ClassFile, Method>> interfaceMethods = new ArrayList<Pair<ClassFile, Method>>();
	private HashMap<String, Integer> imns = new HashMap<String, Integer>();
	/**
	 * Keyed by identity, so that methods of different classes with the same name and signature get
	 * separate addresses.
	 */
	private IdentityHashMap<Method, Integer> codeAddresses = new IdentityHashMap<Method, Integer>();
	private int codeLength;

	public AxtTableSectionInfo(HashMap<String, ClassFile> classes, PoolJoiner pJoiner) {
		this.classes = classes;
		// Must run first: the passes below walk order and expect each superclass's layout and
		// vtable to be recorded already.
		orderClasses();
		HashMap<String, ArrayList<Pair<ClassFile, Method>>> vtableLists = new HashMap<String, ArrayList<Pair<ClassFile, Method>>>();
		for (String name : order) {
			ClassFile cf = classes.get(name);
			ArrayList<String> supers = cf.getSuperTypes();
			ArrayList<Pair<String, String>> layout = new ArrayList<Pair<String, String>>();
			ArrayList<Pair<ClassFile, Method>> vtable = new ArrayList<Pair<ClassFile, Method>>();
			// java/lang/Object has no supertypes, so it starts with an empty layout and vtable.
			if (!supers.isEmpty()) {
				// supers.get(0) is the superclass, because getSuperTypes lists it before the
				// interfaces.
				layout.addAll(instanceFields.get(supers.get(0)));
				// interfaces have no vtable
				if (!cf.isInterface()) {
					// Interfaces copy nothing here, and the skip below adds nothing, so their
					// vtable stays empty.
					vtable.addAll(vtableLists.get(supers.get(0)));
				}
			}
			for (Field f : cf.getJavaClass().getFields()) {
				int size = f.getType().getSize();
				if (f.isStatic()) {
					// A static field is identified by the joined pool indices of its name and
					// signature.
					Pair<Integer, Integer> p = new Pair<Integer, Integer>(
							pJoiner.getJoinedIndex(name, f.getNameIndex()),
							pJoiner.getJoinedIndex(name, f.getSignatureIndex()));
					if (!staticFields.containsKey(name)) {
						staticFields.put(name, new ArrayList<Pair>());
					}
					staticFields.get(name).add(p);
					// Slots are a running count: a static int, then a long, then an int get slots
					// 0, 1 and 3, and the count ends at 4.
					staticSlots.put(p, staticFieldCount);
					fields.put(key(name, f.getName(), f.getSignature()), staticFieldCount);
					staticFieldCount += size;
				} else {
					// The offset is the number of words already laid out, so inherited fields keep
					// their offsets. If a superclass holds int a at 0, a subclass long b gets 1
					// and 2, and its next int gets 3.
					fields.put(key(name, f.getName(), f.getSignature()), layout.size());
					for (int i = 0; i < size; i++) {
						layout.add(new Pair<String, String>(f.getName(), f.getSignature()));
					}
				}
			}
			instanceFields.put(name, layout);
			for (Method m : cf.getJavaClass().getMethods()) {
				// These methods get no vtable slot; the second pass puts them in the static table
				// or gives them interface numbers.
				if (cf.isInterface() || m.isStatic() || m.isPrivate()
						|| m.getName().equals("<init>")) {
					continue;
				}
				// An override with the same name and signature takes over the inherited slot, so
				// the method keeps its slot index down the hierarchy; a new method is appended.
				int slot = findSlot(vtable, m);
				if (slot < 0) {
					vtable.add(new Pair<ClassFile, Method>(cf, m));
				} else {
					vtable.set(slot, new Pair<ClassFile, Method>(cf, m));
				}
			}
			vtableLists.put(name, vtable);
			// Each class's vtable is copied into methods one entry after another, inherited
			// entries included, so its AMTIs run from first to first plus length minus one.
			vtables.put(name, new int[] { methods.size(), vtable.size() });
			for (Pair<ClassFile, Method> p : vtable) {
				// Keyed by this class, so the AMTI points into this class's own copy of the
				// vtable.
				amtis.put(key(name, p.getRight().getName(), p.getRight().getSignature()),
						methods.size());
				methods.add(p);
			}
		}
		vtableEntries = methods.size();
		int clinits = 0;
		for (String name : order) {
			ClassFile cf = classes.get(name);
			for (Method m : cf.getJavaClass().getMethods()) {
				// <clinit> is static, so it lands here too; the static test comes before the
				// interface test, so static interface methods also go to the static table.
				if (m.isStatic() || m.isPrivate() || m.getName().equals("<init>")) {
					amtis.put(key(name, m.getName(), m.getSignature()), methods.size());
					methods.add(new Pair<ClassFile, Method>(cf, m));
				} else if (cf.isInterface()) {
					// Interface method numbers run from 0 across all interfaces, in class order.
					imns.put(key(name, m.getName(), m.getSignature()), interfaceMethods.size());
					interfaceMethods.add(new Pair<ClassFile, Method>(cf, m));
				}
			}
			// java/lang/Object's static initializer takes no startup call.
			if (cf.hasStaticInit() && !name.equals("java/lang/Object")) {
				clinits++;
			}
		}
		// the startup code calls each static initializer with three bytes, then starts main
		codeLength = align(3 * clinits + AxtConstants.STARTUPCODE_LENGTH);
		for (String name : order) {
			for (Method m : classes.get(name).getJavaClass().getMethods()) {
				// Abstract and native methods have no code and no address; getCodeAddress gives 0
				// for them.
				if (m.getCode() != null) {
					codeAddresses.put(m, codeLength);
					// Each method starts at the padded end of the one before it.
					codeLength = align(codeLength + m.getCode().getCode().length);
				}
			}
		}
	}

	/**
	 * Ordinary classes by depth below java/lang/Object, then by name; arrays and interfaces by
	 * name.
	 */
	private void orderClasses() {
		ArrayList<String> arrays = new ArrayList<String>();
		ArrayList<String> interfaces = new ArrayList<String>();
		// Array classes are tested before interfaces, and each class lands in exactly one list;
		// order is expected to be empty here.
		for (ClassFile cf : classes.values()) {
			(cf.isArray() ? arrays : cf.isInterface() ? interfaces : order).add(cf
					.getClassName());
		}
		// Depth puts superclasses before subclasses, and the name breaks ties, so the result does
		// not depend on HashMap iteration order.
		Collections.sort(order, new Comparator<String>() {
			public int compare(String a, String b) {
				int d = depth(a) - depth(b);
				return d != 0 ? d : a.compareTo(b);
			}
		});
		Collections.sort(arrays);
		Collections.sort(interfaces);
		// For example, with 10 ordinary classes and 3 arrays, arrays take CTIs 10 to 12 and
		// interfaces start at 13.
		arrayTypeOffset = order.size();
		order.addAll(arrays);
		interfacesOffset = order.size();
		order.addAll(interfaces);
	}

	private int depth(String name) {
		ArrayList<String> supers = classes.get(name).getSuperTypes();
		// Follows the superclass chain, with java/lang/Object at depth 0; every class on the chain
		// must be in classes.
		return supers.isEmpty() ? 0 : 1 + depth(supers.get(0));
	}

	private static int findSlot(ArrayList<Pair<ClassFile, Method>> vtable, Method m) {
		for (int i = 0; i < vtable.size(); i++) {
			Method v = vtable.get(i).getRight();
			// Matches by name and signature only, whatever the declaring class.
			if (v.getName().equals(m.getName()) && v.getSignature().equals(m.getSignature())) {
				return i;
			}
		}
		return -1;
	}

	private static int align(int address) {
		// Adds the padding that ZeroPadding works out for the address.
		return address + new ZeroPadding(false).calcPaddingLength(address);
	}

	private static String key(String className, String name, String signature) {
		// For example, key("a/B", "f", "I") gives "a/B.f I".
		return className + "." + name + " " + signature;
	}

	/**
	 * Looks for a member in the class, then in its superclass and interfaces; -1 when none has
	 * it.
	 */
	private int find(HashMap<String, Integer> map, String className, String name,
			String signature) {
		// Stored values are never negative, so -1 can only mean not found.
		Integer value = map.get(key(className, name, signature));
		if (value != null) {
			return value;
		}
		ClassFile cf = classes.get(className);
		if (cf != null) {
			// The superclass chain is searched fully before each interface, and the first match
			// wins; a class missing from classes ends that branch with -1.
			for (String superType : cf.getSuperTypes()) {
				int found = find(map, superType, name, signature);
				if (found >= 0) {
					return found;
				}
			}
		}
		return -1;
	}

	/**
	 * The AMTI of a method: its slot in the class's vtable or its entry in the static table.
	 */
	public int getMethodResolution(String className, String name, String signature) {
		return find(amtis, className, name, signature);
	}

	/**
	 * The word offset of an instance field, or the slot of a static field.
	 */
	public int getFieldResolution(String className, String name, String signature) {
		return find(fields, className, name, signature);
	}

	public int getInterfaceMethodResolution(String className, String name, String signature) {
		return find(imns, className, name, signature);
	}

	public boolean implementsInterface(String className, String interfaceName) {
		ClassFile cf = classes.get(className);
		for (String superType : cf.getSuperTypes()) {
			// Matches any supertype at any depth, superclasses included; className must be loaded.
			if (superType.equals(interfaceName) || implementsInterface(superType, interfaceName)) {
				return true;
			}
		}
		return false;
	}

	public int staticFieldCount() {
		return staticFieldCount;
	}

	/**
	 * Pairs of the joined pool indices of each static field's name and signature; null when the
	 * class has none.
	 */
	public ArrayList<Pair> getStaticFieldsOfClass(String className) {
		return staticFields.get(className);
	}

	public int getStaticFieldResolution(String className, Pair field) {
		// field must be a Pair returned by getStaticFieldsOfClass, since lookup is by object
		// identity.
		return staticSlots.get(field);
	}

	/**
	 * Name and signature of each word of an instance.
	 */
	public ArrayList<Pair<String, String>> getInstanceFields(String className) {
		return instanceFields.get(className);
	}

	public ArrayList<Pair<ClassFile, Method>> getMethods() {
		return methods;
	}

	public int getVtableEntries() {
		return vtableEntries;
	}

	/**
	 * The first AMTI and the length of a class's vtable.
	 */
	public int[] getVtable(String className) {
		return vtables.get(className);
	}

	public ArrayList<Pair<ClassFile, Method>> getInterfaceMethods() {
		return interfaceMethods;
	}

	public int getCodeAddress(Method m) {
		Integer address = codeAddresses.get(m);
		// Also gives 0 for a Method object that is not one of those the constructor laid out.
		return address == null ? 0 : address;
	}

	public int getCodeAddress(int amti) {
		// amti must be below methods.size().
		return getCodeAddress(methods.get(amti).getRight());
	}

	public int getCodeLength() {
		return codeLength;
	}
}
