package com.ti.dvt.ideadapter;

/**
 * Stand-in for the host IDE's adapter: a symbol file that the IDE lists as loaded on a CPU, with
 * its code and data offsets.
 */
public class IDESymbolFile {
	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------
	private String m_sFileName;
	private long m_nCodeOffset;
	private long m_nDataOffset;

	//--------------------------------------------------------------------------
	// Instance Constructors
	//--------------------------------------------------------------------------
	public IDESymbolFile(String sFileName, long nCodeOffset, long nDataOffset) {
		m_sFileName = sFileName;
		m_nCodeOffset = nCodeOffset;
		m_nDataOffset = nDataOffset;
	}

	//--------------------------------------------------------------------------
	// Instance Methods
	//--------------------------------------------------------------------------
	public String getFileName() {
		return m_sFileName;
	}

	public long getCodeOffset() {
		return m_nCodeOffset;
	}

	public long getDataOffset() {
		return m_nDataOffset;
	}
}
