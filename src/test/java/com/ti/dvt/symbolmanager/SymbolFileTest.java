/*
 * Checks how AbstractSymbolFile answers address queries from its caches, using the TestSymbols
 * helper file. Each test starts from a fresh empty file and adds symbols through the helper's add
 * or by calling cacheFunction directly, then asserts what lookups return. One test reaches the
 * private top symbol map by reflection to watch its size and eviction. The last two tests read
 * state ranges and section strings from data set on the helper file.
 */
package com.ti.dvt.symbolmanager;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Job 7: the address and function caches of AbstractSymbolFile, its state ranges and section
 * strings.
 */
class SymbolFileTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own empty file, with
	 * no package and zero offsets.
	 */
	private TestSymbols.SymbolFile m_file = new TestSymbols.SymbolFile(null, "a.out", 0, 0);

	//--- job 7
	@Test
	void cachesAnswerByAddress() {
		// The helper's add takes a name, address, end and function flag. counter has no end (-1)
		// and is data; main covers 0x100 up to 0x200 and is a function.
		ISymbol counter = m_file.add("counter", 0x2000, -1, false);
		ISymbol main = m_file.add("main", 0x100, 0x200, true);
		assertSame(counter, m_file.getBestSymbolByAddress(0x2000, false));
		assertSame(main, m_file.getBestSymbolByAddress(0x100, true));
		// Nothing sits at 0x2004, because an unsized data symbol at 0x2000 does not extend over
		// the addresses after it.
		assertNull(m_file.getBestSymbolByAddress(0x2004, false));

		assertSame(main, m_file.getFunctionSymbolByAddress(0x100, -1, false));
		// Function ranges include the start and exclude the end: 0x1FF is inside main, while 0x200
		// and 0xFF are not.
		assertSame(main, m_file.getFunctionSymbolByAddress(0x1FF, -1, false));
		assertNull(m_file.getFunctionSymbolByAddress(0x200, -1, false));
		assertNull(m_file.getFunctionSymbolByAddress(0xFF, -1, false));
	}

	@Test
	void functionsFoundFromStartToLastAddressInTopCacheAndAfterEviction() {
		// 101 functions of 0x80 at every 0x100: the first leaves the top cache
		for (int i = 0; i <= 100; i++) {
			// f_i covers i*0x100 up to i*0x100+0x80, leaving a 0x80 gap before the next function.
			// So f50 spans 0x3200 to 0x3280, and f100 spans 0x6400 to 0x6480.
			m_file.add("f" + i, i * 0x100, i * 0x100 + 0x80, true);
		}
		assertEquals("f0", m_file.getFunctionSymbolByAddress(0x7F, -1, false).getSymbolName());
		// 0x90 falls in the gap after f0 ends at 0x80, so no function is found.
		assertNull(m_file.getFunctionSymbolByAddress(0x90, -1, false));
		assertEquals("f1", m_file.getFunctionSymbolByAddress(0x100, -1, false).getSymbolName());
		// f0 is found again after its eviction, so function lookups do not depend on the top cache
		// alone.
		assertEquals("f0", m_file.getFunctionSymbolByAddress(0x40, -1, false).getSymbolName());
		assertNull(m_file.getFunctionSymbolByAddress(0x180, -1, false));
		assertEquals("f100", m_file.getFunctionSymbolByAddress(0x647F, -1, false).getSymbolName());
		assertEquals("f50", m_file.getFunctionSymbolByAddress(0x3240, -1, false).getSymbolName());
		assertNull(m_file.getFunctionSymbolByAddress(0x3280, -1, false));
	}

	@Test
	void oneAddressLoadAddressAndUndefinedFunctionsAreNotCached() {
		// A range of a single address, 0x100 to 0x101, is not cached.
		TestSymbols.Symbol single = new TestSymbols.Symbol(m_file, "single", 0x100, 0x101, true);
		m_file.cacheFunction(0x100, -1, single);
		// A function given a load address (0x8300) is not cached.
		m_file.cacheFunction(0x300, 0x8300, new TestSymbols.Symbol(m_file, "loaded", 0x300, 0x400, true));
		// An end of 0xFFFFFFFF counts as undefined, so "open" is not cached.
		m_file.cacheFunction(0x500, -1, new TestSymbols.Symbol(m_file, "open", 0x500, 0xFFFFFFFFL, true));
		// An end of -1 is undefined as well.
		m_file.cacheFunction(0x600, -1, new TestSymbols.Symbol(m_file, "unsized", 0x600, -1, true));
		// an "unknown" name without addresses has no lexical start: an empty range
		m_file.cacheFunction(0x700, -1, new TestSymbols.Symbol(m_file, "unknown_label", 0x700, -1, true));
		m_file.add("after", 0x800, 0x900, true);
		assertNull(m_file.getFunctionSymbolByAddress(0x100, -1, false));
		assertNull(m_file.getFunctionSymbolByAddress(0x300, -1, false));
		assertNull(m_file.getFunctionSymbolByAddress(0x500, -1, false));
		assertNull(m_file.getFunctionSymbolByAddress(0x600, -1, false));
		// 0x6FF lies between unsized at 0x600 and unknown_label at 0x700, so an unsized function
		// does not stretch to the next function's start.
		assertNull(m_file.getFunctionSymbolByAddress(0x6FF, -1, false));
		// An address is undefined when its low 32 bits are all ones, whatever the high half holds.
		// -1 and 0x12345678FFFFFFFF are undefined; 0xFFFFFFFE is not.
		assertTrue(m_file.isAddressUndefined(-1));
		assertTrue(m_file.isAddressUndefined(0x12345678FFFFFFFFL));
		assertFalse(m_file.isAddressUndefined(0xFFFFFFFEL));
	}

	@SuppressWarnings("unchecked")
	@Test
	void topSymbolCacheEvictsTheLeastRecentlyUsedAddressAtItsBound() throws Exception {
		// Reflection reaches the private map so its size and keys can be checked. This ties the
		// test to the field name m_TopSymbolMap.
		Field field = AbstractSymbolFile.class.getDeclaredField("m_TopSymbolMap");
		field.setAccessible(true);
		Map<Long, ISymbol> top = (Map<Long, ISymbol>)field.get(m_file);
		// Addresses 0 to 99 fill the top cache to 100 entries.
		for (int i = 0; i < 100; i++) {
			m_file.add("s" + i, i, -1, false);
		}
		assertEquals(100, top.size());
		// Reading address 0 makes it the most recently used entry. Adding s100 then evicts address
		// 1, the oldest untouched entry, and the size stays at 100.
		m_file.getBestSymbolByAddress(0, true);
		m_file.add("s100", 100, -1, false);
		assertEquals(100, top.size());
		assertTrue(top.containsKey(0L));
		assertFalse(top.containsKey(1L));
		// an evicted address is still found, and comes back into the top cache
		assertEquals("s1", m_file.getBestSymbolByAddress(1, true).getSymbolName());
		assertTrue(top.containsKey(1L));

		// past MAX_PERCENT of the whole map the top cache grows beyond MIN_CACHE
		for (int i = 101; i < 1200; i++) {
			m_file.add("s" + i, i, -1, false);
		}
		assertTrue(top.size() > 100 && top.size() <= 120, "top cache of " + top.size());
	}

	@Test
	void stateRangesFillLazilyAndGiveTheStateSize() {
		// Four ranges given as start, end and state triples; the fourth overlaps the third.
		m_file.m_anRanges = new long[][] { { 0x100, 0x200, 1 }, { 0x200, 0x300, 2 }, { 0x300, 0x400, 7 }, { 0x300, 0x380, 1 } };
		// Setting the ranges makes no cacheStateRange call. The first query makes exactly one, and
		// later queries do not repeat it.
		assertEquals(0, m_file.m_nCacheStateRangeCalls);
		assertEquals(4, m_file.getNumStateRange());
		// Arrays shorter than the range count are filled only as far as they reach: two starts,
		// two ends and three states.
		long[] anStart = new long[2];
		long[] anEnd = new long[2];
		int[] anState = new int[3];
		m_file.getStateRange(anStart, anEnd, anState);
		assertArrayEquals(new long[] { 0x100, 0x200 }, anStart);
		assertArrayEquals(new long[] { 0x200, 0x300 }, anEnd);
		assertArrayEquals(new int[] { 1, 2, 7 }, anState);
		assertEquals(1, m_file.m_nCacheStateRangeCalls);

		// State 1 gives a size of 16, states 2 and 7 give 32, and an address in no range (0x500)
		// also gives 32. 0x340 is covered by both the third and the fourth range, and the answer
		// 16 comes from the fourth range's state 1. 0x390 is only in the third range, so it gives
		// 32.
		assertEquals(16, m_file.getStateSizeAtAddr(0x1FF));
		assertEquals(32, m_file.getStateSizeAtAddr(0x200));
		assertEquals(16, m_file.getStateSizeAtAddr(0x340));
		assertEquals(32, m_file.getStateSizeAtAddr(0x390));
		assertEquals(32, m_file.getStateSizeAtAddr(0x500));
	}

	@Test
	void sectionStringsStopAtNulOr256BytesAndAddressFallsBackToLoad() {
		// A 300-character string, longer than the 256-byte read limit.
		StringBuilder sLong = new StringBuilder();
		while (sLong.length() < 300) {
			sLong.append("abcdefghij");
		}
		// "name\0rest" puts the NUL at 0x104 and "rest" at 0x105.
		m_file.addSection(".const", 0x100, "name\0rest");
		m_file.addSection(".long", 0x1000, sLong.toString());
		assertEquals("name", m_file.getSectionStringDataByAddress(0x100));
		assertEquals("rest", m_file.getSectionStringDataByAddress(0x105));
		// With no NUL in the first 256 bytes, the read stops at 256 characters.
		assertEquals(sLong.substring(0, 256), m_file.getSectionStringDataByAddress(0x1000));
		// Given a load address of 0x105, the string comes from there and not from 0x7000.
		assertEquals("rest", m_file.getSectionStringDataByAddress(0x7000, 0x105));
		// getAddress returns its first argument unless that is -1, in which case it returns the
		// second.
		assertEquals(0x20, m_file.getAddress(-1, 0x20));
		assertEquals(0x10, m_file.getAddress(0x10, 0x20));
	}
}
