package com.ti.dvt.ideadapter;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * Stand-in for the host IDE's adapter: a CPU of an IDE, named by its toString form, with the list
 * of symbol files loaded on it. A new CPU lists no symbol file.
 */
public class IDECPU {
	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------
	private IDE m_ide;
	private String m_sName;
	private IDESymbolFile[] m_aSymbolFiles = new IDESymbolFile[0];
	private ArrayList<IIDECPUEventListener> m_aEventListeners = new ArrayList<IIDECPUEventListener>();

	//--------------------------------------------------------------------------
	// Instance Constructors
	//--------------------------------------------------------------------------
	public IDECPU(IDE ide, String sName) {
		m_ide = ide;
		m_sName = sName;
	}

	//--------------------------------------------------------------------------
	// Instance Methods
	//--------------------------------------------------------------------------
	public String toString() {
		return m_sName;
	}

	public IDE getIDE() {
		return m_ide;
	}

	public IDESymbolFile[] getSymbolFileList() {
		return m_aSymbolFiles;
	}

	public void setSymbolFileList(IDESymbolFile... aSymbolFiles) {
		m_aSymbolFiles = aSymbolFiles;
	}

	public void addEventListener(IIDECPUEventListener listener) {
		m_aEventListeners.add(listener);
	}

	public void removeEventListener(IIDECPUEventListener listener) {
		m_aEventListeners.remove(listener);
	}

	/**
	 * Delivers the event to a snapshot of the listeners, skipping one that went away meanwhile.
	 */
	public void fireEvent(int event) {
		for (IIDECPUEventListener listener : new ArrayList<IIDECPUEventListener>(m_aEventListeners)) {
			if (m_aEventListeners.contains(listener)) {
				listener.onIDECPUEvent(event);
			}
		}
	}

	/**
	 * <code>IIDECPUEventListener</code> receives CPU events
	 */
	public interface IIDECPUEventListener extends EventListener {
		void onIDECPUEvent(int event);
	}
}
