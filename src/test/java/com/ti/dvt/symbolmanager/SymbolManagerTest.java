/*
 * Drives TestSymbols.SymbolManager with an IDE, a CPU and symbol file entries set up by hand. The
 * tests check which packages exist, which files they hold and which manager events fire. Before
 * each test, a connected IDE lists one CPU whose file list is app.out, and that IDE becomes
 * current; a listener also records manager events as text. After each test the current IDE is
 * cleared, because it is held statically and would otherwise carry into the next test.
 */
package com.ti.dvt.symbolmanager;

import static com.ti.dvt.symbolmanager.TestSymbols.names;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDESymbolFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 1 to 4: file packages, CPU packages, the sync flag and events, through the manager.
 */
class SymbolManagerTest {
	private TestSymbols.SymbolManager m_manager = new TestSymbols.SymbolManager();
	/**
	 * Manager events in firing order, each as "manager <event>". A package's SYMBOLS_CHANGED
	 * arrives here as "manager 0".
	 */
	private ArrayList<String> m_asEvents = new ArrayList<String>();
	private IDE m_ide = new IDE();
	private IDECPU m_cpu = new IDECPU(m_ide, "C28xx_CPU1");

	@BeforeEach
	void playTheIDE() {
		m_manager.addEventListener(event -> m_asEvents.add("manager " + event));
		m_ide.setConnected(true);
		m_ide.setCPUList(m_cpu);
		m_cpu.setSymbolFileList(new IDESymbolFile("app.out", 0, 0));
		IDEAdapterManager.setCurrentIDE(m_ide);
	}

	@AfterEach
	void clearTheIDE() {
		// IDEAdapterManager keeps the current IDE statically, so clearing it keeps one test's IDE
		// out of the next.
		IDEAdapterManager.setCurrentIDE(null);
	}

	/**
	 * The manager's package for m_cpu, requested by CPU alone with no file names.
	 */
	private ISymbolPackage cpuPackage() {
		return m_manager.getSymbolPackage(null, m_cpu);
	}

	//--- job 1
	@Test
	void filePackageIsMadeOnceAndDropsFilesChangedOnDisk(@TempDir Path dir) throws Exception {
		// Runs with no current IDE, so only file packages are involved.
		IDEAdapterManager.setCurrentIDE(null);
		// A real one-byte file, so that its modification time can be changed below.
		String sChanging = Files.write(dir.resolve("a.out"), new byte[1]).toString();
		String[] aNames = { sChanging, " b.out " };
		// Only the first file gets a code offset, and missing offsets count as 0. The key keeps "
		// b.out " untrimmed, while the file name is trimmed.
		ISymbolPackage symbolPackage = m_manager.getSymbolPackage(aNames, new long[] { 256 }, null, null);

		assertEquals("[" + sChanging + ":256:0,  b.out :0:0]", symbolPackage.toString());
		assertEquals(sChanging + " b.out", names(symbolPackage.getSymbolFiles()));
		assertEquals(256, symbolPackage.getSymbolFiles()[0].getCodeOffset());
		ISymbolFile[] aBefore = symbolPackage.getSymbolFiles();

		// The same names with the offsets spelled out, including an explicit data offset of 0,
		// give the same package and the same file objects.
		assertSame(symbolPackage, m_manager.getSymbolPackage(aNames, new long[] { 256 }, new long[] { 0 }, null));
		assertArrayEquals(aBefore, symbolPackage.getSymbolFiles());

		// Setting the file's time a minute earlier than the loaded one marks it as changed. The
		// next request disposes that file and reloads it at the end of the list, while b.out keeps
		// its object.
		new File(sChanging).setLastModified(aBefore[0].lastModified() - 60000);
		assertSame(symbolPackage, m_manager.getSymbolPackage(aNames, new long[] { 256 }, null, null));
		// the changed file is dropped and, by the caller's loadSymbols, read again
		assertEquals("b.out " + sChanging, names(symbolPackage.getSymbolFiles()));
		assertNull(aBefore[0].getSymbolPackage());
		assertSame(aBefore[1], symbolPackage.getSymbolFiles()[0]);

		// the manager listens to its package
		((AbstractSymbolPackage)symbolPackage).fireEvent(ISymbolPackage.ISymbolPackageEventListener.SYMBOLS_CHANGED);
		assertEquals(Arrays.asList("manager 0"), m_asEvents);

		// getSymbolFiles with names gives the files of a separate package. The no-argument form
		// lists the files of every package, one package after another.
		assertEquals("c.out", names(m_manager.getSymbolFiles(new String[] { "c.out" }, null)));
		assertEquals("b.out " + sChanging + " c.out", names(m_manager.getSymbolFiles()));
	}

	@Test
	void packageKeyFillsMissingOffsetsAndNeedsAName() {
		// Offsets missing from shorter arrays count as 0, so {256} and {256, 0} with data {0, 0}
		// name the same package. No offsets at all means a code offset of 0, which is a different
		// package.
		ISymbolPackage symbolPackage = m_manager.getSymbolPackage(new String[] { "a.out", "b.out" }, new long[] { 256 }, null, null);
		assertSame(symbolPackage, m_manager.getSymbolPackage(new String[] { "a.out", "b.out" }, new long[] { 256, 0 }, new long[] { 0, 0 }, null));
		assertNotSame(symbolPackage, m_manager.getSymbolPackage(new String[] { "a.out", "b.out" }, null));

		// A blank name or no names give no package, and getSymbolFiles then gives an empty array
		// rather than null.
		assertNull(m_manager.getSymbolPackage(new String[] { "" }, null));
		assertNull(m_manager.getSymbolPackage(null, null));
		assertArrayEquals(new ISymbolFile[0], m_manager.getSymbolFiles(new String[] { "" }, null));
		// a CPU the IDE does not list gets no package
		assertNull(m_manager.getSymbolPackage(new String[] { "a.out" }, new IDECPU(m_ide, "other")));
	}

	//--- job 2
	@Test
	void cpuPackagesFollowTheIDEAndFilePackagesStay() {
		ISymbolPackage symbolPackage = cpuPackage();
		ISymbolPackage filePackage = m_manager.getSymbolPackage(new String[] { "a.out" }, null);
		assertEquals("C28xx_CPU1", symbolPackage.toString());
		assertEquals("app.out", names(symbolPackage.getSymbolFiles()));
		assertEquals(Arrays.asList(symbolPackage, filePackage), Arrays.asList(m_manager.getSymbolPackages()));

		// A new file list on the CPU is picked up at the next getSymbolPackage for that CPU,
		// without any event.
		m_cpu.setSymbolFileList(new IDESymbolFile("boot.out", 0, 0));
		assertEquals("boot.out", names(cpuPackage().getSymbolFiles()));

		// A different CPU object with the same name takes over the existing package instead of
		// causing a new one.
		IDECPU sameName = new IDECPU(m_ide, "C28xx_CPU1");
		m_ide.setCPUList(sameName);
		assertEquals(Arrays.asList(symbolPackage, filePackage), Arrays.asList(m_manager.getSymbolPackages()));
		assertSame(sameName, symbolPackage.getIDECPU());

		// With no CPUs listed, the CPU package leaves the manager and loses its CPU, while the
		// file package stays.
		m_ide.setCPUList();
		assertEquals(Arrays.asList(filePackage), Arrays.asList(m_manager.getSymbolPackages()));
		assertNull(symbolPackage.getIDECPU());
	}

	@Test
	void noIDEDisconnectedIDEOrNullCPUListChangeNothing() {
		ISymbolPackage symbolPackage = cpuPackage();
		// A null CPU list, a disconnected IDE and no IDE at all are each ignored: the package and
		// its CPU survive all three.
		m_ide.setCPUList((IDECPU[])null);
		assertSame(symbolPackage, m_manager.getSymbolPackages()[0]);
		m_ide.setCPUList();
		m_ide.setConnected(false);
		assertSame(symbolPackage, m_manager.getSymbolPackages()[0]);
		IDEAdapterManager.setCurrentIDE(null);
		assertSame(symbolPackage, m_manager.getSymbolPackages()[0]);
		assertSame(m_cpu, symbolPackage.getIDECPU());
	}

	//--- job 3
	@Test
	void syncFlagIsSetOnCPUPackagesOnlyAndStopsTheSync() {
		ISymbolPackage filePackage = m_manager.getSymbolPackage(new String[] { "a.out" }, null);
		ISymbolPackage symbolPackage = cpuPackage();
		// Turning sync off through the manager reaches CPU packages only; the file package keeps
		// reporting true.
		m_manager.setSyncWithIDE(false);
		assertTrue(filePackage.getSyncWithIDE());
		assertFalse(symbolPackage.getSyncWithIDE());
		assertFalse(m_manager.getSyncWithIDE());

		// While sync is off, neither a new file list nor CPU event 1 changes the files. Once it is
		// back on, event 0 loads boot.out.
		m_cpu.setSymbolFileList(new IDESymbolFile("boot.out", 0, 0));
		assertEquals("app.out", names(cpuPackage().getSymbolFiles()));
		m_cpu.fireEvent(1);
		assertEquals("app.out", names(symbolPackage.getSymbolFiles()));

		m_manager.setSyncWithIDE(true);
		assertTrue(m_manager.getSyncWithIDE());
		m_cpu.fireEvent(0);
		assertEquals("boot.out", names(symbolPackage.getSymbolFiles()));
	}

	@Test
	void syncIsOffWhenAnyCPUPackageHasItOff() {
		IDECPU second = new IDECPU(m_ide, "C28xx_CPU2");
		m_ide.setCPUList(m_cpu, second);
		// The manager's flag reads false as soon as any CPU package has it off, even though the
		// first CPU's package still has it on.
		m_manager.getSymbolPackage(null, second).setSyncWithIDE(false);
		assertTrue(cpuPackage().getSyncWithIDE());
		assertFalse(m_manager.getSyncWithIDE());
	}

	//--- job 4
	@Test
	void eventsResyncAndADisconnectDropsThePackage() {
		ISymbolPackage symbolPackage = cpuPackage();
		ISymbolFile appFile = symbolPackage.getSymbolFiles()[0];
		// Event 0 with an unchanged file list raises no manager event. Event 1 then reloads the
		// file as a new object and raises one.
		m_cpu.fireEvent(0);
		assertEquals(Arrays.asList(), m_asEvents);

		m_cpu.fireEvent(1);
		assertEquals(Arrays.asList("manager 0"), m_asEvents);
		assertNotSame(appFile, symbolPackage.getSymbolFiles()[0]);

		m_cpu.setSymbolFileList(new IDESymbolFile("boot.out", 0, 0));
		// IDE events 2 and 0 both resync from the CPU's current list, each with one manager event,
		// for 3 in all so far.
		m_ide.fireEvent(2, null);
		assertEquals("boot.out", names(symbolPackage.getSymbolFiles()));
		m_cpu.setSymbolFileList(new IDESymbolFile("app.out", 0, 0));
		m_ide.fireEvent(0, null);
		assertEquals("app.out", names(symbolPackage.getSymbolFiles()));
		assertEquals(3, m_asEvents.size());

		// Event 7 naming another CPU leaves this package alone. Event 1 naming this CPU disposes
		// it: its CPU and files are gone, one more manager event fires, and the next request makes
		// a new package.
		m_ide.fireEvent(7, "C28xx_CPU2");
		assertSame(m_cpu, symbolPackage.getIDECPU());
		m_ide.fireEvent(1, "C28xx_CPU1");
		assertEquals(4, m_asEvents.size());
		assertNull(symbolPackage.getIDECPU());
		assertEquals(0, symbolPackage.getSymbolFiles().length);
		assertNotSame(symbolPackage, cpuPackage());
	}

	@Test
	void aListenerRemovedDuringAFiringGoesWhenTheFiringEnds() {
		ArrayList<String> asHeard = new ArrayList<String>();
		// The first listener removes the second during each firing. The second still hears the
		// first firing but none after it, so it is recorded once.
		ISymbolManager.ISymbolManagerEventListener second = event -> asHeard.add("manager second");
		m_manager.addEventListener(event -> m_manager.removeEventListener(second));
		m_manager.addEventListener(second);
		m_manager.onSymbolPackageEvent(0, null);
		m_manager.onSymbolPackageEvent(0, null);
		assertEquals(Arrays.asList("manager second"), asHeard);

		// At package level "package last" is never recorded, not even on the first firing, because
		// its removal by the earlier listener already takes effect within that firing.
		AbstractSymbolPackage symbolPackage = (AbstractSymbolPackage)cpuPackage();
		ISymbolPackage.ISymbolPackageEventListener last = (event, source) -> asHeard.add("package last");
		symbolPackage.addEventListener((event, source) -> symbolPackage.removeEventListener(last));
		symbolPackage.addEventListener(last);
		symbolPackage.fireEvent(0);
		symbolPackage.fireEvent(0);
		assertEquals(Arrays.asList("manager second"), asHeard);
	}
}
