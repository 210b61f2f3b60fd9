package cz.peldanor.otto_lenses_reminder;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

/**
 * Tab root with a mirror tab spec that is built but never added to the TabHost.
 */
public class MainActivity_ZAL extends TabActivity {
	
	TabHost tabHost;
	public String openFrom = "";
	public int dayBefore = -1;
	/**
	 * -1 means the app was not opened from a notification.
	 */
	public int remindType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		// Pokud je vstup do aplikace z notifikace, nactu jeji parametry
		try { 
			Intent intent = getIntent();
			openFrom = intent.getExtras().getString("from");
			dayBefore = intent.getExtras().getInt("dayBefore");
			// getExtras is null on a normal launch; the empty catch leaves the defaults in place.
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
		
		// Tab for the mirror, created but not added to the TabHost
		TabSpec tab2spec = tabHost.newTabSpec("tab2");
		tab2spec.setIndicator(this.getResources().getString(R.string.menu_mirror));
		Intent tab2Intent = new Intent(this, CameraActivity.class);
		tab2spec.setContent(tab2Intent);
		
		TabSpec tab3spec = tabHost.newTabSpec("tab3");
		tab3spec.setIndicator(this.getResources().getString(R.string.menu_sellers));
		Intent tab3Intent = new Intent(this, GoogleMapsActivity.class);
		tab3spec.setContent(tab3Intent);
		
		// Tab for Products
		TabSpec tab4spec = tabHost.newTabSpec("tab4");
		tab4spec.setIndicator(this.getResources().getString(R.string.menu_products));
		Intent tab4Intent = new Intent(this, ProductsActivity.class);
		tab4spec.setContent(tab4Intent);
		
		/* Add the tab specs to the TabHost to display. */
		tabHost.addTab(tab1spec);
		// Only three tabs are added, so tab2 is never shown.
		tabHost.addTab(tab3spec);
		tabHost.addTab(tab4spec);
		
		
		// Must run after the tabs are added, since the tag tab3 must exist to switch to it.
		if (dayBefore >= 0) {
			// pokud se přijde z notifikace, přejde se do tabu Prodejci
			tabHost.setCurrentTabByTag("tab3");
		}
		
	}

	public void switchTab(String targetTab){
		tabHost.setCurrentTabByTag(targetTab);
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
