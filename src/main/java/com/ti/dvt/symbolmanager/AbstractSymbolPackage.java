package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDESymbolFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Element;

/**
 * Base package holding symbol files in load order. Every query walks the files in that order and
 * returns the first non-null result (for section data, the first positive byte count). An earlier
 * file therefore shadows a later one holding the same name or address.
 */
abstract public class AbstractSymbolPackage implements ISymbolPackage {

	/**
	 * The package owns these files. removeSymbolFile, removeAllSymbolFiles and dispose take files
	 * out of the list and also dispose AbstractSymbolFile instances.
	 */
	protected ArrayList<ISymbolFile> m_aSymbolFiles=new ArrayList<ISymbolFile>();
	protected ISymbolManager m_symbolManager;
	protected String[] m_aFileNames;
	protected boolean m_bSyncWithIDE = true;
	protected IDECPU m_cpu;
	private boolean m_bGenFunctions = false;
	private Element m_userFunctionsNode = null;

	/**
	 * 
	 * Constructor 
	 * 
	 * @param symbolManager symbol manager owning this package
	 * @param aFileNames array with absolute path and name of symbol files
	 * @param cpu CPU where symbol files were loaded
	 */
	public AbstractSymbolPackage(ISymbolManager symbolManager, String[] aFileNames, IDECPU cpu ){	
		m_symbolManager = symbolManager;
		m_aFileNames = aFileNames;  		
		setIDECPU(cpu);
	}


	/**
	 * Releases the files and the IDE and CPU listener registrations if dispose was not called
	 * explicitly.
	 */
	@Override
	protected void finalize() throws Throwable {		
		dispose();
		super.finalize();
	}

	/**
	 * Disposes and drops every symbol file, unregisters from the IDE and CPU, then forgets the
	 * CPU. A second call does nothing more, since it finds an empty list and a null CPU.
	 */
	public void dispose() {		
		for (ISymbolFile symbolFile: m_aSymbolFiles) {
			if( symbolFile instanceof AbstractSymbolFile ) {
				((AbstractSymbolFile)symbolFile).dispose();
			}
		}
		m_aSymbolFiles.clear();
		if( m_cpu != null ) {
			// The IDE null check matches setIDECPU, which registers only when the CPU has an IDE.
			if( m_cpu.getIDE() != null ) m_cpu.getIDE().removeEventListener(this);
			m_cpu.removeEventListener(this);
			m_cpu=null;
		}
	}


	/** 
	 * toString()
	 * 
	 * @return the string form of the symbol file names array, else of the cpu, else null
	 */
	@Override
	public String toString(){
		// Returns null when neither file names nor a CPU are set.
		if( m_aFileNames != null ) return Arrays.toString(m_aFileNames);
		else if( m_cpu != null ) return m_cpu.toString(); 
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ti.dvt.symbolmanager.ISymbolPackage#getSymbolManager()
	 */
	@Override
	public ISymbolManager getSymbolManager(){
		return m_symbolManager;
	}

	/** 
	 * getIDECPU()
	 *  
	 * @return cpu where symbol files were loaded
	 */
	@Override
	public IDECPU getIDECPU(){
		return m_cpu;
	}
	
	/**
	 * Passing the current CPU does nothing. Any other value first runs dispose, so all loaded
	 * files are dropped and the old CPU's listeners removed. Listeners on the IDE and the CPU are
	 * added only when the new CPU has an IDE; otherwise the package receives no events.
	 */
	protected void setIDECPU(IDECPU cpu) {
		if( m_cpu == cpu ) return; // no change
		
		dispose();
		m_cpu = cpu;
		if( m_cpu != null && m_cpu.getIDE() != null ) {
			m_cpu.getIDE().addEventListener(this);
			m_cpu.addEventListener(this);
		}
		
	}

	@Override
	public boolean getSyncWithIDE() {
		return m_bSyncWithIDE;
	}

	@Override
	public void setSyncWithIDE(boolean bSyncWithIDE) {
		this.m_bSyncWithIDE = bSyncWithIDE;
	}
	
	@Override
	public boolean isGenFunction() {
		return m_bGenFunctions;
	}
	
	@Override
	public void setGenFunction(boolean bGenFunctions) {
		m_bGenFunctions = bGenFunctions;
	}
	
	@Override
	public Element getUserFunctionsNode() {
		return m_userFunctionsNode;
	}
	
	@Override
	public void setFunctionsNode(Element userFunctionsNode) {
		m_userFunctionsNode = userFunctionsNode;
	}

	
	/**
	 * loadSymbols() - load symbols of module with the specified path and name 
	 * 
	 * @param symbolFile - symbol file providing the name and offsets of the symbol file to load
	 * 
	 * returns symbols file loaded or null if symbols could not be loaded
	 */
	@Override
	public ISymbolFile loadSymbols(ISymbolFile symbolFile) {
		return loadSymbols( symbolFile.getSymbolFileName(), symbolFile.getCodeOffset(), symbolFile.getDataOffset() );
	}


	/**
	 * loadSymbols() - load symbols of module with the specified path and name 
	 * 
	 * @param nCodeOffset code offset
	 * @param nDataOffset data offset
	 * @param sFileName - String with the relative path and name of symbol file to load
	 * 
	 * returns symbols file loaded or null if symbols could not be loaded
	 */
	@Override
	public ISymbolFile loadSymbols(String sFileName, long nCodeOffset, long nDataOffset ){
		// check if file already loaded
		ISymbolFile[] aSymbolFile = getSymbolFiles();
		// Iterates the copy from getSymbolFiles, so removing a stale entry inside the loop does
		// not disturb the iteration. A match needs the name equal ignoring case and both offsets
		// equal. Nothing is loaded here: the result is an unchanged match, else null.
		for( ISymbolFile symbolFile : aSymbolFile ) {
			if( symbolFile.getSymbolFileName().equalsIgnoreCase(sFileName)
					&& symbolFile.getCodeOffset() == nCodeOffset
					&& symbolFile.getDataOffset() == nDataOffset ) {
				// File.lastModified returns 0 for a missing file, so a deleted file no longer
				// matches a nonzero recorded time and its entry is removed.
				File file = new File( sFileName );
				long time = file.lastModified();
				if( time == symbolFile.lastModified() ) {
					return symbolFile;	
				} else {
					// file has changed, drop the stale copy
					removeSymbolFile( symbolFile );
				}
			}
		}
		return null;
	}


	/**
	 * getSymbolFiles() - get path and name of all symbol files loaded by package
	 *
	 * @return the list of all loaded symbol files
	 */
	@Override
	public ISymbolFile[] getSymbolFiles(){
		// Returns a copy, so callers may iterate it while files are added or removed.
		return m_aSymbolFiles.toArray(new ISymbolFile[m_aSymbolFiles.size()]);
	}

	/**
	 * getNumberSymbols() - get number of symbols of all symbol files
	 * 
	 */
	@Override
	public int getNumberSymbols() {
		int nNumberSymbols = 0;
		for( ISymbolFile symbolFile: m_aSymbolFiles ) {
			nNumberSymbols += symbolFile.getNumberSymbols();
		}
		return nNumberSymbols;
	}

	
	/**
	 * removeAllSymbolFiles() - remove all symbol files loaded by the package
	 * 
	 */
	@Override
	public void removeAllSymbolFiles(){
		for (ISymbolFile symbolFile: m_aSymbolFiles) {
			if( symbolFile instanceof AbstractSymbolFile ) {
				((AbstractSymbolFile)symbolFile).dispose();
			}
		}
		m_aSymbolFiles.clear();
	}
	
	/**
	 * removeSymbolFile() - remove the specified symbol file from the package
	 * 
	 */
	@Override
	public void removeSymbolFile( ISymbolFile symbolFile ){
		m_aSymbolFiles.remove( symbolFile );
		if( symbolFile instanceof AbstractSymbolFile ) {
			((AbstractSymbolFile)symbolFile).dispose();
		}
	}
	
	/**
	 * getSymbolByIndex() - get symbol with the specified index
	 * 
	 * @param index Index of symbol to get
	 */
	@Override
	public ISymbol getSymbolByIndex(int index) {
		ISymbol symbol=null;
		// The package-wide index maps onto the files in load order, as getNumberSymbols counts
		// them: with files of 2 and 3 symbols, index 2 is the second file's symbol 0.
		int nFirstIndex=0;
		for( ISymbolFile symbolFile : m_aSymbolFiles ){
			int nNumberSymbols = symbolFile.getNumberSymbols();
			if( index < nFirstIndex + nNumberSymbols ) {
				symbol=symbolFile.getSymbolByIndex(index-nFirstIndex);
				break;
			}
			nFirstIndex += nNumberSymbols;
		}
		return symbol;
	}

	
	/**
	 * getBestSymbolByAddress() - get best symbol at the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 * @param bExactMatch true if it needs an exact match of provided address
	 */
	@Override
	public ISymbol getBestSymbolByAddress(long nAddress, boolean bExactMatch) {	
		return getBestSymbolByAddress( nAddress, bExactMatch, false );
	}


	/**
	 * getBestSymbolByAddress() - get best symbol at the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 * @param bExactMatch true if it needs an exact match of provided address
	 * @param bGlobalPriority true if priority is given to global symbols
	 */
	@Override
	public ISymbol getBestSymbolByAddress(long nAddress, boolean bExactMatch, boolean bGlobalPriority) {
		ISymbol symbol=null;
		// Addresses are cut to their low 32 bits before lookup, e.g. a sign-extended -4096
		// (0xFFFFFFFFFFFFF000) becomes 0xFFFFF000. Every address query below applies the same
		// mask.
		nAddress &= 0xFFFFFFFFL;
		for( ISymbolFile symbolFile : m_aSymbolFiles ){
			symbol=symbolFile.getBestSymbolByAddress(nAddress, bExactMatch, bGlobalPriority);
			if( symbol != null ) break;
		}
		return symbol;
	}
	
	/**
	 * getSymbolByAddress() - get all symbols at the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 * @param bExactMatch true if it needs an exact match of provided address
	 */
	@Override
	public ISymbol[] getSymbolByAddress(long nAddress, boolean bExactMatch) {
		ISymbol[] symbol=null;
		nAddress &= 0xFFFFFFFFL;
		for( ISymbolFile symbolFile : m_aSymbolFiles ){
			symbol=symbolFile.getSymbolByAddress(nAddress,bExactMatch);
			if( symbol != null ) break;
		}
		return symbol;
	}
	

	/**
	 * getSymbolByName() - get symbol with the specified name
	 * 
	 * @param sName Name of symbol to get
	 */
	@Override
	public ISymbol getSymbolByName(String sName) {
		ISymbol symbol=null;
		for( ISymbolFile symbolFile : m_aSymbolFiles ){
			symbol=symbolFile.getSymbolByName(sName);
			if( symbol != null ) break;
		}
		return symbol;
	}
	
	/**
	 * getFunctionSymbolByAddress() - get symbol with the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 * @param nLoadAddress Address relocated value
	 * @param bExactMatch true if it needs to exactly match the passed address for symbol, false if looking in range
	 */
	@Override
	public ISymbol getFunctionSymbolByAddress(long nAddress, long nLoadAddress, boolean bExactMatch) {
		ISymbol symbol=null;
		nAddress &= 0xFFFFFFFFL;
		for( ISymbolFile symbolFile : m_aSymbolFiles ){
			symbol=symbolFile.getFunctionSymbolByAddress(nAddress,nLoadAddress,bExactMatch);
			if( symbol != null ) break;
		}
		return symbol;
	}
	
	/**
	 * getFunctionSymbolByName() - get symbol with the specified name
	 * 
	 * @param sName Name of symbol to get
	 */
	@Override
	public ISymbol getFunctionSymbolByName(String sName) {
		ISymbol symbol=null;
		for( ISymbolFile symbolFile : m_aSymbolFiles ){
			symbol=symbolFile.getFunctionSymbolByName(sName);
			if( symbol != null ) break;
		}
		return symbol;
	}
	
	/**
	 * getSectionNameByAddress() - get section name for the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 * @param bExactMatch true if it needs to exactly match the passed address
	 */
	@Override
	public String getSectionNameByAddress(long nAddress, boolean bExactMatch) {
		// -1L is passed as the load address when none is given; the string-data and section-data
		// overloads do the same.
		return getSectionNameByAddress(nAddress,-1L,bExactMatch);
	}

	/**
	 * getSectionNameByAddress() - get section name for the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 * @param nLoadAddress Address relocated value
	 * @param bExactMatch true if it needs to exactly match the passed address
	 */
	@Override
	public String getSectionNameByAddress(long nAddress, long nLoadAddress, boolean bExactMatch) {
		String sSectionName = null;
		nAddress &= 0xFFFFFFFFL;
		for( ISymbolFile symbolFile : m_aSymbolFiles ){
			// A given load address goes to the files' form that takes one, as do data and strings.
			if( nLoadAddress == -1L ) {
				sSectionName = symbolFile.getSectionNameByAddress(nAddress, bExactMatch );
			} else {
				sSectionName = symbolFile.getSectionNameByAddress(nAddress, nLoadAddress, bExactMatch );
			}
			if( sSectionName != null ) break;
		}
		return sSectionName;
	}
	
	
	/**
	 * getSectionDataByAddress() - get section data for the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 */
	@Override
	public long getSectionDataByAddress(long nAddress, byte[] anSectionData) {
		return getSectionDataByAddress(nAddress,-1L,anSectionData);
	}
	
	/**
	 * getSectionDataByAddress() - get section data for the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 * @param nLoadAddress Address relocated value
	 */
	@Override
	public long getSectionDataByAddress(long nAddress, long nLoadAddress, byte[] anSectionData) {
		long nDataRead = 0;
		nAddress &= 0xFFFFFFFFL;
		for( ISymbolFile symbolFile : m_aSymbolFiles ){
			if( nLoadAddress == -1L ) {
				nDataRead = symbolFile.getSectionDataByAddress(nAddress,anSectionData);
			} else {
				nDataRead = symbolFile.getSectionDataByAddress(nAddress,nLoadAddress,anSectionData);
			}
			// Stops at the first file reporting more than zero bytes. Returns 0 when no file has
			// data or no file is loaded.
			if( nDataRead > 0 ) break;
		}
		return nDataRead;
	}
	
	
	/**
	 * getSectionStringDataByAddress() - get section string data for the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 */
	@Override
	public String getSectionStringDataByAddress(long nAddress) {
		return getSectionStringDataByAddress( nAddress,-1L );		
	}
	
	/**
	 * getSectionStringDataByAddress() - get section string data for the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 * @param nLoadAddress Address relocated value
	 */
	@Override
	public String getSectionStringDataByAddress(long nAddress, long nLoadAddress) {
		String sData = null;
		nAddress &= 0xFFFFFFFFL;
		for( ISymbolFile symbolFile : m_aSymbolFiles ){
			if( nLoadAddress == -1L ) {
				sData = symbolFile.getSectionStringDataByAddress(nAddress);
			} else {
				sData = symbolFile.getSectionStringDataByAddress(nAddress,nLoadAddress);
			}
			// AbstractSymbolFile answers "" where it has no data, so an empty string goes on to
			// the next file.
			if( sData != null && sData.length() > 0 ) break;
		}
		return sData;
	}
	
	/**
	 * getNumSections() - get the number of sections of the module
	 * 
	 */
	@Override
	public int getNumSections(){
		int numSections = 0;
		for (ISymbolFile symbolFile : m_aSymbolFiles) {
			numSections += symbolFile.getNumSections();
		}	
		return numSections;
	}
	
	
	/**
	 * getSection() - get the symbol file holding the section with the specified package-wide index
	 * 
	 * @param sectionIndex Index of section across all symbol files
	 */
	public ISymbolFile getSection(int sectionIndex){
		// Maps a package-wide section index onto the files in load order. With files of 3 and 5
		// sections, index 4 lands in the second file; index 8 or more returns null. The accessors
		// below walk the same way and return 0L, null or false past the last section.
		int index=0;
		for (ISymbolFile symbolFile : m_aSymbolFiles) {
			int numSections = symbolFile.getNumSections();
			if( sectionIndex < index + numSections ) return symbolFile;
			index += numSections;
		}	
		return null;
	}
	
	/**
	 * getSectionAddress() - get the address of section with the specified index 
	 * 
	 * @param sectionIndex Index for section to get information
	 */
	@Override
	public long getSectionAddress(int sectionIndex){
		int index=0;
		for (ISymbolFile symbolFile : m_aSymbolFiles) {
			int numSections = symbolFile.getNumSections();
			if( sectionIndex < index + numSections ) {
				// Local index is the package index minus the sections of earlier files: 4 - 3 = 1
				// in the example above.
				return symbolFile.getSectionAddress(sectionIndex-index);
			}
			index += numSections;
		}	
		return 0L;
	}
	
	/**
	 * getSectionLoadAddress() - get the load address of section with the specified index
	 * 
	 * @param sectionIndex Index for section to get information
	 */
	@Override
	public long getSectionLoadAddress(int sectionIndex){
		int index=0;
		for (ISymbolFile symbolFile : m_aSymbolFiles) {
			int numSections = symbolFile.getNumSections();
			if( sectionIndex < index + numSections ) {
				return symbolFile.getSectionLoadAddress(sectionIndex-index);
			}
			index += numSections;
		}	
		return 0L;
	}
	
	/**
	 * getSectionLength() - get the length of section with the specified index
	 * 
	 * @param sectionIndex Index for section to get information
	 */
	@Override
	public long getSectionLength(int sectionIndex){
		int index=0;
		for (ISymbolFile symbolFile : m_aSymbolFiles) {
			int numSections = symbolFile.getNumSections();
			if( sectionIndex < index + numSections ) {
				return symbolFile.getSectionLength(sectionIndex-index);
			}
			index += numSections;
		}	
		return 0L;
	}
	
	/**
	 * getSectionName() - get the name of section with the specified index
	 * 
	 * @param sectionIndex Index of section to get information
	 */
	@Override
	public String getSectionName(int sectionIndex){
		int index=0;
		for (ISymbolFile symbolFile : m_aSymbolFiles) {
			int numSections = symbolFile.getNumSections();
			if( sectionIndex < index + numSections ) {
				return symbolFile.getSectionName(sectionIndex-index);
			}
			index += numSections;
		}	
		return null;
	}
	
	/**
	 * isCodeSection() - check if section is code or not
	 * 
	 * @param sectionIndex Index of section to get information
	 */
	@Override
	public boolean isCodeSection(int sectionIndex){
		int index=0;
		for (ISymbolFile symbolFile : m_aSymbolFiles) {
			int numSections = symbolFile.getNumSections();
			if( sectionIndex < index + numSections ) {
				return symbolFile.isCodeSection(sectionIndex-index);
			}
			index += numSections;
		}	
		return false;
	}
	
	/**
	 * isDataSection() - verify if section is data or not
	 * 
	 * @param sectionIndex Index of section to get information
	 */
	@Override
	public boolean isDataSection(int sectionIndex){
		int index=0;
		for (ISymbolFile symbolFile : m_aSymbolFiles) {
			int numSections = symbolFile.getNumSections();
			if( sectionIndex < index + numSections ) {
				return symbolFile.isDataSection(sectionIndex-index);
			}
			index += numSections;
		}	
		return false;
	}

	/**
	 * synchronizeWithIDE() - synchronize symbol files with IDE
	 * 
	 * @return true symbols in package have changed
	 */
	
	public boolean synchronizeWithIDE(){
		boolean bSymbolsChanged = false;
		
		// Runs only with a CPU, a symbol manager and this package's own sync flag set.
		if( getIDECPU() != null && getSymbolManager() != null && getSyncWithIDE() ) {
				 
			IDESymbolFile[] aIDESymbolFile = getIDECPU().getSymbolFileList();
			ISymbolFile[] aSymbolFile = getSymbolFiles();
			
			// First pass loads every IDE file whose name has no exact, case-sensitive match among
			// loaded files; offsets are not compared. The change flag is set even when loadSymbols
			// returns null.
			for( int i = 0; i < aIDESymbolFile.length; i++ ) {
				boolean bFound = false;
				for( int j= 0; j < aSymbolFile.length; j++ ) {
					if( aIDESymbolFile[i].getFileName().equals( aSymbolFile[j].getSymbolFileName() ) ) {
						bFound = true;
						break;
					}
				} // for j
				if( !bFound ) {
					loadSymbols(aIDESymbolFile[i].getFileName(), aIDESymbolFile[i].getCodeOffset(), aIDESymbolFile[i].getDataOffset() );
					bSymbolsChanged = true;
				}
			} // for i
			
			// Second pass drops loaded files the IDE no longer lists. It walks the snapshot taken
			// before the first pass, so files loaded just now are not rechecked.
			for( int i = 0; i < aSymbolFile.length; i++ ) {
				boolean bFound = false;
				for( int j= 0; j < aIDESymbolFile.length; j++ ) {
					if( aIDESymbolFile[j].getFileName().equals( aSymbolFile[i].getSymbolFileName() ) ) {
						bFound = true;
						break;
					}
				} // for j
				if( !bFound ) {
					removeSymbolFile(aSymbolFile[i]);
					bSymbolsChanged = true;
				}
			} // for i
			
		} // if getIDECPU
		
		return bSymbolsChanged;
	}
	
	public void onIDEEvent( int event, String data ) {
		// events 0 and 2 trigger a resync with the IDE symbol file list
		if( ( event == 0 || event == 2 ) && synchronizeWithIDE() ) {
			fireEvent( ISymbolPackageEventListener.SYMBOLS_CHANGED );
		}
		// events 1 and 7 for this package's cpu are reported as a disconnect
		if( event == 1 || event == 7 ) {
			// Requires a CPU, since the event data is compared with the CPU's toString form.
			if( getIDECPU().toString().equals( data ) ) {
				fireEvent( ISymbolPackageEventListener.IDE_CPU_DISCONNECTED );
			}
		}
	}
	
	/**
	 * Requires a symbol manager and is gated by the manager's sync flag. synchronizeWithIDE then
	 * checks this package's own flag too, so both must be set.
	 */
	public void onIDECPUEvent( int event ) {
		// event 1 resets all symbol files before resyncing
		if( ( event == 0 ||
				event == 1 )
				&& getSymbolManager().getSyncWithIDE() ){
			// Clearing first means the resync below reloads every file the IDE lists.
			if( event == 1 ) {
				removeAllSymbolFiles();
			}
			if( synchronizeWithIDE() ) {
				fireEvent(ISymbolPackageEventListener.SYMBOLS_CHANGED );
			}
		}
	}
	
	//--- event management
	private ArrayList<ISymbolPackageEventListener> eventListeners = new ArrayList<ISymbolPackageEventListener>();
	/**
	 * True while fireEvent walks the listeners. Removals requested meanwhile are queued so the
	 * list is not changed mid-iteration.
	 */
	private boolean eventFiring = false;
	private ArrayList<ISymbolPackageEventListener> eventListenersToRemove = new ArrayList<ISymbolPackageEventListener>();
	
	@Override
	public void addEventListener(ISymbolPackage.ISymbolPackageEventListener listener) {
		// Null is ignored. Duplicates are kept, and each copy is notified.
		if (listener == null)
			return;
		eventListeners.add(listener);
	}
	
	@Override
	public void removeEventListener(ISymbolPackage.ISymbolPackageEventListener listener) {
		// While firing, the removal is queued; the listener is skipped for the rest of that firing
		// and removed afterwards.
		if( ! eventFiring ) {
			eventListeners.remove(listener);
		} else {
			eventListenersToRemove.add( listener );
		}
	}
	
	protected void fireEvent( int event ) {
		eventFiring = true;
		// Size is read on every pass, so a listener added from a callback is notified in the same
		// firing.
		for( int i = 0; i < eventListeners.size(); i++ ) {
			ISymbolPackageEventListener listener = eventListeners.get(i);
			if( ! eventListenersToRemove.contains( listener) ) {
				listener.onSymbolPackageEvent( event, this);
			}
		}
		eventFiring = false;
		// Queued removals are applied once firing ends; each removes one occurrence.
		while( eventListenersToRemove.size() > 0 ) {
			ISymbolPackageEventListener listener = eventListenersToRemove.remove(0);
			eventListeners.remove(listener);
		}
	}

	
}
