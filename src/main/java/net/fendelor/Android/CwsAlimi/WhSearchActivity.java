/*
 * Builds a search form for the WhList screen. The start and end date fields are filled only
 * through a DatePickerDialog, as yyyyMMdd strings. The search button finishes both the list screen
 * held in listActivity and this screen, then starts a new WhListActivity with the dates and
 * keyword as extras. A sort button opens a context menu whose four items start WhListActivity with
 * "SEARCH_ORDER" "1" to "4". The field pickedDateTarget is shared between the two date-field click
 * handlers and the single dateSetListener, and it decides which field receives the picked date.
 * Other controls reload this form, jump to the list or admin screens, or restart the app through
 * the options menu.
 */
package net.fendelor.Android.CwsAlimi;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutIds;
import app.resources.PrefsStore;

public class WhSearchActivity extends AppCompatActivity {
	
	TextView adminLinkView;
	TextView backToListView;
	
	ImageButton reloadButton;
	ImageButton sortMenuButton;
	ImageButton closeButton;
	ImageButton searchButton;
	
	/**
	 * "1" means the start date and "2" the end date. The value stays empty until a date field is
	 * tapped, and any other value makes dateSetListener drop the picked date.
	 */
	String pickedDateTarget = "";
	
	TextView startDateView;
	TextView endDateView;
	TextView keywordView;
	
	/**
	 * The field initializer runs when the activity object is constructed, before onCreate. It
	 * captures whatever WhListActivity.instance holds at that moment, and the back-to-list and
	 * search handlers later finish that screen.
	 */
	WhListActivity listActivity = (WhListActivity) WhListActivity.instance;
		
    /**
     * A single listener serves both dialogs. It formats the date and routes it by
     * pickedDateTarget.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			
			String sYear = Integer.toString(year);
			// DatePicker months are zero-based, so January arrives as 0 and becomes "1".
			String sMonth = Integer.toString(monthOfYear+1);
			String sDay = Integer.toString(dayOfMonth);
			
			// Month and day are padded to two digits, and the year is not padded. For example,
			// 2017 with month index 2 and day 5 gives "2017" + "03" + "05" = "20170305".
			if(sMonth.length() == 1) {
				sMonth = "0"+sMonth;
			}
			
			if(sDay.length() == 1) {
				sDay = "0"+sDay;
			}
			
			String curDate = sYear+sMonth+sDay;
			
			// pickedDateTarget is set by the tapped field's click handler just before it shows the
			// dialog.
			if(pickedDateTarget.equals("1")) {
				startDateView.setText(curDate);
			} else if(pickedDateTarget.equals("2")) {
				endDateView.setText(curDate);
			}
		}
	};
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(LayoutIds.activityWhSearch);

		reloadButton = (ImageButton) findViewById(ViewIds.reloadButton);
		reloadButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Finishing and starting a fresh copy of this activity rebuilds the form, so the
				// start date returns to "20170101".
				WhSearchActivity.this.finish();
				
				Intent reloadIntent = new Intent(getApplicationContext(), WhSearchActivity.class);
				startActivity(reloadIntent);
			}
		});
		
		sortMenuButton = (ImageButton) findViewById(ViewIds.sortMenuButton);
		// Registering the view lets openContextMenu(v) show the sort menu on a plain tap, not only
		// on a long press; the items come from onCreateContextMenu.
		registerForContextMenu(sortMenuButton);
		sortMenuButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openContextMenu(v);
			}
		});
		
		backToListView = (TextView) findViewById(ViewIds.listLink);
		backToListView.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Finishing the captured list screen as well as this one leaves neither of them
				// under ListActivity.
				listActivity.finish();
				WhSearchActivity.this.finish();
				
				Intent listIntent = new Intent(getApplicationContext(), ListActivity.class);
				startActivity(listIntent);

			}
		});
		
		
		adminLinkView = (TextView) findViewById(ViewIds.adminLink);
		adminLinkView.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				WhSearchActivity.this.finish();
				Intent adminIntent = new Intent(getApplicationContext(), CwsAdminWebView.class);
				startActivity(adminIntent);
			}
		});
		
		closeButton = (ImageButton) findViewById(ViewIds.closeButton);
		closeButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				WhSearchActivity.this.finish();
			}
		});
		
		startDateView = (TextView) findViewById(ViewIds.startDate);
		// The start picker always opens at 2017-01-01 (month 0 is January), whatever text the
		// field holds.
		startDateView.setText("20170101");
		// TYPE_NULL turns off typed input, so dates can only come from the picker.
		startDateView.setInputType(InputType.TYPE_NULL);
		startDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickedDateTarget = "1";
				DatePickerDialog datePickerDialog = new DatePickerDialog(WhSearchActivity.this, dateSetListener, 2017, 0, 1);
				datePickerDialog.show();
			}
		});
		
		endDateView = (TextView) findViewById(ViewIds.endDate);
		endDateView.setInputType(InputType.TYPE_NULL);
		endDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickedDateTarget = "2";
			
				// The end picker opens at today's date. Calendar.MONTH is zero-based, as
				// DatePickerDialog expects.
				Calendar c = Calendar.getInstance();
				int cYear = c.get(Calendar.YEAR);
				int cMonth = c.get(Calendar.MONTH);
				int cDay = c.get(Calendar.DAY_OF_MONTH);
				
				DatePickerDialog datePickerDialog = new DatePickerDialog(WhSearchActivity.this, dateSetListener, cYear, cMonth, cDay);
				datePickerDialog.show();
			}
		});
		
		keywordView = (TextView) findViewById(ViewIds.keyword);
		
		searchButton = (ImageButton) findViewById(ViewIds.searchButton);
		searchButton.setOnClickListener(new Button.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				listActivity.finish();
				WhSearchActivity.this.finish();
				Intent linkIntent = new Intent(getApplicationContext(), WhListActivity.class);
				
				// The texts are sent as shown, so a date set by the picker arrives as a yyyyMMdd
				// string.
				linkIntent.putExtra("SEARCH_SDATE", startDateView.getText().toString());
				linkIntent.putExtra("SEARCH_EDATE", endDateView.getText().toString());
				linkIntent.putExtra("SEARCH_KEYWORD", keywordView.getText().toString());
				
				startActivity(linkIntent);
			}
		});

		PrefsStore store = new PrefsStore(WhSearchActivity.this);
		TextView orgTxtView = (TextView) findViewById(ViewIds.orgName);
		// The fallback string is shown when no USER_ORG_NAME has been stored.
		orgTxtView.setText(store.getString("USER_ORG_NAME", "\uae30\uad00\uba85"));
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// One intent is built up front and reused by whichever case matches. The ids 0 to 3 are
		// the ones assigned in onCreateContextMenu.
		Intent itemIntent = new Intent(getApplicationContext(), WhListActivity.class);
		
		switch(item.getItemId()) {
		case 0:
			WhSearchActivity.this.finish();
			
			// SEARCH_ORDER is the item id plus one; for example, item 2 sends "3".
			itemIntent.putExtra("SEARCH_ORDER", "1");
			
			startActivity(itemIntent);
			break;
		case 1:
			WhSearchActivity.this.finish();
			
			itemIntent.putExtra("SEARCH_ORDER", "2");
			
			startActivity(itemIntent);
			break;
		case 2:
			WhSearchActivity.this.finish();
			
			itemIntent.putExtra("SEARCH_ORDER", "3");
			
			startActivity(itemIntent);
			break;
		case 3:
			WhSearchActivity.this.finish();

			itemIntent.putExtra("SEARCH_ORDER", "4");
			startActivity(itemIntent);
			break;
		}
		// Even after a case has handled the item, the method still returns the superclass result
		// instead of true.
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		// A context menu opened on noSortView gets no items. Every other view gets the header and
		// four items.
		if(v.getId() == ViewIds.noSortView) {
			
		} else {
			menu.setHeaderTitle("\uc815\ub82c");
			// menu.add takes group 0, item id 0 to 3, and order 0; those ids are what
			// onContextItemSelected switches on.
			menu.add(0, 0, 0, "\ucd2c\uc601\uc77c - \ucd5c\uc2e0 \ud56d\ubaa9 \uc6b0\uc120");
			menu.add(0, 1, 0, "\ucd2c\uc601\uc77c - \uc624\ub798\ub41c \ud56d\ubaa9 \uc6b0\uc120");
			menu.add(0, 2, 0, "\ud30c\uc77c\uba85 - \uc624\ub984\ucc28\uc21c");
			menu.add(0, 3, 0, "\ud30c\uc77c\uba85 - \ub0b4\ub9bc\ucc28\uc21c");
		}
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Uses the same title, icon and restart menu as the main screen.
		android.support.v7.app.ActionBar ab = getSupportActionBar();
		ab.setTitle("\uacf5\uc0ac\uc815\ubcf4 \uad00\ub9ac");
		ab.setIcon(getResources().getDrawable(DrawableIds.actionBarDrawable));
		
		MenuInflater mi = getMenuInflater();
		mi.inflate(LayoutIds.RESTART_MENU, menu);
		
	    return true;
	 }
	 
	// Each item restarts the app, passing the chosen start screen as "globalRestart"
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	       int itemId = item.getItemId();
	       if (itemId == ViewIds.menuGlobalRestart1) {

	    	  // Each restart item finishes this form and relaunches the app through its launch
	    	  // intent, with "globalRestart" set to the item's number from "1" to "5". CLEAR_TOP
	    	  // and NEW_TASK clear activities above an existing launcher instance.
	    	  this.finish();
	    	  Intent intent = getBaseContext().getPackageManager()
	    			    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
	    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			intent.putExtra("globalRestart", "1");
	    			startActivity(intent);
			

	        return true;
	        
	       } else if (itemId == ViewIds.menuGlobalRestart2) {
	    	  this.finish();
	    	  Intent intent2 = getBaseContext().getPackageManager()
	    			    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
	    			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			intent2.putExtra("globalRestart", "2");
	    			startActivity(intent2);
			

	        return true;
	        
	       } else if (itemId == ViewIds.menuGlobalRestart3) {
	    	  this.finish();
	    	  Intent intent3 = getBaseContext().getPackageManager()
	    			    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
	    			intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			intent3.putExtra("globalRestart", "3");
	    			startActivity(intent3);
			

	        return true;
	        
	       } else if (itemId == ViewIds.menuGlobalRestart4) {
	    	  this.finish();
	    	  Intent intent4 = getBaseContext().getPackageManager()
	    			    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
	    			intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			intent4.putExtra("globalRestart", "4");
	    			startActivity(intent4);
			

	        return true;
	        
	       } else if (itemId == ViewIds.menuGlobalRestart5) {
	    	  this.finish();
	    	  Intent intent5 = getBaseContext().getPackageManager()
	    			    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
	    			intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			intent5.putExtra("globalRestart", "5");
	    			startActivity(intent5);
			

	        return true;
	            
	       } else {
	            // Ids other than the five restart items go to the default handling.
	            return super.onOptionsItemSelected(item);
	       }
	 }	
	
}
