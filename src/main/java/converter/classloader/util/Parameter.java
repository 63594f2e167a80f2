/*
 * JAXB-bound settings holding the class path and the main class; each class path entry is a
 * repeated classPath element.
 */
package converter.classloader.util;

import javax.xml.bind.annotation.XmlElement;

public class Parameter {

	private String[] classPaths;
	private String mainClass;

	@XmlElement(name = "classPath")
	public String[] getClassPaths() {
		return classPaths;
	}

	public void setClassPaths(String[] classPaths) {
		this.classPaths = classPaths;
	}

	public String getMainClass() {
		return mainClass;
	}

	public void setMainClass(String mainClass) {
		this.mainClass = mainClass;
	}
}
