/*
 * Holds one downloaded route as raw byte blocks plus parsed arrays of jam, regulation, link and
 * section records. Single items are byte arrays, while repeated items are two-dimensional arrays.
 * Every field starts null, once at its declaration and again in the constructor, so readers must
 * check each field before use.
 */
package jp.co.garmeno.pagidctrl.struct;

public class PAGID_MNG_DL_RTE_DATA {

	public PAGID_MNG_DL_RTE_DATA(){
		try {
			paramInfo = null;
			passInfo = null;
			carInfo = null;
			fuelCond = null;
			linkData = null;
			rteVer = null;
			rteAdfLink = null;
			rteData = null;
			rteGuide = null;
			rteToll = null;
			sapaInfo = null;
			rteJam = null;
			rteJamDetail = null;
			rteReg = null;
			rteRegDetail = null;
			jamPoints = null;
			regPoints = null;
			stopSections = null;
			railSections = null;
			tunnelSections = null;
			speedSections = null;
			zone30Sections = null;
			staticReg = null;
			crd3dInfo = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public byte[] paramInfo = null;
	public byte[] passInfo = null;
	public byte[] carInfo = null;
	public byte[] fuelCond = null;
	public byte[] linkData = null;
	public byte[] rteVer = null;
	/**
	 * Two-dimensional fields can be ragged: inner arrays may differ in length or be null.
	 */
	public byte[][] rteData = null;
	public byte[][] rteGuide = null;
	public byte[][] rteToll = null;
	public byte[][] sapaInfo = null;
	public byte[][] rteJam = null;
	public byte[][] rteJamDetail = null;
	public byte[][] rteReg = null;
	public byte[][] rteRegDetail = null;
	public PAGID_GUIDEINFO_JAMINFO[][] jamPoints = null;
	public PAGID_GUIDEINFO_REGINFO[][] regPoints = null;

	public PAGID_ADF_LINK[][] rteAdfLink = null;
	public PAGID_SECTIONINFO[][] stopSections = null;
	public PAGID_SECTIONINFO[][] railSections = null;
	public PAGID_SECTIONINFO[][] tunnelSections = null;
	/**
	 * Speed sections use PAGID_SPEED_SECTIONINFO, while the other section arrays use
	 * PAGID_SECTIONINFO.
	 */
	public PAGID_SPEED_SECTIONINFO[][] speedSections = null;
	public PAGID_SECTIONINFO[][] zone30Sections = null;
	public byte[][] staticReg = null;
	public byte[][] crd3dInfo = null;
}
