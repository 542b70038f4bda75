/*
 * Checks how a package of two helper files answers symbol and section queries by asking its files
 * in order and mapping package-wide indexes onto them. It also checks how the package loads,
 * removes and disposes files and how it follows a CPU it is built with. The fields build a fresh
 * manager and package for each test and keep the package's two files, so symbols and sections can
 * be added to them directly.
 */
package com.ti.dvt.symbolmanager;

import static com.ti.dvt.symbolmanager.TestSymbols.names;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDESymbolFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * Jobs 5, 6 and 9: queries across the files of a package, and its housekeeping.
 */
class SymbolPackageTest {
	private TestSymbols.SymbolManager m_manager = new TestSymbols.SymbolManager();
	/**
	 * file(0) and file(1) are a.out and b.out, in the order the names were given.
	 */
	private TestSymbols.SymbolPackage m_package = (TestSymbols.SymbolPackage)m_manager.getSymbolPackage(new String[] { "a.out", "b.out" }, null);
	private TestSymbols.SymbolFile m_first = m_package.file(0);
	private TestSymbols.SymbolFile m_second = m_package.file(1);

	//--- job 5
	@Test
	void symbolQueriesTakeTheFirstFileThatAnswers() {
		ISymbol main = m_first.add("main", 0x100, 0x180, true);
		// counter sits at 0xFFFFF000, whose sign-extended 64-bit form is -4096, used at the end.
		ISymbol counter = m_first.add("counter", 0xFFFFF000L, -1, false);
		ISymbol secondMain = m_second.add("main", 0x900, 0x980, true);
		ISymbol isr = m_second.add("isr", 0x300, 0x340, true);
		ISymbol third = m_second.add("third", 0x400, -1, false);

		assertSame(main, m_package.getSymbolByIndex(0));
		// the package-wide index goes on into the second file after the first file's 2 symbols
		assertSame(secondMain, m_package.getSymbolByIndex(2));
		// a.out has two symbols, so package indexes 2 to 4 are b.out's and 4 is third. Index 5 is
		// past all five symbols and gives null.
		assertSame(third, m_package.getSymbolByIndex(4));
		assertNull(m_package.getSymbolByIndex(5));
		// Both files hold main; a.out is asked first and answers.
		assertSame(main, m_package.getSymbolByName("main"));
		assertSame(isr, m_package.getFunctionSymbolByName("isr"));
		// isr is a function in b.out, while third is data, so no function is returned for it.
		assertNull(m_package.getFunctionSymbolByName("third"));
		assertSame(isr, m_package.getBestSymbolByAddress(0x300, true));
		assertArrayEquals(new ISymbol[] { isr }, m_package.getSymbolByAddress(0x300, true));
		assertSame(isr, m_package.getFunctionSymbolByAddress(0x33F, -1, false));
		assertEquals(5, m_package.getNumberSymbols());

		// a sign-extended address is cut to its low 32 bits
		assertSame(counter, m_package.getBestSymbolByAddress(-4096, true, true));
		assertArrayEquals(new ISymbol[] { counter }, m_package.getSymbolByAddress(-4096, true));
		// 0xFFFFFFFF00000140 cuts to 0x140, which lies inside main's range of 0x100 to 0x180.
		assertSame(main, m_package.getFunctionSymbolByAddress(0xFFFFFFFF00000140L, -1, false));
	}

	//--- job 6
	@Test
	void sectionQueriesMapThePackageIndexOntoTheFiles() {
		// Sections 0 and 1 belong to a.out and section 2 to b.out, so package index 2 maps to
		// b.out's first section.
		m_first.addSection(".text", 0x100, "code");
		m_first.addSection(".bss", 0x200, "\0\0");
		m_second.addSection(".const", 0x400, "hello\0world");

		assertEquals(3, m_package.getNumSections());
		assertSame(m_second, m_package.getSection(2));
		assertEquals(0x400, m_package.getSectionAddress(2));
		// The helper file gives .const a load address of 0x401 and a length of 11, the length of
		// "hello\0world".
		assertEquals(0x401, m_package.getSectionLoadAddress(2));
		assertEquals(11, m_package.getSectionLength(2));
		assertEquals(".const", m_package.getSectionName(2));
		// The code and data flags come from the helper file: .const counts as code, and .bss as
		// data.
		assertTrue(m_package.isCodeSection(2));
		assertTrue(m_package.isDataSection(1));
		assertFalse(m_package.isDataSection(2));

		// Index 3 is past the three sections, so every section query gives 0, null or false
		// instead of failing.
		assertNull(m_package.getSection(3));
		assertEquals(0, m_package.getSectionAddress(3));
		assertEquals(0, m_package.getSectionLoadAddress(3));
		assertEquals(0, m_package.getSectionLength(3));
		assertNull(m_package.getSectionName(3));
		assertFalse(m_package.isCodeSection(3));
		assertFalse(m_package.isDataSection(3));

		// The sign-extended address cuts to 0x406, which lies inside .const at 0x400.
		assertEquals(".const", m_package.getSectionNameByAddress(0xFFFFFFFF00000406L, false));
		byte[] anData = new byte[4];
		// The four bytes from 0x406, "worl", fill the whole buffer and 4 is returned. An address
		// in no section gives 0.
		assertEquals(4, m_package.getSectionDataByAddress(0x406, anData));
		assertEquals("worl", new String(anData));
		assertEquals(0, m_package.getSectionDataByAddress(0x500, anData));
		// String reads stop at the NUL, so 0x400 gives "hello".
		assertEquals("hello", m_package.getSectionStringDataByAddress(0x400));
		assertEquals("code", m_package.getSectionStringDataByAddress(0x100));
		// a given load address reaches the files' forms that take one
		assertEquals(".const", m_package.getSectionNameByAddress(0x100, 0x406, false));
		assertEquals(4, m_package.getSectionDataByAddress(0x100, 0x406, anData));
		assertEquals("worl", new String(anData));
		assertEquals("world", m_package.getSectionStringDataByAddress(0x100, 0x406));
	}

	//--- job 9
	@Test
	void housekeepingLoadsRemovesAndDisposesFiles() throws Exception {
		ISymbolFile other = new TestSymbols.SymbolFile(null, "c.out", 16, 32);
		// A file object made without a package is loaded, and the result keeps its name and
		// offsets.
		ISymbolFile loaded = m_package.loadSymbols(other);
		assertEquals("c.out", loaded.getSymbolFileName());
		assertEquals(16, loaded.getCodeOffset());
		assertEquals(32, loaded.getDataOffset());
		// Loading "C.OUT" with the same offsets returns the c.out already loaded, so the name
		// match ignores case.
		assertSame(loaded, m_package.loadSymbols("C.OUT", 16, 32));

		// Removing a file clears its link to the package, and removeAllSymbolFiles does the same
		// for every file that remains.
		m_package.removeSymbolFile(m_first);
		assertNull(m_first.getSymbolPackage());
		assertEquals("b.out c.out", names(m_package.getSymbolFiles()));
		m_package.removeAllSymbolFiles();
		assertNull(m_second.getSymbolPackage());
		assertEquals(0, m_package.getSymbolFiles().length);

		m_package.setGenFunction(true);
		assertTrue(m_package.isGenFunction());
		Element functions = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement(ISymbolFile.USER_FUNCTIONS);
		m_package.setFunctionsNode(functions);
		assertSame(functions, m_package.getUserFunctionsNode());

		// toString still gives the name key after all files are gone. A package with no names and
		// no CPU gives null.
		assertEquals("[a.out:0:0, b.out:0:0]", m_package.toString());
		assertNull(new TestSymbols.SymbolPackage(m_manager, null, null).toString());
	}

	@Test
	void aNewCPUDropsTheFilesAndDisposeUnregisters() {
		IDE ide = new IDE();
		IDECPU cpu = new IDECPU(ide, "CPU1");
		IDECPU next = new IDECPU(ide, "CPU2");
		next.setSymbolFileList(new IDESymbolFile("boot.out", 0, 0));
		// A package built directly for CPU1 with no names; its toString is the CPU's name.
		TestSymbols.SymbolPackage symbolPackage = new TestSymbols.SymbolPackage(m_manager, null, cpu);
		assertEquals("CPU1", symbolPackage.toString());
		ISymbolFile app = symbolPackage.loadSymbols("app.out", 0, 0);

		// Switching the CPU drops the loaded files, and the new CPU's event 0 then loads its own
		// list.
		symbolPackage.setIDECPU(next);
		assertNull(app.getSymbolPackage());
		assertEquals(0, symbolPackage.getSymbolFiles().length);
		next.fireEvent(0);
		assertEquals("boot.out", names(symbolPackage.getSymbolFiles()));

		// once disposed, the package hears neither the IDE nor the CPU: it would throw without a CPU
		symbolPackage.dispose();
		assertNull(symbolPackage.getIDECPU());
		// None of IDE event 7, CPU2's event 1 or CPU1's event 1 refills the files.
		ide.fireEvent(7, "CPU2");
		next.fireEvent(1);
		cpu.fireEvent(1);
		assertEquals(0, symbolPackage.getSymbolFiles().length);
	}
}
