/*
 * Holds one object's scalar fields (formula text, value and its label, unit data, ctr) and two
 * menu lists, one of values and one of texts, that are read back by position.
 */
package com.velverel.poranka;

import java.util.ArrayList;
import java.util.List;

public class OBJEKTAS {
private int nr;
private String formule;
private double reiksme;
private String reiksme_pav;
private String vnt;
private int vntGR;
private int vntID;
private double vntSantikis;
private int ctr;
private List<String> meniu_I;
private List<String> meniu_T;

	public OBJEKTAS() {
	}
	/**
	 * Must run before any menu accessor, since both lists start null; calling it again discards
	 * any earlier entries.
	 */
	public void createMeniu() {
		meniu_I = new ArrayList<String>();
		meniu_T = new ArrayList<String>();
	}
	/**
	 * An index past the end gives "0" instead of throwing; a negative index still throws.
	 */
	public String getMeniu_Val(int i) {
		if (meniu_I.size()<=i)
			return "0";
		else
		return meniu_I.get(i);
	}
	/**
	 * Uses the same bounds rule as getMeniu_Val, but an index past the end gives null.
	 */
	public String getMeniu_TXT(int i) {
		if (meniu_T.size()<=i)
			return null;
		else
		return meniu_T.get(i);
	}
	/**
	 * The value list and the text list grow separately, so entry i of each pairs up only if
	 * callers append to both in step.
	 */
	public void setMeniu_Value(String inm) {
		meniu_I.add(inm);
	}
	public void setMeniu_Txt(String inm) {
		meniu_T.add(inm);
	}

	/**
	 * Returns the live list, so changes made by callers show up here too.
	 */
	public List<String> getMeniu_T() {
		return meniu_T;
	}

	public int getNr() {
		return nr;
	}


	public void setNr(int nr) {
		this.nr = nr;
	}


	public String getFormule() {
		return formule;
	}


	public void setFormule(String formule) {
		this.formule = formule;
	}


	public double getReiksme() {
		return reiksme;
	}


	public void setReiksme(double reiksme) {
		this.reiksme = reiksme;
	}
	public String getReiksme_pav() {
		return reiksme_pav;
	}
	public void setReiksme_pav(String reiksme_pav) {
		this.reiksme_pav = reiksme_pav;
	}

	public String getVnt() {
		return vnt;
	}
	public void setVnt(String vnt) {
		this.vnt = vnt;
	}
	public int getVntGR() {
		return vntGR;
	}
	public void setVntGR(int vntGR) {
		this.vntGR = vntGR;
	}
	public int getVntID() {
		return vntID;
	}
	public void setVntID(int vntID) {
		this.vntID = vntID;
	}
	public double getVntSantikis() {
		return vntSantikis;
	}
	public void setVntSantikis(double vntSantikis) {
		this.vntSantikis = vntSantikis;
	}
	public int getctr() {
		return ctr;
	}
	public void setctr(int ctr) {
		this.ctr = ctr;
	}
}
