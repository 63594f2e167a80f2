/*
 * Holds the GCInfoInfo given at construction for the info section.
 */
package converter.axt.resolutioninfo;

public class AxtInfoSectionInfo {

	private GCInfoInfo gcInfoInfo;

	public AxtInfoSectionInfo(GCInfoInfo gcInfoInfo) {
		this.gcInfoInfo = gcInfoInfo;
	}
}
