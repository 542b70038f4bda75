/*
 * Implements a symbol file, a package and a manager over plain-text symbol listings, then drives
 * them from main in three phases. The manager builds a ListingPackage through createSymbolPackage.
 * That package's loadSymbols first asks its base class and otherwise parses a ListingFile, which
 * fills the inherited address and function caches as it reads. main loads the files named on the
 * command line and answers address and name queries read from standard input until end of input.
 * It then builds an IDE with one CPU listing the same files, fires CPU and IDE events, and prints
 * the package list after each step.
 */
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDESymbolFile;
import com.ti.dvt.symbolmanager.AbstractSymbol;
import com.ti.dvt.symbolmanager.AbstractSymbolFile;
import com.ti.dvt.symbolmanager.AbstractSymbolManager;
import com.ti.dvt.symbolmanager.AbstractSymbolPackage;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolFile;
import com.ti.dvt.symbolmanager.ISymbolManager;
import com.ti.dvt.symbolmanager.ISymbolPackage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * The caller's part of the symbol manager: symbols read from listings that
 * `nm -S --defined-only` prints, queried from standard input, then a CPU package that appears,
 * syncs and goes as the IDE stand-in from stubs/ plays the IDE.
 *
 * mvn -q compile && java -cp target/classes examples/SymbolManagerExample.java prog.sym [more.sym ...]
 */
public class SymbolManagerExample {

	//--------------------------------------------------------------------------
	// A symbol of a listing
	//--------------------------------------------------------------------------
	static class ListingSymbol extends AbstractSymbol {
		/**
		 * Stores the parsed values through the base class setters; nEndAddress is -1 when the
		 * listing line gave no size, the value main later reads as "no size".
		 */
		ListingSymbol(ISymbolFile symbolFile, String sName, long nAddress, long nEndAddress, boolean bFunction, boolean bGlobal) {
			super(symbolFile);
			setSymbolName(sName);
			setAbsoluteValue(nAddress);
			setEndAddress(nEndAddress);
			setFunction(bFunction);
			setGlobal(bGlobal);
		}
		/**
		 * Listings carry no sections, so every symbol reports section 0 and no section name.
		 */
		public int getSectionNumber() {
			return 0;
		}
		public String getSectionName() {
			return null;
		}
	}

	//--------------------------------------------------------------------------
	// A listing: lines "address [size] type name" in hex; no sections, no state ranges
	//--------------------------------------------------------------------------
	static class ListingFile extends AbstractSymbolFile {
		/**
		 * Symbols in file order. The index, name and address lookups below scan this list
		 * linearly, while the inherited caches hold the same symbols keyed by address.
		 */
		private ArrayList<ISymbol> m_aSymbols = new ArrayList<ISymbol>();

		/**
		 * Each line is split on whitespace. Three fields are address, type and name; four or more
		 * are address, size, type and name, and the name is always the last field. Lines with
		 * fewer than three fields are skipped. A field that is not hex makes parseUnsignedLong
		 * throw NumberFormatException, which is unchecked and so is not caught by the IOException
		 * handler in loadSymbols.
		 */
		ListingFile(ISymbolPackage symbolPackage, String sFileName, long nCodeOffset, long nDataOffset) throws IOException {
			super(symbolPackage, sFileName, nCodeOffset, nDataOffset);
			for (String sLine : Files.readAllLines(Paths.get(sFileName))) {
				String[] asField = sLine.trim().split("\\s+");
				if (asField.length < 3) {
					continue;
				}
				// For example, "00000100 00000080 T main" gives bSized true, type 'T' and size
				// 0x80, while "00002000 B counter" gives bSized false and type 'B'.
				boolean bSized = asField.length > 3;
				char type = asField[bSized ? 2 : 1].charAt(0);
				// Only text symbols, 'T' or 't', count as functions. The case of the letter
				// decides global, since nm prints global symbols in upper case.
				boolean bFunction = type == 'T' || type == 't';
				long nSize = bSized ? Long.parseUnsignedLong(asField[1], 16) : 0;
				// Code symbols are shifted by the code offset and all others by the data offset.
				// With a code offset of 0x1000, "T main" at 0x100 lands at 0x1100.
				long nAddress = Long.parseUnsignedLong(asField[0], 16) + (bFunction ? nCodeOffset : nDataOffset);
				// The end is address plus size and is exclusive: size 0x80 at 0x1100 gives an end
				// of 0x1180. Unsized symbols get -1.
				ListingSymbol symbol = new ListingSymbol(this, asField[asField.length - 1], nAddress,
						bSized ? nAddress + nSize : -1, bFunction, Character.isUpperCase(type));
				m_aSymbols.add(symbol);
				// Enters the symbol into the inherited address cache, which answers
				// getBestSymbolByAddress.
				cacheSymbol(nAddress, symbol);
				// Only functions with a size enter the function cache, because a range needs an
				// end. The -1 passes no load address.
				if (bFunction && nSize > 0) {
					cacheFunction(nAddress, -1, symbol);
				}
			}
		}

		/**
		 * Listings have no state ranges, so the inherited fields are set to zero ranges and empty
		 * arrays. The base class calls this when state ranges are first asked for.
		 */
		protected void cacheStateRange() {
			m_nStateRange = 0;
			m_anStateStart = new long[0];
			m_anStateEnd = new long[0];
			m_anState = new int[0];
		}
		public boolean isBigEndian() {
			return false;
		}
		public int getNumberSymbols() {
			return m_aSymbols.size();
		}
		/**
		 * Any index at or past the end gives null.
		 */
		public ISymbol getSymbolByIndex(int index) {
			return index < m_aSymbols.size() ? m_aSymbols.get(index) : null;
		}
		/**
		 * Returns every symbol whose address equals nAddress, in file order, or null rather than
		 * an empty array when none does.
		 */
		public ISymbol[] getSymbolByAddress(long nAddress, boolean bExactMatch) {
			ArrayList<ISymbol> aFound = new ArrayList<ISymbol>();
			for (ISymbol symbol : m_aSymbols) {
				if (symbol.getAbsoluteValue() == nAddress) {
					aFound.add(symbol);
				}
			}
			return aFound.isEmpty() ? null : aFound.toArray(new ISymbol[0]);
		}
		/**
		 * Name matching is exact and case-sensitive. When a name appears twice, the earlier symbol
		 * is returned.
		 */
		public ISymbol getSymbolByName(String sName) {
			for (ISymbol symbol : m_aSymbols) {
				if (symbol.getSymbolName().equals(sName)) {
					return symbol;
				}
			}
			return null;
		}
		/**
		 * A name that belongs to a data symbol gives null; no later function with the same name is
		 * looked for.
		 */
		public ISymbol getFunctionSymbolByName(String sName) {
			ISymbol symbol = getSymbolByName(sName);
			return (symbol != null && symbol.isFunction()) ? symbol : null;
		}
		/**
		 * All section queries report no sections, in keeping with getNumSections returning 0.
		 */
		public String getSectionNameByAddress(long nAddress, long nLoadAddress, boolean bExactMatch) {
			return null;
		}
		public long getSectionDataByAddress(long nAddress, long nLoadAddress, byte[] anSectionData) {
			return 0;
		}
		public int getNumSections() {
			return 0;
		}
		public long getSectionAddress(int index) {
			return 0;
		}
		public long getSectionLoadAddress(int index) {
			return 0;
		}
		public long getSectionLength(int index) {
			return 0;
		}
		public String getSectionName(int index) {
			return null;
		}
		public boolean isCodeSection(int index) {
			return false;
		}
		public boolean isDataSection(int index) {
			return false;
		}
	}

	//--------------------------------------------------------------------------
	// Package and manager
	//--------------------------------------------------------------------------
	static class ListingPackage extends AbstractSymbolPackage {
		ListingPackage(ISymbolManager symbolManager, String[] aFileNames, IDECPU cpu) {
			super(symbolManager, aFileNames, cpu);
		}
		/**
		 * A non-null result from the base class is returned as it is, without parsing. Otherwise
		 * the file is parsed here and appended to m_aSymbolFiles. A file that can't be read gives
		 * null and is not added, so the package simply lacks it.
		 */
		public ISymbolFile loadSymbols(String sFileName, long nCodeOffset, long nDataOffset) {
			ISymbolFile symbolFile = super.loadSymbols(sFileName, nCodeOffset, nDataOffset);
			if (symbolFile == null) {
				try {
					symbolFile = new ListingFile(this, sFileName, nCodeOffset, nDataOffset);
				} catch (IOException e) {
					return null;
				}
				m_aSymbolFiles.add(symbolFile);
			}
			return symbolFile;
		}
	}

	static class ListingManager extends AbstractSymbolManager {
		/**
		 * The inherited manager uses this factory for each new package, so every package it makes
		 * is a ListingPackage.
		 */
		protected ISymbolPackage createSymbolPackage(String[] aFileNames, IDECPU cpu) {
			return new ListingPackage(this, aFileNames, cpu);
		}
	}

	//--------------------------------------------------------------------------
	// main
	//--------------------------------------------------------------------------
	private static String hex(long nValue) {
		// Long.toHexString prints the unsigned form, so -1 shows as 0xffffffffffffffff.
		return "0x" + Long.toHexString(nValue);
	}

	/**
	 * A package's toString gives its file key or its CPU name, so each line shows which kind of
	 * package it is.
	 */
	private static void printPackages(ISymbolManager manager) {
		System.out.println("packages:");
		for (ISymbolPackage symbolPackage : manager.getSymbolPackages()) {
			System.out.println("  " + symbolPackage + ": " + symbolPackage.getSymbolFiles().length + " files, "
					+ symbolPackage.getNumberSymbols() + " symbols");
		}
	}

	public static void main(String[] asArgs) throws IOException {
		ISymbolManager manager = new ListingManager();
		// SYMBOLS_CHANGED is printed by name and any other event by its raw value.
		manager.addEventListener(event -> System.out.println("manager event: "
				+ (event == ISymbolManager.ISymbolManagerEventListener.SYMBOLS_CHANGED ? "SYMBOLS_CHANGED" : event)));

		// 1. the file package
		ISymbolPackage symbolPackage = manager.getSymbolPackage(asArgs, null);
		// A null package, which the manager returns for blank or missing names, ends the run with
		// the usage line.
		if (symbolPackage == null) {
			System.out.println("usage: java -cp target/classes examples/SymbolManagerExample.java prog.sym [more.sym ...]");
			return;
		}
		System.out.println("package " + symbolPackage);
		// Kept for phase 3, where the IDE's CPU is given these same files.
		ISymbolFile[] aSymbolFiles = symbolPackage.getSymbolFiles();
		// Stored file names come back trimmed (SymbolManagerTest shows " b.out " listed as
		// "b.out"), so the argument is trimmed before comparing. An argument whose file could not
		// be read stays "not loaded".
		for (String sName : asArgs) {
			String sLoaded = "not loaded";
			for (ISymbolFile symbolFile : aSymbolFiles) {
				if (symbolFile.getSymbolFileName().equals(sName.trim())) {
					sLoaded = symbolFile.getNumberSymbols() + " symbols";
				}
			}
			System.out.println("  " + sName + ": " + sLoaded);
		}
		System.out.println("symbols in all: " + symbolPackage.getNumberSymbols());

		// 2. queries: a hex address or a name a line
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Reads until end of input; each line is trimmed before it is classified.
		for (String sQuery = in.readLine(); sQuery != null; sQuery = in.readLine()) {
			sQuery = sQuery.trim();
			// "0x" followed by 1 to 16 hex digits is an address query, and parseUnsignedLong
			// accepts everything up to 0xffffffffffffffff without overflow. Any other non-blank
			// line is looked up as a name, and blank lines are ignored.
			if (sQuery.matches("0[xX][0-9a-fA-F]{1,16}")) {
				long nAddress = Long.parseUnsignedLong(sQuery.substring(2), 16);
				// The function lookup finds any address from a function's start up to, but not
				// including, its end. For "T main" at 0x100 with size 0x80, 0x17f reports main and
				// 0x180 does not.
				ISymbol symbol = symbolPackage.getBestSymbolByAddress(nAddress, true);
				ISymbol function = symbolPackage.getFunctionSymbolByAddress(nAddress, -1, false);
				System.out.println(sQuery + ": symbol " + (symbol != null ? symbol : "none")
						+ ", in function " + (function != null ? function : "none"));
			} else if (!sQuery.isEmpty()) {
				ISymbol symbol = symbolPackage.getSymbolByName(sQuery);
				// The cast reaches AbstractSymbol's getEndAddress. A result of -1 means the
				// listing gave no size.
				long nEndAddress = (symbol != null) ? ((AbstractSymbol)symbol).getEndAddress() : -1;
				System.out.println(sQuery + ": " + (symbol == null ? "not found"
						: "at " + hex(symbol.getAbsoluteValue()) + (nEndAddress != -1 ? ", end " + hex(nEndAddress) : ", no size")
						+ (symbol.isFunction() ? ", function" : "")));
			}
		}

		// 3. the IDE: a connected IDE with one CPU that lists the same files
		IDE ide = new IDE();
		IDECPU cpu = new IDECPU(ide, "CPU_0");
		IDESymbolFile[] aIDESymbolFiles = new IDESymbolFile[aSymbolFiles.length];
		// Each IDE file entry repeats a loaded file's name and offsets, so the CPU lists exactly
		// what phase 1 loaded.
		for (int i = 0; i < aSymbolFiles.length; i++) {
			aIDESymbolFiles[i] = new IDESymbolFile(aSymbolFiles[i].getSymbolFileName(), aSymbolFiles[i].getCodeOffset(), aSymbolFiles[i].getDataOffset());
		}
		cpu.setSymbolFileList(aIDESymbolFiles);
		ide.setCPUList(cpu);
		ide.setConnected(true);
		// The IDE is connected and carries its CPU before it becomes current. SymbolManagerTest
		// shows that a disconnected or absent IDE leaves packages as they are.
		IDEAdapterManager.setCurrentIDE(ide);
		printPackages(manager);

		System.out.println("CPU event 0");
		// CPU events drive resyncs of the CPU's package. In SymbolManagerTest, event 1 reloads the
		// files and raises a manager event, while event 0 with an unchanged list raises none.
		cpu.fireEvent(0);
		printPackages(manager);
		// Fetched now so that, after the CPU leaves, the package can be checked for having dropped
		// it.
		ISymbolPackage cpuPackage = manager.getSymbolPackage(null, cpu);

		System.out.println("CPU_0 leaves the IDE, IDE event 1");
		// Emptying the CPU list and firing IDE event 1 naming the CPU disposes its package. The
		// package loses its CPU and files and leaves the manager's list, which the two prints
		// below show.
		ide.setCPUList();
		ide.fireEvent(1, cpu.toString());
		System.out.println("CPU package disposed: " + (cpuPackage.getIDECPU() == null));
		printPackages(manager);
	}
}
