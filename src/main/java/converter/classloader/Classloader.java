/*
 * loadClass works through a queue of names. A name already loaded is skipped. Otherwise the class
 * is read from the class path and rewritten by prepare, or built directly when the name starts
 * with '['. It then queues every class the new one names: the element class, constant pool class
 * entries, array-typed fields and arrays its code creates. Loading ends only when everything
 * reachable is in loadedFiles.
 */
package converter.classloader;

import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.classfileinformations.constantpoolentries.ConstantPoolEntryCreator;
import converter.classloader.exceptions.ClassNotInClassPathException;
import converter.util.AxtConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantClass;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ANEWARRAY;
import org.apache.bcel.generic.ArrayType;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.InstructionConst;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.NEWARRAY;
import org.apache.bcel.generic.Type;
import org.apache.bcel.util.ClassPath;

/**
 * Loads classes from directories and jars, with every class that they name, and prepares their
 * code for the conversion.
 */
public class Classloader {

	private ClassPath classPath;
	private HashMap<String, ClassFile> loadedFiles = new HashMap<String, ClassFile>();

	public Classloader(String[] classPath) {
		// The given entries are joined with the platform path separator into one BCEL class path.
		this.classPath = new ClassPath(String.join(File.pathSeparator, classPath));
	}

	public void loadClass(String[] names) throws ClassNotInClassPathException,
			IOException {
		ArrayDeque<String> toLoad = new ArrayDeque<String>(Arrays.asList(names));
		while (!toLoad.isEmpty()) {
			String name = toLoad.pop();
			// This check also stops cycles between classes that name each other, since a class is
			// stored before its names are queued.
			if (loadedFiles.containsKey(name)) {
				continue;
			}
			ArrayList<String> named = new ArrayList<String>();
			// Array classes such as "[I" or "[Ljava/lang/String" are built, not read.
			ClassFile cf = new ClassFile(name.startsWith("[") ? createArray(name)
					: prepare(read(name), named));
			loadedFiles.put(name, cf);
			// "[Ljava/lang/String" queues java/lang/String, and "[[I" queues "[I".
			if (cf.getElementClass() != null) {
				named.add(cf.getElementClass());
			}
			// Slot 0 of the pool is null and fails instanceof; arrayName trims the trailing ';' of
			// array entries so that they match the names built here.
			for (Constant c : cf.getCp().getConstantPool()) {
				if (c instanceof ConstantClass) {
					named.add(ConstantPoolEntryCreator
							.arrayName(((ConstantClass) c).getBytes(cf.getCp())));
				}
			}
			// Array-typed fields may name array classes that have no class entry in the pool.
			for (Field f : cf.getJavaClass().getFields()) {
				if (f.getSignature().startsWith("[")) {
					named.add(ConstantPoolEntryCreator.arrayName(f.getSignature()));
				}
			}
			toLoad.addAll(named);
		}
	}

	public HashMap<String, ClassFile> getLoadedFiles() {
		return loadedFiles;
	}

	private JavaClass read(String name) throws ClassNotInClassPathException,
			IOException {
		InputStream in;
		try {
			in = classPath.getClassFile(name).getInputStream();
		} catch (IOException e) {
			throw new ClassNotInClassPathException("Class " + name
					+ " is not in the class path");
		}
		try {
			return new ClassParser(in, name + ".class").parse();
		} finally {
			// Closes the stream even when parsing fails.
			in.close();
		}
	}

	private JavaClass createArray(String name) {
		// An array class is public and final, extends java/lang/Object, implements
		// java/lang/Cloneable, and has no fields or methods.
		return new ClassGen(name, "java/lang/Object", "<array>", Const.ACC_PUBLIC
				| Const.ACC_FINAL, new String[] { "java/lang/Cloneable" })
				.getJavaClass();
	}

	/**
	 * Puts a nop after every ldc, so that each constant load is three bytes long, and turns
	 * monitorenter and monitorexit into calls of the scheduler. Adds the array classes that the
	 * code creates to named.
	 */
	private JavaClass prepare(JavaClass jc, ArrayList<String> named) {
		ClassGen cg = new ClassGen(jc);
		ConstantPoolGen cpg = cg.getConstantPool();
		InstructionFactory factory = new InstructionFactory(cg);
		for (Method m : cg.getMethods()) {
			// Abstract and native methods have no code to rewrite.
			if (m.getCode() == null) {
				continue;
			}
			MethodGen mg = new MethodGen(m, cg.getClassName(), cpg);
			InstructionList il = mg.getInstructionList();
			// The handle array is taken before any insertion, so the added nops and calls are not
			// visited.
			for (InstructionHandle ih : il.getInstructionHandles()) {
				short op = ih.getInstruction().getOpcode();
				if (op == Const.LDC) {
					// ldc is two bytes; ldc_w and ldc2_w are already three bytes and are left
					// alone.
					il.append(ih, InstructionConst.NOP);
				} else if (op == Const.MONITORENTER || op == Const.MONITOREXIT) {
					// The monitor instruction is replaced in place, so branches and handlers that
					// targeted it now reach this call, which pushes the scheduler above the
					// object.
					ih.setInstruction(factory.createInvoke(
							AxtConstants.CLASSNAME_SCHEDULER,
							AxtConstants.INSTANCE_METHOD_NAME,
							AxtConstants.SCHEDULER_TYPE, Type.NO_ARGS,
							Const.INVOKESTATIC));
					// After swap the scheduler sits below the object, so the virtual call takes
					// the scheduler as receiver and the object as argument.
					InstructionList call = new InstructionList(InstructionConst.SWAP);
					call.append(factory.createInvoke(AxtConstants.CLASSNAME_SCHEDULER,
							op == Const.MONITORENTER ? AxtConstants.MONITOR_ENTER_METHOD_NAME
									: AxtConstants.MONITOR_EXIT_METHOD_NAME,
							Type.VOID, new Type[] { Type.OBJECT }, Const.INVOKEVIRTUAL));
					il.append(ih, call);
				} else if (op == Const.NEWARRAY) {
					named.add(((NEWARRAY) ih.getInstruction()).getType().getSignature());
				} else if (op == Const.ANEWARRAY) {
					// anewarray of java/lang/String yields "[Ljava/lang/String;", trimmed to
					// "[Ljava/lang/String"; of "[I" it yields "[[I".
					named.add(ConstantPoolEntryCreator.arrayName(new ArrayType(
							((ANEWARRAY) ih.getInstruction()).getType(cpg), 1)
							.getSignature()));
				}
			}
			// The inserted call sequence pushes one more word, so the stack limit is recomputed
			// before the method is rebuilt.
			mg.setMaxStack();
			cg.replaceMethod(m, mg.getMethod());
		}
		return cg.getJavaClass();
	}
}
