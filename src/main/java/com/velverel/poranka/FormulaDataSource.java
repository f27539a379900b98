/*
 * Keeps the app's local SQLite data for list entries (sarasas), objects (ObjTable) and units
 * (VntTable). It reads rows into SARASAS, OBJEKTAS and VNT lists, picking one language from
 * "##"-joined texts, and writes user values and unit ratios back. isUPDATE marks entries that have
 * a newer remote date and records their URL, Download_ZIP saves an archive to private storage,
 * unzip extracts it, and Load_Manager reads a cont file that names the CSV files LOADtoTABLE
 * should merge. The shared database handle comes from open(), the tmp string is shared scratch
 * space, and failures are reported by appending to Main.doError and setting Main.is_Message and
 * Main.doOK. Call open() before the query methods, and call parent_set before anything that
 * reports progress.
 */
package com.velverel.poranka;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FormulaDataSource  {

    protected String TAG = getClass().getSimpleName();
    private SQLiteDatabase database;
    /**
     * Folder holding the extracted CSV files, taken from Main.DATA_PATH when the object is built;
     * LOADtoTABLE reads its files from here.
     */
    private File currentDIR;
    List<VNT> vnt_tmp=null;
    /**
     * Scratch holder reused by saugoti for each object it writes back.
     */
    OBJEKTAS ob;
    int icsv;

    private MyDB dbHelper;
    Context context;
    Main parent;

    /**
     * The order matters: the index of a name is the st value LOADtoTABLE uses to choose its column
     * mapping, so 0 is sarasas, 1 is objects and 2 is units.
     */
    private String[] fileCSV= {"sar.csv", "obj.csv", "vnt.csv"};
    private final String fileCONT="cont";
    /**
     * Scratch string shared by several methods, including the async currency callback, so its
     * value is only valid right after it is set.
     */
    private String tmp;

    /**
     * SQL fragments used to build WHERE clauses by concatenation.
     */
    String and_=" AND ",lygu="=";

    public static String lauko_skiriklis = "##"; //pagrindinis duomenu failo laukų skiriklis
    /**
     * Used as a regex by String.split; ";" has no special meaning there, so it splits literally.
     */
    private String csv_skiriklis = ";";


    /**
     * dbHelper and context are set only when context is non-null; the data folder is taken from
     * Main either way.
     */
    public FormulaDataSource(Context context) {
        if(context !=null) {
            dbHelper= new MyDB(context);
            this.context=context;
        }
        currentDIR =Main.DATA_PATH;

    }

    /**
     * Must run before any method that uses database; get_Kategorija and the currency callback call
     * it themselves.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closing the helper also closes the database that getWritableDatabase returned, so database
     * must be reopened before it is used again.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * "if exists" makes dropping a table that is not there a no-op instead of an error.
     */
    public void deleteTbl(String tblname) {
        database.execSQL("DROP TABLE if exists " + tblname);
    }

    /**
     * Returns null when the sarasas table does not exist yet, and a possibly empty list when it
     * does. Rows with _id1 equal to id1 come back in _id2 order, and the columns are read by
     * position in the order _id1, _id2, _id3, type, image, load_date, ctrURL, tekstas. Only the
     * text is translated; kalb is the 1-based language index passed to get_Translate.
     */
    public List<SARASAS> getAllSarasas(int id1,int kalb) {

        List<SARASAS> DTO_Lst = new ArrayList();

        SARASAS dto;
        // Checking sqlite_master first keeps the later SELECT from failing on a fresh database
        // where sarasas has not been created.
        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'sarasas'", null);
        if (cursor != null && (cursor.getCount() > 0) ) {
            cursor.close();
            cursor = database.rawQuery("SELECT * FROM sarasas WHERE _id1="+ id1 +" ORDER BY _id2 ASC", null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                dto = new SARASAS();
                dto.setId1(cursor.getInt(0));
                dto.setId2(cursor.getInt(1));
                dto.setIdto(cursor.getInt(2));
                dto.setCtr(cursor.getInt(3));
                dto.setImg(cursor.getString(4));
                dto.setDate(cursor.getLong(5));
                dto.setCtrURL(cursor.getString(6).trim()); //url
                dto.setTekstas(get_Translate(cursor.getString(7), kalb));
                DTO_Lst.add(dto);
                cursor.moveToNext();
            }
            cursor.close();
            return DTO_Lst;
        }
        else{
            cursor.close();
            return null;
        }
    }

    /**
     * Stores a copy of a list entry as a downloaded record with _id1 0, keyed by its _id2, and
     * stamps it with the current time. Main.doOK is set afterwards.
     */
    public void dublissaras(SARASAS dto){
        ContentValues values = new ContentValues();
        values.put("_id1", 0); // atsisiųstas failas turi ID1=0,
        values.put("_id2", dto.getId2());
        values.put("_id3", dto.getIdto()); /// taigi ir turi būti vienas objektas- galutinis
        values.put("type", dto.getCtr()); // ir tiesiog kopijuoti likusius laukus iš pirminio siaraso
        values.put("image", dto.getImg());
        values.put("load_date", System.currentTimeMillis()); //datos kai lokaliai įkeliamas failas
        values.put("ctrURL", dto.getCtrURL());
        //apsauga, jei nėra vertimo
        Cursor eit = database.rawQuery("SELECT * FROM sarasas WHERE _id1=-1" + and_ + "_id2" + lygu + dto.getId2(), null);
        if(eit.moveToFirst()) values.put("tekstas", eit.getString(7));
        else values.put("tekstas", dto.getTekstas());
        eit.close();

        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'sarasas'", null);
        // The old _id1 0 row for this _id2 is deleted before the insert, so at most one downloaded
        // copy remains. The sqlite_master check keeps the delete from running when the table is
        // missing.
        if(cursor !=null & cursor.getCount() !=0)
            database.delete("sarasas", "_id1" + lygu + 0 + and_ + "_id2" + lygu + dto.getId2(), null ); //pirma kad neliktu nesistemingų dublių

        cursor.close();
        // insert into database
        database.insert("sarasas", null, values);
        Main.doOK = true;
    }

    /**
     * Reads cont<v>.csv from the app's private files, one ";"-separated command per line. A first
     * field of "-1" or the end of the file closes the database and stops. A first field of "1"
     * names one of the three CSV files in the second field, and that file is merged into its
     * table. Other lines are ignored. parent must already be set, because set_progress is called
     * for every load.
     */
    public void Load_Manager (int v){
        String ktmp;
        String[] tmpm;
        try {
            ktmp=fileCONT + v + ".csv";
            FileInputStream fileIS = context.openFileInput(ktmp);
            InputStreamReader inputreader = new InputStreamReader(fileIS);
            BufferedReader buffreader = new BufferedReader(inputreader);
            if (fileIS != null ) {
                // Opened once here, so every LOADtoTABLE call in the loop shares the same handle
                // until the end marker or the end of the file closes it.
                open();
                do {
                    tmp = buffreader.readLine();
                    if (tmp != null) {
                        tmpm = tmp.split(csv_skiriklis);
                        if (tmpm[0].equals("-1")) { // pabaiga
                            close();
                            break;
                        }
                        if (tmpm[0].equals("1")) { //cont1.csv
                            Main.doOK = false;
                            parent.set_progress(4); //progresas :)
                            //siatys turi būti if i eil failų schemą
                            if (tmpm[1].equals(fileCSV[0])) {
                                LOADtoTABLE(0, MyDB.TBL_SARASAS, MyDB.SARASAS_CREATE,
                                        MyDB.SARASAS_ID1, MyDB.SARASAS_ID2, MyDB.SARASAS_Fields);
                            } else if (tmpm[1].equals(fileCSV[1])) {
                                LOADtoTABLE(1, MyDB.TBL_OBJ, MyDB.OBJ_CREATE,
                                        MyDB.OBJ_obj, MyDB.OBJ_eilnr, MyDB.OBJ_Fields);
                            } else if (tmpm[1].equals(fileCSV[2])) {
                                LOADtoTABLE(2, MyDB.TBL_VNT, MyDB.VNT_CREATE,
                                        MyDB.VNT_vntGR, MyDB.VNT_vnt, MyDB.VNT_Fields);
                            }
                        }
                    }
                    else{
                        close();
                        break;}
                } while (true);
            }
            inputreader.close();
            fileIS.close();
        }
        catch (java.io.IOException e) {
            Main.doOK = false;
            Main.is_Message = true;
            Main.doError = Main.doError + " LM "+e.getMessage();
        }
    }


    /**
     * Merges one CSV file into a table and creates the table first if it is missing. The first
     * column of each row has the form "<ID1>##<op>": ID1 must be numeric and not above Main.id1,
     * and op chooses the action. The next two columns are the key values compared with the ID1 and
     * ID2 columns. Bad rows are not written; each one adds a code (LT1 to LT4) plus the table name
     * and line number to Main.doError. A missing file adds LT0 and returns before anything is
     * opened.
     */
    protected void LOADtoTABLE(int st, String tblname, String create, String ID1, String ID2, int fields){
        try {
            ContentValues values = new ContentValues();
            ContentValues values2 = new ContentValues();
            Cursor cr;
            InputStream inputStream;

            // The path goes into the shared tmp first for the existence check and is then reused
            // to open the stream.
            tmp=currentDIR + "/" + fileCSV[st];
            if(!_fileIS(tmp)){
                Main.is_Message = true;
                Main.doError = Main.doError + " LT0 "+ context.getString(R.string.t_no_data)+"  "+ fileCSV[st];
                return;
            }
            cr = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tblname + "'", null);
            if (cr == null || cr.getCount() == 0) database.execSQL(create);

            inputStream = new FileInputStream(tmp);
            BufferedReader buffreader = new BufferedReader(new InputStreamReader(inputStream));
            int indx=0;
                // indx counts every line read, skipped ones included, so error codes point to the
                // line's position in the file.
                do {
                    tmp = buffreader.readLine();
                    if (tmp!=null) {
                        indx++; // einu skaiciuoja
                          //daryti filtrą dėl tuščių eilučių
                        String[] tmpm = tmp.split(csv_skiriklis);
                        // split drops trailing empty strings, so a line made only of separators
                        // such as ";;" gives length 0 and is passed over, while an empty line
                        // gives one empty field and is caught by the check two lines below.
                        if(tmpm.length>0) {

                            String[] tmpid1 = tmpm[0].split(lauko_skiriklis); //patikrina ar teisingai suformuotas pirmas laukas 1##op ##
                            if (tmpm[0].equals("-1")) break;
                            if (tmpm[0].isEmpty() || tmpm[0].equals(" ")) continue;
                            // A row needs at least fields + Main.kalbos_len columns. For example,
                            // with fields 8 and two languages, columns 0 to 9 must exist.
                            if (tmpm.length < (fields + Main.kalbos_len)) {
                                Main.is_Message = true;
                                Main.doError = Main.doError + " LT1 "+ tblname + indx;
                            } else if (tmpid1.length < 2) {
                                Main.is_Message = true;
                                Main.doError = Main.doError + " LT2 "+ tblname + indx;
                            } else if (!is_Number(tmpid1[0])) {
                                Main.is_Message = true;
                                Main.doError = Main.doError + " LT3 " + tblname + indx + "*" + tmpid1[0] + "*";
                            } else if (Main.id1 < Integer.parseInt(tmpid1[0])) {
                                Main.is_Message = true;
                                Main.doError = Main.doError + " LT4 " + tblname + indx + tmpm[0]; //per didelis ID1, atnaujinkite programą
                            } else {
                                switch (st) {
                                    case 0:
                                        values.put("_id1", tmpm[ 1]);
                                        values.put("_id2", tmpm[ 2]);
                                        values.put("_id3", tmpm[ 3]);
                                        values.put("type", tmpm[ 4]);
                                        values.put("image", tmpm[ 5]);
                                        values.put("load_date", tmpm[ 6]);
                                        values.put("ctrURL", tmpm[ 7]);
                                        // Joins the per-language texts into one "##" string. With
                                        // fields 8 and kalbos_len 2, tekstas becomes tmpm[8] +
                                        // "##" + tmpm[9].
                                        for(int m=1; m<Main.kalbos_len; m++) tmpm[fields]=tmpm[fields]+lauko_skiriklis+tmpm[m+fields];
                                        values.put("tekstas", tmpm[fields]);
                                        // Here values2 refers to the same object as values, so the
                                        // partial update (op 2) writes every sarasas column.
                                        values2 = values;
                                        break;
                                    case 1:
                                        // values2 holds only the columns a partial update may
                                        // change. For objects, Objektas, EilNur, Reiksme and Vnt
                                        // stay out of it, so op 2 keeps the stored value and unit.
                                        values2.put("VntGr", tmpm[ 4]);
                                        values2.put("Formule", tmpm[ 6]);
                                        values2.put("Ctr", tmpm[7]);
                                        values.put("Objektas", tmpm[ 1]);
                                        values.put("EilNur", tmpm[ 2]);
                                        values.put("Reiksme", tmpm[3]);
                                        values.put("VntGr", tmpm[ 4]);
                                        values.put("Vnt", tmpm[ 5]);
                                        values.put("Formule", tmpm[ 6]);
                                        values.put("Ctr", tmpm[7]);

                                        // Unlike sarasas and units, this joins every column from
                                        // fields to the end of the row, however many there are,
                                        // into ReiksmesPavad.
                                        for(int m = fields + 1; m<tmpm.length; m++) tmpm[fields]=tmpm[fields]+lauko_skiriklis+tmpm[m];
                                        values.put("ReiksmesPavad", tmpm[fields]);
                                        values2.put("ReiksmesPavad", tmpm[fields]);
                                        break;
                                    case 2:
                                        // For units, a partial update changes only Santikis and
                                        // Pavadinimas and keeps the stored Konst.
                                        values2.put("Santikis", tmpm[3]);
                                        values.put("VntGr", tmpm[ 1]);
                                        values.put("Vnt", tmpm[ 2]);
                                        values.put("Santikis", tmpm[3]);
                                        values.put("Konst", tmpm[4]);
                                        for (int m = 1; m < Main.kalbos_len; m++)
                                            tmpm[fields] = tmpm[fields] + lauko_skiriklis + tmpm[m + fields];
                                        values.put("Pavadinimas", tmpm[fields]);
                                        values2.put("Pavadinimas", tmpm[fields]);
                                        break;
                                }
                                // 0 - pakeisti, 1 - atnaujinti arba įterpti, 2 - dalinai atnaujinti, 3 - ištrinti
                                String where = ID1 + lygu + "?" + and_ + ID2 + lygu + "?";
                                // tmpm[1] and tmpm[2] are passed as bound arguments for the two
                                // key columns, matching the column order each case maps.
                                String[] whereArgs = new String[]{tmpm[1], tmpm[2]};
                                // op 0 replaces the row with delete then insert. op 1 updates it
                                // with all values and inserts when no row matched. op 2 updates
                                // with values2 and falls back to inserting the full values. op 3
                                // only deletes. Any other op writes nothing but still sets
                                // Main.doOK.
                                if(tmpid1[1].equals("0"))   {
                                    database.delete(tblname, where, whereArgs );
                                    database.insert(tblname, null, values);

                                }
                                else if(tmpid1[1].equals("1"))  {
                                    if (database.update(tblname, values, where, whereArgs) == 0) {
                                        database.insert(tblname, null, values);
                                    }
                                }
                                else if(tmpid1[1].equals("2"))  {
                                    if (database.update(tblname, values2, where, whereArgs) == 0) {
                                        database.insert(tblname, null, values);
                                    }
                                }
                                else if(tmpid1[1].equals("3"))  {
                                    database.delete(tblname, where, whereArgs);
                                }
                                Main.doOK = true;
                            }
                        }
                    }else{
                        break;
                    }
                }while(true);
            inputStream.close();
            cr.close();

        }
        catch (java.io.IOException e) {
            Main.doOK = false;
            Main.is_Message = true;
            Main.doError = Main.doError + " LTe " + e.getMessage();
        }
    }

    /**
     * Writes the value and unit id of the first Skaiciuoklis.nMax objects in Skaiciuoklis.obj_tbl
     * back to the ObjTable rows of object ID1, matching each row by its EilNur.
     */
    public void saugoti(int ID1){
        for (int i = 0; i < Skaiciuoklis.nMax; i++){
            ob=Skaiciuoklis.obj_tbl.get(i);
            database.execSQL("UPDATE ObjTable SET Reiksme ="+ ob.getReiksme()+ ",Vnt="+ ob.getVntID() + " WHERE Objektas="+ID1+" AND EilNur="+ ob.getNr());
        }
    }

    /**
     * Returns null when object ID1 has no rows, and otherwise one OBJEKTAS per row in EilNur
     * order. It also sets Skaiciuoklis.lMax to the row count. Rows with ctr 102 are menus built
     * from their formula text. Every other row gets its unit name and ratio from VntTable, and a
     * value of 0 is replaced by the unit's Konst when that is non-zero.
     */
    protected List<OBJEKTAS> gauti_OBJ(int ID1,int kalb) {
        List<OBJEKTAS> DTO_Lst = null;
        OBJEKTAS dto;
        Cursor cursor2;
        int j;

        Cursor cursor = database.rawQuery("SELECT * FROM ObjTable WHERE Objektas=" + ID1 + " ORDER BY EilNur ASC", null);
        if (cursor.moveToFirst()) {

            Skaiciuoklis.lMax = cursor.getCount();
            DTO_Lst = new ArrayList(Skaiciuoklis.lMax);
            for (int i = 0; i < Skaiciuoklis.lMax; i++) {

                dto = new OBJEKTAS();
                dto.setNr(cursor.getInt(1));
                dto.setReiksme(cursor.getDouble(2));
                dto.setVntGR(cursor.getInt(3));
                dto.setVntID(cursor.getInt(4));
                dto.setFormule(cursor.getString(5));
                dto.setctr(cursor.getInt(6));
                dto.setReiksme_pav(get_Translate(cursor.getString(7), kalb));

                if (dto.getctr()== 102){
                    String[] tmpm = dto.getFormule().split(lauko_skiriklis);
                    dto.createMeniu();

                    // The leading numeric parts of the formula are the menu values; j ends up as
                    // how many there are.
                    for(j=0; j<tmpm.length; j++){   // search double values for the table
                        if(is_Number(tmpm[j])) dto.setMeniu_Value(tmpm[j]);
                        else break;
                    }

                    // The labels are treated as multilingual when at least kalbos_len labels
                    // follow each value. With kalbos_len 2 and "1##2##a1##a2##b1##b2" (length 6, j
                    // 2), 2*2+2 is not above 6, so labels are taken from index j+kalb-1 in steps
                    // of 2; kalb 2 gives "a2" and "b2". With "1##2##a##b", 6 > 4, so "a" and "b"
                    // are used as they are.
                    if ((Main.kalbos_len*j+j)>tmpm.length) // if selector one language
                        for (; j < tmpm.length; j++)
                            dto.setMeniu_Txt(tmpm[j]);
                    else for(j = j + kalb - 1; j<tmpm.length; j+=Main.kalbos_len)
                        dto.setMeniu_Txt(tmpm[j]);
                }
                else{

                    // The unit is matched on both group and id. With no match, the unit is shown
                    // as a blank and given ratio 1.
                    cursor2 = database.rawQuery("SELECT * FROM VntTable WHERE VntGr=" + dto.getVntGR() + " AND Vnt=" + dto.getVntID(), null);
                    j = cursor2.getCount(); //turi būti 1 arba 0 raktingai pasirinktų įrašų
                    if (cursor2.moveToFirst()) {
                        dto.setVntSantikis(cursor2.getDouble(2));
                        double konst = cursor2.getDouble(3);

                        dto.setVnt(get_Translate(cursor2.getString(4), kalb));
                        if ((0.0 == dto.getReiksme()) & (0.0 != konst)) dto.setReiksme(konst);
                    }
                    else {
                        dto.setVnt(" ");
                        dto.setVntSantikis(1);
                    }
                    cursor2.close();
                }
                DTO_Lst.add(dto);
                cursor.moveToNext();

            }
        }
        cursor.close();
        return DTO_Lst;
    }

    /**
     * Returns null when group grID has no rows with a unit id of 0 or more, and otherwise one VNT
     * per row in the order SQLite returns them. The ratio and constant are read as floats.
     */
    protected List<VNT> vnt_Load(int grID, int kalb) {
        List<VNT> DTO_Lst = null;
        VNT dto;

        Cursor cursor = database.rawQuery("SELECT * FROM VntTable WHERE VntGr = "+grID+ " AND Vnt>=0", null);

        if (cursor.moveToFirst()) {
            DTO_Lst = new ArrayList(cursor.getCount());
            do {
                dto = new VNT();
                dto.setVntID(cursor.getInt(1));
                dto.setVntSantikis(cursor.getFloat(2));
                dto.setKonst(cursor.getFloat(3));
                dto.setVnt(get_Translate(cursor.getString(4), kalb));
                DTO_Lst.add(dto);
            } while (cursor.moveToNext());
            cursor.close();
            return DTO_Lst;
        }
        cursor.close();
        return null;
    }

    /**
     * Sets the ratio Santikis of the object's current unit, found by its group and unit id.
     */
    protected void vnt_ch(OBJEKTAS dto, double KO){
            database.execSQL("UPDATE VntTable SET Santikis ="+ KO+ " WHERE VntGr="+dto.getVntGR()+" AND Vnt="+dto.getVntID());
    }

    /**
     * Removes the downloaded entry with _id1 0 for this _id2, and every row whose _id1 equals that
     * _id2.
     */
    public void DELETE_areas(SARASAS dto) {
        database.delete("sarasas", "_id1" + lygu + 0 + and_ + "_id2" + lygu + dto.getId2(), null );
        database.delete("sarasas", "_id1" + lygu + dto.getId2(), null );
    }

    /**
     * Chooses the first unit in the object's group whose Konst is at least konst and stores its id
     * and name on obj. tipas is cut to an int: a negative value searches all units, 0 only ids
     * below 100, and 1 only ids above 100. With no match, obj gets unit 0 and "?". The database is
     * opened and closed here.
     */
    public void get_Kategorija(OBJEKTAS obj, double konst, double tipas, int kalb){
        int tt;
        Cursor cursor = null;
        tt=(int)tipas;
        open();
        if(tt<0) cursor= database.rawQuery("SELECT * FROM VntTable" +
                " WHERE VntGr"+lygu+obj.getVntGR()+and_+ "Konst>="+konst,null);
        else if(tt==0) cursor= database.rawQuery("SELECT * FROM VntTable" +
                " WHERE VntGr"+lygu+obj.getVntGR()+and_+ "Vnt<100"+and_+ "Konst>="+konst,null);
        else if(tt==1) cursor= database.rawQuery("SELECT * FROM VntTable" +
                " WHERE VntGr"+lygu+obj.getVntGR()+and_+ "Vnt>100"+and_+ "Konst>="+konst,null);

        if (cursor.moveToFirst()) {
            obj.setVntID(cursor.getInt(1));
            obj.setVnt(get_Translate(cursor.getString(4), kalb));
        }
        else{
            obj.setVntID(0);
            obj.setVnt("?");
        }
        close();
    }


    //********************** internet thread ****************************
    public void currency_GET(int valiuta){
        // Without an active connection the user only sees a toast; otherwise the download runs on
        // a background task and later updates the unit group valiuta.
        if(No_Internet() ) {  //jei blogas internetas
            Toast.makeText(context, context.getString(R.string.no_Internet), Toast.LENGTH_LONG).show();
        }
        else {
            new currency_DownloadTask(valiuta).execute("http://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml");
        }
    }

    /**
     * doInBackground fetches the rate XML off the UI thread, and onPostExecute parses it and
     * writes VntTable on the UI thread.
     */
    private class currency_DownloadTask extends AsyncTask<String, Void, String> {
        int valiuta;
        currency_DownloadTask(int valiuta){
            this.valiuta=valiuta;
        }

        @Override
        protected String doInBackground(String... urls) {
            // A failure here returns null, which onPostExecute shows as the accumulated
            // Main.doError.
            try {
                return currency_loadFromNetwork(urls[0]);}
            catch (IOException e) {
                Main.is_Message = true;
                Main.doError = Main.doError+" VALe "+e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String text){
            int i,cnt;
            // Row 0 holds currency codes and row 1 holds the matching rates, with cnt counting the
            // filled pairs.
            String[][] kursai= new String[2][40];
            String[] tmpr,tmpm;
            String D="";
            if (text == null) { // nepavyko atsisiųsti
                Toast.makeText(context, Main.doError,Toast.LENGTH_LONG).show();
                return;
            }
            text=text.replace("\r","");
            tmpr=text.split("\n");
            cnt=0;
            for(i=0; i<tmpr.length; i++){
                // Lines are split on apostrophes. A rate line such as <Cube currency='USD'
                // rate='1.0812'/> gives the code at index 1 and the rate at index 3. The line with
                // "<Cube time=" gives the date at index 1, which is used in the toast.
                tmpm=tmpr[i].split("'");
                if(tmpm[0].contains("<Cube time=")){
                    if(tmpm.length>2) D=tmpm[1];
                }
                else if (tmpm.length>=4){
                    if(is_Number(tmpm[3])) {
                        kursai[0][cnt] = tmpm[1];
                        kursai[1][cnt] = tmpm[3];
                        cnt++;
                        if(cnt>40) break;
                    }
                }
            }
            open();
            Cursor cursor = database.rawQuery("SELECT * FROM VntTable WHERE VntGr = "+this.valiuta+ " AND Vnt>0", null);
            if (cursor.moveToFirst()) {
                do {
                    // A unit is matched when the first three characters of its stored name text
                    // equal a currency code. Units with id 0 or below are left out of the query,
                    // so they are never changed.
                    tmp=cursor.getString(4).substring(0,3);
                    for(i=0;i<cnt;i++) {
                        if (tmp.equals(kursai[0][i])) {
                            database.execSQL("UPDATE VntTable SET Santikis = ? WHERE VntGr="+this.valiuta+
                                    " AND Vnt="+cursor.getInt(1), new Object[]{kursai[1][i]});
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }
            tmp=context.getString(R.string.updated)+" ECB interest rates "+D;
            Toast.makeText(context, tmp,Toast.LENGTH_LONG).show();
            cursor.close();
            close();
        }
    }

    /**
     * Returns the whole response as text, or null after adding a VALe message to Main.doError. The
     * stream is closed in every case.
     */
    private String currency_loadFromNetwork(String urlString) throws IOException {
        InputStream stream = null;

        String str ="";

        try {
            stream = currency_downloadUrl(urlString);
            // 1680 is only the size of each read chunk; currency_readIt keeps reading until the
            // end of the stream.
            str = currency_readIt(stream, 1680);
            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        }
        catch (IOException e) {
            Main.is_Message = true;
            Main.doError = Main.doError+" VALe "+e.getMessage();
            str = null;
        }
        finally {
            if (stream != null) {
                stream.close();
            }
        }
        return str;
    }

    private InputStream currency_downloadUrl(String urlString) throws IOException {
        // Also available: HttpsURLConnection
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // The read timeout is 10 s and the connect timeout is 15 s; exceeding either throws an
        // IOException that the caller turns into an error message.
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        return conn.getInputStream();
    }

    /**
     * Decodes the stream as UTF-8 and appends each chunk until read returns -1.
     */
    private String currency_readIt(InputStream stream, int len) throws IOException {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        StringBuilder text = new StringBuilder();
        for (int n; (n = reader.read(buffer)) != -1; ) text.append(buffer, 0, n);
        return text.toString();
    }

    //****************************************************

    public boolean No_Internet() {
        // Returns true when there is no active network, or when the active one is not connected.
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork == null || !activeNetwork.isConnected();
    }

    //********* internet thread end.
    public void Download_ZIP(String UrlLink, String F) {
        try{
            URL url = new URL(UrlLink);
            BufferedInputStream in = new BufferedInputStream(url.openStream());
            FileOutputStream fout = context.openFileOutput(F,Context.MODE_PRIVATE);
            final byte data[] = new byte[1024];
            int count,i=0;
            while ((count = in.read(data, 0, 1024)) != -1) {
                // After isUPDATE has failed and set Main.iskur to 2, the first chunk is checked
                // for an HTML page. If one is found, the copy stops before anything is written.
                // Otherwise the earlier error state is cleared and iskur goes back to 1, so later
                // chunks are not checked.
                if(Main.iskur==2) { //jei sekmingai persoko į kitą serverį
                    // The whole 1024-byte buffer is decoded, so on a short final read it can
                    // include bytes left over from the previous chunk.
                    tmp=new String(data,"UTF-8");
                    if(tmp.contains("<!DOCTYPE html>")){  //objektas yra, bet BAD.HTML
                        Main.is_Message=true;Main.doOK = false;
                        Main.doError=Main.doError+" "+context.getString(R.string.t_no_data);
                        break;
                    }
                    else{
                        Main.is_Message=false;Main.doError=""; //viskas klostosi nuostabiai :)
                        Main.doOK = true;
                        Main.iskur=1;
                    }
                }
                fout.write(data, 0, count);
                if(i>100){
                    parent.set_progress(1); // progress atnaujinimas
                    i=0;
                }
                i++;
            }
            fout.flush();
            fout.close();
            in.close();

        }
        catch (IOException e) {
                Main.is_Message = true;
                Main.doError = Main.doError + " DZ " + e.getMessage();
        }
    }

    /**
     * Changes D in place and returns it. Only entries with ctr 1 are kept, and an entry for the
     * app itself (_id2 -1, date zipdate0) is added. The remote list then gives "id;yyyy-MM-dd;url"
     * lines up to "-1". When an entry with that Idto has an older date, its date becomes -1 and
     * its URL is replaced. If the connection fails, Main.iskur is set to 2 and D is returned with
     * only the pruning and the added entry.
     */
    public List<SARASAS> isUPDATE(String UrlLink, List<SARASAS> D, long zipdate0) {
        String[] LL;
        int valio;
        long m;
        SARASAS DTO;

        try {
            URL url = new URL(UrlLink);
            URLConnection urls = url.openConnection();
            BufferedReader buffreader = new BufferedReader(new InputStreamReader(urls.getInputStream()));
            //daryti filtrą dėl tuščių eilučių ir netinkamų... t.y nulinis elementas yra skaičius
            for (int s=0; s< D.size();s++) {
                // s-- makes the loop test the element that moved into the removed slot, so two
                // non-ctr-1 entries next to each other are both removed.
                if(D.get(s).getCtr()!=1) D.remove(s--);  //patikslinu sarasą, paliekant tik dalybų porinkinį.
            }
            DTO= new SARASAS();
            DTO.setId1(0);
            DTO.setId2(-1);
            DTO.setIdto(0);
            DTO.setCtr(0);
            DTO.setImg("allformulas.png");
            DTO.setDate(zipdate0);
            DTO.setCtrURL("");
            DTO.setTekstas(context.getString(R.string.app_name));
            D.add(DTO);
            do {
                            tmp = buffreader.readLine();
                            if (tmp != null) {
                                LL = tmp.split(csv_skiriklis);
                                if (LL[0].equals("-1")) break;
                                if (is_Number(LL[0])) {
                                    // Any numeric line shows the list server answered properly, so
                                    // the fallback flag is reset to 1.
                                    Main.iskur=1;
                                    try {
                                        m = convertToDate(LL[1]).getTime();
                                    } catch (ParseException e) {
                                        Main.doOK = false;
                                        Main.is_Message = true;
                                        Main.doError = Main.doError + " isUP " + e.getMessage();
                                        // A line with an unparseable date is skipped after
                                        // logging, and the remaining lines are still read.
                                        continue;
                                    }
                                    valio = Integer.parseInt(LL[0]);
                                    for (int g=0; g< D.size();g++) { //paprastas ciklas atnaujinimui
                                        DTO=D.get(g);
                                        if (DTO.getIdto() ==valio){
                                            // Only the first matching entry with an older date is
                                            // marked for each remote line; the break stops the
                                            // search after it.
                                            if(DTO.getDate()<m){         //jei rastas, yra atnaujintas
                                                DTO.setDate(-1l);        // ir jis tampa nesvarbus.
                                                DTO.setCtrURL(LL[2]);  //adresas atnaujinti
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else break;
                        } while (true);
            buffreader.close();
            Main.doOK = true;
            return D;
        }
        catch (java.io.IOException e) {
            Main.iskur=2;
            Main.doOK = false;
            Main.is_Message = true;
            Main.doError = Main.doError + " isU2 " + e.getMessage();
        }

        return D;
    }



    /**
     * Parsed with the default locale and time zone, so the result is midnight local time of that
     * day.
     */
    private Date convertToDate(String input) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(input);
    }

    /**
     * Extracts private file zip. Directory entries become folders under Main.DATA_PATH, and file
     * entries are copied one byte at a time into private files named after the entry. Progress is
     * reported once per file. Any exception, including a name openFileOutput rejects, adds a UNZ
     * message and stops the extraction.
     */
    public void unzip(String zip) {
        try  {
            FileInputStream fileIS = context.openFileInput(zip);
            ZipInputStream zin = new ZipInputStream(fileIS);
            ZipEntry ze;
            String fileName;
            while ((ze = zin.getNextEntry()) != null) {
                if(ze.isDirectory()) {
                    fileName=ze.getName();
                    _dirChecker(fileName,Main.DATA_PATH);
                }
                else if(!ze.isDirectory()) {
                    FileOutputStream fileOS = context.openFileOutput(ze.getName(), Context.MODE_PRIVATE);
                    parent.set_progress(1); // progress atnaujinimas

                    for (int c = zin.read(); c != -1; c = zin.read()) {
                        fileOS.write(c);
                    }
                    zin.closeEntry();
                    fileOS.close();
                }
            }
            zin.close();
            Main.doOK = true;
        } catch(Exception e){
            Main.is_Message = true;
            Main.doError = Main.doError + " UNZ "+e.getMessage();
        }
    }

    /**
     * mkdirs also creates missing parent folders; an existing folder is left as it is.
     */
    private void _dirChecker(String dir,File parentDir ) {
        File fff = new File(parentDir, dir);
        if(!fff.isDirectory()) fff.mkdirs();
    }


   //************* routine failų skaitymui
    public boolean _fileIS(String zyme) {
        File fff = new File(zyme);
        if(fff.isFile()) return true;
        else return false;
    }


    //***************** common ***************************


    public boolean is_Number(String str) {
        if (str == null || str.isEmpty())
            return false;

        int i=0;
        if (str.charAt(0) == '-') {
            if (str.length() <= 1) return false;
            i = 1;
        }
        for (; i < str.length(); i++) {
            if (str.charAt(i) == '.') {
                if (i == 0) return false;
                else if (i == 1 && str.charAt(0) == '-') return false;
            } else if (!Character.isDigit(str.charAt(i))) return false;
        }
        return true;
    }

    /**
     * kalb is 1-based. For "A##B", kalb 2 gives "B". With kalb 3 the text has too few parts, so a
     * toast is shown and "A" is returned. A null text gives the no-data string.
     */
    public String get_Translate(String txt,int kalb){
        String[] L;
        if(txt==null) return (this.context.getString(R.string.t_no_data));
        L=txt.split(lauko_skiriklis);
        if(L.length<kalb){
            Toast.makeText(this.context, this.context.getString(R.string.nera_vertimo)+" "+L[0], Toast.LENGTH_LONG).show();
            return L[0];
        }
        else return L[kalb - 1];
    }

    /**
     * Reads a text file split into language sections that open with <#Lxx> and close with </#L>,
     * where xx is the first two letters of a language name. The primary language section
     * (Main.kalbos[0]) is kept until the selected language section is found, and that section
     * replaces it; reading stops at the end of the selected section. Lines are joined without line
     * breaks. The result is the no-data string when no section is found or reading fails.
     */
    public String readFiletoString(String zyme){  //zyme yra failo vardas
        FileInputStream inputStream;
        StringBuilder buffer =new StringBuilder();
        String line;

        try {
            inputStream = new FileInputStream(zyme);
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            // 0 - ieškoma žymės, 1 - pagrindinės kalbos dalis, 2 - pasirinktos kalbos dalis
            int title=0;

            String lang1="<#L"+Main.kalbos[0].substring(0,2)+">",
            lang2="<#L"+Main.kalbos[Main.kalbos_id-1].substring(0,2)+">";
            // Default result, cleared as soon as either section marker is seen.
            buffer.append(context.getString(R.string.t_no_data));

            do {
                line=br.readLine();
                if(line!=null) {
                    if (title==0) {
                        if (line.contains(lang1)) {
                            buffer.setLength(0);
                            title = 1;
                        }
                        else if (line.contains(lang2)) {
                            buffer.setLength(0);
                            title = 2;
                        }
                    } else {
                        if (line.contains("</#L>")) {
                            // pagrindinės kalbos tekstas lieka, kol neranda pasirinktos kalbos dalies
                            if (title == 2) break;
                            title = 0;
                        }
                        else buffer.append(line);
                    }

                }
                else break;
            } while (true);
            br.close();
        }
        catch (java.io.IOException e) {
            Main.doOK = false;
            Main.is_Message = true;
            Main.doError = Main.doError+" rFS "+e.getMessage();
            return context.getString(R.string.t_no_data);
        }

        return buffer.toString();
    }
//moka duomenu basei
    protected void pay_set(int ID){
        // ID 0 turns load_date back from -5 to 0 on every _id1 -1 row. Any other ID sets load_date
        // to -5 on that _id2's row, but only if it is still 0.
        if(ID==0) database.execSQL("UPDATE sarasas SET load_date="+ 0 +" WHERE _id1=-1 AND load_date=-5");
        else database.execSQL("UPDATE sarasas SET load_date="+ -5 +" WHERE _id1=-1 AND _id2"+ lygu +ID+" AND load_date=0");
    }

    /**
     * Must be called before Load_Manager, Download_ZIP or unzip, since they report progress
     * through parent.
     */
    public void parent_set(Main par){
        this.parent=par;
    }

}
