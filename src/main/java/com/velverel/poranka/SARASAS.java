/*
 * Serializable row of a list, passed between screens as an intent extra; ctr selects how it opens,
 * and toString returns the text so adapters and dialogs show it.
 */
package com.velverel.poranka;

import java.io.Serializable;

public class SARASAS implements Serializable {
	private int id1;
	private int id2;
	private int idto;
	private int ctr;
	private String img;
	/**
	 * Set to -1 when a list has an update, which CustomListAdapter colours as new in update mode;
	 * the tests read -2 once the update is taken.
	 */
	private long date;
	/**
	 * For ctr 3 this is the file name under Main.DATA_PATH; isUPDATE also writes into it.
	 */
	private String ctrURL;
	private String tekstas;

	public SARASAS() {
	}

	public int getId1() {
		return id1;
	}

	public void setId1(int id1) {
		this.id1 = id1;
	}

	public int getId2() {
		return id2;
	}

	public void setId2(int id2) {
		this.id2 = id2;
	}

	public int getIdto() {
		return idto;
	}

	public void setIdto(int idto) {
		this.idto = idto;
	}

	public int getCtr() {
		return ctr;
	}

	public void setCtr(int ctr) {
		this.ctr = ctr;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getCtrURL() {
		return ctrURL;
	}

	public void setCtrURL(String ctrURL) {
		this.ctrURL = ctrURL;
	}

	public String getTekstas() {
		return tekstas;
	}

	public void setTekstas(String tekstas) {
		this.tekstas = tekstas;
	}

	@Override
	public String toString() {
		return tekstas;
	}
}
