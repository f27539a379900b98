/*
 * Runs a formula form of up to eight rows loaded from FormulaDataSource for the item passed in the
 * intent; each row has an input field, a label, a formula caption and a unit button. onCreate
 * styles each row by its getctr code and wires handlers that set the shared index fokusas before
 * calling calc. calc copies typed text into the OBJEKTAS list in stored units through set_type. It
 * then solves the focused row's formula into its target row and evaluates every other formula row
 * in order through calc_ROW and calc_Row_String, which substitute Rn and Un tokens and evaluate
 * with EvalEx. apvalinimas turns stored values back into display text, and dialog callbacks rely
 * on OB and fokusas still naming the row that opened them.
 */
package com.velverel.poranka;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.udojava.evalex.Expression;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements List_VNT.eilute, whose onFinishUserDialog is called back after a unit is picked in
 * the unit list.
 */
public class Skaiciuoklis extends Activity
                          implements List_VNT.eilute {

    protected final String  TAG = getClass().getSimpleName();
    /**
     * Every per-row array is sized by Fmax, and layout rows beyond nMax are removed from the table
     * once nMax is known.
     */
    final int         Fmax  = 8;  //  Formos lauku skaicius

    private EditText reiksme0[] = new EditText[Fmax];
    /**
     * Entries 0 to 7 are the per-row unit buttons and entries 8 to 11 are the calculate, save,
     * clear and close actions, so row loops bounded by nMax never touch the action buttons.
     */
    private Button vnt0[]       = new Button[12];
    private TextView raide0[]   = new TextView[Fmax];
    private TextView formule0[] = new TextView[Fmax];
    /**
     * Shared scratch string written by onCreate, laukas_change, calc, calc_Row_String, apvalinimas
     * and others; its value only means something right after the call that set it.
     */
    private String tmp,title;
    private TextView scr_title;
    private FormulaDataSource datasource;
    private ImageView vaizdas;
    private ImageButton home;
    private Button btnMenu;
    /**
     * Entry i holds the row shown by the widgets at index i; it is static and is replaced each
     * time onCreate loads an item.
     */
    public static List<OBJEKTAS> obj_tbl;
    /**
     * Current row, reassigned by loops and handlers; laukas_change may move it to a target row,
     * and onFinishUserDialog and poVeiksmo read whichever row the last unit-button tap left here.
     */
    private OBJEKTAS OB;
    private OBJEKTAS ob_tmp;
    /**
     * Handlers set fokusas by scanning the fields; a scan that matches nothing leaves it at nMax,
     * which calc treats as no focused row.
     */
    public static int fokusas;     //  Pasirinkto lauko indeksas
    /**
     * nMax is the number of rows in use and never exceeds Fmax; lMax bounds the Rn and Un
     * substitution and the row numbers get_skaicius accepts.
     */
    public static int nMax,lMax; //  LAUKU SKAICIUS============
    /**
     * Holds the 0-based target row while a formula is solved, and inside calc also flags whether
     * the focused row's formula ran.
     */
    private int skPoz;
    private int pokablelio,kalbos_id,id1,objektas;
    /**
     * Points at the most recently created instance, set at the start of onCreate.
     */
    public static Skaiciuoklis parent;
    /**
     * Row counter of the onCreate loop; laukas_change reads it to know which label to write, and
     * show_Decimal reuses it as its own counter.
     */
    int    index;
    Locale myLocale ;
    /**
     * Holds the popup built for the last menu row processed by onCreate.
     */
    private ListPopupWindow mListPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        parent=this;
        // The locale is applied before setContentView so the inflated layout and later getString
        // calls use the language chosen in preferences.
        setLocale();
        datasource = new FormulaDataSource(this);
        setContentView(R.layout.skaiciuoklis);
        // Without the "text" extra, title stays null and objektas stays 0 when the rows are
        // loaded.
        SARASAS a1 = (SARASAS)getIntent().getSerializableExtra("text");
        String pPavadinimas;
        if (a1 != null) {
            title       = a1.getTekstas();
            objektas    = a1.getIdto();
            pPavadinimas = a1.getImg();
            getResources().getIdentifier("@drawable/"+pPavadinimas,null,getPackageName());
            vaizdas = (ImageView) findViewById(R.id.imageView1);
            // The picture is read from Main.DATA_PATH under the item's image name and only
            // replaces the layout image when that file exists.
            File imgFile = new  File(Main.DATA_PATH+"/"+a1.getImg());
            if (imgFile.exists())  {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                vaizdas.setImageBitmap(myBitmap);
            }
        }
        scr_title =(TextView)findViewById(R.id.scrTitle) ;
        nMax = Fmax;
        lMax = 0;

            datasource.open();
            obj_tbl = datasource.gauti_OBJ(objektas,Main.kalbos_id);
            datasource.close();
        // nMax becomes the smaller of Fmax and lMax as it stands after loading: lMax 5 gives five
        // rows, lMax 12 keeps eight, and lMax still 0 gives no rows and the no-data title.
        if (lMax < nMax) nMax = lMax;

        if (nMax==0) {
            scr_title.setText(R.string.t_no_data);
        }else {
            scr_title.setText(title);  // Pakeičia antraštės tekstą
        }
        btnMenu = (Button)findViewById(R.id.scrMenu);
        // Runs before the row loop because it reuses the index field as its loop counter.
        show_Decimal();
        home    = (ImageButton)findViewById(R.id.home);
        TableLayout tableLayout = (TableLayout)findViewById(R.id.TableLayout1);
        reiksme0[0] = (EditText)findViewById(R.id.editText1);
        reiksme0[1] = (EditText)findViewById(R.id.editText2);
        reiksme0[2] = (EditText)findViewById(R.id.editText3);
        reiksme0[3] = (EditText)findViewById(R.id.editText4);
        reiksme0[4] = (EditText)findViewById(R.id.editText5);
        reiksme0[5] = (EditText)findViewById(R.id.editText6);
        reiksme0[6] = (EditText)findViewById(R.id.editText7);
        reiksme0[7] = (EditText)findViewById(R.id.editText8);
        formule0[0] = (TextView)findViewById(R.id.formView1);
        formule0[1] = (TextView)findViewById(R.id.formView2);
        formule0[2] = (TextView)findViewById(R.id.formView3);
        formule0[3] = (TextView)findViewById(R.id.formView4);
        formule0[4] = (TextView)findViewById(R.id.formView5);
        formule0[5] = (TextView)findViewById(R.id.formView6);
        formule0[6] = (TextView)findViewById(R.id.formView7);
        formule0[7] = (TextView)findViewById(R.id.formView8);
        vnt0[0]     = (Button)   findViewById(R.id.button1);
        vnt0[1]     = (Button)   findViewById(R.id.button2);
        vnt0[2]     = (Button)   findViewById(R.id.button3);
        vnt0[3]     = (Button)   findViewById(R.id.button4);
        vnt0[4]     = (Button)   findViewById(R.id.button5);
        vnt0[5]     = (Button)   findViewById(R.id.button6);
        vnt0[6]     = (Button)   findViewById(R.id.button7);
        vnt0[7]     = (Button)   findViewById(R.id.button8);
        vnt0[8]     = (Button)   findViewById(R.id.button9);
        vnt0[9]     = (Button)   findViewById(R.id.button10);
        vnt0[10]    = (Button)   findViewById(R.id.button11);
        vnt0[11]    = (Button)   findViewById(R.id.button12);
        raide0[0] = (TextView)findViewById(R.id.textView1);
        raide0[1] = (TextView)findViewById(R.id.textView2);
        raide0[2] = (TextView)findViewById(R.id.textView3);
        raide0[3] = (TextView)findViewById(R.id.textView4);
        raide0[4] = (TextView)findViewById(R.id.textView5);
        raide0[5] = (TextView)findViewById(R.id.textView6);
        raide0[6] = (TextView)findViewById(R.id.textView7);
        raide0[7] = (TextView)findViewById(R.id.textView8);
        // With focus on the first field, the focus scans in the handlers find row 0 until the user
        // moves focus elsewhere.
        reiksme0[0].requestFocus();
        // INITIAL screen view
        final int meniu = 102;

        // Rows with code 300 or 102 leave the loop body early through continue, so they get no
        // laukas_change, long-press, Enter or unit-button handlers.
        for (index = 0; index < nMax; index++) {
            OB = obj_tbl.get(index);
            if (OB.getctr () != meniu) {
                // A zero stored value is shown as an empty field with the row name as hint; any
                // other value is converted to the row's unit by apvalinimas.
                reiksme0[index].setHint(OB.getReiksme_pav());
                if (OB.getReiksme() !=0) {reiksme0[index].setText(apvalinimas(OB, OB.getReiksme(), OB.getVntSantikis()));
                }else{reiksme0[index].setText("");}}
            formule0[index].setText(OB.getReiksme_pav());
            // Clearing the transformation shows the unit name exactly as stored instead of any
            // transformed form such as all caps.
            vnt0[index].setTransformationMethod(null);
            vnt0[index].setText(OB.getVnt());
            tmp = "";
            // Rows in unit group 0 have no unit choice, so their button is hidden.
            if (OB.getVntGR() ==0) vnt0[index].setVisibility(View.INVISIBLE);

            if ((OB.getctr () !=5) && (OB.getctr () !=6)) {
                // The "*" left in tmp becomes the start of the label that laukas_change may
                // extend, giving text such as "*Ab".
                if (OB.getctr () ==2) {
                    tmp = "*";
                    raide0[index].setText(tmp);
                } else if (OB.getctr () == 300) { // METODAS

                    // Code 300 rows show getVnt in a disabled field; calc later refreshes that
                    // text after get_Kategorija.
                    vnt0[index].setVisibility(View.INVISIBLE);
                    reiksme0[index].setFocusable(false);
                    reiksme0[index].setEnabled(false);
                    reiksme0[index].setText(OB.getVnt());
                    continue;
                }else if (OB.getctr () == meniu) { // MENIU

                    // getVntID is a 1-based item number and values below 1 fall back to item 0;
                    // VntID 3 shows item index 2, and the row value becomes that item's
                    // getMeniu_Val parsed as an integer.
                    if (OB.getVntID()-1 <0){
                        reiksme0[index].setText(OB.getMeniu_TXT(0));
                        OB.setReiksme(Integer.parseInt(OB.getMeniu_Val(0)));
                    }else {
                        reiksme0[index].setText(OB.getMeniu_TXT(OB.getVntID() - 1));
                        OB.setReiksme(Integer.parseInt(OB.getMeniu_Val(OB.getVntID() - 1)));
                    }
                    mListPopupWindow = new ListPopupWindow(this);
                    // TYPE_NULL keeps the keyboard from opening, so a tap only shows the list.
                    reiksme0[index].setInputType(InputType.TYPE_NULL);
                    mListPopupWindow.setAnchorView(reiksme0[index]);
                    mListPopupWindow.setWidth(500);
                    mListPopupWindow.setHeight(400);
                    mListPopupWindow.setAdapter( new ArrayAdapter<String>(getBaseContext(),R.layout.list_popup, OB.getMeniu_T()));
                    mListPopupWindow.setModal(true);

                    mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The popup position is 0-based while VntID is stored 1-based, so
                            // picking the item already selected changes nothing.
                            for (fokusas=0;fokusas<nMax;fokusas++) if (reiksme0[fokusas].isFocused()) break;  //Nuskaito kuris laukas pasirinktas 0..nMax
                            OBJEKTAS OB1 = obj_tbl.get(fokusas);
                            if( position != OB1.getVntID()-1) {
                                OB1.setVntID(position+1);
                                reiksme0[fokusas].setText(OB1.getMeniu_TXT(position));
                                OB1.setReiksme(Integer.parseInt(OB1.getMeniu_Val(position)));                                  //  ATSKIRTI NUO apvalinimas
                                    }
                            mListPopupWindow.dismiss();
                        }
                    });

                    reiksme0[index].setOnClickListener(new View.OnClickListener()  {
                        public void onClick(View cv){mListPopupWindow.show();
                        }
                    });

                    continue;
                }
            }
            else{
                // Code 5 and 6 rows only show results: the field cannot be focused or edited, and
                // rows in group 10000 or above, which apvalinimas formats as time, are drawn in
                // blue.
                reiksme0[index].setFocusable(false);
                reiksme0[index].setEnabled(false);
                if (OB.getVntGR() >=10000) reiksme0[index].setTextColor(Color.BLUE);
            }
            // Runs while OB and index still name this row and tmp holds "" or "*"; it may leave OB
            // on another row, but each handler below looks its row up again.
            laukas_change();  //  Nuskaito formules skaiciu laukus

            reiksme0[index].setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {

                    // The long-pressed row is found through isPressed and stays in fokusas, where
                    // calculate_Result later writes the calculator's answer.
                    for (fokusas=0;fokusas<nMax;fokusas++) if (reiksme0[fokusas].isPressed()) break;
                    OB = obj_tbl.get(fokusas);

                    // Formulas starting with '@' and at least two characters long go to dovaldyti;
                    // all others open the Calculator prefilled with the row name and its current
                    // text.
                    if ((OB.getFormule().length() > 1) && ('@' == OB.getFormule().charAt(0))) dovaldyti(OB);
                    else {
                        tmp = reiksme0[fokusas].getText().toString();
                        FragmentManager fm = getFragmentManager();
                        Fragment cal = fm.findFragmentByTag("calculate");
                        // Any earlier "calculate" dialog is removed first so only one is kept
                        // under that tag; the unit, time, decimals and error dialogs follow the
                        // same pattern.
                        if (cal != null) fm.beginTransaction().remove(cal).commit();
                        Calculator calculate = new Calculator();
                        calculate.set_calculator_value(OB.getReiksme_pav(),tmp);
                        calculate.show(fm, "calculate");
                    }
                    return true;
                }
            });

            reiksme0[index].setOnKeyListener( new EditText.OnKeyListener()  {
                public boolean onKey(View v, int keyCode, KeyEvent event)  {
                    // Only the release of Enter is consumed; every other key event returns false
                    // and keeps its default handling.
                    if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)){
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // Setting fokusas to the focused row makes calc solve that row's formula
                        // before the others.
                        for (fokusas =0; fokusas <nMax; fokusas++) { if (reiksme0[fokusas].isFocused()) break;}
                        scr_title.setText(title);
                        calc();
                        return true;
                    }
                    return false;
                }
            });

            vnt0[index].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int id =  v.getId();
                    Button bt1 = (Button) findViewById(id);
                    // The tapped button is matched against vnt0 to find its row.
                    for (fokusas =0; fokusas <nMax; fokusas++)  if (vnt0[fokusas] == bt1) break;
                    tmp = reiksme0[fokusas].getText().toString();
                    OB = obj_tbl.get(fokusas);
                    // Outside time groups the typed text is stored first: empty gives 0, a number
                    // goes through set_type when the ratio is nonzero, and other text keeps the
                    // old value; the unit list then redraws from this stored value. Time groups
                    // open a date or time picker instead.
                    if (OB.getVntGR()<10000){
                        if (tmp.isEmpty()) OB.setReiksme(0) ;
                        else if (isNumber(tmp)) {
                            if (OB.getVntSantikis() != 0){  OB.setReiksme(set_type(OB,tmp,OB.getVntSantikis()));}
                            else OB.setReiksme(Float.parseFloat(tmp));}
                        vienetaiLIST();
                    }else laikasSET();
                }
            });
        }

        // Removes the unused rows starting at child nMax, Fmax-nMax of them; nMax 5 removes
        // children 5, 6 and 7, which requires the first eight children of TableLayout1 to be the
        // rows in order.
        tableLayout.removeViews(nMax,Fmax-nMax);

        vnt0[8].setOnClickListener(new View.OnClickListener() {
            public void onClick(View vi) {
                for (fokusas=0;fokusas<nMax;fokusas++) if (reiksme0[fokusas].isFocused()) break;
                scr_title.setText(title); // Pakeičia antraštės tekstą
                calc();
            }});

        vnt0[9].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (fokusas=0;fokusas<nMax;fokusas++) if (reiksme0[fokusas].isFocused()) break;
                calc();
                // calc runs first so the rows hold freshly computed values when saugoti is called.
                datasource.open();
                datasource.saugoti(objektas);
                datasource.close();
                scr_title.setText(R.string.t_saved);
            }});

        vnt0[10].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nulinti();
            }});

        vnt0[11].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }});

        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View cv) {
                // Main.home is set before finish so it is already true when this screen closes.
                Main.home = true;
                finish();
            }});

        btnMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View cv) {
                Main.iskur = 3;
                FragmentManager fm = getFragmentManager();
                // Main.iskur is left at 31 while the decimals dialog is shown.
                Fragment pob = fm.findFragmentByTag("pokablio");
                if (pob != null) fm.beginTransaction().remove(pob).commit();
                Main.iskur = 31;
                POkablio popokablo = new POkablio();
                popokablo.show(fm, "pokablio");
            }});
    }

    /**
     * Accepts an optional leading '-' followed by digits and at most one dot, with at least one
     * digit, so Double.parseDouble takes whatever passes.
     */
    public static boolean isNumber(String str){
        if (str == null || str.isEmpty()) return false;
        int first = 0, dots = 0;
        if (str.charAt(0) == '-'){
            if (str.length() <=1)return false;
           else first = 1;
        }
        for (int i = first; i < str.length(); i++) {
            if(!(Character.isDigit(str.charAt(i))) & !(str.charAt(i) =='.'))return false;
            if ((str.charAt(i) == '.') && (++dots > 1)) return false;
        }
        // "-." has length 2, equal to 1 + 1, and is rejected, while ".5" has 2 > 0 + 1 and passes.
        return str.length() > first + dots;
    }

    /**
     * Builds the label of row index from OB's formula split by lauko_skiriklis: with at least
     * three parts, part 1 with spaces removed is the 1-based row the formula solves for, e.g. part
     * 1 " 3" selects row index 2, and the first two characters of that row's name are appended to
     * tmp.
     */
    protected void laukas_change(){
        // A null, empty or single-space formula means the row has no formula.
        if ((OB.getFormule() == null) || OB.getFormule().isEmpty() ||(OB.getFormule().equals(" "))) return;
        String [] s1 = OB.getFormule().split(FormulaDataSource.lauko_skiriklis);
        if (s1.length > 2) { //  PAZYMIS
            s1[1] = s1[1].replaceAll(" ", "");
            if (isNumber(s1[1])) {
                if (!s1[2].equals(" ")) {
                    skPoz = Integer.parseInt(s1[1]);
                    skPoz--;
                    if ((skPoz >= 0) && (skPoz < nMax)) {
                        OB = obj_tbl.get(skPoz);
                        tmp += OB.getReiksme_pav().charAt(0);
                        tmp += OB.getReiksme_pav().charAt(1);
                        raide0[index].setText(tmp);
                    }
                }
            }
        }
    }

    protected void nulinti(){
            for (int i1 = 0; i1 < nMax; i1++) {
                OB = obj_tbl.get(i1);
                if ((!OB.getFormule().contains("@V") && (OB.getctr() <10))){
                    reiksme0[i1].setText("");
                    OB.setReiksme(0);
                }
            }
    }

    protected void vnt_Change(OBJEKTAS OB1,String fi){
        if (!isNumber(fi)) return;
        double vA2=Double.parseDouble(fi);
        double x = OB1.getVntSantikis();
        long y = (long) Math.pow(10,4);
        x = Math.round(x*y);
        x/=y;

        if ((vA2 > 0) &  (vA2 != x)){
            // With value 1 the row's own display, value times ratio, shows the new ratio, rounded
            // to four places because its formula contains "@V".
            OB1.setReiksme(1);  // Priskiria 1 apvalinimui
            datasource.open();
            datasource.vnt_ch(OB1,vA2);
            datasource.close();
            for (int i = 0; i < nMax; i++) {
                OBJEKTAS OB2 = obj_tbl.get(i);
                if (((OB1.getVntGR()) == (OB2.getVntGR())) & ((OB1.getVntID()) == (OB2.getVntID()))) {
                    OB2.setVntSantikis(vA2);
                    reiksme0[i].setText(apvalinimas(OB2,OB2.getReiksme(),vA2));
                }
            }
            Toast.makeText(this, getString(R.string.updated)+" -> "+OB1.getVnt(),Toast.LENGTH_LONG).show();
        }
    }

    protected void  dovaldyti(OBJEKTAS value){
        value.getFormule().charAt(1);
    }

    /**
     * Works in three phases: read typed input, solve the focused row's formula, then evaluate the
     * remaining formula rows.
     */
    protected boolean calc(){

        for (int i=0; i<nMax; i++){
            OB = obj_tbl.get(i);
            // Only plain input rows are read: not menu rows, not formulas containing '@', not time
            // groups; text that is not a number leaves the previous value in place.
            if ((OB.getctr() != 102) && (!OB.getFormule().contains("@")) && (OB.getVntGR() < 10000)){
                tmp = reiksme0[i].getText().toString();
                if  (tmp.isEmpty()){
                    OB.setReiksme(0);
                    if (OB.getctr() ==2)   reiksme0[i].setHint(R.string.butini ) ;
                }else{
                    // Typing into a row undoes the red bold italic style that calc_ROW puts on
                    // solved target rows.
                    reiksme0[i].setTypeface(null, Typeface.NORMAL);
                    reiksme0[i].setTextColor(Color.BLACK);
                    if  (isNumber(tmp))  {
                        if (OB.getVntSantikis() != 0){  OB.setReiksme(set_type(OB,tmp,OB.getVntSantikis()));}
                        else OB.setReiksme(Double.parseDouble(tmp));
                    }
                }
            }
        }

        // Phase two solves the focused row's formula into its target row and sets skPoz to 1 when
        // it ran.
        skPoz =0;
        if ((fokusas >= 0) &&  (fokusas < nMax))  {
            OB = obj_tbl.get(fokusas);
            if (OB.getFormule() != null){
                if (!OB.getFormule().isEmpty()) {
                    if ((!OB.getFormule().equals(" ")) & (OB.getctr() !=102) & (!OB.getFormule().contains("@")) ) {
                        calc_ROW(OB, 3);
                        skPoz = 1;
                    }
                }
            }
        }
        // When nothing was solved, fokusas becomes nMax so phase three skips no row; an
        // out-of-range target inside calc_ROW also sets nMax, and that row then joins phase three.
        if (skPoz ==0) fokusas = nMax;

        // Rows are evaluated in order, so a formula sees values already recomputed for earlier
        // rows but the previous values of later rows.
        for (int i = 0; i< nMax; i++){
            OB = obj_tbl.get(i);
            if (OB.getFormule() != null) {
                if (!OB.getFormule().isEmpty()) {
                    if ((!OB.getFormule().equals(" ")) & (i!=fokusas)) {
                        if ((OB.getctr() !=101) & (OB.getctr()!=102)){
                            // The formula parts of code 300 rows are read by get_skaicius and
                            // passed as get_Kategorija's two numbers, with -1 when there is only
                            // one part; no parts at all give unit id 0 and "?".
                            if (OB.getctr() ==300){
                                String [] s1 = OB.getFormule().split(FormulaDataSource.lauko_skiriklis);
                                if (s1.length == 2) datasource.get_Kategorija(OB,get_skaicius(s1[0]),get_skaicius(s1[1]),kalbos_id);
                                else if (s1.length == 1) datasource.get_Kategorija(OB,get_skaicius(s1[0]),-1,kalbos_id);
                                else if (s1.length == 0) {
                                    OB.setVntID(0); OB.setVnt("?");
                                }
                                reiksme0[i].setText(OB.getVnt());
                            }
                            else {calc_ROW(OB, 1);}
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * pozi 3 solves OB1's formula into another row; any other pozi evaluates OB1's own value. pz
     * is OB1's field index, taken from its 1-based getNr.
     */
    protected void calc_ROW(OBJEKTAS OB1,int pozi){
        String []s1=OB1.getFormule().split(FormulaDataSource.lauko_skiriklis);
        int pz=OB1.getNr()-1;

        // The parts are expected as [unused, 1-based target row, expression]; the result goes into
        // the target row's value and is drawn red bold italic, blank when zero, while any
        // malformed part clears OB1's own field and shows the t_form hint.
        if (pozi==3){
            if (s1.length < pozi){
                reiksme0[pz].setText("");
                reiksme0[pz].setHint(R.string.t_form);
            }else{
                s1[1]=s1[1].replaceAll(" ","");
                if (isNumber(s1[1])){
                    if ((!s1[2].isEmpty())  &  (!s1[2].equals(" "))){
                        skPoz=Integer.parseInt(s1[1]); skPoz--;
                        if ((skPoz >= 0) && (skPoz < nMax)) {
                            ob_tmp = obj_tbl.get(skPoz);
                            tmp=calc_Row_String(s1[2],OB1);
                            ob_tmp.setReiksme(Double.parseDouble(tmp));
                            if (ob_tmp.getReiksme() !=0) {
                                reiksme0[skPoz].setText(apvalinimas(ob_tmp, ob_tmp.getReiksme(), ob_tmp.getVntSantikis()));
                                reiksme0[skPoz].setTypeface(null, Typeface.BOLD_ITALIC);
                                reiksme0[skPoz].setTextColor(Color.RED);
                            }else{reiksme0[skPoz].setText("");}
                        }else{
                            reiksme0[pz].setText("");
                            reiksme0[pz].setHint(R.string.t_form);
                            fokusas = nMax;
                        }
                    }else{
                        reiksme0[pz].setText("");
                        reiksme0[pz].setHint(R.string.t_form);
                    }
                }else{
                    reiksme0[pz].setText("");
                    reiksme0[pz].setHint(R.string.t_form);
                }
            }
        }else{
            // Code 6 parts are left, operator and right; the left value becomes the row value,
            // then "left op right" is evaluated again. For parts R1, >, 0 with row 1 at 5, the
            // comparison is true, EvalEx gives "1" and the value shows in bold black; otherwise
            // the joined text plus " !" shows in red.
            if (OB1.getctr() ==6){
                if (s1.length < 3){
                    reiksme0[pz].setHint(R.string.t_form);
                }else{
                    s1[0]=calc_Row_String(s1[0],OB1);  OB1.setReiksme(Double.parseDouble(s1[0]));
                    s1[2]=calc_Row_String(s1[2],OB1);
                    s1[0]=s1[0]+s1[1]+s1[2];
                    tmp=calc_Row_String(s1[0],OB1);
                    if (tmp.equals("1")) {
                        reiksme0[pz].setText(apvalinimas(OB1, OB1.getReiksme(), OB1.getVntSantikis()));
                        reiksme0[pz].setTextColor(Color.BLACK);
                        reiksme0[pz].setTypeface(null, Typeface.BOLD);
                    }else{ reiksme0[pz].setText(s1[0]+" !");reiksme0[pz].setTextColor(Color.RED);}
                }
            }else{
                // Part 0 is evaluated and stored; a nonzero result shows in bold black, and zero
                // shows "0", or an empty field for code 5 rows.
                tmp=calc_Row_String(s1[0],OB1);
                OB1.setReiksme(Double.parseDouble(tmp));
                if (OB1.getReiksme() !=0){
                    reiksme0[pz].setText(apvalinimas(OB1, OB1.getReiksme(), OB1.getVntSantikis()));
                    reiksme0[pz].setTextColor(Color.BLACK);
                    reiksme0[pz].setTypeface(null, Typeface.BOLD);
                }else if(OB1.getctr() !=5) reiksme0[pz].setText("0");
                else reiksme0[pz].setText("");
            }
        }
    }

    protected String calc_Row_String(String s2,OBJEKTAS OB1){
        // eilNr is kept because OB1 is reused for the substituted rows and the error message needs
        // the original row number.
        int st=0, eilNr=OB1.getNr();
        String s3;
        while (st<s2.length()) {
            if (s2.charAt(st) == ' ') st++;
            else {
                if (s2.charAt(st) == '=') {
                    // Every '=' is replaced at once, so "=R1*2" becomes " R1*2" and the scan
                    // continues past the spaces.
                    s2 = s2.replace('=', ' ');
                    st++;
                } else {
                    if (s2.charAt(st) == '@') {
                        if (s2.charAt(st + 1) == 'V') {
                            tmp = reiksme0[OB1.getNr() - 1].getText().toString();
                            vnt_Change(OB1, tmp);
                            tmp = "1";
                        }
                        break;
                    } else {
                        // Rn keiciama lauko reiksme, Un - vieneto santykiu
                        for (int j = 0; j < lMax; j++) {
                            // Rn becomes row n's value and Un its ratio for rows 1 to lMax; a
                            // negative number is inserted as "1*-x", so R1-R2 with R1 = 5 and R2 =
                            // -3 becomes 5.0-1*-3.0 rather than 5.0--3.0.
                            s3 = "R" + String.valueOf(j + 1);
                            OB1 = obj_tbl.get(j);
                            if (OB1.getReiksme() < 0) {
                                s3 = String.valueOf(OB1.getReiksme());
                                tmp = "1*" + s3;
                                s2 = s2.replaceAll("R" + String.valueOf(j + 1), tmp);
                            }
                            else s2 = s2.replaceAll(s3, String.valueOf(OB1.getReiksme()));

                            if (OB1.getVntSantikis() < 0) {
                                s3 = String.valueOf(OB1.getVntSantikis());
                                tmp = "1*" + s3;
                                s2 = s2.replaceAll("U" + String.valueOf(j + 1), tmp);
                            }
                            else s2 = s2.replaceAll("U" + String.valueOf(j + 1), String.valueOf(OB1.getVntSantikis()));
                        }
                        try {
                            // EvalEx evaluates with 12 significant digits, and callers parse the
                            // returned string as a double.
                            tmp = new Expression(s2).setPrecision(12).eval().toString();
                        } catch (RuntimeException e) {
                            // A division by zero is only shown in a toast; any other error is
                            // written to Main.doError with the expression, objektas and row number
                            // before the error dialog opens. Both cases return "-1", which callers
                            // store as the row value.
                            tmp = e.toString();
                            if (tmp.contains("Division by zero")) Toast.makeText(this, tmp, Toast.LENGTH_LONG).show();
                            else {
                                Main.doError = "MA " + s2 + " " + objektas + " " + eilNr + " " + tmp;
                                dialogBoxMessage();
                            }
                            tmp = "-1";
                            break;
                        }
                        break;
                    }
                }
            }
        }
        return tmp;
    }

    /**
     * For rows below group 10000 this is the inverse of set_type: it converts a stored value with
     * ratio ko into display units and rounds it.
     */
    protected String apvalinimas(OBJEKTAS O,double vA1,double ko){
        double f;
        // Group 10000 and above holds time: id 1 is epoch seconds shown as a date in the default
        // locale; ids 2 and 100 hold the seconds of a day, shown as hours:minutes below.
        if (O.getVntGR() >=10000) {
            if (O.getVntID()==1){
                // The value is treated as seconds: times 1000 gives the milliseconds Date expects.
                Date a=new Date((long)(vA1*1000));
                DateFormat s =DateFormat.getDateInstance();
                tmp=s.format(a);
            }else if ((O.getVntID()==2)|(O.getVntID()==100)){
                // 9000 seconds give 150 minutes, so 2 hours and 30 minutes, shown as "02:30";
                // leftover seconds are dropped, so 9059 also shows "02:30".
                long totalMinutes=(long)vA1/60;
                long hours = totalMinutes /60;
                long minutes = totalMinutes-60*hours;
                String Zenklas="";
                // Only the minutes part decides the sign: for a negative total, both parts are
                // made positive and a single "-" is put in front, e.g. -7380 becomes "-02:03".
                if (minutes < 0){
                    minutes=Math.abs(minutes);
                    hours =Math.abs(hours);
                    Zenklas ="-";
                }
                tmp  = Long.toString(Math.abs(minutes));
                if (minutes <10)tmp="0"+tmp;
                if (hours >=10 || hours <0) tmp =Long.toString(hours)+":"+tmp;
                else                        tmp ="0"+Long.toString(hours)+":"+ tmp;

                tmp=Zenklas+tmp;
            }

        }else {
            // Rows with "@V" formulas show ratios to four places; all others use the chosen
            // pokablelio decimals.
            long x = O.getFormule().contains("@V") ? (long) Math.pow(10, 4) :(long) Math.pow(10, pokablelio);
            // Rows with code 10 or more are shown unconverted and unrounded. Otherwise ratio -9991
            // selects v*9/5-459.67, a ratio between -9991 and 0 is added as an offset, and any
            // other ratio multiplies: ratio 0.5 shows stored 10 as 5, and ratio -10 shows stored
            // 30 as 20.
            if (O.getctr() >= 10) f=vA1;
            else{if (ko == -9991.0) f = (vA1*9/5)-459.67;
                 else{ if ((ko <0) && (-9991<ko)) f=vA1+ko;
                       else f = vA1 * ko;
                 }
                 // With pokablelio 2, 3.14159 becomes 314 and then 3.14.
                 f = Math.round(x * f);
                 f /= x;
            }
            tmp=String.valueOf(f);
        }
        // Strips a trailing ".0", so "5.0" becomes "5", while "1.05" is left alone because ".0" is
        // not at its end.
        if ((tmp.length()-2)==tmp.indexOf(".0")) tmp=tmp.replace(".0","");
        return tmp;
    }
    /**
     * Reads one token such as "12.5", "R3" or "U2": leading spaces are skipped, an 'R' or 'U' sets
     * the kind, digits and dots are collected, and a space after digits or any other character
     * ends it. " U2" returns row 2's ratio.
     */
    protected double get_skaicius(String n1){
        String r="";
        double y;
        int sk,i1=0,pz=0,tipas=0;
        while (i1<n1.length()) {
            if (!((n1.charAt(i1) == ' ') && (pz == 0))) {
                if ((n1.charAt(i1) == ' ') && (pz > 0)) break;
                else {
                    if (n1.charAt(i1) == 'R') {
                        tipas = 1;
                    } else {
                        if (n1.charAt(i1) == 'U') {
                            tipas = 5;
                        } else {
                            if (!(Character.isDigit(n1.charAt(i1))) & (n1.charAt(i1) != '.')) break;
                            else {
                                r += n1.charAt(i1);
                                pz++;
                            }
                        }
                    }
                }
            }
            i1++;
        }
        if (tipas==0)  y=Double.parseDouble(r);
        else {
            sk=Integer.parseInt(r);
            // Row numbers above lMax show the t_form text with the token in the action bar and a
            // toast, and return -1.
            if (sk<=lMax) {
                OBJEKTAS OB1=obj_tbl.get(sk-1);
                if (tipas==1)   y=OB1.getReiksme();         //  Reiksme
                else if (tipas==5) y=OB1.getVntSantikis();  //  Vnt santykis
                else y = -1;
            }else {
                tmp=getString(R.string.t_form)+n1;
                getActionBar().setTitle(tmp);
                Toast.makeText(this, tmp,Toast.LENGTH_LONG).show();
                y=-1;
            }
        }
        return y;
    }

    /**
     * Turns entered text into the stored value, inverting apvalinimas: with ratio -9991, 32
     * becomes (32+459.67)*5/9 = 273.15, which apvalinimas shows as 32 again; ratio -10 stores 20
     * as 30, and ratio 0.5 stores 5 as 10.
     */
    protected double set_type(OBJEKTAS OB1,String FR,double ko){
        double value=Double.parseDouble(FR);
        if (ko==-9991) value=(value+459.67)*5/9; //  Priverciama xx farenheitai - > celsijus
        else if ((ko < 0) & (-9991<ko)) {value-=ko;}
        else if (OB1.getVntGR() < 10000) value /= ko;
        else value = ko;
        return value;
    }

//--------------------------------------------------------------------------------------------------------- Vienetai
    @Override
    public void onFinishUserDialog(VNT vnt1) {
        // Redraws row fokusas from OB's stored value with its current ratio and unit name; the
        // unit-button handler set both OB and fokusas before opening the list, and a zero value
        // shows as blank.
        if (OB.getReiksme() !=0) reiksme0[fokusas].setText(apvalinimas(OB,OB.getReiksme(),OB.getVntSantikis()));
        else reiksme0[fokusas].setText("");
        vnt0[fokusas].setText(OB.getVnt());
    }

    private void vienetaiLIST(){
        FragmentManager fm = getFragmentManager();
        Fragment vien = fm.findFragmentByTag("vnt");
        if (vien != null) fm.beginTransaction().remove(vien).commit();
        List_VNT vienetai = new List_VNT();
        vienetai.show(fm, "vnt");
    }

//--------------------------------------------------------------------------------------------------------- Laikas
    private void laikasSET(){
        // Unit id 1 opens a date picker and id 2 a time picker under the shared "laikas" tag; any
        // other id opens nothing.
        FragmentManager fm = getFragmentManager();
        Fragment dialogas = fm.findFragmentByTag("laikas");
        if (dialogas != null) fm.beginTransaction().remove(dialogas).commit();

        if (OB.getVntID()==1) {
            DatePickerFragment datePicker = new DatePickerFragment();
            datePicker.show(fm, "laikas");
        }else if (OB.getVntID() ==2){
            TimePickerFragment timePicker = new TimePickerFragment();
            timePicker.show(fm, "laikas");
        }

    }

    /**
     * Stores laikas in the row left in OB and shows it through apvalinimas with ratio 1, in the
     * field at fokusas set by the unit-button tap.
     */
    public void poVeiksmo(long laikas){
        OB.setReiksme(laikas);    // 1000 mili = 1 sekundė
        tmp = apvalinimas(OB,laikas,1);
        reiksme0[fokusas].setText(tmp);
    }

    /**
     * The button shows a pattern of the chosen precision: pokablelio 3 gives "0.000" and 0 gives
     * "0.".
     */
    public void show_Decimal(){
        tmp="0.";
        for (index = 0; index < pokablelio; index++) tmp+="0";
        btnMenu.setText(tmp);
    }
    /**
     * calc runs after the change so every computed row is redrawn with the new number of decimals.
     */
    public void poKablio(int kabl){
        pokablelio=kabl;
        show_Decimal();
        calc();
    }
    /**
     * Only stores the count; the button text and row values keep their old precision until
     * something redraws them.
     */
    public void poKablioset(int kabl){
        pokablelio=kabl;
    }

    /**
     * Preferences supply id1, id2 and id3; id2 is a 1-based index into R.array.kalba, so 2 picks
     * the second entry, and its first two characters become the language code. id3 sets the
     * decimals, 4 when absent.
     */
    private void setLocale() {
        SharedPreferences preferskalbos = getSharedPreferences(Main.PREFER, Context.MODE_PRIVATE);
        id1 = preferskalbos.getInt("id1",0);
        kalbos_id = preferskalbos.getInt("id2",0);
        pokablelio = preferskalbos.getInt("id3",4);
        final String[] kalbos = getResources().getStringArray(R.array.kalba);
        myLocale =new Locale(kalbos[kalbos_id-1].substring(0, 2));
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale=myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Shows the text that calc_Row_String put in Main.doError just before calling this.
     */
    public void dialogBoxMessage(){
        FragmentManager fm = getFragmentManager();
        Fragment err = fm.findFragmentByTag("ErrorSK");
        if (err != null) fm.beginTransaction().remove(err).commit();
        Error_MSG errorMessage = new Error_MSG();
        errorMessage.show(fm, "ErrorSK");
    }

    /**
     * Redraws row index from OB's stored value and current ratio.
     */
    public void test_01(OBJEKTAS OB,int index){
        reiksme0[index].setText(apvalinimas(OB, OB.getReiksme(), OB.getVntSantikis()));
    }

    /**
     * Writes r unchanged into the row whose long press opened the calculator, without updating
     * that row's stored value.
     */
    protected void calculate_Result(String r){
        reiksme0[fokusas].setText(r);
    }
}
