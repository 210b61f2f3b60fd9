/*
 * Builds a product screen whose content depends on the target string resource. For any target
 * other than HU, it renders two HTML texts, makes one tip open the map tab and makes six product
 * buttons each open a URL in a browser. For HU, it hides the loyalty section and all product
 * buttons instead. Both branches go through the same layout, and only views are hidden; nothing is
 * removed from it.
 */
package cz.peldanor.otto_lenses_reminder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class ProductsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or every lookup returns null
		// and the casts and listener calls fail.
		setContentView(R.layout.activity_products);
		
		// handle click in anual care tip
		if ( !getResources().getString(R.string.target).equals("HU") ) {
			((TextView)findViewById(R.id.txt_tip_how_to_save)).setText( Html.fromHtml(  getResources().getString(R.string.txt_tip_how_to_save) ) );
			((TextView)findViewById(R.id.txt_see_youtube_video)).setText( Html.fromHtml( getResources().getString(R.string.txt_see_youtube_video) ) );
			((TextView)findViewById(R.id.txt_see_youtube_video)).setMovementMethod(LinkMovementMethod.getInstance());
			
			// Tapping the tip leaves this screen for the map tab with its filter preset; see
			// switchTabtoMap.
			findViewById( R.id.txt_tip_how_to_save).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switchTabtoMap();
				}
			});
			
			// click in product btt nr. 1
			findViewById( R.id.btn_product_nr1).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each button reads its URL from resources at click time, so the links follow
					// the app's resource set without code changes.
					String url = getResources().getString( R.string.url_product_nr1 );
					openURL(url);
				}
			});
			
			// click in product btt nr. 2
			findViewById( R.id.btn_product_nr2).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String url = getResources().getString( R.string.url_product_nr2 );
					openURL(url);
				}
			});
			
			// click in product btt nr. 3
			findViewById( R.id.btn_product_nr3).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String url = getResources().getString( R.string.url_product_nr3 );
					openURL(url);
				}
			});
			
			// click in product btt nr. 4
			findViewById( R.id.btn_product_nr4).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String url = getResources().getString( R.string.url_product_nr4 );
					openURL(url);
				}
			});
			
			// click in product btt nr. 5
			findViewById( R.id.btn_product_nr5).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String url = getResources().getString( R.string.url_product_nr5 );
					openURL(url);
				}
			});
			
			// click in product btt nr. 6
			findViewById( R.id.btn_product_nr6).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String url = getResources().getString( R.string.url_product_nr6 );
					openURL(url);
				}
			});
			
			// In this branch only the wrapper around the d1 product is hidden, while the HU branch
			// hides the d1 button itself.
			findViewById( R.id.prod_d1_wrap ).setVisibility( View.GONE );
		}	
		
		// for HU remove products
		if ( getResources().getString(R.string.target).equals("HU") ) {
			// This check is the exact negation of the first one, so exactly one of the two blocks
			// runs.
			findViewById(R.id.loyalty_program).setVisibility( View.GONE );
			findViewById(R.id.btn_product_nr1).setVisibility( View.GONE );
			findViewById(R.id.btn_product_nr2).setVisibility( View.GONE );
			findViewById(R.id.btn_product_nr3).setVisibility( View.GONE );
			findViewById(R.id.btn_product_nr4).setVisibility( View.GONE );
			findViewById(R.id.btn_product_nr5).setVisibility( View.GONE );
			findViewById(R.id.btn_product_nr6).setVisibility( View.GONE );
			findViewById(R.id.btn_product_d1).setVisibility( View.GONE );
		}
	}
	
	// open url in new web browser
	private void openURL( String url ) {
		// ACTION_VIEW lets the system choose which app opens the address; startActivity throws
		// ActivityNotFoundException if no installed app can handle it.
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse( url ));
		startActivity(browser);	
	}

	// switch filter to PKRP and switch tab to the map screen
	private void switchTabtoMap() {
		// The filter is static, so it reaches the activity that the map tab starts.
		GoogleMapsActivity gma = new GoogleMapsActivity();
		// The instance is never started and only carries the filter call. The cast on the next
		// line needs this activity to be hosted inside a MainActivity.
		gma.setFilter("PKRP");
		((MainActivity) getParent()).switchTab( "tab3" );
	}
}
