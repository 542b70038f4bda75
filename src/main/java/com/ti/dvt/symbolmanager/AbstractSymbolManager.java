package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 *  This is the parent class of the SymbolManager implementation(s).
 *  It handles symbol package events and uses the IDE adapter to create
 *  symbols packages.
 */

public abstract class AbstractSymbolManager implements ISymbolManager {

	/**
	 * The current set of symbol packages, mapped to IDE CPU keys.
	 */
	protected LinkedHashMap<String, ISymbolPackage> m_mapSymbolPackage = new LinkedHashMap<String, ISymbolPackage>();

	/**
	 * Returns true if all symbol packages associated with IDE CPUs are
	 * synchronized with the IDE, otherwise false.
	 * 
	 * @return boolean representing if sync is enabled.
	 */
	public boolean getSyncWithIDE() {
		boolean bSyncWithIDE = true;
		ISymbolPackage[] symbolPackages = getSymbolPackages();
		// With no IDE-CPU packages, including an empty map, this stays true.
		for (ISymbolPackage symbolPackage : symbolPackages) {
			if ((symbolPackage.getIDECPU() != null)
					&& !symbolPackage.getSyncWithIDE()) {
				bSyncWithIDE = false;
				break;
			}
		}

		return bSyncWithIDE;
	}

	/**
	 * Turns on/off synchronization with IDE symbol list.
	 * 
	 * @param bSyncWithIDE
	 */
	public void setSyncWithIDE(boolean bSyncWithIDE) {
		// File-based packages have no IDE list to follow, so they are skipped.
		ISymbolPackage[] symbolPackages = getSymbolPackages();
		for (ISymbolPackage symbolPackage : symbolPackages) {
			// an IDECPU of null implies a package created from symbol files
			// rather than from an IDE CPU
			if (symbolPackage.getIDECPU() != null) {
				symbolPackage.setSyncWithIDE(bSyncWithIDE);
			}
		}
	}

	/**
	 * Creates and returns a new symbol package corresponding to the specified
	 * IDE CPU.
	 * 
	 * @param aFileNames
	 *            Array of the names of symbol files we wish to load.
	 * @param cpu
	 *            The IDE CPU to use for this symbol package.
	 * 
	 * @return the newly created symbol package
	 */
	protected abstract ISymbolPackage createSymbolPackage(String[] aFileNames,
			IDECPU cpu);

	/**
	 * Updates the list of current symbol packages, based on the current IDE
	 * CPUs.
	 */

	protected void getPackages() {

		// Get the current IDE and make sure it's ready.

		IDE ide = IDEAdapterManager.getCurrentIDE();

		if ((ide != null) && ide.isConnected()) {
			// We have a new or updated set of IDE CPU's. Associate each
			// CPU with a symbol package, creating new packages as needed.

			IDECPU[] aIDECPU = ide.getCPUList();

			// A null CPU list leaves the existing packages untouched, rather than treating it as
			// zero CPUs and pruning.
			if (aIDECPU == null) {
				return;
			}

			// Holds the keys seen in this pass, for the pruning step below.
			ArrayList<String> ideCPUList = new ArrayList<String>();

			for (int i = 0; i < aIDECPU.length; i++) {
				ideCPUList.add(aIDECPU[i].toString());

				ISymbolPackage symbolPackage = m_mapSymbolPackage
						.get(aIDECPU[i].toString());
				if (symbolPackage == null) {
					// CPU packages start with no file names. They are keyed by the CPU's string
					// form, so a new CPU object with the same string reuses the package.
					symbolPackage = createSymbolPackage(null, aIDECPU[i]);
					symbolPackage.addEventListener(this);
					m_mapSymbolPackage.put(aIDECPU[i].toString(), symbolPackage);
				} else {
					// Update the IDE CPU object. Our symbol package will now be
					// connected with new object, even if it represents the same
					// CPU.

					if (symbolPackage instanceof AbstractSymbolPackage) {
						((AbstractSymbolPackage) symbolPackage)
								.setIDECPU(aIDECPU[i]);
					}
				}
			}

			// we might have dispose symbol package which are no longer used
			// if yes we need to dispose of them

			if (m_mapSymbolPackage.keySet().size() != aIDECPU.length) {
				// Pruning runs only when the key count differs from the CPU count. Removal goes
				// through the iterator so the key set can shrink while it is walked.
				Iterator<String> iterator = m_mapSymbolPackage.keySet()
						.iterator();
				while (iterator.hasNext()) {
					String sCPU = iterator.next();

					if ((sCPU != null) && (!ideCPUList.contains(sCPU))) {
						ISymbolPackage symbolPackage = m_mapSymbolPackage
								.get(sCPU);
						// Packages with no IDE CPU were built from symbol files and are kept even
						// though no CPU names them.
						if (symbolPackage.getIDECPU() != null) {
							symbolPackage.removeEventListener(this);
							iterator.remove();

							if (symbolPackage instanceof AbstractSymbolPackage) {
								((AbstractSymbolPackage) symbolPackage)
										.dispose();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns an array of the current symbol packages, corresponding to the
	 * global list of CPUs discovered in the IDE.
	 * 
	 * @return an array of the current symbol packages
	 */
	public ISymbolPackage[] getSymbolPackages() {
		// Refreshes the map from the IDE before every snapshot, so each read of the package list
		// can create or dispose packages as a side effect.
		getPackages();

		return m_mapSymbolPackage.values().toArray(new ISymbolPackage[0]);
	}

	/**
	 * Returns the specified symbol package for the files and cpu specified.
	 * 
	 * @param aFileNames
	 *            An array of file names whose symbols you wish to include in
	 *            the package. May be null for IDE CPUs
	 * @param cpu
	 *            The IDE CPU corresponding to the specified files. May be null
	 *            if you are using the file name approach.
	 * @return A symbol package for the specified files and CPU.
	 */

	public ISymbolPackage getSymbolPackage(String[] aFileNames, IDECPU cpu) {
		// The empty offset arrays give every file ":0:0" in its key and load it with zero offsets.
		return getSymbolPackage(aFileNames, new long[0], new long[0], cpu);
	}

	/**
	 * Returns a symbol package for the specified files, offsets, and cpu.
	 * 
	 * @param aFileNames
	 *            Array list of names of symbol files we wish to load.
	 * @param cpu
	 *            The IDE CPU to use for this symbol package.
	 * @param nCodeOffset
	 *            The offset to apply to the symbol file's code.
	 * @param nDataOffset
	 *            The offset to apply to the symbol file's data.
	 * 
	 * @return The symbol package that corresponding to the file parameters.
	 */

	public ISymbolPackage getSymbolPackage(String[] aFileNames,
			long[] nCodeOffset, long[] nDataOffset, IDECPU cpu) {
		getPackages();

		String sSymbolPackageName = null;
		String[] aFilePackageNames = null;

		// Each file becomes "name:code:data", and a missing offset becomes 0. With files
		// {"a.out","b.out"}, code {256} and no data, the key is "a.out:256:0, b.out:0:0". An empty
		// name with no offset gets no ":0".
		if ((aFileNames != null) && (aFileNames.length > 0)) {
			aFilePackageNames = new String[aFileNames.length];
			aFilePackageNames[0] = aFileNames[0];

			if ((nCodeOffset != null) && (nCodeOffset.length > 0)) {
				aFilePackageNames[0] = aFilePackageNames[0] + ":"
						+ nCodeOffset[0];
			} else if (aFilePackageNames[0].length() > 0) {
				aFilePackageNames[0] = aFilePackageNames[0] + ":0";
			}

			if ((nDataOffset != null) && (nDataOffset.length > 0)) {
				aFilePackageNames[0] = aFilePackageNames[0] + ":"
						+ nDataOffset[0];
			} else if (aFilePackageNames[0].length() > 0) {
				aFilePackageNames[0] = aFilePackageNames[0] + ":0";
			}

			sSymbolPackageName = aFilePackageNames[0];

			for (int i = 1; i < aFileNames.length; i++) {
				aFilePackageNames[i] = aFileNames[i];

				if ((nCodeOffset != null) && (nCodeOffset.length > i)) {
					aFilePackageNames[i] = aFilePackageNames[i] + ":"
							+ nCodeOffset[i];
				} else if (aFilePackageNames[i].length() > 0) {
					aFilePackageNames[i] = aFilePackageNames[i] + ":0";
				}

				if ((nDataOffset != null) && (nDataOffset.length > i)) {
					aFilePackageNames[i] = aFilePackageNames[i] + ":"
							+ nDataOffset[i];
				} else if (aFilePackageNames[i].length() > 0) {
					aFilePackageNames[i] = aFilePackageNames[i] + ":0";
				}

				sSymbolPackageName = sSymbolPackageName + ", "
						+ aFilePackageNames[i];
			}
		}

		// A CPU always overrides the file-based key, so file names and offsets are ignored for
		// lookup.
		if (cpu != null) {
			sSymbolPackageName = cpu.toString();
		}

		// For example, a single empty file name and no CPU gives an empty key, which returns null.
		if ((sSymbolPackageName == null) || (sSymbolPackageName.length() == 0)) {
			return null;
		}

		ISymbolPackage symbolPackage = m_mapSymbolPackage
				.get(sSymbolPackageName);

		// Only file-based packages are created here. A CPU that is not already in the map, because
		// the IDE is disconnected or does not list it, yields null.
		if ((aFileNames != null) && (cpu == null) && (symbolPackage == null)) {
			symbolPackage = createSymbolPackage(aFilePackageNames, cpu);
			symbolPackage.addEventListener(this);
			m_mapSymbolPackage.put(sSymbolPackageName, symbolPackage);

			int i = 0;
			for (String sFileName : aFileNames) {
				// Symbols load from the trimmed name, but the map key keeps the untrimmed name.
				sFileName = sFileName.trim();
				symbolPackage
						.loadSymbols(
								sFileName,
								(nCodeOffset != null && nCodeOffset.length > i) ? nCodeOffset[i]
										: 0,
								(nDataOffset != null && nDataOffset.length > i) ? nDataOffset[i]
										: 0);
				i++;
			}
		} else if (symbolPackage != null) {
			// Force an update of the symbols, using the symbol package's synch
			// capability.
			if (symbolPackage instanceof AbstractSymbolPackage) {
				((AbstractSymbolPackage) symbolPackage).synchronizeWithIDE();
			}

			// load the symbols if they exist in the package.
			ISymbolFile[] aSymbolFile = symbolPackage.getSymbolFiles();

			for (ISymbolFile symbolFile : aSymbolFile) {
				symbolPackage.loadSymbols(symbolFile);
			}
		}

		return symbolPackage;
	}

	public ISymbolFile[] getSymbolFiles() {
		ISymbolPackage[] symbolPackages = getSymbolPackages();
		ArrayList<ISymbolFile> symbolFileList = new ArrayList<ISymbolFile>();

		// Files are concatenated in package insertion order, which the LinkedHashMap keeps.
		for (int i = 0; i < symbolPackages.length; i++) {
			symbolFileList.addAll(Arrays.asList(symbolPackages[i]
					.getSymbolFiles()));
		}

		return symbolFileList.toArray(new ISymbolFile[0]);
	}

	/**
	 * An empty array, never null, comes back when no package matches.
	 */
	public ISymbolFile[] getSymbolFiles(String[] aFileNames, IDECPU cpu) {
		ISymbolPackage symbolPackage = getSymbolPackage(aFileNames, cpu);
		if (symbolPackage != null) {
			return symbolPackage.getSymbolFiles();
		}

		return new ISymbolFile[0];
	}

	/**
	 * listens for events from the symbol packages. If the packages have a
	 * change in symbol files it will re-fire the event as a symbol manager
	 * event.
	 * 
	 * @param event
	 * @param symbolPkg
	 */
	public void onSymbolPackageEvent(int event, ISymbolPackage symbolPkg) {
		// SYMBOLS_CHANGED is passed on unchanged. IDE_CPU_DISCONNECTED drops and disposes an
		// IDE-CPU package, then reports the change as SYMBOLS_CHANGED. File-based packages are not
		// removed by IDE_CPU_DISCONNECTED.
		if (event == SYMBOLS_CHANGED) {
			fireEvent(ISymbolManagerEventListener.SYMBOLS_CHANGED);
		} else if (event == IDE_CPU_DISCONNECTED) {
			if (symbolPkg.getIDECPU() != null) {
				ISymbolPackage symbolPackage = m_mapSymbolPackage
						.remove(symbolPkg.getIDECPU().toString());
				symbolPackage.removeEventListener(this);

				if (symbolPackage instanceof AbstractSymbolPackage) {
					((AbstractSymbolPackage) symbolPackage).dispose();
				}

				fireEvent(ISymbolManagerEventListener.SYMBOLS_CHANGED);
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Event listener implementation
	//
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * The list of symbol manager event listeners.
	 */
	private ArrayList<ISymbolManagerEventListener> evtListeners = new ArrayList<ISymbolManagerEventListener>();

	// /////////////////////////////////
	// Attributes

	/**
	 * Indicates that we are in the process of firing an event, which requires
	 * special handling if any listeners are removed while we are firing events.
	 */
	private boolean m_firingEvent = false;

	/**
	 * We could have listeners removed while we are firing an event, which can
	 * invalidate the iteration index. To prevent this from happening, we will
	 * track listeners to be removed and do it after the event has been fired.
	 */
	private ArrayList<ISymbolManagerEventListener> m_listenersToRemove = new ArrayList<ISymbolManagerEventListener>();

	// /////////////////////////////////
	// Operations

	/**
	 * Add the specifed symbol manager event listener to the list.
	 */
	@Override
	public void addEventListener(ISymbolManagerEventListener listener) {
		if (listener != null) {
			evtListeners.add(listener);
		}
	}

	/**
	 * Remove the specified symbol manager event listener from the list.
	 */
	@Override
	public void removeEventListener(ISymbolManagerEventListener listener) {
		// While firing, removal is deferred so the index loop in fireEvent does not skip a
		// listener.
		if (!this.m_firingEvent) {
			// Not firing an event, so we can safely remove the listener here.
			evtListeners.remove(listener);
		} else {
			// We'll handle this one later, once we're done in fireEvent().
			m_listenersToRemove.add(listener);
		}
	}

	/**
	 * Fires the event to each registered listener.
	 * 
	 * @param event
	 * 
	 */
	protected void fireEvent(int event) {
		// 1. Set up for event firing
		this.m_firingEvent = true;

		// 2. Fire the event
		for (int i = 0; i < evtListeners.size(); i++) {
			// Index and size are re-read on every pass, so a listener added during firing also
			// receives this event.
			evtListeners.get(i).onSymbolManagerEvent(event);
		}

		// 3. Cleanup -- remove any listeners that were removed during firing
		this.m_firingEvent = false;

		// Deferred removals are applied only after the flag is cleared. A listener removed during
		// firing still gets the rest of that event but no later ones.
		while (m_listenersToRemove.size() > 0) {
			ISymbolManagerEventListener listener = m_listenersToRemove.remove(0);
			evtListeners.remove(listener);
		}
	}

}
