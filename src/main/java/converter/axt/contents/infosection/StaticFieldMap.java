package converter.axt.contents.infosection;

/**
 * The static field slots, printed only: slot, class, field name, type.
 */
public class StaticFieldMap {

	private Object[][] rows;
	private int slots;

	public StaticFieldMap(Object[][] rows, int slots) {
		this.rows = rows;
		this.slots = slots;
	}

	public Object[] getStaticInformation() {
		return new Object[] { "Static field slots: " + slots + "\n" };
	}

	public Object[][] getPrintableContents() {
		return rows;
	}
}
