/*
 * Robolectric tests of the products tab on the default locale and on the hu target, including the
 * hu sellers tab's online store locator. Each test starts the seller server, builds the main
 * screen and switches to tab4, and products() fetches that tab's activity on every call. After
 * each test the map filter is set back to ALL through a new GoogleMapsActivity instance, so the
 * filter outlives any one screen. Without that reset, the annual-care filter set by the
 * how-to-save tip would carry into later tests.
 */
package cz.peldanor.otto_lenses_reminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sellerserver.SellerListServer;

@RunWith(RobolectricTestRunner.class)
public class ProductsActivityTest {

	MainActivity main;

	@Before
	public void startAppOnProductsTab() throws IOException {
		SellerListServer.start();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTabByTag("tab4");
	}

	@After
	public void resetMapFilter() {
		new GoogleMapsActivity().setFilter("ALL");
	}

	ProductsActivity products() {
		return (ProductsActivity) main.getLocalActivityManager().getActivity("tab4");
	}

	@Test
	public void productButtonsOpenTheirPagesInABrowser() {
		// Buttons and URL strings are paired by index, six of each.
		int[] buttons = { R.id.btn_product_nr1, R.id.btn_product_nr2, R.id.btn_product_nr3, R.id.btn_product_nr4, R.id.btn_product_nr5, R.id.btn_product_nr6 };
		int[] urls = { R.string.url_product_nr1, R.string.url_product_nr2, R.string.url_product_nr3, R.string.url_product_nr4, R.string.url_product_nr5, R.string.url_product_nr6 };
		for (int i = 0; i < buttons.length; i++) {
			products().findViewById(buttons[i]).performClick();
			// Each click must queue a VIEW intent carrying its product's URL, read from the
			// application shadow.
			Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(main.getString(urls[i]), browser.getDataString());
		}
		// prod_d1_wrap stays GONE on the default locale.
		assertEquals(View.GONE, products().findViewById(R.id.prod_d1_wrap).getVisibility());
	}

	@Test
	public void howToSaveTipOpensTheSellersTabWithOnlyAnnualCareSellers() throws InterruptedException {
		// The tip switches to tab3 and filters the map to annual care, so the map settles at two
		// markers instead of five.
		products().findViewById(R.id.txt_tip_how_to_save).performClick();

		assertEquals("tab3", main.getTabHost().getCurrentTabTag());
		GoogleMapsActivity sellers = (GoogleMapsActivity) main.getLocalActivityManager().getActivity("tab3");
		assertEquals(2, GoogleMapsActivityTest.markersOnceLoaded(GoogleMapsActivityTest.mapOf(sellers), 2).size());
	}

	/**
	 * With the hu qualifier, the loyalty program and the product buttons are GONE, and tab3 holds
	 * OnlineStoreLocatorActivity in place of the map.
	 */
	@Test
	@Config(qualifiers = "hu")
	public void hungarianTargetHidesProductsAndShowsTheOnlineStoreLocator() {
		for (int id : new int[] { R.id.loyalty_program, R.id.btn_product_nr1, R.id.btn_product_nr6, R.id.btn_product_d1 }) {
			assertEquals(View.GONE, products().findViewById(id).getVisibility());
		}

		main.getTabHost().setCurrentTabByTag("tab3");
		OnlineStoreLocatorActivity locator = (OnlineStoreLocatorActivity) main.getLocalActivityManager().getActivity("tab3");
		WebView webView = (WebView) locator.findViewById(R.id.webView);
		assertEquals(main.getString(R.string.hu_store_locator_url), shadowOf(webView).getLastLoadedUrl());
	}
}
