package cz.peldanor.otto_lenses_reminder;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

/**
 * Root screen with tabs for reminder, sellers and products, plus the settings and about menu.
 */
public class MainActivity extends TabActivity {
	
	TabHost tabHost;
	public String openFrom = "";
	/**
	 * -1 means the app was not opened from a notification; the notification always sends a value
	 * of 0 or more.
	 */
	public int dayBefore = -1;
	public int remindType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		// Pokud je vstup do aplikace z notifikace, nactu jeji parametry
		try { 
			Intent intent = getIntent();
			// getExtras is null on a normal launch; the empty catch leaves the defaults in place.
			openFrom = intent.getExtras().getString("from");
			dayBefore = intent.getExtras().getInt("dayBefore");
			remindType = intent.getExtras().getInt("remindType");
		} catch (Exception e) {}
		
			/* TabHost will have Tabs */
		tabHost= getTabHost();
		
		/* TabSpec used to create a new tab. 
		 * By using TabSpec only we can able to setContent to the tab.
		 * By using TabSpec setIndicator() we can set name to tab. */
		
		TabSpec tab1spec = tabHost.newTabSpec("tab1");
		tab1spec.setIndicator(this.getResources().getString(R.string.menu_reminder));
		
		/* TabSpec setContent(contentID) - This sets the Content of the Tab.
		 * Here we create a new Intent for the ReminderActivity class */
		Intent tab1Intent = new Intent(this, ReminderActivity.class);
		tab1spec.setContent(tab1Intent);
		
		TabSpec tab3spec = tabHost.newTabSpec("tab3");
		tab3spec.setIndicator(this.getResources().getString(R.string.menu_sellers));
		Intent tab3Intent;
		// The HU target gets the online store locator instead of the map in the sellers tab.
		if (this.getResources().getString(R.string.target).equals("HU")) {
			tab3Intent = new Intent(this, OnlineStoreLocatorActivity.class);
		} else {
			tab3Intent = new Intent(this, GoogleMapsActivity.class);
		}
		tab3spec.setContent(tab3Intent);
		
		// Tab for Products
		TabSpec tab4spec = tabHost.newTabSpec("tab4");
		tab4spec.setIndicator(this.getResources().getString(R.string.menu_products));
		Intent tab4Intent = new Intent(this, ProductsActivity.class);
		tab4spec.setContent(tab4Intent);
		
		/* Add the tab specs to the TabHost to display. */
		tabHost.addTab(tab1spec);
		tabHost.addTab(tab3spec);
		tabHost.addTab(tab4spec);
		
		
		// Must run after the tabs are added, since the tag tab3 must exist to switch to it.
		if (dayBefore >= 0) {
			// pokud se přijde z notifikace, přejde se do tabu Prodejci
			tabHost.setCurrentTabByTag("tab3");
		}
		
		
		// Styles the tabs once at start; the listener below repeats it so the highlight follows
		// the selection.
		setTabParams();
		
		tabHost.setOnTabChangedListener(new OnTabChangeListener(){
			@Override
		    public void onTabChanged(String tabId) {
				setTabParams();
		    }
		});
		

		
	}

	public void switchTab(String targetTab){
		tabHost.setCurrentTabByTag(targetTab);
	}	
	
	
	/**
	 * Resets every tab to the brand colour and height, then marks only the current one as
	 * selected.
	 */
	public void setTabParams(){
		final TabWidget tw = tabHost.getTabWidget();
		
		 for(int i = 0; i < tw.getChildCount(); i++){
			 View v = tw.getChildAt(i);
			 v.setBackgroundColor(getResources().getColor(R.color.brand_green));
			 v.getLayoutParams().height = (int) getResources().getDimension(R.dimen.menu_height);
			 // 15 is raw pixels, not a dimension resource.
			 v.setPadding(0, 0, 0, 15);
		 }
		 
		// vybrany background vzdy po kliknuti
		tw.getChildAt(tabHost.getCurrentTab()).setBackgroundColor(getResources().getColor(R.color.menu_selected));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflate = getMenuInflater();
        inflate.inflate(R.menu.main, menu);
        return true;
	}
	
	public boolean onOptionsItemSelected (MenuItem item) {
        Intent intent;
        switch(item.getItemId()) {
                case R.id.menu_settings:
                        /**
                         * Vytvořím nový intent a přejdu na něj.
                         */
                        intent = new Intent(this, SettingsActivity.class);  
                        startActivity(intent);
                        return true;
                case R.id.menu_about:
	                /**
	                 * Vytvořím nový intent a přejdu na něj.
	                 */
	                intent = new Intent(this, AboutActivity.class);  
	                startActivity(intent);
	                return true;
                default:
                        return super.onOptionsItemSelected(item);
        }
	}

}
