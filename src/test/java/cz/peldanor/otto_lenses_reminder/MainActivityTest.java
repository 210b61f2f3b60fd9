/*
 * Robolectric tests of the tabbed main screen: a launcher start with three titled tabs and their
 * colours, a start from a notification's extras, and the options menu. Tabs are selected through
 * the TabHost tags tab1, tab3 and tab4, and a tab's activity is fetched from the local activity
 * manager by the same tag. The seller list server is started before each test because the tabs are
 * built at launch.
 */
package cz.peldanor.otto_lenses_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import sellerserver.SellerListServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void startSellerListServer() throws IOException {
		SellerListServer.start();
	}

	@Test
	public void launcherIntentShowsThreeStyledTabsWithReminderRunningInTheFirst() {
		// Uses the package's own launcher intent, so the screen starts the way the home screen
		// would start it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cz.peldanor.otto_lenses_reminder");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		TabWidget tabs = main.getTabWidget();
		assertEquals(3, tabs.getTabCount());
		String[] titles = { "Připomínač", "Prodejci", "Produkty" };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
		}
		// A launcher start selects tab1, whose reminder activity is already laid out with its
		// lenses button.
		assertEquals("tab1", main.getTabHost().getCurrentTabTag());
		ReminderActivity reminder = (ReminderActivity) main.getLocalActivityManager().getActivity("tab1");
		assertNotNull(reminder.findViewById(R.id.btn_reminder_lenses));
		// The selected tab's background is menu_selected and the others are brand_green. Tag tab4
		// belongs to the tab view at index 2, so tags are not positions, and selecting it moves
		// the highlight away from index 0.
		assertEquals(main.getResources().getColor(R.color.menu_selected), ((ColorDrawable) tabs.getChildTabViewAt(0).getBackground()).getColor());
		assertEquals(main.getResources().getColor(R.color.brand_green), ((ColorDrawable) tabs.getChildTabViewAt(1).getBackground()).getColor());

		main.getTabHost().setCurrentTabByTag("tab4");
		assertEquals(main.getResources().getColor(R.color.menu_selected), ((ColorDrawable) tabs.getChildTabViewAt(2).getBackground()).getColor());
		assertEquals(main.getResources().getColor(R.color.brand_green), ((ColorDrawable) tabs.getChildTabViewAt(0).getBackground()).getColor());
	}

	@Test
	public void notificationExtrasOpenTheSellersTab() {
		// The extras copy what a notification sends: from=service with remindType 1 selects tab3,
		// the sellers tab, instead of the reminder tab.
		Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("from", "service").putExtra("dayBefore", 0).putExtra("remindType", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, fromNotification).setup().get();

		assertEquals("tab3", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void optionsMenuStartsSettingsAndAbout() {
		// The shadow records each started intent, so every menu click is checked through the next
		// intent it queued.
		ShadowActivity main = shadowOf((Activity) Robolectric.buildActivity(MainActivity.class).setup().get());

		main.clickMenuItem(R.id.menu_settings);
		assertEquals(SettingsActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
		main.clickMenuItem(R.id.menu_about);
		assertEquals(AboutActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
	}
}
