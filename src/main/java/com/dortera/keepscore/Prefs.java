/*
 * Preferences screen that loads its settings from an XML resource and keeps each summary in step
 * with the stored value. It also lets the user delete saved teams and locations, pick phone
 * contacts, and buy a one-time premium unlock. onCreate reads the premium flag from the launching
 * intent, and updateUi enables or locks the premium-only options from that flag. onResume and
 * onPause add and remove this activity as the shared-preference listener, so summaries refresh
 * only while the screen is visible. A purchase runs setupBilling, purchaseItem, then
 * onPurchasesUpdated into verifyPurchase, which stores the flag and refreshes the UI;
 * onBackPressed hands the flag back to the caller.
 */
package com.dortera.keepscore;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds preference objects that onCreate looks up once by key; mIsPremium is the single flag that
 * gates the premium options and is returned to the caller.
 */
public class Prefs extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final int	ACT_CODE_PURCHASE	= 102;
    public static final String	TAG	= "Prefs";
    /**
     * Set from the intent extra in onCreate and switched to true only by verifyPurchase; updateUi
     * reads it to lock or unlock options, and onBackPressed returns it.
     */
    boolean mIsPremium	= false;
    private ListPreference sportPref;
    private Preference verPref;
    private Preference dataTeamPref, dataLocPref;
    private Preference fbLikePref;
    private Preference purchasePremium;
    private EditTextPreference prefEditText;
    private EditTextPreference prefBuzzVol;
    private Preference prefSmsNum;
    /**
     * Last accepted buzzer volume text; onSharedPreferenceChanged falls back to it when new input
     * does not parse as an integer.
     */
    private String prefBuzzVol_str;
    private CheckBoxPreference histPref,graphPref,autoTextPref, notesPref,
    	tenthsPref;
    private PreferenceCategory autoTextCat, infoCat, settingsCat;
    private KeepScoreDB db;
    /**
     * Cursor for whichever list editList is showing; it is closed as soon as its rows are copied
     * into the adapter list.
     */
    private Cursor cx;
    /**
     * Built anew on each purchase attempt by setupBilling and shared by the later billing steps
     * until closeBillingConnection ends it.
     */
    private BillingClient billingClient;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hierarchy must be inflated before the findPreference calls below, since each lookup
        // searches this loaded tree by key.
        addPreferencesFromResource(R.xml.main_prefs);
        
        sportPref   = (ListPreference) findPreference(
        											getString(R.string.PREF_KEY_SPORT));
        verPref     = findPreference(
        							getString(R.string.PREF_KEY_VERSION));
        infoCat		= (PreferenceCategory) findPreference(
        							getString(R.string.PREF_KEY_APPINFO));
        settingsCat	= (PreferenceCategory) findPreference(
        							getString(R.string.PREF_KEY_APPSETTINGS));
        tenthsPref	= (CheckBoxPreference) findPreference(
        							getString(R.string.PREF_KEY_TENTHS));
        graphPref	= (CheckBoxPreference) findPreference(
				getString(R.string.PREF_KEY_GRAPH));
        histPref	= (CheckBoxPreference) findPreference(
				getString(R.string.PREF_KEY_HISTORY));
        notesPref	= (CheckBoxPreference) findPreference(
        			getString(R.string.PREF_KEY_NOTES));
        prefEditText= (EditTextPreference) findPreference(
        			getString(R.string.PREF_KEY_TIMER_NUM));
        autoTextCat	= (PreferenceCategory) findPreference(
        			getString(R.string.PREF_KEY_AUTOSHARE));
        prefSmsNum	= findPreference(
        			getString(R.string.PREF_KEY_AUTOSHARE_LIST));
        autoTextPref = (CheckBoxPreference) findPreference(
        			getString(R.string.PREF_KEY_AUTOSHARE_CHK));
        prefBuzzVol  = (EditTextPreference) findPreference(
        			getString(R.string.PREF_KEY_BUZZER_VOLUME));
        dataTeamPref= findPreference(
        			getString(R.string.PREF_KEY_DATA_TEAMS));
        dataLocPref= findPreference(
        			getString(R.string.PREF_KEY_DATA_LOCS));
        fbLikePref	= findPreference(
        			getString(R.string.PREF_KEY_FBLIKE));
        // Found by a literal key rather than a string resource, unlike the preferences above.
        purchasePremium  = findPreference("purchasePremium");
        //text keyboard for the timer, numeric keyboard for the buzzer volume
        prefEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        prefBuzzVol .getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        Intent intent = getIntent();
        // Defaults to false when the caller omits the extra, so premium options start locked.
        mIsPremium = intent.getBooleanExtra("premiumPurchased", false);
        
        // Must run after every gated preference above is found, because updateUi dereferences each
        // of them.
        updateUi();
        
        db          = new KeepScoreDB(this);
        
        // The auto-share category is hidden.
        getPreferenceScreen().removePreference(autoTextCat);

        // The title shows the currently chosen entry label; onSharedPreferenceChanged repeats this
        // whenever the sport value changes.
        sportPref.setTitle(sportPref.getEntry());
        // PrefTime.getString normalizes the stored timer text before display; the same call runs
        // again whenever the value is edited.
        prefEditText.setSummary(PrefTime.getString(prefEditText.getText().toString())+" minutes");
       
        // Kept as the fallback if a later entry is not a number.
        prefBuzzVol_str = prefBuzzVol.getText().toString();
        prefBuzzVol.setSummary(prefBuzzVol_str+" % of max volume");
        
        // Both data-list items open the same deleting dialog, and the argument selects teams (1)
        // or locations (2); returning true marks the click as handled.
        dataTeamPref.setOnPreferenceClickListener( 
        		new Preference.OnPreferenceClickListener() {
        			@Override
        			public boolean onPreferenceClick(Preference p1) {
        				editList(1);
        				return true;
        			}
        		});

        dataLocPref.setOnPreferenceClickListener( 
        		new Preference.OnPreferenceClickListener() {
        			@Override
        			public boolean onPreferenceClick(Preference p1) {
        				editList(2);
        				return true;
        			}
        		});

        fbLikePref.setOnPreferenceClickListener( 
        		new Preference.OnPreferenceClickListener() {
        			@Override
        			public boolean onPreferenceClick(Preference p1) {
        				// Opens a web page in whatever app handles ACTION_VIEW for that address.
        				Uri uri = Uri.parse("http://www.facebook.com/examplepage"); 
        				Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);
        				startActivity(likeIntent);
        				
        				return true;
        			}
        		});

        prefSmsNum.setOnPreferenceClickListener( 
        		new Preference.OnPreferenceClickListener() {
        			@Override
        			public boolean onPreferenceClick(Preference p1) {
        				// Opens the contact picker, which saves the chosen names and numbers under
        				// the auto-share keys.
        				selectContacts(); 
        				return true;
        			}
        		});

        purchasePremium.setOnPreferenceClickListener( 
        		new Preference.OnPreferenceClickListener() {
        			@Override
        			public boolean onPreferenceClick(Preference p1) {
        				// A premium user's click does nothing; otherwise each click builds a new
        				// billing connection, and the purchase flow starts from its setup
        				// callback.
        				if (! mIsPremium) {
        					setupBilling();
        				}
        				return true;
        			}
        		});

        // code to add app info and version into view
        try {
        	PackageManager pm   = getPackageManager();
        	// Reads this app's own package info; the version name becomes the title, and the label
        	// resource is resolved to text for the summary.
        	PackageInfo pi  = pm.getPackageInfo(getPackageName(), 0);
        	String version = pi.versionName;
        	verPref.setTitle("Version "+version);
        	String label = getString(pi.applicationInfo.labelRes);
        	verPref.setSummary(label);
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Listening only between resume and pause ties summary updates to the visible screen and
        // drops the listener while the screen is paused.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        Log.i(TAG, "Prefs onResume"); 
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        Log.i(TAG, "Prefs onPause"); 
    }
    
    @Override
    public void onBackPressed() {
        // Returns the flag under the key "premium" so a purchase made here reaches the launching
        // activity; setResult has to precede finish for the result to be delivered.
        Intent mIntent = new Intent();
        mIntent.putExtra("premium", mIsPremium);
        setResult(RESULT_OK, mIntent);
        Log.i(TAG, "Prefs onBackPressed");
        finish();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref,
            String preference) {
        // Changes are matched against three keys by resource string, and a key matching none of
        // them is ignored.
        if (getString(R.string.PREF_KEY_SPORT).equals(preference)) {
            sportPref.setTitle(sportPref.getEntry());
        }
        if (getString(R.string.PREF_KEY_TIMER_NUM).equals(preference)) {
            // The normalized text is written back with setText, so the stored value and the
            // summary show the same form.
            String mStr     = prefEditText.getText().toString();
            mStr    = PrefTime.getString(mStr);
            prefEditText.setText(mStr);
            prefEditText.setSummary(mStr+" minutes");
        }
        if (getString(R.string.PREF_KEY_BUZZER_VOLUME).equals(preference)) {
            String mStr     = prefBuzzVol.getText().toString();
            int value;
            try {
                value = Integer.parseInt(mStr);
                // Clamps to the range 0 to 100: "150" is stored as "100" and "-5" as "0".
                if (value < 0) value = 0; else if (value > 100) value = 100;
                mStr    = Integer.toString(value);
            } catch(NumberFormatException e) { 
            	// Empty or non-numeric text, or a number beyond int range, throws
            	// NumberFormatException and restores the last accepted volume.
            	mStr    = prefBuzzVol_str;
            }
            prefBuzzVol.setText(mStr);
            prefBuzzVol.setSummary(mStr + " % of max volume");
            // Updated only after the clamp or fallback, so it always holds text this method
            // accepted or the value read in onCreate.
            prefBuzzVol_str = mStr;
        }
    }
    
    // input_type: 1 = teams, 2 = locations
    private void editList(final int input_type) {
        // Inflates a list dialog, fills it with the chosen table's names from the database, and
        // deletes a row each time the user taps it. Deletion happens immediately, which is why the
        // dialog offers only Close.
        LayoutInflater inf_inner=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialog=inf_inner.inflate(R.layout.edit_list, (ViewGroup) findViewById(R.id.layout_root));
        ListView lv=(ListView) dialog.findViewById(R.id.listView1); 
        final ArrayList<String> values = new ArrayList<String>();
         
        if (input_type == 1) {  
            cx = db.get_all_teams();
        }
        else if (input_type == 2) {
            cx = db.get_all_locations();
        }
        
        // Column 1 of each row is the displayed name; an empty cursor leaves the list empty.
        if (cx.moveToFirst()) {
            do {
                cx.getInt(0);
                String entry = cx.getString(1);
                values.add(entry);
            }
            while (cx.moveToNext());
        }
        if (cx != null && ! cx.isClosed()) {
            cx.close();
        }
        final ArrayAdapter adapter;
        adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1, values);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    long sta = -1;
                    // The tapped text is read before the row is removed from values, because
                    // afterward the position no longer refers to it; the database row is then
                    // found by that name.
                    final String sel = parent.getItemAtPosition(position).toString();
                    values.remove(position);
                    adapter.notifyDataSetChanged();
                    if (input_type == 1) {
                    	sta = db.delete_team(db.get_team_id(sel));
                    }
                    else if (input_type == 2) {
                    	sta = db.delete_location(db.get_location_id(sel));
                    }
                    // A result of -1 from the delete call suppresses the toast, but the entry has
                    // already left the on-screen list either way.
                    if (sta != -1) {
                    	Toast.makeText(getApplicationContext(), "deleted: " + sel, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        // Close only dismisses the dialog, since every deletion was saved at tap time.
        new AlertDialog.Builder(this)
                .setView(dialog)
                .setCancelable(true)
                .setNegativeButton("Close",new 
                        DialogInterface.OnClickListener() {
                        @Override 
                            public void onClick(DialogInterface p,int pp) { }})
                    .show();
    }
    
    /*
     * This is used to present a dialog allowing the user to
     * pick contacts from a list.
     */
    private void selectContacts() {
        // Queries every phone-number row sorted by display name, so a contact with several numbers
        // appears once per number.
        Uri contacts                = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Cursor cursor               = getContentResolver().query(contacts, null,null,null,"display_name ASC");
        // Four lists are kept: three parallel ones share indexes with the adapter rows, so a
        // tapped position maps back to its name, type letter and number, while nums_sel collects
        // picks in tap order.
        final ArrayList<String> nums_all   = new ArrayList<String>();
        final ArrayList<String> names_all  = new ArrayList<String>();
        final ArrayList<String> type_all   = new ArrayList<String>();
        final ArrayList<String> nums_sel   = new ArrayList<String>();
        nums_all.clear(); names_all.clear(); type_all.clear(); nums_sel.clear();

        LayoutInflater inf_inner	= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialog          		= inf_inner.inflate(R.layout.pick_contacts, (ViewGroup) findViewById(R.id.layout_root));
        final TextView selectedText	= (TextView) dialog.findViewById(R.id.editText1);
        selectedText.setText("");
        ListView lv          		= (ListView) dialog.findViewById(R.id.listView1);       
        ArrayList<String> values    = new ArrayList<String>();
        if (cursor.moveToFirst()) { 
            do {
                String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String mStr;
                names_all.add(displayName);  // have ordered lists for matching indexes
                nums_all.add(number);
                // Phone types are reduced to one letter: home is H, mobile is M, work is W, and
                // any other type is ?.
                switch (type) {
                case (ContactsContract.CommonDataKinds.Phone.TYPE_HOME): mStr="H";break;
                case (ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE): mStr="M";break;
                case (ContactsContract.CommonDataKinds.Phone.TYPE_WORK): mStr="W";break;
                default: mStr = "?";
                }
                type_all.add(mStr);
                // Each row shows the name, then an indented second line with the type letter in
                // parentheses followed by the number.
                values.add(String.format("%s\n     (%s) %s",displayName,mStr,number));
            }
            while (cursor.moveToNext());
        }
        if (cursor != null && ! cursor.isClosed()) {
            cursor.close();
        }
        lv.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_1, values));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Each tap appends to the selection, so tapping the same row twice adds its
                    // number twice; the only way to discard picks is Cancel.
                    nums_sel.add(nums_all.get(position));
                    String mStr = String.format("%s (%s) %s",names_all.get(position),
                            type_all.get(position),nums_all.get(position));
                    if (selectedText.getText().length()==0) {
                        selectedText.setText(mStr);
                    } else
                        selectedText.setText(selectedText.getText() +"\n"+mStr);
                }
            });
        new AlertDialog.Builder(this)
                .setTitle("Select Contacts")
                .setView(dialog)
                .setCancelable(true)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        @Override 
                        public void onClick(DialogInterface p,int pp) { 
                            // Saves the readable list from the text box along with the numbers,
                            // each followed by ^; two picks give "A^B^", and no picks store two
                            // empty strings.
                            String mStr = selectedText.getText().toString();
                            String numStr="";
                            for (int i=0; i<nums_sel.size(); i++) {
                                numStr += nums_sel.get(i) + "^";
                            }
                            SharedPreferences mSettings = getPreferenceScreen().getSharedPreferences();
                            SharedPreferences.Editor ed = mSettings.edit();
                            ed.putString(getString(R.string.PREF_KEY_AUTOSHARE_LIST), mStr); 
                            ed.putString(getString(R.string.PREF_KEY_AUTOSHARE_NUMS), numStr); 
                            // commit writes synchronously, so the values are stored before the
                            // summary changes; the listener sees these keys but ignores them.
                            ed.commit();
                            // An empty selection shows NONE, matching what updateUi shows for an
                            // empty saved list.
                            if (mStr.length()==0) { mStr="NONE"; }
                            prefSmsNum.setSummary(mStr);

                        }})
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface p,int pp) { }
                    })
                    .show();
    }
    /**
     * Shows a message with a single OK button that only dismisses it.
     */
    void messageDialog(String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(message);
        b.setNeutralButton("OK", null);
        AlertDialog a = b.create();
        a.show();
    }

    /**
     * Sets every premium-gated preference from mIsPremium: enabled with its normal summary when
     * true, disabled with a purchase note when false. It runs from onCreate and again on the UI
     * thread after a purchase.
     */
    public void updateUi() {
        purchasePremium.setTitle(mIsPremium ? "Thank you!" : "Purchase premium features");
        purchasePremium.setSummary(
            mIsPremium ? "You have access to all premium features" : "Unlock all premium features");
        tenthsPref.setSummary(mIsPremium ? "" : "Requires premium purchase");
        tenthsPref.setEnabled(mIsPremium);
        histPref.setSummary(mIsPremium ? "Show list of all scores as they happen" : "Requires premium purchase");
        histPref.setEnabled(mIsPremium);
        notesPref.setSummary(mIsPremium ? "Show card for taking notes" : "Requires premium purchase");
        notesPref.setEnabled(mIsPremium);
        autoTextPref.setSummary(mIsPremium ? "Automatically text selected contacts on score changes" : "Requires premium purchase");
        autoTextPref.setEnabled(mIsPremium);

        String mStr = "";
        // The saved contact list is read from the default preferences only for premium users;
        // non-premium users see a blank summary.
        if (mIsPremium) {
            SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(this);
            mStr = mSettings.getString(getString(R.string.PREF_KEY_AUTOSHARE_LIST), "NONE");
            if (mStr.length()==0) {
                mStr="NONE";
            }
        }
        prefSmsNum.setSummary(mStr);
        prefSmsNum.setEnabled(mIsPremium);
      }

    void setWaitScreen(boolean set) { 
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////////////
    // START In-App Billing Code
    //////////////////////////////////////////////////////////////////////////////////////////
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		// Called by the billing client with the outcome of launchBillingFlow; a non-OK code such
		// as a user cancel, or a null list, does nothing here.
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			Log.d(TAG, "IAB purchasesUpdatedListener - onPurchasesUpdated");
	        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
	        	// Every purchase in the list goes through verifyPurchase, which checks its state
	        	// and closes the connection.
	        	for (Purchase purchase : purchases) {
	        		verifyPurchase(purchase);
	        	}
	        }
		}
    };

    /**
     * The acknowledgement result is only logged.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
		@Override
		public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
			Log.d(TAG, "IAB purchasesUpdatedListener - onAcknowledgePurchaseResponse");
		}
	};
    
    /**
     * Builds a fresh client with pending purchases allowed and purchasesUpdatedListener receiving
     * results, then connects. Only a successful setup goes on to purchaseItem; any other code, or
     * a disconnect, ends the connection.
     */
    public void setupBilling() {
		Log.d(TAG, "IAB purchase button clicked");
		
		billingClient =  BillingClient.newBuilder(Prefs.this)
			      .enablePendingPurchases()
			      .setListener(purchasesUpdatedListener)
			      .build(); 

		Log.d(TAG, "IAB start connection");
		billingClient.startConnection(new BillingClientStateListener() {
		 	@Override
		    public void onBillingSetupFinished(final BillingResult billingResult) {
		 		int responseCode = billingResult.getResponseCode();
		 		if (responseCode == BillingClient.BillingResponseCode.OK) {
		 			Log.d(TAG, "IAB setup finished with SUCCESS");
		 			purchaseItem();
		 		} else {
		 			Log.d(TAG, String.format("IAB setup finished with code %d", responseCode));
		 			closeBillingConnection();
		 		}
		 		
		 	}
            @Override
            public void onBillingServiceDisconnected() {
	 			Log.d(TAG, "IAB service disconnected");
	 			closeBillingConnection();
            }
		});
	}

    /**
     * Requests details for the single in-app product and launches the purchase sheet for the
     * matching entry.
     */
    private void purchaseItem() {
 		Log.d(TAG, "IAB purchase item");
    
	    QueryProductDetailsParams queryProductDetailsParams =
	    	    QueryProductDetailsParams.newBuilder()
	    	        .setProductList(
	    	            ImmutableList.of(
	    	                QueryProductDetailsParams.Product.newBuilder()
	    	                    .setProductId("sku_keepscore_premium")
	    	                    .setProductType(BillingClient.ProductType.INAPP)
	    	                    .build()))
	    	        .build();

	 	billingClient.queryProductDetailsAsync(
	 		queryProductDetailsParams,
	 		(BillingResult billingResult, List<ProductDetails> productDetailsList) -> {
			 		int responseCode = billingResult.getResponseCode();
			 		if (responseCode == BillingClient.BillingResponseCode.OK) {
			 			Log.d(TAG, "IAB queryProductDetailsAsync responded with SUCCESS");
					 	for (ProductDetails productDetails : productDetailsList) {
					 		if (productDetails.getProductId().equals("sku_keepscore_premium")) {
							    ImmutableList productDetailsParamsList =
							        ImmutableList.of(
							            BillingFlowParams.ProductDetailsParams.newBuilder()
							                .setProductDetails(productDetails)
							                .build()
							        );

							    BillingFlowParams billingFlowParams = 
							    	BillingFlowParams.newBuilder()
							        .setProductDetailsParamsList(productDetailsParamsList)
							        .build();
							    
							    Log.d(TAG, "IAB launchBillingFlow");

							    // Launch the billing flow; the connection stays open for the purchase result
							    billingClient.launchBillingFlow(Prefs.this, billingFlowParams); 
							 	// Returning here keeps the connection open so onPurchasesUpdated
							 	// can still use billingClient; a failed query or a list without
							 	// the product falls through to the close below.
							 	return;
					 		}
					 	}
			 		} else {
			 			Log.d(TAG, String.format("IAB queryProductDetailsAsync responded with code %d", responseCode));
			 		}
			 		closeBillingConnection();
	 		}
	 	);
	}

    /**
     * Only the PURCHASED state grants premium, so a pending purchase skips the block. On success
     * it acknowledges, stores the flag in the misc preferences group for later launches, and posts
     * updateUi through runOnUiThread so views change on the UI thread. The connection is closed in
     * every case.
     */
    private void verifyPurchase(Purchase purchase) {
    		//only a completed (not pending) purchase unlocks premium
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
    			acknowledgePurchase(purchase);
        		Log.d(TAG, "IAB purchase successful");
        		mIsPremium = true;
        		
                //permantly store premium flag so it can be retrieved later
                SharedPreferences settings = getSharedPreferences(
                    getString(R.string.PREF_MISC_GROUP), 0);
                SharedPreferences.Editor editor = settings.edit();
                // commit writes the flag synchronously before the UI refresh is posted.
                editor.putBoolean(getString(R.string.PREF_MISC_PREMIUM_PURCHASED), mIsPremium);
                editor.commit();
                
                //purchase complete, update UI
                runOnUiThread(new Runnable() {
  			        @Override
  				    public void run() {
  					    updateUi();
  				    }
  				});
        }
        closeBillingConnection();
    }

    /**
     * Skips purchases that are already acknowledged; otherwise it sends the purchase token, and
     * the listener logs the reply.
     */
    private void acknowledgePurchase(Purchase purchase) {
      		//after verifying a purchase, make sure to acknowledge it with Google
    		if ( ! purchase.isAcknowledged()) {
    			Log.d(TAG, "IAB acknowledge purchase");
    			AcknowledgePurchaseParams acknowledgePurchaseParams =
	    		    AcknowledgePurchaseParams.newBuilder()
	    		        .setPurchaseToken(purchase.getPurchaseToken())
	    		        .build();
	
    			billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    		}
    }

    /**
     * Ends the client built by setupBilling; the next purchase attempt builds a new one.
     */
    private void closeBillingConnection() {
 		Log.d(TAG, "IAB end connection");
	 	billingClient.endConnection();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
    //////////////////////////////////////////////////////////////////////////////////////////
    // END In-App Billing Code
    //////////////////////////////////////////////////////////////////////////////////////////
}
