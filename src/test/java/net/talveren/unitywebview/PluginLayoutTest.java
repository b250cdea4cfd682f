/*
 * Exercises PluginLayout's static footer calls on a footer part (type 6). Setup reuses
 * WebViewPluginTest.start and part, so the shared activity and plug-in statics are reset first;
 * the static imports give these tests both PluginLayout's views and ids (rootLayout, menuLayout,
 * footerUrls) and WebViewPluginTest's helpers. Taps go through real views, and what reaches the
 * game is read with sent(), which also clears it. The tests cover the URLs buttons send, the menu
 * toggle, count and mark cells, and button images with their pressed state.
 */
package net.talveren.unitywebview;

import static net.talveren.unitywebview.PluginLayout.*;
import static net.talveren.unitywebview.WebViewPluginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The footer's own calls, on a footer the game made as part type 6. */
@RunWith(RobolectricTestRunner.class)
public class PluginLayoutTest {

	WebViewPlugin footer;

	@Before
	public void start() {
		new WebViewPluginTest().start();
		footer = part(6);
	}

	/**
	 * Looks the button up under PluginLayout's rootLayout, so it works for footer and menu buttons
	 * alike.
	 */
	static ImageButton button(int id) {
		return (ImageButton) rootLayout.findViewById(id);
	}

	@Test
	public void buttonsSendTheirUrls() {
		// Trace of the expected list: the first tap sends the default home URL; after
		// setFooterButtonUrl(0, …) the same button sends button=event; the two menu buttons send
		// their own fixed URLs; after resetFooterButton the home button is back to button=home.
		ImageButton home = button(PLUGIN_LAYOUT_ID_FOOTER_BUTTON_01);
		home.performClick();
		setFooterButtonUrl(0, "appcommand://button=event");
		setFooterButtonUrl(4, "appcommand://button=menu");
		home.performClick();
		button(PLUGIN_LAYOUT_ID_MENU_BUTTON_43).performClick();
		button(PLUGIN_LAYOUT_ID_MENU_BUTTON_22).performClick();
		resetFooterButton();
		home.performClick();
		assertEquals(List.of("Web.CallFromButton(appcommand://button=home)", "Web.CallFromButton(appcommand://button=event)",
				"Web.CallFromButton(appcommand://button=help)", "Web.CallFromButton(appcommand://layout=a&url=%2fdaily%2dmatch)",
				"Web.CallFromButton(appcommand://button=home)"), sent());
		// Index 4 was set above, yet after the reset nothing is kept under the button5 key.
		assertFalse(footerUrls.containsKey("button5"));
	}

	@Test
	public void fifthButtonTogglesTheMenu() {
		// While the menu is open the info marks view is hidden, and it shows again once the menu
		// closes.
		ImageButton menu = button(PLUGIN_LAYOUT_ID_FOOTER_BUTTON_05);
		View marks = rootLayout.findViewById(PLUGIN_LAYOUT_ID_INFO_VIEW);
		menu.performClick();
		openMenu();
		assertEquals(View.VISIBLE, menuLayout.getVisibility());
		assertEquals(View.INVISIBLE, marks.getVisibility());
		menu.performClick();
		closeMenu();
		assertEquals(List.of("Web.CallFromJS(Footer:menuOpen)", "Web.CallFromJS(Footer:menuClose)"), sent());
		assertEquals(View.INVISIBLE, menuLayout.getVisibility());
		assertEquals(View.VISIBLE, marks.getVisibility());

		// The game's CloseMenu, and a menu button, close the menu as well.
		menu.performClick();
		// Between the two rounds, the game's CloseMenu and a tap on a menu button each produce a
		// menuClose; the menu button also sends its own URL.
		footer.CloseMenu();
		menu.performClick();
		button(PLUGIN_LAYOUT_ID_MENU_BUTTON_11).performClick();
		assertEquals(List.of("Web.CallFromJS(Footer:menuOpen)", "Web.CallFromJS(Footer:menuClose)",
				"Web.CallFromJS(Footer:menuOpen)", "Web.CallFromJS(Footer:menuClose)",
				"Web.CallFromButton(appcommand://button=equip)"), sent());
		assertEquals(View.VISIBLE, marks.getVisibility());
	}

	@Test
	public void countsAndMarks() {
		// As in a game that targets API 24 or later, where a row keeps its cells' margins.
		ReflectionHelpers.setStaticField(View.class, "sPreserveMarginParamsInLayoutParamConversion", true);
		try {
			start();
		} finally {
			ReflectionHelpers.setStaticField(View.class, "sPreserveMarginParamsInLayoutParamConversion", false);
		}
		// Count 7 on button index 1 shows its count cell with the text 7; a count of 0 below hides
		// it again.
		setFooterButtonCount(1, 7);
		setVisibilityFooterButtonMark(2, true);
		idle();
		View count = activity.findViewById(PLUGIN_LAYOUT_ID_FOOTER_COUNT_VIEW[1]);
		View mark = activity.findViewById(PLUGIN_LAYOUT_ID_FOOTER_MARK_VIEW[2]);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("7", ((TextView) activity.findViewById(PLUGIN_LAYOUT_ID_FOOTER_COUNT_TEXT[1])).getText().toString());
		assertEquals(View.VISIBLE, mark.getVisibility());
		// The cells stand side by side in their rows, one button's width apart.
		for (View cell : List.of(count, mark)) {
			View row = (View) cell.getParent();
			// No window lays the rows out here, so each row is measured with an unspecified spec
			// of 0 and laid out at its own size before positions are read.
			row.measure(0, 0);
			row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		}
		View count0 = activity.findViewById(PLUGIN_LAYOUT_ID_FOOTER_COUNT_VIEW[0]);
		assertEquals(count0.getRight(), count.getLeft());
		// Each cell is one button wide, so the mark for index 2 starts two cell widths in; with
		// cells of 80 px that is 160.
		assertEquals(2 * activity.findViewById(PLUGIN_LAYOUT_ID_FOOTER_MARK_VIEW[0]).getWidth(), mark.getLeft());
		setFooterButtonCount(1, 0);
		setVisibilityFooterButtonMark(2, false);
		idle();
		assertEquals(View.INVISIBLE, count.getVisibility());
		assertEquals(View.INVISIBLE, mark.getVisibility());
	}

	/**
	 * Width of the bitmap behind the button's image; this expects the image to be a
	 * BitmapDrawable.
	 */
	static int width(ImageButton b) {
		return ((BitmapDrawable) b.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void buttonImages() {
		ImageButton quest = button(PLUGIN_LAYOUT_ID_FOOTER_BUTTON_03);
		// Images are scaled from a 480 base; with a base size of 720 the scale is 1.5, so the 80
		// px default text is 120 px wide and the 120 px replacement 180 px.
		float scale = getBaseSize() / 480f;
		assertEquals((int) (80 * scale), width(quest));
		setFooterButtonImage(2, "footer_subbtn_text06");
		idle();
		assertEquals((int) (120 * scale), width(quest));
		// A name with no drawable leaves the current image in place, so the width stays at the
		// replacement's 120 scaled.
		setFooterButtonImage(2, "footer_no_such_text");
		idle();
		assertEquals((int) (120 * scale), width(quest));
		resetFooterButton();
		idle();
		assertEquals((int) (80 * scale), width(quest));

		// Pressed: the "_on" background (and for footer buttons the "_on" text); released: back.
		ImageButton home = button(PLUGIN_LAYOUT_ID_FOOTER_BUTTON_01), equip = button(PLUGIN_LAYOUT_ID_MENU_BUTTON_11);
		for (ImageButton b : List.of(home, equip)) {
			View.OnTouchListener touch = shadowOf(b).getOnTouchListener();
			int normal = shadowOf(b.getBackground()).getCreatedFromResId();
			// A down event swaps in the _on background; the up event puts back the resource the
			// button had before.
			touch.onTouch(b, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			assertEquals(getDrawableId(b == home ? "footer_mainbtn_bg01_on" : "footer_subbtn_bg_on"),
					shadowOf(b.getBackground()).getCreatedFromResId());
			touch.onTouch(b, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			assertEquals(normal, shadowOf(b.getBackground()).getCreatedFromResId());
		}

		// A text with no "_on" drawable: the press keeps the text, and the tap still goes out.
		setFooterButtonImage(0, "footer_check_plate");
		idle();
		home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		assertEquals(List.of("Web.CallFromButton(appcommand://button=home)"), sent());
	}
}
