/*
 * Root element of the XML parameter file. It adds the output folder, the output file name and
 * main's string arguments to Parameter.
 */
package converter.parameter;

import converter.classloader.util.Parameter;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AxtParameter extends Parameter {

	private String targetPath;
	private String targetName;
	/**
	 * Starts empty, so a file without a mainArgument element still gives an array.
	 */
	private String[] mainArguments = new String[0];

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	@XmlElement(name = "mainArgument")
	public String[] getMainArguments() {
		return mainArguments;
	}

	public void setMainArguments(String[] mainArguments) {
		this.mainArguments = mainArguments;
	}
}
