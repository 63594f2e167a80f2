/*
 * Unmarshals an AxtParameter from the XML file at the given path; any JAXB failure comes out as
 * JAXBException.
 */
package converter.parameter;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class AxtParameterParser {

	private String file;

	public AxtParameterParser(String file) {
		this.file = file;
	}

	public AxtParameter parse() throws JAXBException {
		return (AxtParameter) JAXBContext.newInstance(AxtParameter.class)
				.createUnmarshaller().unmarshal(new File(file));
	}
}
