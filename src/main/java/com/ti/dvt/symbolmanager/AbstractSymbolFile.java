/*
 * Base for a symbol file. It keeps the file's name, modification time and code and data offsets,
 * and a table of address ranges with their instruction state that a subclass fills once through
 * cacheStateRange. It also holds two address caches that subclasses feed through cacheSymbol and
 * cacheFunction. Each cache pairs a full TreeMap with a smaller "top" map, bounded by a queue of
 * keys whose front is evicted first. Lookups try the top map, fall back to the full map and
 * promote any hit. Functions are stored under both their start and their last address, so an
 * address lies inside a function when the nearest keys below and above it hold the same symbol.
 */
package com.ti.dvt.symbolmanager;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 
 *
 * This abstract class is intended as a class which manages base fields for an ISymbolFile implementation.
 * It also contains a method to for caching state ranges.
 * 
 * All ISymbolFile implementations should extend this class to inherit this behavior.
 */
public abstract class AbstractSymbolFile implements ISymbolFile {
    //--------------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------------    
    protected ISymbolPackage m_symbolPackage;
    protected String m_sFileName;
    protected long m_nTimeLastModified;
    protected long m_nCodeOffset;
    protected long m_nDataOffset;    
    /**
     * -1 means the state table is not built yet; the three state methods call cacheStateRange
     * while it is negative, so an implementation must set it to the range count, which also bounds
     * the three parallel arrays below.
     */
    protected int  m_nStateRange = -1;
    protected long m_anStateStart[];
    protected long m_anStateEnd[];
    protected int m_anState[];
    
    protected static final int THUMB_STATE_BITSIZE = 16;
	protected static final int ARM_STATE_BITSIZE = 32;
	
    protected static int m_nDisassembly_State_Size_e16Bit;
    protected static int m_nDisassembly_State_Size_e32Bit;

    /**
     * A top cache evicts one queued key before an insert once its queue holds max(MIN_CACHE,
     * min(MAX_PERCENT of the full map, MAX_CACHE)) keys: with 200 full entries that is 100, with
     * 5000 it is 500, and with 20000 it is 1000.
     */
    private static final int MIN_CACHE = 100;
    private static final int MAX_CACHE = 1000;
    private static final double MAX_PERCENT = 0.1;
    
    //--------------------------------------------------------------------------
    // Instance Constructors
    //--------------------------------------------------------------------------
    public AbstractSymbolFile(ISymbolPackage symbolPackage, String sFileName, long nCodeOffset, long nDataOffset) {
        m_symbolPackage = symbolPackage;
        if (sFileName != null) {
            m_sFileName = new String(sFileName);
            File file = new File(m_sFileName);
            // File.lastModified returns 0 when the file does not exist or cannot be read; a null
            // name leaves both the name and the time unset.
            m_nTimeLastModified = file.lastModified();
        }
        m_nCodeOffset = nCodeOffset;
        m_nDataOffset = nDataOffset;
        
        m_SymbolMap = new TreeMap<Long, ISymbol>();
        m_TopSymbolMap = new TreeMap<Long, ISymbol>();
        m_TopSymbolList = new LinkedList<Long>();
        
        m_FunctionMap = new TreeMap<Long, ISymbol>();
        m_TopFunctionMap = new TreeMap<Long, ISymbol>();
        m_TopStartList = new LinkedList<Long>();
        m_TopEndList = new LinkedList<Long>();
    }

    //--------------------------------------------------------------------------
    // Finalization
    //--------------------------------------------------------------------------
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    public void dispose() {
        m_symbolPackage = null;
    }

    //--------------------------------------------------------------------------
    // Instance Methods (Object)
    //--------------------------------------------------------------------------
    public String toString() {
        return getSymbolFileName();
    }
    
    //--------------------------------------------------------------------------
    // Instance Methods (ISymbolFile)
    //--------------------------------------------------------------------------
    public ISymbolPackage getSymbolPackage() {
        return m_symbolPackage;
    }  
    public String getSymbolFileName() {
        return m_sFileName;
    }
    public long lastModified() {
        return m_nTimeLastModified;
    }
    public long getCodeOffset() {
        return m_nCodeOffset;
    }
    public long getDataOffset() {
        return m_nDataOffset;
    }
    
    public ISymbol getBestSymbolByAddress(long nAddress, boolean bExactMatch) {
        return getBestSymbolByAddress(nAddress, bExactMatch, false);
    }
    public ISymbol getBestSymbolByAddress(long nAddress, boolean bExactMatch, boolean bGlobalPriority) {
        return lookupSymbolCache(nAddress, bExactMatch);      
    } 
    
    public ISymbol getFunctionSymbolByAddress(long nAddress, long nLoadAddress, boolean bExactMatch) {
        // Answers from the function cache alone, so it can only return functions that were earlier
        // passed to cacheFunction.
        return lookupFunctionCache(nAddress, bExactMatch);
    }

    protected abstract void cacheStateRange();
    public int getNumStateRange() {
        if (m_nStateRange < 0) {
        	cacheStateRange();
        }
        return m_nStateRange;
    }
    /**
     * Copies only as many elements as the shorter array of each pair holds, so callers can size
     * their arrays by getNumStateRange; any extra caller slots are left untouched.
     */
    public void getStateRange(long anStartAddress[], long anEndAddress[], int anState[]) {
        if (m_nStateRange < 0) {
        	cacheStateRange();
        }
        System.arraycopy(m_anStateStart, 0, anStartAddress, 0, Math.min(m_anStateStart.length, anStartAddress.length)); 
        System.arraycopy(m_anStateEnd, 0, anEndAddress, 0, Math.min(m_anStateEnd.length, anEndAddress.length));
        System.arraycopy(m_anState, 0, anState, 0, Math.min(m_anState.length, anState.length));
    }
	public int getStateSizeAtAddr(long address) {
		if (m_nStateRange < 0) {
			cacheStateRange();
		}
		// Ranges are half-open, with the start included and the end excluded. The first containing
		// range with a recognised state code decides the result; a containing range with any other
		// code is passed over, and no match gives the 32-bit default.
		for (int index = 0; index < m_nStateRange; ++index) {
			if (address >= m_anStateStart[index] && address < m_anStateEnd[index]) {
				if (m_anState[index] == m_nDisassembly_State_Size_e16Bit) {
					return THUMB_STATE_BITSIZE;
				} else if (m_anState[index] == m_nDisassembly_State_Size_e32Bit) {
					return ARM_STATE_BITSIZE;
				}
			}
		}

		return ARM_STATE_BITSIZE; // Set default State size to 32 bits
	}
    
    public long getAddress(long nAddress, long nLoadAddress) {
        // Example: (0x2000, 0x8000) gives 0x2000, while (-1, 0x8000) falls back to the load
        // address 0x8000.
        return (nAddress != -1) ? nAddress : (nLoadAddress);
    }
    
    public String getSectionNameByAddress(long nAddress, boolean bExactMatch) {
        // this is expected to be overwritten by sub-classes where possible
        return getSectionNameByAddress(nAddress, -1, bExactMatch);
    }
    public long getSectionDataByAddress(long nAddress, byte[] anSectionData) {
        // this is expected to be overwritten by sub-classes where possible
        return getSectionDataByAddress(nAddress, -1, anSectionData);
    }
    public String getSectionStringDataByAddress(long nAddress) {
        // this is expected to be overwritten by sub-classes where possible
        return getSectionStringDataByAddress(nAddress, -1);
    }
    public String getSectionStringDataByAddress(long nAddress, long loadAddress) {
        // TODO: NB. this should ideally take into consideration string
        //           section datatype.
        //           There is also an issue if a unicode encoding is used
        //           that when looking for \0, the low byte may be zero
        //           in the first byte of a multibyte character.
        byte[] anSectionData = new byte[256];
        String sSectionStringData;
        int nStringLength;

        // Without a load address this goes through the form that sub-classes may overwrite.
        if (loadAddress == -1) {
            // The buffer starts zero-filled, so any bytes the read does not write act as a
            // terminator for the cut below.
            getSectionDataByAddress(nAddress, anSectionData);
        } else {
            getSectionDataByAddress(nAddress, loadAddress, anSectionData);
        }
        // hack to work around unknown string length
        sSectionStringData = new String(anSectionData);
        nStringLength = sSectionStringData.indexOf('\0');
        if (nStringLength >= 0) {
            sSectionStringData = sSectionStringData.substring(0, nStringLength);
        }
        
        return sSectionStringData;
    }
    
    //--------------------------------------------------------------------------
    // Protected/Private Methods
    //--------------------------------------------------------------------------
    private TreeMap<Long, ISymbol> m_SymbolMap = null;          
    private TreeMap<Long, ISymbol> m_TopSymbolMap = null;
    /**
     * Keys of the top map in eviction order: the front is polled out first, and a hit or an insert
     * places its key at the back.
     */
    private LinkedList<Long> m_TopSymbolList = null;
    
    private ISymbol lookupSymbolCache(long nLocation, boolean bExactMatch) {  
    	SortedMap<Long, ISymbol> headMap;
    	long nAddress;
    	bExactMatch = true;
        // look in top candidates
        ISymbol symbol = null;
        // headMap(nLocation + 1) holds every key up to and including nLocation, so lastKey is the
        // nearest cached start at or below it; for example, keys 0x100 and 0x200 give 0x100 for
        // 0x1ff.
        headMap = m_TopSymbolMap.headMap(nLocation + 1);
        if (headMap != null && !headMap.isEmpty()) {
            nAddress = headMap.lastKey();
            if (!bExactMatch || (bExactMatch && nAddress == nLocation)) {
                symbol = headMap.get(nAddress);
                // move symbol to back of list
                m_TopSymbolList.remove(nAddress);
                m_TopSymbolList.offer(nAddress);
            }
        }
        
        if (symbol == null) {
            // touch cache
            headMap = m_SymbolMap.headMap(nLocation + 1);
            if (headMap != null && !headMap.isEmpty()) {
                nAddress = headMap.lastKey();
                if (!bExactMatch || (bExactMatch && nAddress == nLocation)) {
                    symbol = headMap.get(nAddress);
                    // insert into top candidates
                    if ((m_TopSymbolList.size() >= MIN_CACHE) &&
                            ((m_TopSymbolList.size() >= (MAX_PERCENT * m_SymbolMap.size())) || (m_TopSymbolList.size() >= MAX_CACHE))) {
                        // Evicts only the oldest queued key, and only just before an insert, so
                        // each miss adds one entry to the top map at most.
                        m_TopSymbolMap.remove(m_TopSymbolList.poll());
                    }
                    m_TopSymbolMap.put(nAddress, symbol);
                    m_TopSymbolList.offer(nAddress);
                }
            }
        }
    
        return symbol;
    }
    protected void cacheSymbol(long nLocation, ISymbol symbol) {
        if (symbol != null) {
            // Uses the same eviction rule as a lookup. The symbol is then keyed by its own
            // absolute value, replacing any symbol already cached at that address, and its key is
            // queued only once.
            if ((m_TopSymbolList.size() >= MIN_CACHE) &&
                    ((m_TopSymbolList.size() >= (MAX_PERCENT * m_SymbolMap.size())) || (m_TopSymbolList.size() >= MAX_CACHE))) {
                m_TopSymbolMap.remove(m_TopSymbolList.poll());
            }
            m_SymbolMap.put(symbol.getAbsoluteValue(), symbol);
            m_TopSymbolMap.put(symbol.getAbsoluteValue(), symbol);
            if (!m_TopSymbolList.contains(symbol.getAbsoluteValue())) {
                m_TopSymbolList.offer(symbol.getAbsoluteValue());
            }
        }
    }
    
    /**
     * Full function cache: each function is stored under its start address and under its last
     * address (the lexical end minus one), both mapping to the same symbol object.
     */
    private TreeMap<Long, ISymbol> m_FunctionMap = null;          
    private TreeMap<Long, ISymbol> m_TopFunctionMap = null;
    /**
     * Snapshot of the top map's entries in ascending key order, read by the binary search as
     * start/end pairs; it is rebuilt after each top-map change and is null until the first one.
     */
    private Object[] m_TopFunctionList = null;
    private LinkedList<Long> m_TopStartList = null;
    private LinkedList<Long> m_TopEndList = null;
        
    private ISymbol lookupFunctionCache(long nLocation, boolean bExactMatch) {
        ISymbol function = null;
        
        // look in top candidates
        if (m_TopFunctionList != null) {
            int start = 0;
            int end = m_TopFunctionList.length / 2 - 1;
            int i = -1;
            Map.Entry<Long, ISymbol> startAddress = null;
            Map.Entry<Long, ISymbol> endAddress = null;
            // Binary search over pair indices, where pair k is element 2k (start) and element 2k+1
            // (last address). Trace with pairs (0x100, 0x13f) and (0x200, 0x27f) and location
            // 0x210: pair 0 ends below it, so start becomes 1, and pair 1 contains it.
            while (end  >= start) {
                i = ((start + end) / 2) * 2;
                startAddress = (Map.Entry<Long, ISymbol>) m_TopFunctionList[i];
                endAddress   = (Map.Entry<Long, ISymbol>) m_TopFunctionList[i + 1];
                if (startAddress.getKey() > nLocation) {
                    end = i / 2 - 1;
                }
                else if (endAddress.getKey() < nLocation) {
                    start = i / 2 + 1;
                }
                else {
                    function = startAddress.getValue();
                    break;
                }
            }
        }
        
        if (function == null) {
            // touch cache
        	SortedMap<Long, ISymbol> headMap = m_FunctionMap.headMap(nLocation + 1);
            if (headMap != null && !headMap.isEmpty()) {
                long nStartAddress = headMap.lastKey();
                // A location on a function's last address finds its end key: step back to the
                // start key before it, which holds the same function.
                Long nBeforeAddress = m_FunctionMap.lowerKey(nStartAddress);
                if (nStartAddress == nLocation && nBeforeAddress != null && headMap.get(nBeforeAddress) == headMap.get(nStartAddress)) {
                    nStartAddress = nBeforeAddress;
                }
                // With bExactMatch set, only a location equal to a function start is answered; a
                // location on a last address has already been moved back to the start above, so it
                // fails this test.
                if (!bExactMatch || (bExactMatch && nStartAddress == nLocation)) {
                	// The first key at or above the location ends the candidate function; when the
                	// location is the start itself, the search begins one past it so the start key
                	// is not found again. With F stored at 0x100 and 0x13f, the locations 0x120,
                	// 0x100 and 0x13f all pair 0x100 with 0x13f and return F. For 0x150, F's 0x13f
                	// pairs with a later function's start, or with nothing, and the result is
                	// null.
                	SortedMap<Long, ISymbol> tailMap = m_FunctionMap.tailMap(nLocation != nStartAddress ? nLocation : nLocation + 1);
                    if ((tailMap != null) && !tailMap.isEmpty()) {
                        long nEndAddress = tailMap.firstKey();
                            ISymbol headSymbol = headMap.get(nStartAddress);
                            ISymbol tailSymbol = tailMap.get(nEndAddress);
                            
                            if (headSymbol == tailSymbol) {
                             // enclose in current function symbol
                             // insert into top candidates
                             function = headSymbol;
                             // Start keys and end keys are evicted from separate queues under the
                             // same size rule, and each removal takes the oldest queued key of its
                             // kind.
                             if ((m_TopStartList.size() >= MIN_CACHE) &&
                                     ((m_TopStartList.size() >= (MAX_PERCENT * m_FunctionMap.size())) || (m_TopStartList.size() >= MAX_CACHE))) {
                                 m_TopFunctionMap.remove(m_TopStartList.poll());
                             }
                             if ((m_TopEndList.size() >= MIN_CACHE) &&
                                     ((m_TopEndList.size() >= (MAX_PERCENT * m_FunctionMap.size())) || (m_TopEndList.size() >= MAX_CACHE))) {
                                 m_TopFunctionMap.remove(m_TopEndList.poll());
                             }

                             m_TopFunctionMap.put(nStartAddress, function);
                             m_TopFunctionMap.put(nEndAddress, function);
                             m_TopFunctionList = m_TopFunctionMap.entrySet().toArray();

                             m_TopStartList.offer(nStartAddress);
                             m_TopEndList.offer(nEndAddress);
                            }
                    
                    }
                }
            }            
        }
            
        return function;
    }
    
    protected boolean isAddressUndefined(long addr) {
        // addr = addr of object
    	boolean addrIsUndefined = false;
        // Example: 0xFFFFFFFF is not -1 as a long, but its low 32 bits cast to an int are -1, so
        // it also counts as undefined.
        if (addr == -1) {
            addrIsUndefined = true;
        }
        else if ((int)addr == -1) { // a 32-bit -1 is treated as undefined too
            addrIsUndefined = true;
        }
        return addrIsUndefined;
    }
    protected void cacheFunction(long nLocation, long nLoadLocation, ISymbol function) {
        // getNumLocationRanges must be positive, so a symbol with an unknown start or end whose
        // name does not begin with "unknown" is skipped.
        if (function != null && function.getNumLocationRanges() > 0) {
            long[] nStartAddress = new long[1];
            long[] nEndAddress = new long[1];

                function.getLexicalScopes(nStartAddress, nEndAddress);
            // A scope that does not begin at the symbol's own address is replaced by an empty
            // range at that address, which the size check below then rejects.
            if (nStartAddress[0] != function.getAbsoluteValue()) {
                nStartAddress[0] = function.getAbsoluteValue();
                nEndAddress[0] = function.getAbsoluteValue();
            }
            
            if (nLoadLocation != -1) {
                return;
            }
            
            // The lexical end is exclusive, so this is a range of a single address, or an empty
            // one when start and end were both set to the value above. It is not cached.
            if (nStartAddress[0] >= (nEndAddress[0] - 1)) {
                return;
            }
            
            if (isAddressUndefined(nEndAddress[0]) || (isAddressUndefined(nStartAddress[0]))) {
                return;
            }
            
            if ((m_TopStartList.size() >= MIN_CACHE) &&
                    ((m_TopStartList.size() >= (MAX_PERCENT * m_FunctionMap.size())) || (m_TopStartList.size() >= MAX_CACHE))) {
                m_TopFunctionMap.remove(m_TopStartList.poll());
            }
            if ((m_TopEndList.size() >= MIN_CACHE) &&
                    ((m_TopEndList.size() >= (MAX_PERCENT * m_FunctionMap.size())) || (m_TopEndList.size() >= MAX_CACHE))) {
                m_TopFunctionMap.remove(m_TopEndList.poll());
            }
    
            // Example: a scope of [0x100, 0x140) is stored under 0x100 and 0x13f in both maps, the
            // pairing that lookupFunctionCache expects.
            m_FunctionMap.put(nStartAddress[0], function);
            m_FunctionMap.put(nEndAddress[0] - 1, function);
            m_TopFunctionMap.put(nStartAddress[0], function);
            m_TopFunctionMap.put(nEndAddress[0] - 1, function);
            m_TopFunctionList = m_TopFunctionMap.entrySet().toArray();
    
            // The contains checks keep each key queued only once when the same function is cached
            // again.
            if (!m_TopStartList.contains(nStartAddress[0])) {
                m_TopStartList.offer(nStartAddress[0]);
            }
            if (!m_TopEndList.contains(nEndAddress[0] - 1)) {
                m_TopEndList.offer(nEndAddress[0] - 1);
            }
        }
    }    
}
