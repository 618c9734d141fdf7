/*
 * Serves as a home screen with four image buttons, each of which closes this screen and opens
 * another: the plain list, the WhList screen, the admin web view, or the admin web view with an
 * "adminMenuFlag" extra. The whList button first stores "WH_LIST_GUBUN" = "1" through PrefsStore.
 * onCreate also reads "USER_GUBUN" through PrefsStore and hides the balju section for "BALJU"
 * users. The action-bar menu offers five restart items, and each relaunches the app's launch
 * intent with "globalRestart" set to "1" through "5".
 */
package net.fendelor.Android.CwsAlimi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutIds;
import app.resources.PrefsStore;

public class WhMainActivity extends AppCompatActivity {
	
	ImageButton listButton;
	ImageButton whListButton;
	ImageButton adminButton;
	ImageButton adminFlagButton;

	LinearLayout baljuLayout; 
	
	/**
	 * Read once in onCreate and never refreshed, so a change to USER_GUBUN takes effect only when
	 * this screen is created again.
	 */
	String userGubun;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(LayoutIds.activityWhMain);
		
		listButton=(ImageButton) findViewById(ViewIds.listButton);
		listButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				// finish() runs before startActivity, so this screen is not kept under the next
				// one, and Back from the list does not return here.
				WhMainActivity.this.finish();

				Intent i = new Intent(getApplicationContext(), ListActivity.class);
				
				startActivity(i);
			} 
		});    
		
		whListButton=(ImageButton) findViewById(ViewIds.whListButton);
		whListButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				WhMainActivity.this.finish();

				// The flag is written before startActivity, so it is already stored when
				// WhListActivity is launched.
				PrefsStore prefs = new PrefsStore(getApplicationContext());
				prefs.putString("WH_LIST_GUBUN", "1");
				
				Intent i = new Intent(getApplicationContext(), WhListActivity.class);
				
				startActivity(i);
			} 
		});
		
		adminButton=(ImageButton) findViewById(ViewIds.adminButton);
		adminButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				WhMainActivity.this.finish();
				
				Intent i = new Intent(getApplicationContext(), CwsAdminWebView.class);
				
				startActivity(i);
			} 
		});
		
		adminFlagButton=(ImageButton) findViewById(ViewIds.adminFlagButton);
		adminFlagButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				WhMainActivity.this.finish();
				
				// Opens the same web view as adminButton; the only difference is the extra
				// "adminMenuFlag" = "2", which the admin button does not send.
				Intent i = new Intent(getApplicationContext(), CwsAdminWebView.class);
				i.putExtra("adminMenuFlag", "2");
				
				startActivity(i);
			} 
		});
		
		PrefsStore prefs = new PrefsStore(WhMainActivity.this);
		// When no USER_GUBUN is stored, the default "EMPTY" never equals "BALJU", so the section
		// stays visible.
		userGubun = prefs.getString("USER_GUBUN", "EMPTY");
		
		baljuLayout = (LinearLayout) findViewById(ViewIds.baljuLayout);

		// BALJU users do not see this section
		if (userGubun.equals("BALJU")) {
			baljuLayout.setVisibility(android.view.View.GONE);
		}
		
	} 
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The title and icon are set here, each time the options menu is created, not in onCreate.
		android.support.v7.app.ActionBar ab = getSupportActionBar();
		ab.setTitle("\uacf5\uc0ac\uc815\ubcf4 \uad00\ub9ac");
		ab.setIcon(getResources().getDrawable(DrawableIds.actionBarDrawable));
		
		MenuInflater mi = getMenuInflater();
		// RESTART_MENU supplies the items whose ids onOptionsItemSelected matches against
		// menuGlobalRestart1 to menuGlobalRestart5.
		mi.inflate(LayoutIds.RESTART_MENU, menu);
		
	    return true;
	 }
	 
	// Each item restarts the app, passing the chosen start screen as "globalRestart"
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	       int itemId = item.getItemId();
	       if (itemId == ViewIds.menuGlobalRestart1) {

	    	  this.finish();
	    	  // getLaunchIntentForPackage gives the intent for the app's launcher activity.
	    	  // CLEAR_TOP removes activities stacked above an existing instance of it, and
	    	  // NEW_TASK starts it as the root of a task.
	    	  Intent intent = getBaseContext().getPackageManager()
	    			    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
	    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			// The extra matches the item: menuGlobalRestart1 sends "1", and so on up to
	    			// menuGlobalRestart5, which sends "5".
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
	            // Any id that is not a restart item, such as the Up button, is left to the default
	            // handling.
	            return super.onOptionsItemSelected(item);
	       }
	}
	
}
