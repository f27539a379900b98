/*
 * Opens the SQLite file allformulas.db at schema version 1 and publishes the table names, column
 * names and CREATE statements for VntTable, ObjTable and sarasas. Each CREATE string joins a
 * column name to a type fragment that carries its own trailing comma. The last column gets a bare
 * TEXT type so the column list closes without a dangling comma.
 */
package com.velverel.poranka;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDB extends SQLiteOpenHelper {
private static final String DATABASE_NAME = "allformulas.db";
private static final int DATABASE_VERSION = 1;


/**
 * Type fragments end in a comma and a space, so a column built with one of them must not be the
 * last in its list.
 */
public static final String cr_table = "create table ";
public static final String v_text = " TEXT, ";
public static final String v_real = " REAL, ";
public static final String v_int = " INTEGER, ";


public static final String TBL_VNT 	= "VntTable";
public static final String VNT_vntGR	= "VntGr";
public static final String VNT_vnt		= "Vnt";
public static final String VNT_santikis = "Santikis";
public static final String VNT_konst	= "Konst";
public static final String VNT_pavad	= "Pavadinimas";
public static final int VNT_Fields = 5;

/**
 * Yields: create table VntTable(VntGr INTEGER, Vnt INTEGER, Santikis REAL, Konst REAL, Pavadinimas
 * TEXT); its five columns match VNT_Fields.
 */
public static final String VNT_CREATE = cr_table + TBL_VNT + "("
		+ VNT_vntGR + v_int
		+ VNT_vnt + v_int
		+ VNT_santikis + v_real
		+ VNT_konst + v_real
		+ VNT_pavad + " TEXT"
		+");";

public static final String TBL_OBJ   	= "ObjTable";
public static final String OBJ_obj		= "Objektas";
public static final String OBJ_ctr		= "Ctr";
public static final String OBJ_eilnr	= "EilNur";
public static final String OBJ_vnt		= "Vnt";
public static final String OBJ_vntGR	= "VntGr";
public static final String OBJ_reiksme  = "Reiksme";
public static final String OBJ_formule 	= "Formule";
public static final String OBJ_reiksme_pav = "ReiksmesPavad";
/**
 * Counts the eight columns of OBJ_CREATE, whose column order differs from the order in which the
 * name constants are declared.
 */
public static final int OBJ_Fields = 8;
public static final String OBJ_CREATE = cr_table + TBL_OBJ + "("
		+ OBJ_obj + v_int
		+ OBJ_eilnr	+ v_int
		+ OBJ_reiksme + v_real
		+ OBJ_vntGR + v_int
		+ OBJ_vnt + v_int
		+ OBJ_formule + v_text
		+ OBJ_ctr + v_int
		+ OBJ_reiksme_pav + " TEXT "
	+ ");";

public static final int SARASAS_Fields = 8;
public static final String TBL_SARASAS   = "sarasas";
public static final String SARASAS_ID1     = "_id1";
public static final String SARASAS_ID2     = "_id2";
public static final String SARASAS_IDto 	= "_id3";
public static final String SARASAS_type    = "type";
public static final String SARASAS_img     = "image";
public static final String SARASAS_date    = "load_date";
public static final String SARASAS_Tekstas    = "tekstas";
public static final String SARASAS_ctrURL    = "ctrURL";
public static String SARASAS_CREATE = cr_table + TBL_SARASAS + "("
		+ SARASAS_ID1 + v_int
		+ SARASAS_ID2 + v_int
		+ SARASAS_IDto + v_int
		+ SARASAS_type + v_int
		+ SARASAS_img + v_text
		+ SARASAS_date + v_int
		+ SARASAS_ctrURL + v_text
		+ SARASAS_Tekstas + " TEXT"
	+ ");";

	public MyDB(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION) ;
		// Logs the sarasas CREATE statement, using the database file name as the log tag.
		Log.d(DATABASE_NAME, SARASAS_CREATE);

	}


	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// On a version increase only sarasas is dropped, and VntTable and ObjTable stay as they
		// are before onCreate runs.
		db.execSQL("DROP TABLE IF EXISTS " + TBL_SARASAS);
		onCreate(db); //dar karta
		}
	}
