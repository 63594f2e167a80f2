/*
 * Mutable holder for three integer header values, codeOffset, startAmti and startByteCode, filled
 * by the three-argument constructor or the setters without any range checks.
 */
package de.pellevel.ide.debugger.axtinfo;

public class HeaderInfo {
	
	private int codeOffset;

	private int startAmti;

	private int startByteCode;
	
	/**
	 * Leaves all three values at the int default of 0 until the setters assign them.
	 */
	public HeaderInfo(){
		
	}

	public HeaderInfo(int codeOffset, int startAmti, int startByteCode) {
		super();
		this.codeOffset = codeOffset;
		this.startAmti = startAmti;
		this.startByteCode = startByteCode;
	}

	public int getCodeOffset() {
		return codeOffset;
	}

	public void setCodeOffset(int codeOffset) {
		this.codeOffset = codeOffset;
	}

	public int getStartAmti() {
		return startAmti;
	}

	public void setStartAmti(int startAmti) {
		this.startAmti = startAmti;
	}

	public int getStartByteCode() {
		return startByteCode;
	}

	public void setStartByteCode(int startByteCode) {
		this.startByteCode = startByteCode;
	}	
	
}
