package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDECPU;

import java.util.EventListener;

import org.w3c.dom.Element;

/**
 * A package listens to both IDE and CPU events. AbstractSymbolPackage registers itself with both
 * when given a CPU that has an IDE, and answers those events by resyncing its files with the CPU's
 * symbol file list.
 */
public interface ISymbolPackage extends IDE.IIDEEventListener, IDECPU.IIDECPUEventListener {

	public String toString();
	
	/**
	 * AbstractSymbolPackage reads the manager's sync flag on CPU events, so a manager must be set
	 * for those events to be handled.
	 */
	public ISymbolManager getSymbolManager();
	
	/**
	 * Get if synchronizing within IDE
	 * @return true if synchronizing within IDE, false otherwise
	 */
	public boolean getSyncWithIDE();
	
	/**
	 * Set if synchronizing within IDE
	 * @param bSyncWithIDE true if synchronizing within IDE, false otherwise
	 */
	public void setSyncWithIDE(boolean bSyncWithIDE);
	
	
	/**
	 * Null when no CPU was given, and null again after dispose in AbstractSymbolPackage.
	 */
	public IDECPU getIDECPU();

	/**
	 * AbstractSymbolPackage only stores and returns this flag and the functions element; it does
	 * not act on either itself.
	 */
	public boolean isGenFunction();

	public void setGenFunction(boolean bGenFunctions);
	
	public Element getUserFunctionsNode();
	
	/**
	 * Setter for getUserFunctionsNode, despite the different name.
	 */
	public void setFunctionsNode(Element userFunctionsNode);
	
	/**
	 * Load symbols of module with the specified path. If symbols already loaded into package they will not be reloaded 
	 * 
	 * @param symbolFile - symbol file providing the name and offsets of the symbol file to load
	 * 
	 * @return Symbols file loaded or null if symbols could not be loaded
	 */
	public ISymbolFile loadSymbols(ISymbolFile symbolFile);
	
	/**
	 * Load symbols of module with the specified path. If symbols already loaded into package they will not be reloaded 
	 * 
	 * @param sFileName - relative path and name of symbol file to load
	 * @param nCodeOffset code offset
	 * @param nDataOffset data offset
	 * 
	 * @return Symbols file loaded or null if symbols could not be loaded
	 */
	public ISymbolFile loadSymbols(String sFileName, long nCodeOffset, long nDataOffset );
	
		
	/**
	 * Get the all symbol files of provided packages
	 * @return Array of symbol files
	 */
	public ISymbolFile[] getSymbolFiles();

	/** 
	 * Get number of symbols of package
	 * @return the number of symbols
	 */
	public int getNumberSymbols();
	
	/** 
	 * Remove all symbol files
	 */
	abstract public void removeAllSymbolFiles();

	/**
	 * Remove specified symbol file
	 * @param symbolFile symbol file to remove
	 */
	abstract public void removeSymbolFile(ISymbolFile symbolFile);
	
	/**
	 * Get symbol by index
	 * @param index of symbol
	 * @return symbol found
	 */
	abstract public ISymbol getSymbolByIndex(int index);

	/**
	 * getBestSymbolByAddress() - get best symbol at the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 * @param bExactMatch true if it needs an exact match of provided address
	 */
	abstract public ISymbol getBestSymbolByAddress(long nAddress, boolean bExactMatch);
	
	/**
	 * getBestSymbolByAddress() - get best symbol at the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 * @param bExactMatch true if it needs an exact match of provided address
 	 * @param bGlobalPriority true if priority is given to global symbols
	 */
	abstract public ISymbol getBestSymbolByAddress(long nAddress, boolean bExactMatch, boolean bGlobalPriority);
	
	/**
	 * getSymbolByAddress() - get all symbols at the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 * @param bExactMatch true if it needs an exact match of provided address
	 */
	abstract public ISymbol[] getSymbolByAddress(long nAddress, boolean bExactMatch);
	
	/**
	 * getSymbolByName() - get symbol with the specified name
	 * 
	 * @param sName Name of symbol to get
	 */
	abstract public ISymbol getSymbolByName(String sName);
	
	/**
	 * getFunctionSymbolByAddress() - get symbol with the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 * @param nLoadAddress Address relocated value
	 * @param bExactMatch true if it needs an exact match of provided address
	 */
	abstract public ISymbol getFunctionSymbolByAddress(long nAddress, long nLoadAddress, boolean bExactMatch);

	/**
	 * getFunctionSymbolByName() - get symbol with the specified name
	 * 
	 * @param sName Name of symbol to get
	 */
	abstract public ISymbol getFunctionSymbolByName(String sName);
	
	/**
	 * getSectionNameByAddress() - get section name for the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 * @param bExactMatch true if it needs an exact match of provided address
	 */
	abstract public String getSectionNameByAddress(long nAddress, boolean bExactMatch); 
	/**
	 * getSectionNameByAddress() - get section name for the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 * @param nLoadAddress Address relocated value
	 * @param bExactMatch true if it needs to exactly match the passed address
	 */
	abstract public String getSectionNameByAddress(long nAddress, long nLoadAddress, boolean bExactMatch); 
	
	/**
	 * getSectionDataByAddress() - get section data for the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 */
	abstract public long getSectionDataByAddress(long nAddress, byte[] anSectionData);
	/**
	 * getSectionDataByAddress() - get section data for the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 * @param nLoadAddress Address relocated value
	 */
	abstract public long getSectionDataByAddress(long nAddress, long nLoadAddress, byte[] anSectionData);
	

	/**
	 * getSectionStringDataByAddress() - get section string data for the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 */
	abstract public String getSectionStringDataByAddress(long nAddress);
	/**
	 * getSectionStringDataByAddress() - get section string data for the specified address
	 * 
	 * @param nAddress Address of symbol to get
	 * @param nLoadAddress Address relocated value
	 */
	abstract public String getSectionStringDataByAddress(long nAddress, long nLoadAddress);

	/**
	 * getNumSections() - get the number of sections of the module
	 * 
	 */
	abstract public int getNumSections(); 
	
	/**
	 * getSectionAddress() - get the address of section with the specified index 
	 * 
	 * @param index Index for section to get information
	 */
	abstract public long getSectionAddress(int index);
	
	/**
	 * getSectionLoadAddress() - get the load address of section with the specified index
	 * 
	 * @param index Index for section to get information
	 */
	abstract public long getSectionLoadAddress(int index);
	
	/**
	 * getSectionLength() - get the length of section with the specified index
	 * 
	 * @param index Index for section to get information
	 */
	abstract public long getSectionLength(int index);
	
	/**
	 * getSectionName() - get the name of section with the specified index
	 * 
	 * @param index Index of section to get information
	 */
	abstract public String getSectionName(int index);
	
	/**
	 * isCodeSection() - check if section is code or not
	 * 
	 * @param index Index of section to get information
	 */
	abstract public boolean isCodeSection(int index);
	
	/**
	 * isDataSection() - verify if section is data or not
	 * 
	 * @param index Index of section to get information
	 */
	abstract public boolean isDataSection(int index);
	
	/**
	 * Add listener for symbol package events
	 * @param listener
	 */
	public void addEventListener(ISymbolPackageEventListener listener);
	
	/**
	 * Remove listener for symbol package events
	 * @param listener
	 */
	public void removeEventListener(ISymbolPackageEventListener listener);
	
	/**
	 * 
	 * <code>ISymbolPackageEventListener</code> receives symbol package events
	 *
	 */
	public interface ISymbolPackageEventListener extends EventListener {
		
		/**
		 * SYMBOLS_CHANGED follows a resync that added or removed files. IDE_CPU_DISCONNECTED
		 * follows an IDE event whose data names this package's CPU.
		 */
		int SYMBOLS_CHANGED = 0;
		int IDE_CPU_DISCONNECTED = 1;
		
		/**
		 * A listener may remove itself during this call; in AbstractSymbolPackage the removal
		 * takes effect after the current firing ends.
		 */
		void onSymbolPackageEvent( int event, ISymbolPackage symbolPackage );
		
	}
	
}
