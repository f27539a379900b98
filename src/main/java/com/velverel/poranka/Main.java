/*
 * Runs the app's start screen. It loads the saved language and ad settings and shows a list of
 * SARASAS entries read through FormulaDataSource. The toolbar buttons switch that list between
 * four modes: open, add, update and delete. Opening an entry routes by its getCtr value to another
 * activity or a text dialog, after an interstitial ad when ads are on. Startdownload_UPDATE runs
 * fetch, unzip and load steps on a worker thread, judges each step by the shared static flags
 * doOK, iskur, is_Message and doError, then posts the UI refresh back to the main thread. The
 * language dialog and the sign-in dialog report back through onFinishUserDialog and
 * onFinishSignIn.
 */
package com.velverel.poranka;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Main extends Activity implements KALBA.kokia, SignIn.veiksmas {

	/**
	 * Scratch string, reused for the device language code in profile and for a file path in
	 * beginSecondActivity.
	 */
	String tmp;
	private static final String TAG = "MainActivity";
	/**
	 * Static target of the current download, written on the UI thread and again on the worker
	 * thread in Startdownload_UPDATE, so whichever write ran last defines them.
	 */
	private static String FILE_NAME_current, URL_PATH_current, DATA_PATH_current;
	private Handler progressBarHandler = new Handler();
	private ProgressDialog progrBar;
	/**
	 * Running total shown by progrBar; set_progress only adds to it.
	 */
	private int current_progress;
    /**
     * Time in milliseconds of the last successful full or main-table load, persisted under
     * "zipdate0" and passed to isUPDATE when lists are checked for updates.
     */
    private long zipdate0;
	/**
	 * Set to the same value as list_ctr each time the list mode changes: 0 open, 1 add, 2 update,
	 * 3 delete.
	 */
	public static byte cust_adapter_color;
	ListView list;
	/**
	 * Entry last tapped or built for sign-in; read by the click modes, the delete dialog, the
	 * download worker and beginSecondActivity.
	 */
	public static SARASAS curent_sarasas;
    /**
     * profile raises any stored id1 below 20 to 20 and saves it. iskur is set to 2 before each
     * download step and tested afterwards to decide whether the second source is tried.
     */
    public static int id1, iskur;
    public static String[] kalbos;
	private String[] helpM;
    public static String doError;
    /**
     * One-based index into kalbos; 0 means no language saved yet, and profile maps it to a real
     * index.
     */
    public static int kalbos_id = 1;
    public static int kalbos_len, pokablelio = 4;
    /**
     * onFinishUserDialog clears the first three slots on a later language change; the fourth slot
     * is left as is.
     */
    public static boolean[] tblS = new boolean[4];
    /**
     * doOK is the success flag each datasource step is read through; is_Message and doError carry
     * the text toasted after a download.
     */
    public static boolean doOK, is_Message, home;
    public static boolean advertising_on = true;
	Locale myLocale;
	/**
	 * 1 is the normal state, 2 a first run with nothing saved, 6 a saved id1 below 20; onResume
	 * and getMSG act on it.
	 */
	private byte iP;
	public static String PREFER = "SAVEporanka"; // privatus saugojimas
    /**
     * 0 opens an entry, 1 adds, 2 updates, 3 deletes; set by the toolbar buttons and reset to 0 by
     * back or by a finished action.
     */
    private byte list_ctr;
	Fragment frag;
	FragmentManager manager;
	/**
	 * values backs the shown list. valuestmp keeps the main list while add mode shows candidates,
	 * so it can be put back when an add is refused.
	 */
	List<SARASAS> values, valuestmp;
	CustomListAdapter adapter;
	private Button mLoadInterstitialButton;
	private InterstitialAd mInterstitialAd = null;
	private ImageButton btnADD, btnUPDATE, btnDELETE,  btnNext, btnMenu, btnpay;
	TextView title, hlptx;
    public static File DATA_PATH;
	/**
	 * Path segment placed between URL_PATH_start and the file name; the worker tries URL_PATH02
	 * when this one leaves iskur at 2.
	 */
	private final String URL_PATH = "3p8lcqgdsa5169w"; // src
	private final String URL_PATH02 = "t1yxmmmpjk57kos"; // backup
	private final String URL_PATH0_draft = "yzagbjotyvj7aq7"; // draft
	/**
	 * URLs are built as start + segment + "/" + FILEstart + id + FILEend + end, so id 5 gives a
	 * file named fm5.zip.
	 */
	public static String URL_PATH_start = "https://www.dropbox.com/s/";
	public static String URL_PATH_end = "?dl=1";
	public static String FILEstart = "fm";
    public static String FILEend = ".zip";
	/**
	 * Date lists read by isUPDATE in update mode; the second is used when the first leaves iskur
	 * at 2.
	 */
	private final String URL_fmdate = "https://www.dropbox.com/s/q8sdybulwfpv0pj/fmdate.csv?dl=1";
	private final String URL_fmdate2 = "https://www.dropbox.com/s/k5ett29shf95vec/fmdate2.csv?dl=1";
	/**
	 * Static handle to the activity, set in onCreate and replaced by each new instance.
	 */
	public static Main parentMain;
	private byte security; // apsaugo delete
	private FormulaDataSource datasource;
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// No refusals yet; two refusals of the restore dialog make the settings item open sign-in
		// instead.
		security = 0;
        parentMain = this;
		// Downloaded archives and the text files opened in beginSecondActivity live under the
		// app's private files directory.
		DATA_PATH = getFilesDir();
        datasource = new FormulaDataSource(this);
        datasource.parent_set(this);
		kalbos = getResources().getStringArray(R.array.kalba);
		kalbos_len = kalbos.length;
		// Normal state before profile, which may switch it to 2 or 6.
		iP = 1;

		// Must run before profile, which tests the id1 and kalbos_id loaded here.
		gautiLocale();

        // Created in both ad modes; it is loaded or shown only while advertising_on is true.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_idT));
		mAdView = (AdView) findViewById(R.id.adView);

		if (advertising_on) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus InitializationStatus){
                }
            });
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			// Closing the ad queues the next one and then opens the tapped entry, so the ad sits
			// between the tap and the navigation.
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					requestNewInterstitial();
					beginSecondActivity();
				}

				@Override
				public void onAdLoaded() {
					if (mLoadInterstitialButton != null) {
						mLoadInterstitialButton.setEnabled(true);
					}
				}
			});
		} else {
			// With ads off, the banner is dropped and the button bar moves to the bottom.
			remove_Ads();
		}

		// Runs before the list is read because it may change kalbos_id, which getAllSarasas uses.
		profile();

		btnADD = (ImageButton) findViewById(R.id.btnAdd);
		btnUPDATE = (ImageButton) findViewById(R.id.btnUpdate);
		btnDELETE = (ImageButton) findViewById(R.id.btnDelete);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnMenu = (ImageButton) findViewById(R.id.scrMenu);
        btnpay = (ImageButton) findViewById(R.id.btnAds);

		hlptx = (TextView) findViewById(R.id.textViewh);
		title = (TextView) findViewById(R.id.scrTitle);
		title.setText(R.string.main_list);

		helpM = getResources().getStringArray(R.array.helpMsg);
		// nextInt gives 0..length-1, so iH starts between -1 and length-2. getMSG then steps it
		// once, giving a random first text, or index 1 on a first run.
		iH = new Random().nextInt(helpM.length) - 1;
		getMSG();

		datasource.open();
        // Filter 0 reads the main list; add mode reads with -1 instead.
        values = datasource.getAllSarasas(0, kalbos_id);
		datasource.close();
		adapter = new CustomListAdapter(this, values, datasource);
		list = (ListView) findViewById(R.id.list);
		// With no data the list gets no adapter, and onResume then starts a full download.
		if (values != null) {
			list.setAdapter(adapter);
		}
		// One click handler serves all four modes, switched on list_ctr.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				// Stored statically so the ad-close callback and beginSecondActivity read the same
				// entry.
				curent_sarasas = values.get(position);
				if (list_ctr == 0) {
					// With ads on but none loaded yet, the entry opens at once.
					if (advertising_on && mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					} else {
						beginSecondActivity();
					}
				} else if (list_ctr == 1) {
					// dublio atsisiuntimo prevencija
					if (curent_sarasas.getCtrURL().length() < 14) {
						// Entries whose getCtrURL is shorter than 14 characters are added locally
						// without a download. doOK is cleared first, so it is true afterwards only
						// if dublissaras set it.
						datasource.open();
						doOK = false;
						datasource.dublissaras(curent_sarasas);
						if (doOK) { // jei neatmetė dublikato
							values = datasource.getAllSarasas(0, kalbos_id);
						} else values = valuestmp;
						datasource.close();
						adapter = new CustomListAdapter(Main.this, values,
                                datasource);
						cust_adapter_color = 0;
						list_ctr = 0;
						title.setText(R.string.main_list);
						list.setAdapter(adapter);
						setVisibility_ON();

					} else { // ir patikrinimas jau atsisiusto sąrašo
						// A date below -1 starts the Atsiskaitymai activity instead of a download.
						if (curent_sarasas.getDate() < -1) {
							inte = new Intent(Main.this, Atsiskaitymai.class);
							startActivity(inte);								
						} else { // atsisiunčiam sąrašą	
							// Example: ctrURL "abc" and idto 7 give start + "abc/fm7.zip" + end,
							// saved locally as fm7.zip.
							URL_PATH_current = URL_PATH_start + curent_sarasas.getCtrURL() +"/"+ FILEstart + curent_sarasas.getIdto() + FILEend + URL_PATH_end;
							FILE_NAME_current = FILEstart + curent_sarasas.getIdto() + FILEend;
							// Mode 1 fetches the archive, loads it under the entry's idto, then
							// adds the entry to the main list.
							Startdownload_UPDATE(URL_PATH_current, FILE_NAME_current, 1);
						}
					}
				} else if (list_ctr == 2) {
					// Only entries with date -1 are fetched in update mode; taps on other entries
					// do nothing.
					if (curent_sarasas.getDate() == -1) {
						URL_PATH_current = URL_PATH_start + curent_sarasas.getCtrURL() +"/"+ FILEstart + curent_sarasas.getIdto() + FILEend + URL_PATH_end;
						FILE_NAME_current = FILEstart + curent_sarasas.getIdto() + FILEend;
						Startdownload_UPDATE(URL_PATH_current, FILE_NAME_current, 22);
					}
				} else if (list_ctr == 3) { // delete
					// Type 1 asks to delete curent_sarasas.
					dialogBoxDelete(1);
				}
			}
		});

		btnADD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // uždėty naują sąrašą tik tie kurių
										  // nėra
                if (values != null) {
                    // Kept so a refused add can restore it.
                    valuestmp = values;
                    datasource.open();
                    values = datasource.getAllSarasas(-1, kalbos_id);
                    datasource.close();
                    int size = valuestmp.size();
                    // Removes each candidate with id1 -1 whose id2 already appears in the main
                    // list. The i-- rechecks the index the next element moved into. Example:
                    // candidates with id2 3, 5 and 8 against a main list holding 5 leave 3 and 8.
                    for (int i = 0; i < values.size(); i++) {
                        SARASAS sarasas = values.get(i);
                        for (int ii = 0; ii < size; ii++) {
                            SARASAS sar2 = valuestmp.get(ii);
                            if (sarasas.getId1() == -1) {
                                if (sarasas.getId2() == sar2.getId2()) {
                                    values.remove(i);
                                    i--;
                                    break;
                                }
                            }
                        }
                    }
                    adapter = new CustomListAdapter(Main.this, values, datasource);
                    // The add, update and delete buttons stay hidden while a non-zero mode is
                    // active; back or a finished action shows them again.
                    setVisibility_OFF();
                    cust_adapter_color = 1;
                    list_ctr = 1;
                    title.setText(R.string.atsisiusti);
                    list.setAdapter(adapter);
                }
			}
		});

		btnUPDATE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // atnaujinti turimą sąrašą
                if (values != null) {
                    list_ctr = 2;
                    setVisibility_OFF();
                    title.setText(R.string.atnaujinti);
                    // Mode 2 ignores path and file; the worker checks the date lists and replaces
                    // values.
                    Startdownload_UPDATE(URL_PATH_current, FILE_NAME_current, 2);
                    cust_adapter_color = 2;
                    // Reattaches the current adapter now; the worker reattaches it again once the
                    // check ends.
                    list.setAdapter(adapter);
                }
			}
		});

		btnDELETE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // šalinti turimą sąrašą
                if (values != null) {
                    cust_adapter_color = 3;
                    setVisibility_OFF();
                    list.setAdapter(adapter);
                    title.setText(R.string.ismesti_is_saraso);
                    list_ctr = 3;
                }
            }
		});

		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(Main.this, btnMenu);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.main, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.action_settings:
							if (security < 2) { // after two refusals the sign-in dialog is shown
								// Type 2 asks to wipe and reload all data; a refusal raises
								// security.
								dialogBoxDelete(2);
							} else {
                                // Opening sign-in resets the count, so two new refusals are needed
                                // next time.
                                security = 0;
                                manager = getFragmentManager();
                                // Any earlier PSW fragment is removed first, so one sign-in dialog
                                // shows at a time.
                                frag = manager.findFragmentByTag("PSW");
                                if (frag != null) {
                                    manager.beginTransaction().remove(frag).commit();
                                }
                                SignIn psw = new SignIn();
                                psw.parent_set(Main.this);
                                psw.show(manager, "PSW");
                            }
							return true;
						case R.id.item3: // kalba
                            // The language and PoKablio items also reset the refusal count;
                            // feedback, currency and privacy do not.
                            security = 0;
                            manager = getFragmentManager();
                            frag = manager.findFragmentByTag("Kalba");
                            if (frag != null)
                                manager.beginTransaction().remove(frag).commit();
                            // The KALBA dialog reports its result through onFinishUserDialog.
                            KALBA kalba = new KALBA();
                            kalba.show(manager, "Kalba");
                            return true;
						case R.id.pokablio:
                            security = 0;
                            manager = getFragmentManager();
                            frag = manager.findFragmentByTag("PoKablio");
                            if (frag != null)
                                manager.beginTransaction().remove(frag).commit();
                            POkablio pokablio = new POkablio();
                            pokablio.show(manager, "PoKablio");
                            return true;
						case R.id.feedBack: // parašyti klaidą arba žinutę
                            // doError is overwritten with the message prompt before the dialog
                            // opens.
                            doError = getString(R.string.send_msg);
                            dialogBoxMessage();
                            return true;
                        case R.id.currency:
                            datasource.currency_GET(80);
                            return true;
						case R.id.privacy_policy:
                            // Checked before the browser is opened, so an offline device gets an
                            // alert instead.
                            if (datasource.No_Internet())
                                alert_BOX(getString(R.string.download)
                                        + getString(R.string.no_Internet));
                            else {
                                inte = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("https://publisher.example/en/privacy-policy/"));
                                startActivity(inte);
                            }
                            return true;
						default:
							return true;
						}
					}
				});
				popup.show();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // kitas pagalbos tekstas
                getMSG();
			}
		});
        btnpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline devices get an alert instead of the Atsiskaitymai activity.
                if (datasource.No_Internet())
                    alert_BOX(getString(R.string.remove_ADS)
                            + getString(R.string.no_Internet));
                else {
                    inte = new Intent(Main.this, Atsiskaitymai.class);
                    startActivity(inte);
                }
            }
        });
	}// onCreate

    @Override
    public void onBackPressed() {
        // In any non-zero mode, back rereads the main list and returns to mode 0 instead of
        // leaving the activity.
        if (list_ctr != 0) {
            list_ctr = 0;
            title.setText(R.string.main_list);
            datasource.open();
            values = datasource.getAllSarasas(0, kalbos_id);
            datasource.close();
            adapter = new CustomListAdapter(Main.this, values, datasource);
            cust_adapter_color = 0;
            setVisibility_ON();
            list.setAdapter(adapter);
        } else {
            super.onBackPressed();
        }
    }

	@Override
	public void onFinishUserDialog(int ok) { // kalbos keitimui
		// Only non-negative results apply; kalbos_id is read as the chosen one-based language.
		if (ok >= 0) {
			saveLocale(id1, kalbos_id);
			changeLang(kalbos[kalbos_id - 1]);
			updateTexts();
			// While iP is 0 it only becomes 1; in other states the first three tblS flags are
			// cleared.
			if (iP == 0) { // jei pirma kartą
				iP = 1;
			} else {
				for (int i = 0; i < 3; i++) {
					tblS[i] = false;
				}
            }
		}
	}

	@Override
	public void onFinishSignIn(int myInt) {
		// Only result 9 acts. It builds an entry with idto 99 and id1 -1 and fetches fm99.zip from
		// the draft path through mode 1, which also adds the entry to the list.
		if (myInt == 9) {
			curent_sarasas = new SARASAS();
			curent_sarasas.setIdto(99);
			curent_sarasas.setId1(-1);
			curent_sarasas.setId2(99);
			curent_sarasas.setCtrURL(URL_PATH0_draft);// tai Dropbox linkas
			URL_PATH_current = URL_PATH_start + curent_sarasas.getCtrURL() +"/"+ FILEstart
					+ curent_sarasas.getIdto() + FILEend + URL_PATH_end;
			FILE_NAME_current = FILEstart + curent_sarasas.getIdto() + FILEend;
			Startdownload_UPDATE(URL_PATH_current, FILE_NAME_current, 1);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		home = false;
		title.setText(R.string.main_list);
        // Shows the next help text on return from another activity.
        getMSG();
	}
	
	/**
	 * cntr 1 confirms deleting curent_sarasas; cntr 2 confirms wiping and reloading all data.
	 */
	public void dialogBoxDelete(final int cntr) {
		AlertDialog.Builder alertDelete = new AlertDialog.Builder(this);
		if (cntr == 1) {
			alertDelete.setMessage("<" + curent_sarasas.toString() + ">  " + getString(R.string.bus_trinti));
		} else if (cntr == 2) {
			alertDelete.setMessage(getString(R.string.restore_msg) + "  " + getString(R.string.bus_trinti));
		}
		alertDelete.setPositiveButton(R.string.taip, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int whichButton) {
                // Any confirmation clears the refusal count.
                security = 0;
                if (cntr == 1) { // norim šalint 1 sąrašą
                    datasource.open();
                    datasource.DELETE_areas(curent_sarasas);
                    values = datasource.getAllSarasas(0, kalbos_id);
                    datasource.close();
                    adapter = new CustomListAdapter(Main.this, values, datasource);
                    cust_adapter_color = 0;
                    title.setText(R.string.main_list);
                    list_ctr = 0;
                    list.setAdapter(adapter);
                    setVisibility_ON();
                } else if (cntr == 2) {
                    // An offline restore is refused before any table is cleared.
                    if (datasource.No_Internet())
                        alert_BOX(getString(R.string.download)
                                + getString(R.string.no_Internet));
                    else {
                        restore_DATA();
                    }
                }
            }
		});
		alertDelete.setNegativeButton(R.string.ne, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int whichButton) {
				// Two refusals in a row make the settings item open the sign-in dialog.
				security++;
			}
		});
		alertDelete.create().show();
	}

    /**
     * Empties the three tables before the fetch. If the fetch fails, the worker toasts a doError
     * message built from the restore strings.
     */
    public void restore_DATA() {
        datasource.open();
        datasource.deleteTbl(MyDB.TBL_SARASAS);
        datasource.deleteTbl(MyDB.TBL_OBJ);
        datasource.deleteTbl(MyDB.TBL_VNT);
        datasource.close();

        // Mode 0 ignores these arguments and rebuilds URL_PATH_current and FILE_NAME_current
        // itself in the worker.
        URL_PATH_current = URL_PATH + FILEstart + "0" + FILEend + URL_PATH_end;
        DATA_PATH_current = DATA_PATH + FILEstart + "0" + FILEend;
        Startdownload_UPDATE(URL_PATH_current, DATA_PATH_current, 0);
    }

	
	/**
	 * Index into helpM of the shown help text.
	 */
	private int iH = 1; // ekrane rašomi tekstai
	public void getMSG() {
		// On a first run the text stays at index 1.
		if (iP == 2) {
            iH = 1;
        } else {
			iH++;
		}
		// Wraps to 2, so once the cycle wraps, indexes 0 and 1 are skipped. With 6 texts, iH 5
		// steps to 6 and is set to 2.
		if (iH >= helpM.length) {
			iH = 2;
		}
		hlptx.setText(helpM[iH]);
	}

	public void gautiLocale() {
		// "id2" holds the language and "id3" the value for pokablelio, default 4. saveLocale
		// writes only id1 and id2.
		SharedPreferences settings = getSharedPreferences(PREFER, MODE_PRIVATE);
		id1 = settings.getInt("id1", 0);
		kalbos_id = settings.getInt("id2", 0);
		pokablelio = settings.getInt("id3", 4);
		// Stays 0 until a full or main-table load succeeds.
		zipdate0 = settings.getLong("zipdate0", 0);
		advertising_on = settings.getBoolean("advertising_on", true);

	}

	public void profile() {
		// Both zero means nothing is saved yet. id1 becomes 20, kalbos_id is taken from the device
		// language, and iP 2 makes onResume run a full first download.
		if (kalbos_id == 0 && id1 == 0) {
			id1 = 20;
			tmp = Locale.getDefault().getLanguage();
			for (int i = 0; i < kalbos_len; i++) { // ar tokia kalba mes
				// naudojam ?
				if (tmp.equals(kalbos[i].substring(0, 2))) {
					kalbos_id = i+1;
					break;
				}
			}
			if (kalbos_id == 0)
				kalbos_id = 1;
			saveLocale(id1, kalbos_id);
			iP = 2;
        } else if (id1 < 20) {
            id1 = 20;
            tmp = Locale.getDefault().getLanguage();
			for (int i = 0; i < kalbos_len; i++) { // galbūt pasikeitė,
													// keisti
				if (tmp.equals(kalbos[i].substring(0, 2))) {
					kalbos_id = i+1;
					break;
				}
			}
			if (kalbos_id == 0)
				kalbos_id = 1;
			saveLocale(id1, kalbos_id);
			iP = 6;
        }
		// Handles kalbos_id 0 so kalbos is never read at index -1.
		if (kalbos_id == 0) {
			changeLang(kalbos[kalbos_id]);
		} else {
			changeLang(kalbos[kalbos_id - 1]);
		}
	}

	/**
	 * Writes only id1 and the language id; commit writes synchronously.
	 */
	public void saveLocale(int id1, int ses_id) {
		SharedPreferences settings = getSharedPreferences(PREFER, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("id1", id1);
		editor.putInt("id2", ses_id); // kalba
		editor.commit();
	}

	public void changeLang(String lang) {
		// Empty names are skipped; any other name needs at least two characters, since the first
		// two become the locale.
		if (lang.equalsIgnoreCase("")) {
			return;
		}
		myLocale = new Locale(lang.substring(0, 2));
		// Changes the process-wide default locale as well as this context's resources.
		Locale.setDefault(myLocale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	private void updateTexts() {
		// Strings are reloaded after changeLang so the help texts and the list use the new
		// language.
		helpM = getResources().getStringArray(R.array.helpMsg);
        getMSG();
        title.setText(R.string.main_list);
        datasource.open();
        values = datasource.getAllSarasas(0, kalbos_id);
        datasource.close();
        adapter = new CustomListAdapter(this, values, datasource);
        list.setAdapter(adapter);
	}

    public void set_progress (int val) {
        // Increments only; the dialog was set up with a maximum of 100.
        current_progress += val;  // visada aukštyn
        progrBar.setProgress(current_progress);
    }

    /**
     * Runs on the worker thread in three steps: fetch the zip, unzip, load. Each step starts with
     * doOK false, and the next runs only if the previous one left it true.
     */
    private void update_execute (String path, String file, int cntr) {
        // Counts finished steps, so doError ends "upd  0" when the fetch failed, "upd  1" when
        // unzip failed and "upd  2" when the load failed.
        byte klaida = 0;
        doOK = false;
        doError = "upd ";
        datasource.Download_ZIP(path, file);
        if (doOK) {
            klaida = 1;
            doOK = false;
            datasource.unzip(file);
            if (doOK) {
                klaida++;
                doOK = false;
                // cntr is 0 for a full load and the entry's idto for a single list.
                datasource.Load_Manager(cntr);
            }
        }
        if (doOK == false) {
            is_Message = true;
            doError = doError + " " + klaida;
        }
    }
	/**
	 * ctr selects the job: 0 full reload from the main or backup source, 1 add one list, 2 check
	 * lists for updates, 22 update one list. path and file are used only by 1 and 22.
	 */
	private void  Startdownload_UPDATE (final String path, final String file, final int ctr) {
		if (datasource.No_Internet()) {
			alert_BOX(getString(R.string.download) + getString(R.string.no_Internet));
		} else {
			// Locked so rotation cannot recreate the activity while the worker runs; released at
			// the end of the worker.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			progrBar = new ProgressDialog(this);
			// The dialog cannot be dismissed by the user; the worker closes it.
			progrBar.setCancelable(false);
			progrBar.setCanceledOnTouchOutside(false);
			progrBar.setMessage(getString(R.string.download) + "...");
			progrBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progrBar.setMax(100);
			progrBar.setProgress(0);
			progrBar.show();
			// Cleared here; a failed step or the checks below set it again.
			is_Message = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Mode 0 builds fm0.zip from URL_PATH and ignores path and file.
					if (ctr == 0) {
						URL_PATH_current = URL_PATH_start + URL_PATH + "/" + FILEstart + "0" + FILEend + URL_PATH_end;
						FILE_NAME_current = FILEstart + "0" + FILEend;
						iskur = 2;
						update_execute(URL_PATH_current, FILE_NAME_current, 0);
                        // iskur still 2 means the first source did not handle it, so the same file
                        // is tried from URL_PATH02.
                        if (iskur == 2) { // jei nėra sutvarkyta
                            URL_PATH_current = URL_PATH_start + URL_PATH02 + "/" + FILEstart + "0" + FILEend + URL_PATH_end;
                            update_execute(URL_PATH_current, FILE_NAME_current, 0);
                        }
                        // Records the load time, only after success, for later update checks.
                        if (doOK) {
                            SharedPreferences settings;
                            SharedPreferences.Editor editor;
                            settings = getSharedPreferences(PREFER, MODE_PRIVATE);
                            editor = settings.edit();
                            zipdate0 = System.currentTimeMillis();
                            editor.putLong("zipdate0", zipdate0);
                            editor.commit();
                        }
                    } else if (ctr == 1) {
                        iskur = 2;
                        // Loads the archive under the entry's idto, then dublissaras adds the
                        // entry, and doOK then reports that add.
                        update_execute(path, file, curent_sarasas.getIdto());
                        datasource.open();
                        if (doOK) {
                            doOK = false;
                            datasource.dublissaras(curent_sarasas);
                        } else {
                            is_Message = true;
                            doError = getString(R.string.download) + getString(R.string.failed) + "   " + doError;
                        }
                        // Rereads the list here; the adapter is rebuilt on the main thread below.
                        values = datasource.getAllSarasas(0, kalbos_id);
                        datasource.close();
                    } else if (ctr == 2) { // atnaujinti turimus sąrašus
                        iskur = 2;
                        // Compares values with the dates list using zipdate0; the second list is
                        // tried while iskur stays 2.
                        values = datasource.isUPDATE(URL_fmdate, values, zipdate0);
                        if (iskur == 2) {
                            values = datasource.isUPDATE(URL_fmdate2, values, zipdate0);
                        }
                    } else if (ctr == 22) {
                        iskur = 2;
                        update_execute(path, file, curent_sarasas.getIdto());
                        if (doOK) {
                            // id2 -1 is the main table, whose refresh records a new zipdate0.
                            // Other entries go through dublissaras and get date -2 if it reports
                            // success.
                            if (curent_sarasas.getId2() == -1) { // main lentelė
                                SharedPreferences settings;
                                SharedPreferences.Editor editor;
                                settings = getSharedPreferences(PREFER, MODE_PRIVATE);
                                editor = settings.edit();
                                zipdate0 = System.currentTimeMillis();
                                editor.putLong("zipdate0", zipdate0);
                                editor.commit();
                            } else {
                                datasource.open();
                                doOK = false;
                                datasource.dublissaras(curent_sarasas); // tikrina ar turimas updatas
                                if (doOK) {
                                    curent_sarasas.setDate(-2);
                                }
                                datasource.close();
                            }
                        }
                    }

					// Views are touched only on the main thread, so results go through the Handler
					// created with the activity.
					progressBarHandler.post(new Runnable() {
						@Override
						public void run() {
							if (ctr == 0) {
								// After a full load the list is reread, with pay_set(20) stored
								// first when ads are off.
								if (doOK) {
                                    datasource.open();
                                    if (advertising_on == false) {
                                        datasource.pay_set(20);
                                    }
                                    values = datasource.getAllSarasas(0, kalbos_id);
                                    datasource.close();
                                    if (values != null) {
                                        adapter = new CustomListAdapter(Main.this, values, datasource);
                                        list.setAdapter(adapter);
                                        Toast.makeText(Main.this, getString(R.string.ok), Toast.LENGTH_SHORT).show();
                                    } else {
                                        is_Message = true;
                                        doError = getString(R.string.integralumas) + "-->" + getString(R.string.set_key_go) + "-->" + getString(R.string.dbrestore) + " < " + doError;
                                    }
                                } else {
                                    is_Message = true;
                                    doError = getString(R.string.integralumas) + "-->" + getString(R.string.set_key_go) + "-->" + getString(R.string.dbrestore) + " <- " + doError;
                                }
                                setVisibility_ON();
                            } else if (ctr == 1) {
                                adapter = new CustomListAdapter(Main.this, values, datasource);
                                cust_adapter_color = 0;
                                list_ctr = 0;
                                title.setText(R.string.main_list);
                                list.setAdapter(adapter);
                                setVisibility_ON();
                                if (doOK) {
                                    Toast.makeText(Main.this, getString(R.string.ok), Toast.LENGTH_SHORT).show();
                                }
                            } else if (ctr >= 2) {
                                list.setAdapter(adapter);
                            }
                            // Error text collected by the worker or above is shown as a long
                            // toast.
                            if (is_Message) {
                                Toast.makeText(Main.this, doError, Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                    progrBar.dismiss();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR); // vėl leidžia sukti
				}
			}).start();
		}
	}

	/**
	 * These two helpers show or hide the add, update and delete buttons together.
	 */
	private void setVisibility_ON() {
		btnADD.setVisibility(View.VISIBLE);
		btnUPDATE.setVisibility(View.VISIBLE);
		btnDELETE.setVisibility(View.VISIBLE);
	}

	private void setVisibility_OFF() {

		btnADD.setVisibility(View.INVISIBLE);
		btnUPDATE.setVisibility(View.INVISIBLE);
		btnDELETE.setVisibility(View.INVISIBLE);
	}

	/**
	 * Removes an existing Error fragment before showing a new one, so one message dialog is open
	 * at a time.
	 */
	public void dialogBoxMessage() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("Error");
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
        Error_MSG error = new Error_MSG();
        error.show(fragmentManager, "Error");

	}

	/**
	 * Plain alert with one OK button that only dismisses it.
	 */
	private void alert_BOX(String str) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage(str);
		builder1.setNeutralButton("OK", null);
		builder1.create().show();
	}

	private void requestNewInterstitial() {

		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	private Intent inte;

	/**
	 * Routes by getCtr: 1 opens FormulaList with extra "textL", 2 opens Skaiciuoklis with extra
	 * "text", 3 shows the text file named by getCtrURL from the files directory. Other values do
	 * nothing. putExtra needs SARASAS to be Serializable or Parcelable.
	 */
	private void beginSecondActivity() {
		if (curent_sarasas.getCtr() == 1) {
			inte = new Intent(Main.this, FormulaList.class);
			inte.putExtra("textL", curent_sarasas);
			startActivity(inte);
		} else if (curent_sarasas.getCtr() == 2) {
			inte = new Intent(Main.this, Skaiciuoklis.class);
			inte.putExtra("text", curent_sarasas);
			startActivity(inte);
        } else if (curent_sarasas.getCtr() == 3) {
            tmp = DATA_PATH + "/" + curent_sarasas.getCtrURL();
            if (datasource._fileIS(tmp)) {
                Show_Text showTxt = new Show_Text(this, datasource, tmp);
                showTxt.setTitle(curent_sarasas.getTekstas());
                showTxt.show();
            } else {
                Toast.makeText(this, getString(R.string.t_no_data) + "  " + curent_sarasas.getCtrURL(), Toast.LENGTH_LONG).show();
            }
        }
	}

	/**
	 * Aligns the L3 bar to the parent bottom and drops the banner. mAdView becomes null, which is
	 * why the lifecycle methods check it.
	 */
	public void remove_Ads() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.L3);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
				.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.setLayoutParams(params);
		mAdView.removeAllViews();
		mAdView = null;
	}

	@Override
	public void onPause() {
		// mAdView is null after remove_Ads.
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		if (advertising_on) {
			if (mAdView != null) {
				mAdView.resume();
			}
			// Keeps an interstitial queued whenever the activity resumes with ads on.
			if (!mInterstitialAd.isLoaded()) {
				requestNewInterstitial();
			}
		} else {
            // With ads off, the ad-removal button is hidden.
            btnpay.setVisibility(View.INVISIBLE);
        }

        // A first run or an empty list starts a full download with the mode buttons hidden; iP
        // returns to 1 so this runs once.
        if (iP == 2 || values == null ) {
            setVisibility_OFF();
            URL_PATH_current = URL_PATH + FILEstart + "0" + FILEend + URL_PATH_end;
            DATA_PATH_current = DATA_PATH + FILEstart + "0" + FILEend;
            Startdownload_UPDATE(URL_PATH_current, DATA_PATH_current, 0);
        iP = 1;
        } else if (iP == 6) {
            iP = 1;
            hlptx.setText(helpM[0]);
            restore_DATA();
        }
    }

	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}
}
