/*
 * Plain holder for a link-matching result: file id, start and end offsets, position and flags.
 */
package jp.co.garmeno.palocctrl.struct;

public
class NO_RTE_MATCH_LINK_INFO {
	public
	int slFileId;
	public
	short ssStOffset;
	public
	short ssEdOffset;
	public
	double resultLat;
	public
	double resultLon;
	public
	int ulMapVer;
	public
	int ulTunnel;
	public
	int ulTollFound;
};
