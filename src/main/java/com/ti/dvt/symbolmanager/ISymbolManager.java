package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDECPU;

import java.util.EventListener;

/**
 * A manager is itself a package listener, so it can receive SYMBOLS_CHANGED and
 * IDE_CPU_DISCONNECTED from its packages.
 */
public interface ISymbolManager extends ISymbolPackage.ISymbolPackageEventListener {

	public String toString();
	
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
	 * Returns all the symbol packages for this session
	 * @return All symbol packages.
	 */
	public ISymbolPackage[] getSymbolPackages();
	
	/**
	 * Get the package for for the array of modules
	 * @param aFileNames Array of module names with optional relative path.
	 * @param cpu - container of cpu where symbol files where loaded. null if not applicable
	 * @return Corresponding symbol package.
	 */
	public ISymbolPackage getSymbolPackage(String[] aFileNames, IDECPU cpu );
	
	/**
	 * Get the package for for the array of modules
	 * @param sFileNames Array of module names with optional relative path.
	 * @param anCodeOffset Array of module codes offsets
	 * @param anDataOffset Array of module data offsets
	 * @param cpu - container of cpu where symbol files where loaded. null if not applicable
	 * @return Corresponding symbol package.
	 */
	public ISymbolPackage getSymbolPackage( String[] sFileNames, long[] anCodeOffset, long[] anDataOffset, IDECPU cpu  );
	
	/**
	 * Get all symbol files of all packages
	 * @return Array of symbol files
	 */
	public ISymbolFile[] getSymbolFiles();
	
	/**
	 * Get the all symbol files of provided packages
	 * @param aFileName Array of module names with optional relative path.
	 * @param cpu cpu where symbol files where loaded.
	 * @return Corresponding symbol files.
	 */
	public ISymbolFile[] getSymbolFiles(String[] aFileName, IDECPU cpu);	
	
	/**
	 * Add listener for symbol manager events
	 * @param listener
	 */
	public void addEventListener(ISymbolManagerEventListener listener);
	
	/**
	 * Remove listener for symbol manager events
	 * @param listener
	 */
	public void removeEventListener(ISymbolManagerEventListener listener);
	
	/**
	 * 
	 * <code>ISymbolManagerEventListener</code> receives symbol manager events
	 *
	 */
	public interface ISymbolManagerEventListener extends EventListener {
		
		/**
		 * The only code passed to onSymbolManagerEvent; it shares the value 0 with the
		 * package-level SYMBOLS_CHANGED.
		 */
		int SYMBOLS_CHANGED = 0;
		
		void onSymbolManagerEvent( int event );
		
	}

	
}
