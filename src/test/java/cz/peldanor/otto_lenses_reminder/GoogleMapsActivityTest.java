/*
 * Robolectric tests of the sellers map screen: its start position, the markers built from the
 * seller list served by SellerListServer, the annual-care toggle that swaps the marker set, the
 * notice shown instead of the map without a connected network, and the start position on a Slovak
 * device. Each test starts the server first and builds the screen through its whole lifecycle.
 * mapOf reaches the map, and markersOnceLoaded waits until the markers match an expected count,
 * because they appear only after later main-looper work.
 */
package cz.peldanor.otto_lenses_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import sellerserver.SellerListServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapsActivityTest {

	@Before
	public void startSellerListServer() throws IOException {
		// Runs before each test, so the screen's seller-list request always has a server to answer
		// it.
		SellerListServer.start();
	}

	static GoogleMap mapOf(GoogleMapsActivity sellers) {
		// Callers use this only on screens that show the map, since an offline screen has no
		// fragment with this id.
		return ((SupportMapFragment) sellers.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The map's markers once the seller list has loaded the given number of them (10 s at most). */
	static List<Marker> markersOnceLoaded(GoogleMap map, int count) throws InterruptedException {
		// Polls at most 500 times with 20 ms pauses, so 500 × 20 ms = 10 s in all. Each round runs
		// the queued main-looper tasks so loaded markers reach the map. If the count never
		// matches, it returns the markers as they stand and leaves the caller's size check to
		// fail.
		for (int i = 0; i < 500 && map.getMarkers().size() != count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return map.getMarkers();
	}

	@Test
	public void onlineMapShowsTheSellerPinsAndTheToggleSwitchesToAnnualCare() throws InterruptedException {
		GoogleMapsActivity sellers = Robolectric.buildActivity(GoogleMapsActivity.class).setup().get();
		GoogleMap map = mapOf(sellers);
		// On the default locale a fresh screen starts at PRAGUE with zoom 8, checked before any
		// marker has loaded.
		assertEquals(GoogleMapsActivity.PRAGUE, map.getCameraPosition().target);
		assertEquals(8f, map.getCameraPosition().zoom, 0f);

		List<Marker> all = markersOnceLoaded(map, 5);
		assertEquals(5, all.size());
		// Markers keep the order of the served list: the first title carries a phone suffix in
		// parentheses and the second has none.
		assertEquals("Oční optika U Mostu - Optika Most s.r.o. (tel.: +420 222 111 333)", all.get(0).getTitle());
		assertEquals("Karlova 12, 110 00 Praha (CZ)", all.get(0).getSnippet());
		assertEquals(50.0865, all.get(0).getPosition().latitude, 0);
		assertEquals("Optik Vinohrady - Vinohradská optika a.s.", all.get(1).getTitle());
		// Each marker's icon resource id is compared, position by position, against this list.
		int[] icons = { R.drawable.gmap_pin_loyalty_program, R.drawable.gmap_pin_air_optix, R.drawable.gmap_pin_multi,
				R.drawable.gmap_pin_loyalty_program, R.drawable.gmap_pin_nightday };
		for (int i = 0; i < icons.length; i++) {
			assertEquals(icons[i], all.get(i).getIcon().getResourceId());
		}

		// The first click narrows the map to the two annual-care sellers, and the second click
		// restores all five.
		sellers.findViewById(R.id.tbut_map_anual_care).performClick();
		List<Marker> anualCare = markersOnceLoaded(map, 2);
		assertEquals(2, anualCare.size());
		assertEquals("Optika Ostrava - Ostravská optika s.r.o. (tel.: +420 596 123 456)", anualCare.get(1).getTitle());

		sellers.findViewById(R.id.tbut_map_anual_care).performClick();
		assertEquals(5, markersOnceLoaded(map, 5).size());
	}

	@Test
	public void withoutAConnectedNetworkTheOfflineNoticeShows() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The first screen is built with no active network at all. A Wi-Fi network that is still
		// connecting is then set before the second screen, and both screens must show the same
		// notice.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		GoogleMapsActivity noNetwork = Robolectric.buildActivity(GoogleMapsActivity.class).setup().get();
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		GoogleMapsActivity connecting = Robolectric.buildActivity(GoogleMapsActivity.class).setup().get();

		for (GoogleMapsActivity sellers : new GoogleMapsActivity[] { noNetwork, connecting }) {
			assertNull(sellers.findViewById(R.id.map));
			// Without a connected network, the content view's first child is a text notice and no
			// map view exists.
			TextView notice = (TextView) ((ViewGroup) sellers.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(sellers.getString(R.string.err_isnt_internet), notice.getText().toString());
		}
	}

	/**
	 * The sk qualifier switches the resources to Slovak, and the map then starts at SLOVAKIA
	 * instead of PRAGUE.
	 */
	@Test
	@Config(qualifiers = "sk")
	public void onASlovakDeviceTheMapIsCentredOnSlovakia() {
		GoogleMapsActivity sellers = Robolectric.buildActivity(GoogleMapsActivity.class).setup().get();
		assertEquals(GoogleMapsActivity.SLOVAKIA, mapOf(sellers).getCameraPosition().target);
	}
}
