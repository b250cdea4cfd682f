package jp.co.bririnix.ea;

import static org.junit.Assert.*;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void loads() {
		Activity a = Robolectric.setupActivity(com.unity3d.player.UnityPlayerActivity.class);
		assertEquals("jp.co.bririnix.ea001", a.getPackageName());
		assertTrue(a.getResources().getIdentifier("footer_mainbtn_bg01_on", "drawable", a.getPackageName()) != 0);
		assertNotNull(a.getResources().getDrawable(a.getResources().getIdentifier("footer_mainbtn_bg01_on", "drawable", a.getPackageName())));
		assertNull(new SystemInfo().getPassword());
	}
}
