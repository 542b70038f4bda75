/*
 * Stands in for the caller's side of the symbol manager with in-memory test classes: a manager
 * whose factory builds a test package, and a package that creates a test symbol file for any name
 * the base loader returns null for. A symbol file holds symbols in add order, byte sections at
 * fixed addresses, and state ranges that it copies into the base class's state cache and counts
 * each time. Lookups scan lists linearly, so the first match in add order wins. names joins a
 * package's file names for checks.
 */
package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDECPU;

import java.util.ArrayList;

/**
 * The caller's part, as small test subclasses of the four abstract classes that hold their symbols
 * and sections in memory.
 */
class TestSymbols {

	//--------------------------------------------------------------------------
	// Symbol
	//--------------------------------------------------------------------------
	static class Symbol extends AbstractSymbol {
		Symbol(ISymbolFile symbolFile, String sName, long nValue, long nEndAddress, boolean bFunction) {
			super(symbolFile);
			setSymbolName(sName);
			setAbsoluteValue(nValue);
			setEndAddress(nEndAddress);
			setFunction(bFunction);
		}
		public int getSectionNumber() {
			return 0;
		}
		public String getSectionName() {
			return null;
		}
	}

	//--------------------------------------------------------------------------
	// Symbol file: symbols, sections at an address with their data, state ranges
	//--------------------------------------------------------------------------
	static class SymbolFile extends AbstractSymbolFile {
		static {
			// A static initializer runs once, when the class is first initialized, and sets these
			// static fields of a supertype, so the values apply to every user of that type.
			m_nDisassembly_State_Size_e16Bit = 1;
			m_nDisassembly_State_Size_e32Bit = 2;
		}
		ArrayList<ISymbol> m_aSymbols = new ArrayList<ISymbol>();
		ArrayList<String> m_asSectionName = new ArrayList<String>();
		ArrayList<Long> m_anSectionAddress = new ArrayList<Long>();
		ArrayList<byte[]> m_aSectionData = new ArrayList<byte[]>();
		long[][] m_anRanges = new long[0][];
		/**
		 * Counts how often the base class asks for the state cache, so a test can see whether it
		 * was rebuilt or reused.
		 */
		int m_nCacheStateRangeCalls = 0;

		SymbolFile(ISymbolPackage symbolPackage, String sFileName, long nCodeOffset, long nDataOffset) {
			super(symbolPackage, sFileName, nCodeOffset, nDataOffset);
		}

		/** Adds a symbol and hands it to the caches; a function from nValue up to nEndAddress. */
		Symbol add(String sName, long nValue, long nEndAddress, boolean bFunction) {
			Symbol symbol = new Symbol(this, sName, nValue, nEndAddress, bFunction);
			m_aSymbols.add(symbol);
			// Every symbol is cached by its value, but only functions also go to the function
			// cache.
			cacheSymbol(nValue, symbol);
			if (bFunction) {
				cacheFunction(nValue, -1, symbol);
			}
			return symbol;
		}

		/** Adds a section; even sections are code, odd ones data. */
		void addSection(String sName, long nAddress, String sData) {
			m_asSectionName.add(sName);
			m_anSectionAddress.add(nAddress);
			// getBytes uses the platform charset, so ASCII text gives one byte per character and
			// the section length equals the string length.
			m_aSectionData.add(sData.getBytes());
		}

		/**
		 * Returns the first section, in add order, whose span [address, address + length) holds
		 * nAddress, or -1. With a section at 0x100 holding "abcd", 0x103 matches at offset 3 and
		 * 0x104 does not.
		 */
		private int findSection(long nAddress) {
			for (int i = 0; i < m_anSectionAddress.size(); i++) {
				long nOffset = nAddress - m_anSectionAddress.get(i);
				if (nOffset >= 0 && nOffset < m_aSectionData.get(i).length) {
					return i;
				}
			}
			return -1;
		}

		/** Each row of m_anRanges is start, end and state code. */
		protected void cacheStateRange() {
			m_nCacheStateRangeCalls++;
			m_nStateRange = m_anRanges.length;
			// The arrays are rebuilt at the size of m_anRanges on each call, so an empty
			// m_anRanges leaves zero ranges; each row needs at least three entries.
			m_anStateStart = new long[m_nStateRange];
			m_anStateEnd = new long[m_nStateRange];
			m_anState = new int[m_nStateRange];
			for (int i = 0; i < m_nStateRange; i++) {
				m_anStateStart[i] = m_anRanges[i][0];
				m_anStateEnd[i] = m_anRanges[i][1];
				m_anState[i] = (int)m_anRanges[i][2];
			}
		}

		public boolean isBigEndian() {
			return false;
		}
		public int getNumberSymbols() {
			return m_aSymbols.size();
		}
		public ISymbol getSymbolByIndex(int index) {
			return index < m_aSymbols.size() ? m_aSymbols.get(index) : null;
		}
		public ISymbol[] getSymbolByAddress(long nAddress, boolean bExactMatch) {
			ArrayList<ISymbol> aFound = new ArrayList<ISymbol>();
			for (ISymbol symbol : m_aSymbols) {
				// Only symbols whose absolute value equals nAddress are returned, and no match
				// gives null rather than an empty array.
				if (symbol.getAbsoluteValue() == nAddress) {
					aFound.add(symbol);
				}
			}
			return aFound.isEmpty() ? null : aFound.toArray(new ISymbol[0]);
		}
		public ISymbol getSymbolByName(String sName) {
			for (ISymbol symbol : m_aSymbols) {
				if (symbol.getSymbolName().equals(sName)) {
					return symbol;
				}
			}
			return null;
		}
		public ISymbol getFunctionSymbolByName(String sName) {
			ISymbol symbol = getSymbolByName(sName);
			return symbol != null && symbol.isFunction() ? symbol : null;
		}
		/** Looks at the load address when one is given. */
		public String getSectionNameByAddress(long nAddress, long nLoadAddress, boolean bExactMatch) {
			// A load address of -1 means none, and the run address is searched instead.
			int index = findSection((nLoadAddress != -1) ? nLoadAddress : nAddress);
			return index < 0 ? null : m_asSectionName.get(index);
		}
		/** Reads at the load address when one is given. */
		public long getSectionDataByAddress(long nAddress, long nLoadAddress, byte[] anSectionData) {
			nAddress = (nLoadAddress != -1) ? nLoadAddress : nAddress;
			int index = findSection(nAddress);
			if (index < 0) {
				return 0;
			}
			int nOffset = (int)(nAddress - m_anSectionAddress.get(index));
			// Copies no more than the buffer holds or the section has left. With a section at
			// 0x100 holding "abcd", address 0x102 and an 8-byte buffer give min(8, 4 - 2) = 2
			// bytes, "cd", and return 2.
			int nLength = Math.min(anSectionData.length, m_aSectionData.get(index).length - nOffset);
			System.arraycopy(m_aSectionData.get(index), nOffset, anSectionData, 0, nLength);
			return nLength;
		}
		public int getNumSections() {
			return m_asSectionName.size();
		}
		public long getSectionAddress(int index) {
			return m_anSectionAddress.get(index);
		}
		public long getSectionLoadAddress(int index) {
			// The load address is always one above the section's address, so the two differ for
			// every section.
			return m_anSectionAddress.get(index) + 1;
		}
		public long getSectionLength(int index) {
			return m_aSectionData.get(index).length;
		}
		public String getSectionName(int index) {
			return m_asSectionName.get(index);
		}
		public boolean isCodeSection(int index) {
			return index % 2 == 0;
		}
		public boolean isDataSection(int index) {
			return index % 2 == 1;
		}
	}

	//--------------------------------------------------------------------------
	// Symbol package: loads any name, in memory
	//--------------------------------------------------------------------------
	static class SymbolPackage extends AbstractSymbolPackage {
		SymbolPackage(ISymbolManager symbolManager, String[] aFileNames, IDECPU cpu) {
			super(symbolManager, aFileNames, cpu);
		}
		public ISymbolFile loadSymbols(String sFileName, long nCodeOffset, long nDataOffset) {
			// The base loader is asked first; only when it returns null is a new test file created
			// and appended, so any file name loads.
			ISymbolFile symbolFile = super.loadSymbols(sFileName, nCodeOffset, nDataOffset);
			if (symbolFile == null) {
				symbolFile = new SymbolFile(this, sFileName, nCodeOffset, nDataOffset);
				m_aSymbolFiles.add(symbolFile);
			}
			return symbolFile;
		}
		SymbolFile file(int index) {
			return (SymbolFile)m_aSymbolFiles.get(index);
		}
	}

	//--------------------------------------------------------------------------
	// Symbol manager
	//--------------------------------------------------------------------------
	static class SymbolManager extends AbstractSymbolManager {
		protected ISymbolPackage createSymbolPackage(String[] aFileNames, IDECPU cpu) {
			// The base manager builds its packages through this factory, so every package it makes
			// is a test package.
			return new SymbolPackage(this, aFileNames, cpu);
		}
	}

	/** The names of the files of a package, in load order. */
	static String names(ISymbolFile[] aSymbolFiles) {
		StringBuilder sNames = new StringBuilder();
		for (ISymbolFile symbolFile : aSymbolFiles) {
			// A space goes before every name but the first, so an empty array gives an empty
			// string.
			sNames.append(sNames.length() > 0 ? " " : "").append(symbolFile.getSymbolFileName());
		}
		return sNames.toString();
	}
}
