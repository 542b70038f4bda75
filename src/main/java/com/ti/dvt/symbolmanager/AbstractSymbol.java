/*
 * Holds the base fields of a symbol taken from a symbol file: its name, signature, start address
 * (the absolute value), bit size, flags and end address. Subclasses fill these through the
 * protected setters. An end address of -1 means unknown; getEndAddress then asks getLexicalScopes,
 * which can derive the end from a name of the form "unknown_0x...". getNumLocationRanges combines
 * both addresses to report whether the symbol has a usable range. Line information for a function
 * is cached as an array set from outside, and getFunctionLineInfoNearAddress searches it for the
 * entry that covers an address.
 */
package com.ti.dvt.symbolmanager;

/**
 *
 * This abstract class is intended as a class which manages base fields for an ISymbol implementation.
 * It also contains a caching of function line info.
 *
 * All ISymbol implementations should extend this class to inherit this behavior.
 *
 */
public abstract class AbstractSymbol implements ISymbol {
	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------
	private ISymbolFile m_symbolFile;

	private String m_symbolName = null;
    private String m_symbolFullSignature = null;
    /**
     * Start address of the symbol; getNumLocationRanges and getLexicalScopes treat -1 as unknown.
     */
    private long m_absoluteValue;
    private boolean m_bGlobal = false;
	private boolean m_bFunction = false;
	private boolean m_bLibrary = false;
    /**
     * A value of -1 means the end is not yet known; getEndAddress can fill it on demand only
     * through the "unknown_0x" name parse in getLexicalScopes.
     */
    private long m_endAddress  = -1;
    private boolean m_bInlined = false;
    private boolean m_bTrampoline = false;


    //--------------------------------------------------------------------------
    // Instance Constructors
    //--------------------------------------------------------------------------
    public AbstractSymbol(ISymbolFile symbolFile) {
        m_symbolFile = symbolFile;
    }

    //--------------------------------------------------------------------------
    // Finalization
    //--------------------------------------------------------------------------
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * Drops the references to the owning file and the cached line info, so getSymbolFile and
     * getFunctionLineInfo then return null; all other fields keep their values.
     */
    public void dispose() {
        m_symbolFile = null;
        m_aFunctionLineInfo = null;
    }

    //--------------------------------------------------------------------------
    // Instance Methods (Object)
    //--------------------------------------------------------------------------
    public String toString() {
        return getSymbolName();       
    }

    //--------------------------------------------------------------------------
    // Instance Methods (ISymbol)
    //--------------------------------------------------------------------------
    public ISymbolFile getSymbolFile() {
        return m_symbolFile;
    }
    public String getSymbolName() {
        return m_symbolName;
    }
    protected void setSymbolName(String symbolName) {
        m_symbolName = symbolName;
    }
    public String getFullSignature() {
        return m_symbolFullSignature;
    }
    protected void setFullSignature(String symbolFullSignature) {
        m_symbolFullSignature = symbolFullSignature;
    }
    public long getAbsoluteValue() {
        return m_absoluteValue;
    }
    protected void setAbsoluteValue(long absoluteValue) {
        m_absoluteValue = absoluteValue;
    }
    private int m_bitSize = 0;
    
    public int getBitSize() {
		return m_bitSize;
	}

    protected void setBitSize(int bitSize) {
    	m_bitSize = bitSize;
    }
    public boolean isGlobal() {
        return m_bGlobal;
    }
    protected void setGlobal(boolean bGlobal) {
        m_bGlobal = bGlobal;
    }
    public boolean isFunction() {
        return m_bFunction;
    }
    
    protected void setFunction(boolean bFunction) {
        m_bFunction = bFunction;
    }
    public boolean isLibrary() {
        return m_bLibrary;
    }
    protected void setLibrary(boolean bLibrary) {
        m_bLibrary = bLibrary;
    }
    public boolean isInlined() {
        return m_bInlined;
    }
    protected void setInlined(boolean bInlined) {
        m_bInlined = bInlined;
    }
    public boolean isTrampoline() {
        return m_bTrampoline;
    }
    protected void setTrampoline(boolean bTrampoline) {
        m_bTrampoline = bTrampoline;
    }
    
    public long getEndAddress()   
    {
    	// The arrays are scratch: what matters is the side effect on m_endAddress, which
    	// getLexicalScopes sets only when it parses an "unknown_0x" name, so for any other symbol
    	// this still returns -1.
    	if(m_endAddress == -1)
    	{
        	long nStartAddresses[] = new long[1];
        	long nEndAddresses[] = new long[1];
            this.getLexicalScopes(nStartAddresses, nEndAddresses);
    	}
        return m_endAddress;

    }
    protected void setEndAddress(long endAddress)
    {
    	m_endAddress = endAddress;
    }
    
    public int getNumLocationRanges() {
        // A name starting with "unknown" always counts as one range; any other symbol reports -1
        // when its start or its end is unknown.
        if (!getSymbolName().startsWith("unknown") && (getAbsoluteValue() == -1 || getEndAddress() == -1)) {
            return -1;
        }
        return 1;
    }
    
    /**
     * Writes only element 0 of each array, and both stay -1 when nothing is known. When both
     * fields are set they are returned as stored, except for an "unknown_0x" name, whose stored
     * end is its last address: that name is parsed again.
     */
    public void getLexicalScopes(long anStartAddress[], long anEndAddress[]) {               
        anStartAddress[0] = -1;
        anEndAddress[0] = -1;
        
        if(m_absoluteValue!=-1 && m_endAddress!=-1 && (m_symbolName == null || !m_symbolName.startsWith("unknown_0x"))) {
            anStartAddress[0] = m_absoluteValue;
            anEndAddress[0] = m_endAddress;
            return;
        }
        
        if(m_symbolName.startsWith("unknown_0x")) {
            anStartAddress[0] = m_absoluteValue;
            
            // the hex digits after the last "0x" up to the next "_" give the end address
            int position = m_symbolName.lastIndexOf("0x") + 2;
            if(position<0)
                return;
            int endPosition = m_symbolName.indexOf("_", position);
            // With no "_" after the digits, the start is reported but the end stays -1 both in the
            // array and in the field.
            if(endPosition<0)
                return;
            // Example: for "unknown_0x1ff_" the digits "1ff" run from index 10 to the "_" at 13,
            // so m_endAddress becomes 511 and the reported exclusive end is 512. A run of non-hex
            // characters makes parseLong throw NumberFormatException.
            m_endAddress = Long.parseLong(m_symbolName.substring(position, endPosition), 16);
            anEndAddress[0] = m_endAddress + 1;
        }
        return;
    }
    
    //--------------------------------------------------------------------------
    // Instance Methods (ISymbol) - function line info cache
    //--------------------------------------------------------------------------
    protected FunctionLineInfo m_aFunctionLineInfo[];
    
    public void cacheFunctionLineInfo(FunctionLineInfo[] aFunctionLineInfo) {
        m_aFunctionLineInfo = aFunctionLineInfo;       
    }  
    public FunctionLineInfo[] getFunctionLineInfo() {
        return m_aFunctionLineInfo;
    }

    /**
     * Returns the entry whose line address equals the address, or else the last entry below it.
     * With addresses 0x100, 0x110 and 0x120: 0x115 first meets 0x120 at j=2 and steps back to
     * 0x110; 0x110 matches exactly; 0x50 steps back to -1 and is clamped to the first entry; 0x200
     * passes every entry, and the check after the loop returns the last one. A null or empty array
     * gives null.
     */
    public FunctionLineInfo getFunctionLineInfoNearAddress(long nNearAddress) {        
    	FunctionLineInfo nValue = null;
        FunctionLineInfo[] aFunctionLineInfo = getFunctionLineInfo();

        int j = 0;
        long nLineAddress;
        for (j = 0; (aFunctionLineInfo != null) && (j < aFunctionLineInfo.length); j++) {
            nLineAddress = aFunctionLineInfo[j].getLineAddress();
            if (nNearAddress <= nLineAddress) {
                if (nNearAddress < nLineAddress) {
                    j--;
                    if (j < 0) {
                        j = 0;
                    }
                }
                nValue = aFunctionLineInfo[j];
                break;
            }
            else if (aFunctionLineInfo[j].getFileName() == null) {
                break;
            }
        }
        
        if ((nValue == null) && (j > 0)) {
            nValue = aFunctionLineInfo[j - 1];
        }
        return nValue;    
    }
}
