/*
 * Plain holder for vntID, the text vnt and two doubles, vntSantikis and konst.
 */
package com.velverel.poranka;

public class VNT {
	private int vntID;
	private String vnt;
	private double vntSantikis,konst;
	public VNT(){
	}

	public int getVntID() {
		return vntID;
	}

	public void setVntID(int vntID) {
		this.vntID = vntID;
	}

	public String getVnt() {
		return vnt;
	}

	public void setVnt(String vnt) {
		this.vnt = vnt;
	}

	public double getVntSantikis() {
		return vntSantikis;
	}

	public void setVntSantikis(double vntSantikis) {
		this.vntSantikis = vntSantikis;
	}

	public double getKonst() {
		return konst;
	}

	public void setKonst(double konst) {
		this.konst = konst;
	}
	@Override
	public String toString() {
		return vnt;
	}	
}
