/*
 * Declares what a symbol reports, namely its file, name, value, size, scope flags, section,
 * lexical scopes and source lines, with naming constants for unknown symbols and a holder for one
 * line-table entry.
 */
package com.ti.dvt.symbolmanager;

/**
 * Interface of a symbol
 *
 * 
 */
public interface ISymbol {
	public static final String UNKNOWN = "unknown";
	public static final String UNKNOWN_ADDRESS_PREFIX = "0x";
	public static final String UNKNOWN_SEPARATOR = "_";

	/**
	 * Returns the string representation of the symbol.
	 * @return The string representation of the symbol.
	 */
	public String toString();

	public ISymbolFile getSymbolFile();
	
	public String getSymbolName();
	public String getFullSignature();
	public long getAbsoluteValue();
	public int getBitSize();
	public boolean isGlobal();
	public boolean isFunction();
	public int getSectionNumber();
	public String getSectionName();
	public int getNumLocationRanges();
	/**
	 * Fills the two caller-supplied arrays in place rather than returning new ones.
	 */
	public void getLexicalScopes(long[] anStartAddresses, long[] anEndAddresses);
	public boolean isLibrary();
	public boolean isInlined();
	public boolean isTrampoline();
	public FunctionLineInfo[] getFunctionLineInfo();
	public FunctionLineInfo getFunctionLineInfoNearAddress(long nAddress);

	public class FunctionLineInfo {
		/**
		 * Starts null, and no member here ever assigns it, so getModule returns null for every
		 * instance.
		 */
		private String m_sModule = null;
		private String m_sFileName;
		private long m_nLineAddress;
		private long m_nLineNumber;
		private long m_nColumnNumber;

		/**
		 * Stores the four values as given, with no checks; without setters, an entry cannot change
		 * after construction.
		 */
		public FunctionLineInfo(String sFileName, long nLineAddress, long nLineNumber, long nColumnNumber) {
			m_sFileName = sFileName;
			m_nLineAddress = nLineAddress;
			m_nLineNumber = nLineNumber;
			m_nColumnNumber = nColumnNumber;
		}
		public String getModule() {
			return m_sModule;
		}
		public String getFileName() {
			return m_sFileName;
		}
		public long getLineAddress() {
			return m_nLineAddress;
		}
		public long getLineNumber() {
			return m_nLineNumber;
		}
		public long getColummNumber() {
			return m_nColumnNumber;
		}
	}
}
