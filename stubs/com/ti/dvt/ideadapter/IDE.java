package com.ti.dvt.ideadapter;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * Stand-in for the host IDE's adapter: an IDE that a caller connects, fills with CPUs and makes
 * fire events. A new IDE is not connected and lists no CPU.
 */
public class IDE {
	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------
	private boolean m_bConnected = false;
	private IDECPU[] m_aCPU = new IDECPU[0];
	private ArrayList<IIDEEventListener> m_aEventListeners = new ArrayList<IIDEEventListener>();

	//--------------------------------------------------------------------------
	// Instance Methods
	//--------------------------------------------------------------------------
	public boolean isConnected() {
		return m_bConnected;
	}

	public void setConnected(boolean bConnected) {
		m_bConnected = bConnected;
	}

	public IDECPU[] getCPUList() {
		return m_aCPU;
	}

	public void setCPUList(IDECPU... aCPU) {
		m_aCPU = aCPU;
	}

	public void addEventListener(IIDEEventListener listener) {
		m_aEventListeners.add(listener);
	}

	public void removeEventListener(IIDEEventListener listener) {
		m_aEventListeners.remove(listener);
	}

	/**
	 * Delivers the event to a snapshot of the listeners, skipping one that went away meanwhile,
	 * so a listener may remove itself or another while the event is fired.
	 */
	public void fireEvent(int event, String data) {
		for (IIDEEventListener listener : new ArrayList<IIDEEventListener>(m_aEventListeners)) {
			if (m_aEventListeners.contains(listener)) {
				listener.onIDEEvent(event, data);
			}
		}
	}

	/**
	 * <code>IIDEEventListener</code> receives IDE events
	 */
	public interface IIDEEventListener extends EventListener {
		void onIDEEvent(int event, String data);
	}
}
