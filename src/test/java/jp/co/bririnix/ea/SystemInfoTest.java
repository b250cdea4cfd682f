/*
 * Checks SystemInfo's stored id, saved account, hardware acceleration setting, view size, build
 * and server targets, debug domain, store checks and device figures on a Robolectric activity.
 * setUp puts a fresh activity in UnityPlayer.currentActivity, where SystemInfo finds its context.
 * resetStatics restores the static settings the tests change.
 */
package jp.co.bririnix.ea;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {

	private Activity activity;
	private final SystemInfo info = new SystemInfo();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
	}

	/** SystemInfo's settings are static: put back the defaults for the next test. */
	@After
	public void resetStatics() {
		SystemInfo.SetBuildTarget("0");
		SystemInfo.SetServerTarget("0");
		SystemInfo.SetDebugDomain(null);
		SystemInfo.connectAppId = SystemInfo.CONNECT_APP_ID_GOOGLE_PLAY_PAID;
		ReflectionHelpers.setStaticField(SystemInfo.class, "viewSizeSet", false);
	}

	@Test
	public void uuidIsWrittenOnceAndReadBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage mounted, the first call writes a new id to ea/info.json on external
		// storage.
		String uuid = info.GetUUID();
		File file = new File(Environment.getExternalStorageDirectory(), "ea/info.json");
		assertTrue(Files.readString(file.toPath()).contains(uuid));
		// A new instance reads back the same id rather than making another.
		assertEquals(uuid, new SystemInfo().GetUUID());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Without external storage there is no id.
		assertNull(info.GetUUID());

		// An empty id file holds no id.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Files.writeString(file.toPath(), "");
		assertNull(info.GetUUID());
	}

	@Test
	public void accountAndHardwareAccelerationAreSaved() {
		// An account that was never saved reads as an empty string.
		assertEquals("", info.getAccountId());
		assertTrue(info.saveAccount("user01", "secret"));
		assertEquals("user01", info.getAccountId());
		assertEquals("secret", info.getAccountPassword());

		// Default: on from API 19.
		assertTrue(info.isEnabledHardwareAcceleration());
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is changed by reflection and restored in finally, so later tests see the real
		// value.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
		try {
			assertFalse(info.isEnabledHardwareAcceleration());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// A saved setting overrides the default.
		assertTrue(info.saveHardwareAcceleration(false));
		assertFalse(info.isEnabledHardwareAcceleration());
	}

	@Test
	public void sizeComesFromSetViewSizeElseTheDisplay() {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Without SetViewSize, the display's size is reported.
		assertEquals(dm.widthPixels, info.getWidth());
		assertEquals(dm.heightPixels, info.getHeight());
		// The floats come back as whole pixels.
		SystemInfo.SetViewSize(640f, 960f);
		assertEquals(640, info.getWidth());
		assertEquals(960, info.getHeight());
	}

	@Test
	public void targetsDomainAndStore() {
		// Targets are given as strings; "2" reads back as BUILD_TARGET_RELEASE and "1" as 1.
		SystemInfo.SetBuildTarget("2");
		SystemInfo.SetServerTarget("1");
		SystemInfo.SetDebugDomain("dev.example.test");
		assertEquals(SystemInfo.BUILD_TARGET_RELEASE, SystemInfo.GetBuildTarget());
		assertEquals(1, SystemInfo.GetServerTarget());
		assertEquals("dev.example.test", SystemInfo.GetDebugDomain());

		// By default the connect app id is the paid store's, so only the paid check holds.
		assertTrue(SystemInfo.IsGooglePlayPaid());
		assertFalse(SystemInfo.IsAuSmartPass() || SystemInfo.IsGooglePlayFree());
		SystemInfo.connectAppId = SystemInfo.CONNECT_APP_ID_AU_SMART_PASS;
		assertTrue(SystemInfo.IsAuSmartPass());
		SystemInfo.connectAppId = SystemInfo.CONNECT_APP_ID_GOOGLE_PLAY_FREE;
		assertTrue(SystemInfo.IsGooglePlayFree());
		assertFalse(SystemInfo.IsGooglePlayPaid());
	}

	@Test
	public void versionHeapAndStorageFigures() {
		// The version name and code come from the test's manifest.
		assertEquals("1.0", info.getVersionName());
		assertEquals(1, info.getVersionCode());
		assertTrue(info.getDalvikHeapAll() > 0);
		assertTrue(info.getDalvikHeapFree() > 0);
		assertTrue(info.getNativeHeapAll() >= 0);
		assertTrue(info.getNativeHeapFree() >= 0);
		assertTrue(info.getLinuxHeapFree() >= 0);
		// The data directory is the activity's files directory.
		assertEquals(activity.getFilesDir().getPath(), info.getDataDirectory());
		assertTrue(info.getFreeStorageSize(info.getDataDirectory()) >= 0);
	}
}
