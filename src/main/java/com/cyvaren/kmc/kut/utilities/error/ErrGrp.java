package com.cyvaren.kmc.kut.utilities.error;

/**
 * Each base is a multiple of 0x1000 (4096), which leaves offsets 0 to 0xFFF for each group. The
 * declaration order is not numeric order.
 */
final class ErrGrp
{
	//
	// Error groups - defined on 4K boundaries.
	// Add new base definitions here as needed.
	//
	public static final int KMC_GN_BASE = 0x1000; // General
	public static final int KMC_CD_BASE = 0x4000; // CDEngine
	public static final int KMC_UI_BASE = 0x2000; // KMC UI
	public static final int KMC_LO_BASE = 0x3000; // Screen LayOut
	public static final int KMC_ED_BASE = 0x6000; // Edit Differ
	public static final int KMC_IP_BASE = 0x5000; // Imaging Pipeline
	public static final int KMC_CL_BASE = 0xC000; // Cloud - 49152
	public static final int KMC_BC_BASE = 0xB000; // BarCode - 45056
	public static final int KMC_EV_BASE = 0xE000; // Event Thread - 57344 
}
