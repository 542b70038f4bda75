package com.ti.dvt.symbolmanager;

/**
 * <code>ISymbolFile</code> defines all symbols from the specified symbol file.
 *
 */
public interface ISymbolFile {

	/**
	 * Keys for user function entries: a function's name and its start and end addresses.
	 */
	public static final String USER_FUNCTIONS = "userFunctions";

	public static final String USER_FUNCTION_NAME = "name";
	public static final String USER_START_ADDRESS = "startAddress";
	public static final String USER_END_ADDRESS = "endAddress";

	public String toString();

	/**
	 * Returns the symbol package this symbol file belongs to
	 * @return The symbol package
	 */
	public abstract ISymbolPackage getSymbolPackage();

	/**
	 * Returns name of symbol file
	 * @return symbol file name
	 */
	public abstract String getSymbolFileName();
	
	/**
	 * Returns last modified time of symbol file
	 * @return symbol file last modified time
	 */
	public long lastModified();

	/**
	 * Returns code offset of symbol file
	 * @return symbol file code offset
	 */
	public long getCodeOffset();

	/**
	 * Returns data offset of symbol file
	 * @return symbol file data offset
	 */
	public long getDataOffset();

	/**
	 * Returns Endian architecture value.
	 * @return true if file is big-endian, false otherwise	 
	 */
	public boolean isBigEndian();

	
	/**
	 * getStateRange fills the three caller-supplied arrays.
	 */
	public int getNumStateRange();
	public void getStateRange(long[] anStartAddresses, long[] anEndAddresses, int[] anStates);
	public int getStateSizeAtAddr(long nAddress);

	/**
	 * Returns the total number of symbols.
	 * @return Total number of symbols.
	 */
	public abstract int getNumberSymbols();

	/**
	 * Returns the symbol at specified index.
	 * @param index Index requested (from 0 to n-1).
	 * @return The symbol at the specified index.
	 */
	public abstract ISymbol getSymbolByIndex(int index);

	/**
	 * Returns the best symbol at the specified address.
	 * @param nAddress Address of the symbol to return.
	 * @param bExactMatch true if it needs to exactly match the passed address, false if looking in range
	 * @return The best symbol at the specified address.
	 */
	public abstract ISymbol getBestSymbolByAddress(long nAddress, boolean bExactMatch);

	/**
	 * Returns the best symbol at the specified address.
	 * @param nAddress Address of the symbol to return.
	 * @param bExactMatch true if it needs to exactly match the passed address, false if looking in range
	 * @param bGlobalPriority true if priority is given to global symbols
	 * @return The symbol at the specified address.
	 */
	public abstract ISymbol getBestSymbolByAddress(long nAddress, boolean bExactMatch, boolean bGlobalPriority);

	/**
	 * Returns all symbols at the specified address.
	 * @param nAddress Address of the symbol to return.
	 * @param bExactMatch true if it needs to exactly match the passed address, false if looking in range
	 * @return All symbols at the specified address.
	 */
	public abstract ISymbol[] getSymbolByAddress(long nAddress, boolean bExactMatch);

	/**
	 * Returns the symbol with the specified name.
	 * @param sName Name of the symbol to return.
	 * @return The symbol with the specified name.
	 */
	public abstract ISymbol getSymbolByName(String sName);

	/**
	 * Returns the function symbol with the specified address.
	 * @param nAddress Address of the function symbol to return.
	 * @param nLoadAddress relocated value
	 * @param bExactMatch true if it needs to exactly match the passed address for symbol, false if looking in range
	 * @return The function symbol with the specified address.
	 */
	public abstract ISymbol getFunctionSymbolByAddress(long nAddress, long nLoadAddress, boolean bExactMatch);

	/**
	 * Returns the function symbol with the specified name.
	 * @param sName Name of the function symbol to return.
	 * @return The function symbol with the specified name.
	 */
	public abstract ISymbol getFunctionSymbolByName(String sName);

	/**
	 * Returns an absolute address associated with the relative symbol address.
	 * @param nSymbolAddress Address of an associated symbol
	 * @param nOffset Relative offset of the symbol
	 */
	public abstract long getAddress(long nSymbolAddress, long nOffset);

	/**
	 * Addresses arriving from AbstractSymbolPackage are already cut to their low 32 bits, and the
	 * package calls the forms with a load address only when it is given one.
	 */
	public abstract String getSectionNameByAddress(long nAddress,boolean bExactMatch);
	public abstract String getSectionNameByAddress(long nAddress,long nLoadAddress,boolean bExactMatch);
	/**
	 * Returns the number of bytes read into anSectionData; the package treats a count above zero
	 * as a hit and stops searching.
	 */
	public abstract long getSectionDataByAddress(long nAddress, byte[] anSectionData);
	public abstract long getSectionDataByAddress(long nAddress,long nLoadAddress,byte[] anSectionData);
	public abstract String getSectionStringDataByAddress(long nAddress);
	public abstract String getSectionStringDataByAddress(long nAddress,long nLoadAddress);
	/**
	 * Section indices are local to this file, from 0 to getNumSections() - 1. The package converts
	 * its package-wide index before calling the accessors below.
	 */
	public abstract int getNumSections();
	public abstract long getSectionAddress( int index );
	public abstract long getSectionLoadAddress( int index );
	public abstract long getSectionLength( int index );
	public abstract String getSectionName( int index );
	public abstract boolean isCodeSection( int index );
	public abstract boolean isDataSection( int index );

}
