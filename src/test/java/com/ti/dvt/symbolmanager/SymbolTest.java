/*
 * Checks AbstractSymbol through the helper symbol, on a fresh a.out file for each test. One test
 * reads end addresses and lexical scopes both from names of the form unknown_<start>_<last>_ and
 * from explicit start and end addresses. The other caches function line entries and looks up the
 * entry nearest an address.
 */
package com.ti.dvt.symbolmanager;

import static org.junit.jupiter.api.Assertions.*;

import com.ti.dvt.symbolmanager.ISymbol.FunctionLineInfo;

import org.junit.jupiter.api.Test;

/**
 * Job 8: AbstractSymbol's end address, lexical scope and function line info.
 */
class SymbolTest {
	private TestSymbols.SymbolFile m_file = new TestSymbols.SymbolFile(null, "a.out", 0, 0);

	/**
	 * getLexicalScopes writes into the caller's arrays. The end returned is -1 when the symbol has
	 * no known end.
	 */
	private static long endOfScope(ISymbol symbol) {
		long[] anStart = new long[1];
		long[] anEnd = new long[1];
		symbol.getLexicalScopes(anStart, anEnd);
		return anEnd[0];
	}

	//--- job 8
	@Test
	void unknownNameGivesTheEndAndTheLexicalScope() {
		// "unknown_0x100_0x1ff_" gives a last address of 0x1FF, so the end address is 0x1FF and
		// the scope ends one past it, at 0x200. Asking for the scope again after getEndAddress
		// gives the same 0x200.
		TestSymbols.Symbol unknown = new TestSymbols.Symbol(m_file, "unknown_0x100_0x1ff_", 0x100, -1, true);
		assertEquals(1, unknown.getNumLocationRanges());
		assertEquals(0x200, endOfScope(unknown));
		assertEquals(0x1FF, unknown.getEndAddress());
		assertEquals(0x200, endOfScope(unknown));
		// with no "_" after the last address the end stays unknown
		assertEquals(-1, new TestSymbols.Symbol(m_file, "unknown_0x100_0x1ff", 0x100, -1, true).getEndAddress());
		// The end parsed from the name lets the function cache place unknown, so 0x1FF finds it.
		m_file.cacheFunction(0x100, -1, unknown);
		assertSame(unknown, m_file.getFunctionSymbolByAddress(0x1FF, -1, false));

		// A plain name needs both a start and an end to have a location range; missing either
		// gives -1.
		assertEquals(-1, new TestSymbols.Symbol(m_file, "main", 0x100, -1, true).getNumLocationRanges());
		assertEquals(-1, new TestSymbols.Symbol(m_file, "main", -1, 0x200, true).getNumLocationRanges());
		TestSymbols.Symbol named = new TestSymbols.Symbol(m_file, "main", 0x100, 0x200, true);
		assertEquals(1, named.getNumLocationRanges());
		assertEquals(0x200, endOfScope(named));
		assertEquals(-1, endOfScope(new TestSymbols.Symbol(m_file, "main", 0x100, -1, true)));
	}

	@Test
	void lineInfoNearAnAddressTakesTheEntryAtOrBefore() {
		TestSymbols.Symbol main = new TestSymbols.Symbol(m_file, "main", 0x10, 0x40, true);
		// With no line info cached yet, the lookup gives null.
		assertNull(main.getFunctionLineInfoNearAddress(0x10));
		FunctionLineInfo[] aLines = {
				new FunctionLineInfo("main.c", 0x10, 1, 0),
				new FunctionLineInfo("main.c", 0x20, 2, 0),
				new FunctionLineInfo("main.c", 0x30, 3, 0) };
		main.cacheFunctionLineInfo(aLines);
		assertSame(aLines[1], main.getFunctionLineInfoNearAddress(0x20));
		assertSame(aLines[1], main.getFunctionLineInfoNearAddress(0x25));
		assertSame(aLines[0], main.getFunctionLineInfoNearAddress(0x05));
		assertSame(aLines[2], main.getFunctionLineInfoNearAddress(0x40));

		// Replacing entry 1 in the caller's array after caching changes what 0x35 returns, to the
		// first entry.
		aLines[1] = new FunctionLineInfo(null, 0x20, 0, 0);
		assertSame(aLines[0], main.getFunctionLineInfoNearAddress(0x35));
		// An empty array counts as having no line info.
		main.cacheFunctionLineInfo(new FunctionLineInfo[0]);
		assertNull(main.getFunctionLineInfoNearAddress(0x10));

		// dispose drops both the link to the file and the cached line info.
		main.dispose();
		assertNull(main.getSymbolFile());
		assertNull(main.getFunctionLineInfo());
	}
}
