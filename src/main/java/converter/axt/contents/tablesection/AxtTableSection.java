package converter.axt.contents.tablesection;

import converter.axt.resolutioninfo.AxtTableSectionInfo;

/**
 * The tables of the image in header order: CTI names, class table, method table, static method
 * table, exception table, implemented interfaces, interface table.
 */
public class AxtTableSection {

	private byte[][] tables;
	private AxtTableSectionInfo info;

	public AxtTableSection(byte[][] tables, AxtTableSectionInfo info) {
		this.tables = tables;
		this.info = info;
	}

	public byte[][] getTables() {
		return tables;
	}

	public AxtTableSectionInfo getInfo() {
		return info;
	}
}
