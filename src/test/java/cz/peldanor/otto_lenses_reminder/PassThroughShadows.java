package cz.peldanor.otto_lenses_reminder;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shadows that replace Robolectric's fakes of TabHost, TabSpec, ActivityGroup and TabActivity
 * and change nothing, so the framework's TabHost and LocalActivityManager start the tabs, and
 * whose tab activities know their parent.
 */
public class PassThroughShadows {

	/**
	 * These empty shadows replace Robolectric's own, so the real TabHost code runs. They take
	 * effect only when registered in Robolectric's config.
	 */
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	/** Robolectric's ShadowActivity answers getParent with null for a tab's activity. */
	@Implements(Activity.class)
	public static class ActivityShadow extends ShadowActivity {
		@RealObject
		Activity activity;

		@Implementation
		protected Activity getParent() {
			// mParent is the field the framework sets when the activity is attached to its group.
			return ReflectionHelpers.getField(activity, "mParent");
		}
	}

	/**
	 * Declared so that these subclasses use the getParent above and not Robolectric's own shadows.
	 */
	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ActivityShadow {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	/** Robolectric's system context is null, which the real check can't take. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxActivityAuthorityShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every intent is treated as not a sandbox activity, which skips the check that would
			// need the system context.
			return false;
		}
	}
}
