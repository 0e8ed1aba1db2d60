/*
 * Builds a read-only help screen as an expandable list whose headings and bodies all come from
 * string resources. onCreate colours the status bar, installs the toolbar and places the group
 * indicator near the right edge. It then fills two parallel structures: groups, with one
 * single-entry map per heading, and children, with one list of single-entry maps per heading. The
 * adapter pairs them by index, so the list at position i of children is shown under the heading at
 * position i of groups. The toolbar's home button closes the screen.
 */
package com.privilia.android.myglocations;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;


public class HelpActivity extends AppCompatActivity {
    
    /**
     * Cached from getResources() in onCreate and used for most string lookups; some rows call
     * getString directly, which reads the same resources.
     */
    public Resources resources;
    public ExpandableListView helpList;
    
    /**
     * Raw list of HashMap rows, one per heading, each holding its text under the key "helphead";
     * its size must equal the number of lists in children, since the adapter looks up children by
     * group position.
     */
    public ArrayList groups;
    /**
     * Raw list of lists: entry i holds the "helptext" rows shown when heading i is expanded. These
     * raw types are why onCreate suppresses unchecked warnings.
     */
    public ArrayList children;
    
    public static final int NO_FLAG=0;
    
    
    /**
     * Does all the work in one pass: window and toolbar setup, indicator placement, building the
     * seven headings with their child lists, and attaching the adapter. Nothing here rebuilds the
     * list later.
     */
    @SuppressWarnings("unchecked")
	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MyGLocations", "Help:onCreate---");
		
		// --------------------------------------------------
	    setContentView(R.layout.activity_help);
	    
		//check if Lollipop (API21+)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The status bar colour only shows when the window is not translucent and draws its
			// own system bar backgrounds, so both flags are changed before the colour is set.
			Window window = getWindow();
			//clear FLAG_TRANSLUCENT_STATUS flag
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// finally change the color
			window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
			}
	    
		//apply toolbar
	    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    // The layout's toolbar becomes the action bar, which routes its home button to
	    // onOptionsItemSelected and its menu to onCreateOptionsMenu.
	    setSupportActionBar(toolbar);
	    
	    //get current resources
	    resources = getResources();
	    
		//init expandable list view
        helpList = (ExpandableListView)findViewById(R.id.elvHelp);
        
        //set ExpandableListView group indicator position
        DisplayMetrics metrics = new DisplayMetrics();
        // Width is taken from the default display in pixels because the list view has not been
        // measured yet during onCreate.
        Display windowManager = getWindowManager().getDefaultDisplay();
        windowManager.getMetrics(metrics);
        int width = metrics.widthPixels;
        float density = getResources().getDisplayMetrics().density;
        //indicator spans from 35dp to 10dp before the right edge
        int left = width - (int) ((5 + 30) * density + 0.5f);
        // Adding 0.5f before the int cast rounds dp to the nearest pixel. With width 1080 and
        // density 3.0, left = 1080 - (int)(35 * 3 + 0.5) = 975 and right = 1080 - (int)(10 * 3 +
        // 0.5) = 1050, a slot 75 pixels (25dp) wide.
        int right = width - (int) (10 * density + 0.5f);
        // The relative variant reads these as start and end offsets, so in a right-to-left layout
        // the indicator sits near the left edge.
        helpList.setIndicatorBoundsRelative(left, right);

        //create groups i.e. help headings
        groups = new ArrayList();
        
        children = new ArrayList();
        
        // The order of these adds fixes each heading's index, and the child lists below are added
        // to children in the same order to stay aligned.
        groups.add(createHelpRow("helphead", resources.getString(R.string.hh1)));
        groups.add(createHelpRow("helphead", resources.getString(R.string.hh2)));
        groups.add(createHelpRow("helphead", resources.getString(R.string.hh3)));
        groups.add(createHelpRow("helphead", resources.getString(R.string.hh5)));
        groups.add(createHelpRow("helphead", resources.getString(R.string.hh6)));
        // The next add, hh8, becomes the seventh heading at index 6; the last list added to
        // children, the one holding the version line, is shown under it.
        groups.add(createHelpRow("helphead", resources.getString(R.string.hh7)));
        
        //insert extra help header
        groups.add(createHelpRow("helphead", resources.getString(R.string.hh8)));
        
        //create group 1 children
        ArrayList childTempList1 = new ArrayList();
        
        // Every body row uses the key "helptext" so the adapter binds it into R.id.helptext of the
        // child layout; each add becomes one row, shown in add order.
        childTempList1.add(createHelpRow("helptext",resources.getString(R.string.ht10)));
        childTempList1.add(createHelpRow("helptext",resources.getString(R.string.ht11)));
        childTempList1.add(createHelpRow("helptext",resources.getString(R.string.ht12)));
        childTempList1.add(createHelpRow("helptext",resources.getString(R.string.ht13)));
        childTempList1.add(createHelpRow("helptext",resources.getString(R.string.ht14)));
        childTempList1.add(createHelpRow("helptext",resources.getString(R.string.ht15)));
        
        children.add(childTempList1);
        
        //create group 2 children
        ArrayList childTempList2 = new ArrayList();
        
        childTempList2.add(createHelpRow("helptext",resources.getString(R.string.ht21)));
        childTempList2.add(createHelpRow("helptext",resources.getString(R.string.ht22)));
        childTempList2.add(createHelpRow("helptext",resources.getString(R.string.ht23)));
        childTempList2.add(createHelpRow("helptext",resources.getString(R.string.ht24)));
        childTempList2.add(createHelpRow("helptext",resources.getString(R.string.ht25)));
        childTempList2.add(createHelpRow("helptext",resources.getString(R.string.ht26)));
        
        children.add(childTempList2);
        
        //create group 3 children
        ArrayList childTempList3 = new ArrayList();
        
        childTempList3.add(createHelpRow("helptext",resources.getString(R.string.ht31)));
        childTempList3.add(createHelpRow("helptext",resources.getString(R.string.ht311)));
        childTempList3.add(createHelpRow("helptext",resources.getString(R.string.ht312)));
        
        childTempList3.add(createHelpRow("helptext",resources.getString(R.string.ht313)));
        
        // Sixteen strings joined with blank lines form a single child row, so they expand and
        // scroll as one item. Fifteen separators are appended, none after the last string.
        StringBuilder sb = new StringBuilder(getString(R.string.ht331));
        sb.append("\n\n");
        sb.append(getString(R.string.ht333));
        sb.append("\n\n");
        sb.append(getString(R.string.ht334));
        sb.append("\n\n");
        sb.append(getString(R.string.ht335));
        sb.append("\n\n");
        sb.append(getString(R.string.ht336));
        sb.append("\n\n");
        sb.append(getString(R.string.ht337));
        sb.append("\n\n");
        sb.append(getString(R.string.ht338));
        sb.append("\n\n");
        sb.append(getString(R.string.ht339));
        sb.append("\n\n");
        sb.append(getString(R.string.ht3310));
        sb.append("\n\n");
        sb.append(getString(R.string.ht3311));
        sb.append("\n\n");
        sb.append(getString(R.string.ht3312));
        sb.append("\n\n");
        sb.append(getString(R.string.ht3313));
        sb.append("\n\n");
        sb.append(getString(R.string.ht3314));
        sb.append("\n\n");
        sb.append(getString(R.string.ht3315));
        sb.append("\n\n");
        sb.append(getString(R.string.ht3316));
        sb.append("\n\n");
        sb.append(getString(R.string.ht3317));
        
        childTempList3.add(createHelpRow("helptext", sb.toString()));
        childTempList3.add(createHelpRow("helptext", getString(R.string.ht341)));
        
        children.add(childTempList3);
        
        //create group 4 children
        ArrayList childTempList4 = new ArrayList();
        
        // Most fourth-heading rows join two to eight strings with blank lines, and each builder
        // produces exactly one row.
        StringBuilder sb2 = new StringBuilder(getString(R.string.ht51));
        sb2.append("\n\n");
        sb2.append(getString(R.string.ht511));
        sb2.append("\n\n");
        sb2.append(getString(R.string.ht512));
        sb2.append("\n\n");
        sb2.append(getString(R.string.ht513));
        sb2.append("\n\n");
        sb2.append(getString(R.string.ht514));
        sb2.append("\n\n");
        sb2.append(getString(R.string.ht515));
        
        childTempList4.add(createHelpRow("helptext", sb2.toString()));
        
        StringBuilder sb3 = new StringBuilder(getString(R.string.ht5991));
        sb3.append("\n\n");
        sb3.append(getString(R.string.ht59911));
        sb3.append("\n\n");
        sb3.append(getString(R.string.ht59912));
        sb3.append("\n\n");
        sb3.append(getString(R.string.ht59913));
        sb3.append("\n\n");
        sb3.append(getString(R.string.ht59914));
        
        childTempList4.add(createHelpRow("helptext", sb3.toString()));
        
        StringBuilder sb4 = new StringBuilder(getString(R.string.ht5992));
        sb4.append("\n\n");
        sb4.append(getString(R.string.ht59921));
        sb4.append("\n\n");
        sb4.append(getString(R.string.ht59922));
        
        childTempList4.add(createHelpRow("helptext", sb4.toString()));
        
        StringBuilder sb5 = new StringBuilder(getString(R.string.ht5993));
        sb5.append("\n\n");
        sb5.append(getString(R.string.ht59931));
        sb5.append("\n\n");
        sb5.append(getString(R.string.ht59932));
        sb5.append("\n\n");
        sb5.append(getString(R.string.ht59933));
        
        childTempList4.add(createHelpRow("helptext", sb5.toString()));
        
        StringBuilder sb6 = new StringBuilder(getString(R.string.ht5994));
        sb6.append("\n\n");
        sb6.append(getString(R.string.ht59941));
        sb6.append("\n\n");
        sb6.append(getString(R.string.ht59942));
        
        childTempList4.add(createHelpRow("helptext", sb6.toString()));
        
        StringBuilder sb7 = new StringBuilder(getString(R.string.ht53));
        sb7.append("\n\n");
        sb7.append(getString(R.string.ht531));
        sb7.append("\n\n");
        sb7.append(getString(R.string.ht532));
        sb7.append("\n\n");
        sb7.append(getString(R.string.ht533));
        
        childTempList4.add(createHelpRow("helptext", sb7.toString()));
        
        // Two-string rows use plain concatenation with the same "\n\n" separator, so they look the
        // same as the builder rows.
        childTempList4.add(createHelpRow("helptext", getString(R.string.ht54) + "\n\n" + getString(R.string.ht541)));
        
        childTempList4.add(createHelpRow("helptext", getString(R.string.ht55) + "\n\n" + getString(R.string.ht551)));
        
        childTempList4.add(createHelpRow("helptext", getString(R.string.ht56) + "\n\n" + getString(R.string.ht561)));

        StringBuilder sb8 = new StringBuilder(getString(R.string.ht57));
        sb8.append("\n\n");
        sb8.append(getString(R.string.ht571));
        sb8.append("\n\n");
        sb8.append(getString(R.string.ht572));
        
        childTempList4.add(createHelpRow("helptext", sb8.toString()));
        
        childTempList4.add(createHelpRow("helptext", getString(R.string.ht58) + "\n\n" + getString(R.string.ht581)));

        StringBuilder sb9 = new StringBuilder(getString(R.string.ht59));
        sb9.append("\n\n");
        sb9.append(getString(R.string.ht591));
        sb9.append("\n\n");
        sb9.append(getString(R.string.ht592));
        
        childTempList4.add(createHelpRow("helptext", sb9.toString()));
        
        childTempList4.add(createHelpRow("helptext", getString(R.string.ht510) + "\n\n" + getString(R.string.ht5101)));

        childTempList4.add(createHelpRow("helptext", getString(R.string.ht5110) + "\n\n" + getString(R.string.ht5111)));
        childTempList4.add(createHelpRow("helptext", getString(R.string.ht5120) + "\n\n" + getString(R.string.ht5121)));
        childTempList4.add(createHelpRow("helptext", getString(R.string.ht5130) + "\n\n" + getString(R.string.ht5131)));
        childTempList4.add(createHelpRow("helptext", getString(R.string.ht5140) + "\n\n" + getString(R.string.ht5141)));
        childTempList4.add(createHelpRow("helptext", getString(R.string.ht5150) + "\n\n" + getString(R.string.ht5151)));
        
        StringBuilder sb10 = new StringBuilder(getString(R.string.ht5160));
        sb10.append("\n\n");
        sb10.append(getString(R.string.ht5161));
        sb10.append("\n\n");
        sb10.append(getString(R.string.ht5162));
        sb10.append("\n\n");
        sb10.append(getString(R.string.ht5163));
        sb10.append("\n\n");
        sb10.append(getString(R.string.ht5164));
        
        childTempList4.add(createHelpRow("helptext", sb10.toString()));
        
        childTempList4.add(createHelpRow("helptext", getString(R.string.ht5170) + "\n\n" + getString(R.string.ht5171)));
        // sb14's row is added before sb11's and sb12's, so the builder numbers do not follow
        // display order.
        StringBuilder sb14 = new StringBuilder(getString(R.string.ht5180));
        sb14.append("\n\n");
        sb14.append(getString(R.string.ht5181));
        sb14.append("\n\n");
        sb14.append(getString(R.string.ht5182));
        childTempList4.add(createHelpRow("helptext", sb14.toString()));
        StringBuilder sb11 = new StringBuilder(getString(R.string.ht5190));
        sb11.append("\n\n");
        sb11.append(getString(R.string.ht5191));
        sb11.append("\n\n");
        sb11.append(getString(R.string.ht5192));
        sb11.append("\n\n");
        sb11.append(getString(R.string.ht5193));
        sb11.append("\n\n");
        sb11.append(getString(R.string.ht5194));
        sb11.append("\n\n");
        sb11.append(getString(R.string.ht5195));
        sb11.append("\n\n");
        sb11.append(getString(R.string.ht5196));
        sb11.append("\n\n");
        sb11.append(getString(R.string.ht5197));
        childTempList4.add(createHelpRow("helptext", sb11.toString()));
        childTempList4.add(createHelpRow("helptext", getString(R.string.ht5200) + "\n\n" + getString(R.string.ht5201)));
        StringBuilder sb12 = new StringBuilder(getString(R.string.ht5210));
        sb12.append("\n\n");
        sb12.append(getString(R.string.ht5211));
        sb12.append("\n\n");
        sb12.append(getString(R.string.ht5212));
        childTempList4.add(createHelpRow("helptext", sb12.toString()));
        childTempList4.add(createHelpRow("helptext", getString(R.string.ht5220) + "\n\n" + getString(R.string.ht5221)));
        childTempList4.add(createHelpRow("helptext", getString(R.string.ht5300) + "\n\n" + getString(R.string.ht5301)));

        // The fourth heading's list is the largest, at 26 rows.
        children.add(childTempList4);
        
        //create group 5 children
        ArrayList childTempList5 = new ArrayList();
        
        // Rows appear in add order, not resource-name order: ht63 is shown before the block that
        // begins with ht62.
        childTempList5.add(createHelpRow("helptext",resources.getString(R.string.ht61)));

        childTempList5.add(createHelpRow("helptext",resources.getString(R.string.ht63)));
        
        StringBuilder sb13 = new StringBuilder(resources.getString(R.string.ht62));
        sb13.append("\n\n");
        sb13.append(getString(R.string.ht621));
        sb13.append("\n\n");
        sb13.append(getString(R.string.ht622));
        sb13.append("\n\n");
        sb13.append(getString(R.string.ht623));
        sb13.append("\n\n");
        sb13.append(getString(R.string.ht624));
        sb13.append("\n\n");
        sb13.append(getString(R.string.ht625));
        sb13.append("\n\n");
        sb13.append(getString(R.string.ht626));
        
        childTempList5.add(createHelpRow("helptext",sb13.toString()));

        childTempList5.add(createHelpRow("helptext",resources.getString(R.string.ht64)));
        
        children.add(childTempList5);
        
        //create group 6 children
        ArrayList childTempList6 = new ArrayList();
        
        childTempList6.add(createHelpRow("helptext",resources.getString(R.string.ht71)));
        childTempList6.add(createHelpRow("helptext",resources.getString(R.string.ht72)));
        childTempList6.add(createHelpRow("helptext",resources.getString(R.string.ht73)));
        childTempList6.add(createHelpRow("helptext",resources.getString(R.string.ht74)));
        
        children.add(childTempList6);
        
        //create group 7 children
        ArrayList childTempList7 = new ArrayList();
        
        // App name and version joined by a space form the single row under the last heading.
        String version = getString(R.string.app_name) + " " +getString(R.string.app_version);
        
        childTempList7.add(createHelpRow("helptext", version));
        
        children.add(childTempList7);

        
        // The from and to arrays map "helphead" to R.id.helphead in help_group and "helptext" to
        // R.id.helptext in help_child. A row whose map lacks the expected key would not have its
        // text bound.
        SimpleExpandableListAdapter mExpanableListAdapter = new SimpleExpandableListAdapter(this, 
                                                                                groups,
                                                                                R.layout.help_group,
                                                                                new String[] { "helphead" },
                                                                                new int[] { R.id.helphead }, 
                                                                                children,
                                                                                R.layout.help_child,
                                                                                new String[] { "helptext" },
                                                                                new int[] { R.id.helptext }
                                                                                );
        
        // Groups start collapsed, and nothing here expands one.
        helpList.setAdapter(mExpanableListAdapter);
        
		
	}   // End onCreate()

    /**
     * Wraps one string in a new single-entry raw HashMap under the given key. Each call returns a
     * fresh map, so rows share no state, and a null name is stored as a null value.
     */
    public static HashMap createHelpRow(String key, String name) {
        HashMap item = new HashMap();
        item.put(key, name);
        return item;
    }
    
    /**
     * Only delegates to the superclass; this screen keeps no state to save or restore.
     */
    @Override
    public void onPause() {
    	super.onPause();
    }   // End onPause()

	@Override
	public void onResume() {
		super.onResume();
	}   // End onResume()

	/**
	 * Adds no items, so the toolbar shows no menu entries.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//suppress menu
		return true;
	}   // End onCreateOptionsMenu()

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the id the toolbar gives its home button. finish() closes this
		// screen and returns to whatever started it, while every other id goes to the superclass.
		int id = item.getItemId();
		
		//this overrides the button for back navigation
		  if (id == android.R.id.home) {
		   	  Log.d("MyGLocations", "Help :home pressed---");
		   	  
	          finish();
		      return true;
		    }
		    return super.onOptionsItemSelected(item);
	}   // End onOptionsItemSelected()

	/**
	 * Only forwards to the superclass; no request codes are handled here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}   // End onActivityResult()

}   // End Help
