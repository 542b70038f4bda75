package com.ti.dvt.ideadapter;

/**
 * Stand-in for the host IDE's adapter: it is not the real adapter, only enough of it for the symbol
 * manager to run outside the IDE. It holds the current IDE, which a caller sets to play the IDE.
 */
public class IDEAdapterManager {
	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------
	private static IDE s_currentIDE = null;

	//--------------------------------------------------------------------------
	// Class Methods
	//--------------------------------------------------------------------------
	/**
	 * @return the current IDE, or null when there is none
	 */
	public static IDE getCurrentIDE() {
		return s_currentIDE;
	}

	public static void setCurrentIDE(IDE ide) {
		s_currentIDE = ide;
	}
}
