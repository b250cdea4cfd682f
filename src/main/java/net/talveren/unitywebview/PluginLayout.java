/*
 * Builds and then drives a native Android footer overlay for a Unity activity: a row of five image
 * buttons, a hidden grid of twelve menu buttons above it, badge-count cells, check-mark cells and
 * decorative images, all stacked in one transparent FrameLayout. MakeFooterLayout must run first,
 * because it fills the static fields (root, menu and info layouts, the Unity object name and the
 * URL maps) that the later static calls read. The fifth footer button gets a MenuToggleListener,
 * while the other footer buttons and every menu button get a ButtonClickListener with an
 * appcommand URL. openMenu and closeMenu swap the menu and check-mark layers and report the change
 * to Unity. Count, image and mark setters post Runnables to the UI thread of
 * UnityPlayer.currentActivity, and sizes follow a 480-wide design scaled through getBaseSize.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import jp.co.bririnix.ea.SystemInfo;

public class PluginLayout {

	/**
	 * View ids applied with setId; all are positive, so the `0 <= id` guard in setButtonImages and
	 * setButtonImagesOn passes for them, and they are distinct except for the alias below.
	 */
	public static final int PLUGIN_LAYOUT_ID_FOOTER_LAYOUT					  = 0x00010000;

	public static final int PLUGIN_LAYOUT_ID_TOP_ORNAMENT					  = 0x00020001;
	public static final int PLUGIN_LAYOUT_ID_BOTTOM_ORNAMENT				  = 0x00020002;
	public static final int PLUGIN_LAYOUT_ID_MENU_LAYOUT					  = 0x00020003;
	public static final int PLUGIN_LAYOUT_ID_BANNER_WEBVIEW					  = 0x00020004;
	/**
	 * Alias: the opening ornament id equals the menu layout id, so a lookup by either id finds
	 * menuLayout.
	 */
	public static final int PLUGIN_LAYOUT_ID_OPEN_ORNAMENT					  = PLUGIN_LAYOUT_ID_MENU_LAYOUT;

	public static final int PLUGIN_LAYOUT_ID_FOOTER_BUTTON_01				  = 0x00030001;
	public static final int PLUGIN_LAYOUT_ID_FOOTER_BUTTON_02				  = 0x00030002;
	public static final int PLUGIN_LAYOUT_ID_FOOTER_BUTTON_03				  = 0x00030003;
	public static final int PLUGIN_LAYOUT_ID_FOOTER_BUTTON_04				  = 0x00030004;
	public static final int PLUGIN_LAYOUT_ID_FOOTER_BUTTON_05				  = 0x00030005;
	
	/**
	 * Indexed by footer button position 0..4; each count TextView gets the id at its index.
	 */
	public static final int[] PLUGIN_LAYOUT_ID_FOOTER_COUNT_TEXT	= 
			{							  0x00060001
										, 0x00060002
										, 0x00060003
										, 0x00060004
										, 0x00060005
										};
	/**
	 * Ids of the count cells that hold the badge background and the count text; the cells start
	 * invisible.
	 */
	public static final int[] PLUGIN_LAYOUT_ID_FOOTER_COUNT_VIEW	= 
			{							  0x00060011
										, 0x00060012
										, 0x00060013
										, 0x00060014
										, 0x00060015
										};
	/**
	 * Ids that the check-mark cells inside infoView end up with.
	 */
	public static final int[] PLUGIN_LAYOUT_ID_FOOTER_MARK_VIEW	= 
			{							  0x00060021
										, 0x00060022
										, 0x00060023
										, 0x00060024
										, 0x00060025
										};
	
	public static final int PLUGIN_LAYOUT_ID_MENU_BUTTON_11					  = 0x00040011;
	public static final int PLUGIN_LAYOUT_ID_MENU_BUTTON_12					  = 0x00040012;
	public static final int PLUGIN_LAYOUT_ID_MENU_BUTTON_13					  = 0x00040013;
	public static final int PLUGIN_LAYOUT_ID_MENU_BUTTON_21					  = 0x00040021;
	public static final int PLUGIN_LAYOUT_ID_MENU_BUTTON_22					  = 0x00040022;
	public static final int PLUGIN_LAYOUT_ID_MENU_BUTTON_23					  = 0x00040023;
	public static final int PLUGIN_LAYOUT_ID_MENU_BUTTON_31					  = 0x00040031;
	public static final int PLUGIN_LAYOUT_ID_MENU_BUTTON_32					  = 0x00040032;
	public static final int PLUGIN_LAYOUT_ID_MENU_BUTTON_33					  = 0x00040033;
	public static final int PLUGIN_LAYOUT_ID_MENU_BUTTON_41					  = 0x00040041;
	public static final int PLUGIN_LAYOUT_ID_MENU_BUTTON_42					  = 0x00040042;
	public static final int PLUGIN_LAYOUT_ID_MENU_BUTTON_43					  = 0x00040043;
	
	public static final int PLUGIN_LAYOUT_ID_INFO_VIEW						  = 0x00060020;

	public static final int PLUGIN_LAYOUT_ID_DECO_UPPER						  = 0x00050001;

	/**
	 * Background drawable names: indexes 0..4 for the five footer buttons, index 5 shared by all
	 * twelve menu buttons; setButtonImagesOn appends "_on" to these for the pressed look.
	 */
	final static String[] FOOTER_BUTTON_IMAGE_NAMES = {
								   "footer_mainbtn_bg01"
								  ,"footer_mainbtn_bg02"
								  ,"footer_mainbtn_bg03"
								  ,"footer_mainbtn_bg04"
								  ,"footer_mainbtn_bg05"
								  ,"footer_subbtn_bg"
							  };
	/**
	 * Label drawable names: 0..4 for the footer buttons, 5..16 for the menu buttons in the order
	 * 11, 12, 13, 21 … 43, as mapped in the two switches. Not final, so entries can be reassigned
	 * at run time.
	 */
	static String[] FOOTER_BUTTON_TEXT_NAMES = {
								   "footer_mainbtn_text01"
								  ,"footer_mainbtn_text02"
								  ,"footer_mainbtn_text03"
								  ,"footer_mainbtn_text04"
								  ,"footer_mainbtn_text05"
							      ,"footer_subbtn_text01"
							      ,"footer_subbtn_text02"
							      ,"footer_subbtn_text03"
							      ,"footer_subbtn_text04"
							      ,"footer_subbtn_text_dm"
							      ,"footer_subbtn_text06"
							      ,"footer_subbtn_text_avatar"
							      ,"footer_subbtn_text_closet"
							      ,"footer_subbtn_text10"
							      ,"footer_subbtn_text07"
							      ,"footer_subbtn_text08"
							      ,"footer_subbtn_text09"
							  };

	/**
	 * Footer button ids in left-to-right order; its length of five bounds the count and mark
	 * loops, resetFooterButton and setEventLock.
	 */
	final static int[] FOOTER_BUTTON_IDS = 
		{							  PLUGIN_LAYOUT_ID_FOOTER_BUTTON_01
									, PLUGIN_LAYOUT_ID_FOOTER_BUTTON_02
									, PLUGIN_LAYOUT_ID_FOOTER_BUTTON_03
									, PLUGIN_LAYOUT_ID_FOOTER_BUTTON_04
									, PLUGIN_LAYOUT_ID_FOOTER_BUTTON_05
									};

	/**
	 * Current URL per footer key "button1".."button4"; later calls only replace keys that already
	 * exist, so "button5" never gets an entry.
	 */
	static HashMap<String, String> footerUrls = new HashMap<String, String>(); 
	/**
	 * Snapshot of footerUrls used by resetFooterButton to restore URLs; being a separate map,
	 * later edits to footerUrls do not change it.
	 */
	private static HashMap<String, String> defaultUrls = new HashMap<String, String>();

	/**
	 * GameObject name given to UnityPlayer.UnitySendMessage when the menu opens or closes; null
	 * until MakeFooterLayout runs.
	 */
	static String unityObjectName = null;

	/**
	 * Menu grid layer; its visibility is the open/closed state read by isOpenMenu, openMenu and
	 * closeMenu.
	 */
	static LinearLayout menuLayout = null;

	/**
	 * Root returned by MakeFooterLayout; setEventLock finds the footer buttons through it.
	 */
	static FrameLayout rootLayout  = null;

	/**
	 * Check-mark layer, hidden while the menu is open and shown again when it closes.
	 */
	private static LinearLayout infoView = null;

	/**
	 * Builds the whole footer tree, stores its key views in static fields and returns the root for
	 * the caller to attach. Calling it again replaces those fields and puts the built-in URLs back
	 * for button1..button4.
	 */
	@SuppressWarnings("deprecation")
	public static FrameLayout MakeFooterLayout (Activity activity, String objectName) {

		SystemInfo sys_info = new SystemInfo();
		
		float footer_width  = sys_info.getWidth();
		float scr_height	= sys_info.getHeight();
		float ad_margin		= 0f;
		float ad_height		= 0f;

		int button_width	= 0;
		int button_height	= 0;

		/* 縦横比 1.5 からのずれを余白で吸収する */
		float aspect_ratio = scr_height / footer_width;
		// Example: 480x800 gives ratio 1.667, extra height 0.1667*480 = 80, so ad_height = 40 and
		// no side margin. 600x800 gives ratio 1.333, 800/1.5 = 533, extra width 67, so ad_margin ≈
		// 33 per side. Exactly 1.5 leaves both at 0.
		if ( 1.5f < aspect_ratio ) {
			float extra_height = ( aspect_ratio - 1.5f ) * footer_width;	// これが余分な高さ
			ad_height = extra_height / 2;
		} else if ( aspect_ratio < 1.5f ) {
			float extra_width = scr_height / 1.5f;						// 余分な横幅が出ないように、強制的に1.5の母線にする
			extra_width = footer_width - extra_width;					// 余分な横幅を算出
			ad_margin = extra_width / 2;								// 左右に分散させる
		}
		// Sized from a 480-wide design where a footer button is 96x60, using the width left after
		// the side margins: 480x800 gives 96x60, while 600x800 gives 533/480*96 ≈ 106 by 66 after
		// truncation.
		button_width	= (int)(( footer_width - 2 * ad_margin ) / 480 * 96);
		button_height	= (int)(( footer_width - 2 * ad_margin ) / 480 * 60);

		LayoutParams lp;
		FrameLayout.LayoutParams flp;
		LinearLayout.LayoutParams llp2;
		LinearLayout.LayoutParams llp3;
		LinearLayout.LayoutParams llp4;

		FrameLayout root = new FrameLayout(activity);
		rootLayout = root;
		unityObjectName = objectName; 
		root.setId(PLUGIN_LAYOUT_ID_FOOTER_LAYOUT);
		// Every container here uses alpha 0, so the Unity view shows through everywhere except the
		// images.
		root.setBackgroundColor(Color.argb(0, 255, 255, 255));

		LinearLayout linearLayout0 = new LinearLayout(activity);
		linearLayout0.setBackgroundColor(Color.argb(0, 255, 255, 255));
		linearLayout0.setOrientation(LinearLayout.VERTICAL);

		menuLayout = new LinearLayout(activity);
		menuLayout.setId(PLUGIN_LAYOUT_ID_MENU_LAYOUT);
		menuLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		// The footer row gets the same horizontal ad_margin (llp3), which keeps the menu grid
		// lined up above the buttons.
		menuLayout.setPadding( (int)ad_margin, 0, (int)ad_margin, 0 );
		
		// バナー表示用 WebView
		WebView webView1 = new WebView(activity);
		// JavaScript is on and zoom off; setting a plain WebViewClient keeps page navigations
		// inside this view instead of handing them to another app.
		webView1.setId(PLUGIN_LAYOUT_ID_BANNER_WEBVIEW);
		webView1.setWebViewClient(new WebViewClient());
		WebSettings webSettings = webView1.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		FrameLayout fl = new FrameLayout(activity);
		flp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT
				, LayoutParams.WRAP_CONTENT
				, Gravity.BOTTOM );
		fl.addView(webView1, flp);
		fl.setBackgroundColor(Color.argb(0, 255, 255, 255));
		// The banner container is added with a height of 0, so it takes no vertical space in the
		// menu column.
		flp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT
				, 0
				, Gravity.BOTTOM );
		menuLayout.addView(fl, flp);
		
		//---- img buttons
		LinearLayout ll_imgbtns = new LinearLayout(activity);
		ll_imgbtns.setBackgroundColor(Color.argb(0, 255, 255, 255));
		ll_imgbtns.setOrientation(LinearLayout.VERTICAL);
		
		// One weighted params object shared by every menu button; weight 1 splits each row evenly
		// among its three buttons.
		LinearLayout.LayoutParams llp00 = new LinearLayout.LayoutParams(	LayoutParams.WRAP_CONTENT
											, LayoutParams.WRAP_CONTENT
											, 1 );
		LinearLayout lw01 = new LinearLayout(activity);
		lw01.setBackgroundColor(Color.argb(0, 255, 255, 255));
		lw01.setOrientation(LinearLayout.HORIZONTAL);
		// Menu buttons go through createButton, so they get FIT_CENTER scaling and their
		// appcommand URL as click target.
		ImageButton iw01 = createButton( PLUGIN_LAYOUT_ID_MENU_BUTTON_11
										, activity
										, "appcommand://button=equip", null );
		ImageButton iw02 = createButton( PLUGIN_LAYOUT_ID_MENU_BUTTON_12
										, activity
										, "appcommand://button=buildup", null );
		ImageButton iw03 = createButton( PLUGIN_LAYOUT_ID_MENU_BUTTON_13
										, activity
										, "appcommand://button=shop", null );
		lw01.addView(iw01, llp00);
		lw01.addView(iw02, llp00);
		lw01.addView(iw03, llp00);
		ll_imgbtns.addView(lw01, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ));

		LinearLayout lw02 = new LinearLayout(activity);
		lw02.setBackgroundColor(Color.argb(0, 255, 255, 255));
		lw02.setOrientation(LinearLayout.HORIZONTAL);
		ImageButton iw04 = createButton( PLUGIN_LAYOUT_ID_MENU_BUTTON_21
										, activity
										, "appcommand://button=party", null );
		ImageButton iw05 = createButton( PLUGIN_LAYOUT_ID_MENU_BUTTON_22
										, activity
										, "appcommand://layout=a&url=%2fdaily%2dmatch", null );
		ImageButton iw06 = createButton( PLUGIN_LAYOUT_ID_MENU_BUTTON_23
										, activity
										, "appcommand://button=collection", null );
		lw02.addView(iw04, llp00);
		lw02.addView(iw05, llp00);
		lw02.addView(iw06, llp00);
		ll_imgbtns.addView(lw02, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ));

		LinearLayout lw03 = new LinearLayout(activity);
		lw03.setBackgroundColor(Color.argb(0, 255, 255, 255));
		lw03.setOrientation(LinearLayout.HORIZONTAL);
		ImageButton iw07 = createButton( PLUGIN_LAYOUT_ID_MENU_BUTTON_31
										, activity
										, "appcommand://page=avatar-equip", null );
		ImageButton iw08 = createButton( PLUGIN_LAYOUT_ID_MENU_BUTTON_32
										, activity
										, "appcommand://page=avatar-closet", null );
		ImageButton iw09 = createButton( PLUGIN_LAYOUT_ID_MENU_BUTTON_33
										, activity
										, "appcommand://button=job", null );
		lw03.addView(iw07, llp00);
		lw03.addView(iw08, llp00);
		lw03.addView(iw09, llp00);
		ll_imgbtns.addView(lw03, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ));

		LinearLayout lw04 = new LinearLayout(activity);
		lw04.setBackgroundColor(Color.argb(0, 255, 255, 255));
		lw04.setOrientation(LinearLayout.HORIZONTAL);
		ImageButton iw10 = createButton( PLUGIN_LAYOUT_ID_MENU_BUTTON_41
										, activity
										, "appcommand://button=commentlist", null );
		ImageButton iw11 = createButton( PLUGIN_LAYOUT_ID_MENU_BUTTON_42
										, activity
										, "appcommand://button=setting", null );
		ImageButton iw12 = createButton( PLUGIN_LAYOUT_ID_MENU_BUTTON_43
										, activity
										, "appcommand://button=help", null );
		lw04.addView(iw10, llp00);
		lw04.addView(iw11, llp00);
		lw04.addView(iw12, llp00);
		ll_imgbtns.addView(lw04, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ));
		
		menuLayout.addView(ll_imgbtns, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ));
		linearLayout0.addView(menuLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ));
		// The menu is hidden but still laid out. The footer buttons below
		// it therefore keep their position when the menu opens or closes.
		menuLayout.setVisibility(View.INVISIBLE);

		//---- LinearLayout arr for footer buttons
		LinearLayout ll_btns = new LinearLayout(activity);
		ll_btns.setBackgroundColor(Color.argb(0, 255, 255, 255));
		ll_btns.setOrientation(LinearLayout.HORIZONTAL);

		// Weight 1 with WRAP_CONTENT width shares the row width among the five footer buttons,
		// each fixed at button_height tall.
		llp2 = new LinearLayout.LayoutParams(	LayoutParams.WRAP_CONTENT
											, button_height
											, 1 );

		ImageButton ibutton1	= createButtonWithScale( PLUGIN_LAYOUT_ID_FOOTER_BUTTON_01
												, activity
												, "appcommand://button=home"
												, "button1"
												, null );
		ImageButton ibutton2	= createButtonWithScale( PLUGIN_LAYOUT_ID_FOOTER_BUTTON_02
				, activity
				, "appcommand://button=guild"
				, "button2"
				, null );
		ImageButton ibutton3	= createButtonWithScale( PLUGIN_LAYOUT_ID_FOOTER_BUTTON_03
				, activity
				, "appcommand://button=quest"
				, "button3"
				, null );
		ImageButton ibutton4	= createButtonWithScale( PLUGIN_LAYOUT_ID_FOOTER_BUTTON_04
				, activity
				, "appcommand://button=gacha"
				, "button4"
				, null );
		// With no URL, createButtonWithScale attaches no ButtonClickListener here; the menu toggle
		// listener is set a few lines below instead.
		ImageButton ibutton5	= createButtonWithScale( PLUGIN_LAYOUT_ID_FOOTER_BUTTON_05
				, activity
				, null
				, null
				, null );
		// Keys match the buttonKey values passed for the first four buttons above.
		footerUrls.put("button1", "appcommand://button=home");
		footerUrls.put("button2", "appcommand://button=guild");
		footerUrls.put("button3", "appcommand://button=quest");
		footerUrls.put("button4", "appcommand://button=gacha");
		// Copied after all four puts so resetFooterButton can restore exactly these URLs.
		defaultUrls = new HashMap<String, String>(footerUrls);
		ibutton5.setOnClickListener(new MenuToggleListener());

		ll_btns.addView(ibutton1, llp2);
		ll_btns.addView(ibutton2, llp2);
		ll_btns.addView(ibutton3, llp2);
		ll_btns.addView(ibutton4, llp2);
		ll_btns.addView(ibutton5, llp2);
		llp3 = new LinearLayout.LayoutParams(	LayoutParams.MATCH_PARENT
												, LayoutParams.WRAP_CONTENT );
		// The bottom margin lifts the row by ad_height on tall screens and the side margins center
		// it in the 1.5-ratio area; the count, decoration, line and mark layers reuse these
		// margins to stay aligned.
		llp3.setMargins((int)ad_margin, 0, (int)ad_margin, (int)ad_height);
		linearLayout0.addView(ll_btns, llp3);

		lp = new LinearLayout.LayoutParams(	LayoutParams.MATCH_PARENT
								, LayoutParams.WRAP_CONTENT
								, Gravity.BOTTOM );
		root.addView(linearLayout0, lp);

		//---- footer button counts
		LinearLayout ll_cnt = new LinearLayout(activity);
		ll_cnt.setOrientation(LinearLayout.HORIZONTAL);

		// Scale against the 480 design width: a base of 480 gives 1.0 and a 26x26 count label, a
		// base of 720 gives 1.5 and 39x39.
		float scale = getBaseSize() / 480f;
		int fcnt_width = (int)( 26*( scale) );
		int fcnt_height = (int)( 26*( scale) );

		for ( int i = 0; i < FOOTER_BUTTON_IDS.length; i++ ) {
			flp = new FrameLayout.LayoutParams(		button_width
													, button_height );
			// The cells sit side by side in the row, so only the first one takes the offset that
			// puts each count fcnt_width to the right of its button.
			flp.setMargins(( i == 0 ? fcnt_width : 0 )
					, 0
					, 0
					, button_height );
			FrameLayout fput = new FrameLayout(activity);
			fput.setId(PLUGIN_LAYOUT_ID_FOOTER_COUNT_VIEW[i]);
			// Badge background at 0.7 of its intrinsic size times the base scale, pinned to the
			// cell's top-right corner.
			float ilw = getBaseSize() / 480f * 0.7f;
			float ilh = ilw;
			ImageView ic = createImageView(activity, "footer_cnt_bg", ilw, ilh, Gravity.TOP|Gravity.RIGHT);
			fput.addView(ic);
			LinearLayout l4 = new LinearLayout(activity);
			llp4 = new LinearLayout.LayoutParams(	fcnt_width
					, fcnt_height );
			// These 32-pixel margins are fixed pixels and do not scale with the screen.
			llp4.setMargins( 32, 0, 0, 32 );
			TextView t = new TextView(activity);
			t.setText("");
			// A 9sp white label, empty until a count is set.
			t.setTextSize(9.0f);
			t.setTextColor( Color.WHITE );
			t.setGravity( Gravity.CENTER );
			t.setId(PLUGIN_LAYOUT_ID_FOOTER_COUNT_TEXT[i]);
			l4.setGravity( Gravity.RIGHT|Gravity.TOP );
			l4.addView(t, llp4);
			fput.addView(l4);
			ll_cnt.addView(fput, flp);
			// Cells start hidden; setFooterButtonCount hands later changes for cell no to
			// FooterCountUpdater.
			fput.setVisibility(View.INVISIBLE);
		}
		// The layer is as wide as the full screen width and anchored to the bottom with the footer
		// row's margins.
		FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(	(int)footer_width
				, LayoutParams.WRAP_CONTENT
				, Gravity.BOTTOM );
		lp4.setMargins((int)ad_margin, 0, (int)ad_margin, (int)ad_height);
		root.addView(ll_cnt, lp4);

		//---- footer deco
		FrameLayout fdeco = new FrameLayout(activity);
		fdeco.setBackgroundColor(Color.argb(0, 255, 255, 255));

		// Corner decorations at their intrinsic size (factor 1).
		fdeco.addView(createImageView(activity, "footer_deco_bottom_left", 1f, 1f, Gravity.BOTTOM|Gravity.LEFT));
		fdeco.addView(createImageView(activity, "footer_deco_bottom_right", 1f, 1f, Gravity.BOTTOM|Gravity.RIGHT));
		FrameLayout.LayoutParams lp5 = new FrameLayout.LayoutParams(	(int)footer_width
				, LayoutParams.WRAP_CONTENT
				, Gravity.BOTTOM );
		lp5.setMargins((int)ad_margin, 0, (int)ad_margin, (int)ad_height);
		root.addView(fdeco, lp5);

		//---- footer line
		FrameLayout fland = new FrameLayout(activity);
		fland.setBackgroundColor(Color.argb(0, 255, 255, 255));
		// The line image is stretched horizontally by footer_width/480 and pinned to the top of a
		// layer 28 pixels taller than a button, so it sits 28 pixels above the top of the footer
		// buttons.
		fland.addView(createImageView(activity, "footer_line_android", footer_width/480f, 1f, Gravity.TOP|Gravity.CENTER_HORIZONTAL));
		fland.setId(PLUGIN_LAYOUT_ID_DECO_UPPER);
		fland.bringToFront();
		FrameLayout.LayoutParams lp6 = new FrameLayout.LayoutParams(	(int)footer_width
				, button_height + 28
				, Gravity.BOTTOM );
		lp6.setMargins((int)ad_margin, 0, (int)ad_margin, (int)ad_height);
		root.addView(fland, lp6);

		//---- チェックマーク表示
		infoView = new LinearLayout(activity);
		infoView.setBackgroundColor(Color.argb(0, 255, 255, 255));
		infoView.setOrientation(LinearLayout.HORIZONTAL);

		float mark_top_offset_ratio = 20f;
		// Example: an 800-pixel-high screen gives 800/640*20 = 25 pixels of extra lift for the
		// mark row.
		int mark_bottom = (int)(( scr_height / 640f ) * mark_top_offset_ratio);
		for ( int i = 0; i < FOOTER_BUTTON_IDS.length; i++ ) {
			flp = new FrameLayout.LayoutParams(		button_width
					, button_height );
			// The cells sit side by side in the row, so each lands over its button unshifted.
			flp.setMargins(0, 0, 0, button_height);
			FrameLayout fput = new FrameLayout(activity);
			// Replaced a few lines below by the mark id, which is the id the cell keeps.
			fput.setId(PLUGIN_LAYOUT_ID_FOOTER_COUNT_VIEW[i]);
			// Check plate at 0.75 of its intrinsic size times the base scale, centered at the top
			// of the cell.
			float mark_scale = getBaseSize() / 480f * 0.75f;
			ImageView im = createImageView(activity, "footer_check_plate", mark_scale, mark_scale, Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			fput.addView(im);
			fput.setId(PLUGIN_LAYOUT_ID_FOOTER_MARK_VIEW[i]);
			fput.setVisibility(View.INVISIBLE);
			infoView.addView(fput, flp);
		}
		infoView.bringToFront();
		infoView.setId(PLUGIN_LAYOUT_ID_INFO_VIEW);
		flp = new FrameLayout.LayoutParams(		(int)footer_width
				, LayoutParams.WRAP_CONTENT
				, Gravity.BOTTOM );
		// Adding mark_bottom to the usual bottom margin places the marks mark_bottom pixels higher
		// than the count row.
		flp.setMargins((int)ad_margin, 0, (int)ad_margin, (int)ad_height + mark_bottom );
		// Added last, so FrameLayout draws it above all other layers.
		root.addView(infoView, flp);

		return root;

	}

	/**
	 * Used for menu buttons: always FIT_CENTER, and null is passed on as the key whatever
	 * buttonKey holds.
	 */
	private static ImageButton createButton(int id, Activity activity, String alternative, String buttonKey) {
		return createButtonWithScale( id, activity, alternative, null, ScaleType.FIT_CENTER );
	}
	
	/**
	 * The id must be set before setButtonImages, which chooses drawables by switching on getId().
	 * A null scale keeps the ImageButton's default scale type. Every button gets a
	 * FooterButtonTouchListener; a click listener is added only when alternative is non-null.
	 */
	private static ImageButton createButtonWithScale(int id, Activity activity, String alternative, String buttonKey, ScaleType scale) {
		ImageButton ibtn	= new ImageButton(activity);
		ibtn.setId(id);
		if ( scale != null ) {
			ibtn.setScaleType(scale);
		}
		setButtonImages( ibtn );
		ibtn.setOnTouchListener(new FooterButtonTouchListener());
		if ( alternative != null ) {
			ibtn.setOnClickListener(new ButtonClickListener(buttonKey, alternative));
		}
		return ibtn;
	}
	
	/**
	 * Looks up the drawable by name in this package and sizes the view from its intrinsic size
	 * times w and h, so a 100x40 drawable with w = h = 0.75 becomes 75x30. An unknown name makes
	 * getIdentifier return 0, and getDrawable then throws Resources.NotFoundException. FIT_XY
	 * stretches the image to exactly these params, whose gravity applies because every caller adds
	 * the view to a FrameLayout.
	 */
	private static ImageView createImageView(Activity activity, String name, float w,		float h, int gravity) {
		ImageView v = new ImageView(activity);
		Resources res = activity.getResources();
		int res_id = res.getIdentifier(name, "drawable", activity.getPackageName());
		Drawable d0 = res.getDrawable(res_id);
		v.setImageResource(res_id);
		v.bringToFront();
		v.setScaleType(ScaleType.FIT_XY);
		v.setLayoutParams(new FrameLayout.LayoutParams((int)(d0.getIntrinsicWidth()	* w)
				, (int)(d0.getIntrinsicHeight() * h)
				, gravity));
		return v;
	}

	// "_on" 付きの画像に切り替える (メニューボタンの文字画像はそのまま)
	static void setButtonImagesOn( ImageButton btn ) {
		// Same id-to-name map as setButtonImages, but textOn is cleared in each menu case so only
		// footer labels get the suffix. Each drawable is applied only when getIdentifier finds it
		// (res_id > 0), so a missing "_on" variant leaves the current image in place.
		boolean textOn = true;
		int id = btn.getId();
		if ( 0 <= id ) {
			String img = null;
			String txt = null;
			switch( id ) {
			case PLUGIN_LAYOUT_ID_FOOTER_BUTTON_01:
				img = FOOTER_BUTTON_IMAGE_NAMES[0];
				txt = FOOTER_BUTTON_TEXT_NAMES[0];
				break;
			case PLUGIN_LAYOUT_ID_FOOTER_BUTTON_02:
				img = FOOTER_BUTTON_IMAGE_NAMES[1];
				txt = FOOTER_BUTTON_TEXT_NAMES[1];
				break;
			case PLUGIN_LAYOUT_ID_FOOTER_BUTTON_03:
				img = FOOTER_BUTTON_IMAGE_NAMES[2];
				txt = FOOTER_BUTTON_TEXT_NAMES[2];
				break;
			case PLUGIN_LAYOUT_ID_FOOTER_BUTTON_04:
				img = FOOTER_BUTTON_IMAGE_NAMES[3];
				txt = FOOTER_BUTTON_TEXT_NAMES[3];
				break;
			case PLUGIN_LAYOUT_ID_FOOTER_BUTTON_05:
				img = FOOTER_BUTTON_IMAGE_NAMES[4];
				txt = FOOTER_BUTTON_TEXT_NAMES[4];
				break;
				
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_11:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[5];
				textOn = false;
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_12:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[6];
				textOn = false;
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_13:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[7];
				textOn = false;
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_21:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[8];
				textOn = false;
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_22:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[9];
				textOn = false;
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_23:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[10];
				textOn = false;
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_31:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[11];
				textOn = false;
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_32:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[12];
				textOn = false;
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_33:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[13];
				textOn = false;
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_41:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[14];
				textOn = false;
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_42:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[15];
				textOn = false;
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_43:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[16];
				textOn = false;
				break;
			}
			
			String imgOn = img + "_on";
			if ( textOn ) {
				txt = txt + "_on";
			}
			int res_id;
			res_id = getDrawableId(imgOn);
			if ( 0 < res_id ) {
				btn.setBackgroundResource(res_id);
			}
			res_id = getDrawableId(txt);
			if ( 0 < res_id ) {
				float scale = getBaseSize() / 480f;
				setButtonBitmap( btn, res_id, scale );
			}
		}
	}
	
	/**
	 * Resolves a drawable name in the current Unity activity's package; 0 means not found, and
	 * every caller checks for a positive id before using it.
	 */
	static int getDrawableId(String name) {
		Activity activity = UnityPlayer.currentActivity;
		return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
	}
	
	/**
	 * Decoding with inTargetDensity set to DENSITY_DEFAULT (160) normalizes the source to mdpi
	 * pixels whatever the device density, and the result is then scaled by scale: a 96x60 mdpi
	 * label with scale 1.5 becomes 144x90. It is redrawn with anti-aliasing and filtering into a
	 * new ARGB_8888 bitmap that becomes the button image, and the decoded source is recycled
	 * because only the copy is kept.
	 */
	static void setButtonBitmap(ImageButton button, int res_id, float scale) {
		Resources res = UnityPlayer.currentActivity.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
		Bitmap img0 = BitmapFactory.decodeResource(res, res_id, options );
		int src_w = img0.getWidth();
		int src_h = img0.getHeight();
		int dst_w = (int)(src_w * scale);
		int dst_h = (int)(src_h * scale);
		Bitmap bmp = Bitmap.createBitmap(dst_w, dst_h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		Rect srcRect = new Rect(0,0,src_w,src_h);
		RectF dstRect = new RectF(0,0,dst_w,dst_h);
		canvas.drawBitmap( img0, srcRect, dstRect, paint );
		button.setImageBitmap( bmp );
		img0.recycle();
	}
	
	/**
	 * Gives a button its normal look, with the background from FOOTER_BUTTON_IMAGE_NAMES and the
	 * label bitmap from FOOTER_BUTTON_TEXT_NAMES chosen by view id. createButtonWithScale calls it
	 * at creation; setButtonImagesOn is the pressed counterpart with the same mapping.
	 */
	static void setButtonImages( ImageButton btn ) {
		int id = btn.getId();
		if ( 0 <= id ) {
			String img = null;
			String txt = null;
			switch( id ) {
			case PLUGIN_LAYOUT_ID_FOOTER_BUTTON_01:
				img = FOOTER_BUTTON_IMAGE_NAMES[0];
				txt = FOOTER_BUTTON_TEXT_NAMES[0];
				break;
			case PLUGIN_LAYOUT_ID_FOOTER_BUTTON_02:
				img = FOOTER_BUTTON_IMAGE_NAMES[1];
				txt = FOOTER_BUTTON_TEXT_NAMES[1];
				break;
			case PLUGIN_LAYOUT_ID_FOOTER_BUTTON_03:
				img = FOOTER_BUTTON_IMAGE_NAMES[2];
				txt = FOOTER_BUTTON_TEXT_NAMES[2];
				break;
			case PLUGIN_LAYOUT_ID_FOOTER_BUTTON_04:
				img = FOOTER_BUTTON_IMAGE_NAMES[3];
				txt = FOOTER_BUTTON_TEXT_NAMES[3];
				break;
			case PLUGIN_LAYOUT_ID_FOOTER_BUTTON_05:
				img = FOOTER_BUTTON_IMAGE_NAMES[4];
				txt = FOOTER_BUTTON_TEXT_NAMES[4];
				break;
				
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_11:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[5];
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_12:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[6];
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_13:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[7];
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_21:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[8];
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_22:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[9];
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_23:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[10];
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_31:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[11];
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_32:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[12];
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_33:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[13];
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_41:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[14];
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_42:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[15];
				break;
			case PLUGIN_LAYOUT_ID_MENU_BUTTON_43:
				img = FOOTER_BUTTON_IMAGE_NAMES[5];
				txt = FOOTER_BUTTON_TEXT_NAMES[16];
				break;
			}
			
			int res_id;
			res_id = getDrawableId(img);
			if ( 0 < res_id ) {
				btn.setBackgroundResource(res_id);
			}
			res_id = getDrawableId(txt);
			if ( 0 < res_id ) {
				// The label uses the same base/480 factor as the layout, so labels grow and shrink
				// with the buttons.
				float scale = getBaseSize() / 480f;
				setButtonBitmap( btn, res_id, scale );
			}
				
		}
	}

	//------------------------------------------------------------------------
	// アプリ側から呼び出される関数群
	//------------------------------------------------------------------------
	public static void closeMenu() {
		// Requires MakeFooterLayout to have run, since menuLayout is read without a null check. It
		// acts only on an open menu, so repeated calls send a single Footer:menuClose. Holding
		// WebViewPlugin.lockObject serializes the send with other code that locks the same object.
		if ( menuLayout.getVisibility() == View.VISIBLE ) {
			menuLayout.setVisibility(View.INVISIBLE);
			setVisibilityInfoView(true);
			synchronized(WebViewPlugin.lockObject) {
				UnityPlayer.UnitySendMessage(unityObjectName, "CallFromJS", "Footer:menuClose");
			}
		}
	}
	
	/**
	 * Width of the 1.5-ratio design area: the full width on tall screens, height/1.5 on wider
	 * ones, so 480x800 gives 480 and 600x800 gives 533. It equals footer_width - 2*ad_margin in
	 * MakeFooterLayout, and dividing it by 480 gives the image scale factor.
	 */
	static int getBaseSize() {
		SystemInfo si = new SystemInfo();
		float width = si.getWidth();
		float height = si.getHeight();
		if ( (height / width) < 1.5f ) {
			return (int)(height/1.5f);
		} else {
			return (int)width;
		}
	}
	
	public static boolean isOpenMenu() {
		// INVISIBLE counts as closed; only VISIBLE means open.
		return ( menuLayout.getVisibility() == View.VISIBLE ); 
	}
	
	public static void openMenu() {
		// Mirror of closeMenu: shows the grid, hides the check marks and sends Footer:menuOpen
		// only when the state actually changes.
		if ( menuLayout.getVisibility() != View.VISIBLE ) {
			menuLayout.setVisibility(View.VISIBLE);
			setVisibilityInfoView(false);
			synchronized(WebViewPlugin.lockObject) {
				UnityPlayer.UnitySendMessage(unityObjectName, "CallFromJS", "Footer:menuOpen");
			}
		}
	}

	/**
	 * Restores the five footer labels, the URLs of button1..button4, and hides all marks. Labels
	 * are built with %02d, so i = 0 gives "footer_mainbtn_text01", matching
	 * FOOTER_BUTTON_TEXT_NAMES[0..4]. The URL loop stops at fmax-1 because only four keys exist.
	 * Label and mark changes are posted to the UI thread and take effect after this returns.
	 */
	public static void resetFooterButton() {
		final int fmax = FOOTER_BUTTON_IDS.length;
		for ( int i = 0; i < fmax; i++ ) {
			setFooterButtonImage(i, String.format("footer_mainbtn_text%02d", (i+1)));
		}
		for ( int i = 0; i < (fmax-1); i++ ) {
			String key = "button" + String.valueOf((i+1));
			if ( footerUrls.containsKey(key) ) {
				String url = defaultUrls.get(key);
				footerUrls.put(key, url);
			}
		}
		for ( int i = 0; i < PLUGIN_LAYOUT_ID_FOOTER_MARK_VIEW.length; i++ ) {
			setVisibilityFooterButtonMark( i, false );
		}
	}
	
	/**
	 * f = true disables the five footer buttons, dims them to alpha 102 of 255 (40%) and closes an
	 * open menu; f = false re-enables them at full alpha. Needs rootLayout from MakeFooterLayout,
	 * and the menu buttons are left as they are.
	 */
	static public void setEventLock(boolean f) {
		for ( int i = 0; i < FOOTER_BUTTON_IDS.length; i++ ) {
			ImageView v = (ImageView)rootLayout.findViewById(FOOTER_BUTTON_IDS[i]);
			v.setEnabled(!f);
			if ( f )
				v.setAlpha(102);
			else
				v.setAlpha(255);
		}
		if ( f ) {
			closeMenu();
		}
	}
	
	static public void setFooterButtonCount(int no, int val)
	{
		// no must be below five, the number of count cells; the update itself runs later on the UI
		// thread.
		if ( no < PLUGIN_LAYOUT_ID_FOOTER_COUNT_VIEW.length ) {
			Activity activity = UnityPlayer.currentActivity;
			activity.runOnUiThread(new FooterCountUpdater(activity, no, val));
		}
	}

	/**
	 * No range check here; the index and drawable name go straight to FooterButtonImageSetter on
	 * the UI thread.
	 */
	static public void setFooterButtonImage( int no, String val ) {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new FooterButtonImageSetter(no, val));
	}

	static public void setFooterButtonUrl(int no, String url) {
		// no is 0-based, so no = 0 edits "button1". Keys not already present are ignored, so no =
		// 4 ("button5") changes nothing. The change applies at once, not through the UI thread.
		String key = "button" + String.valueOf((no+1));
		if ( footerUrls.containsKey(key) ) {
			footerUrls.put(key, url);
		}
	}

	static public void setVisibilityFooterButtonMark(int no, boolean f) {
		// Indexes of five or more are ignored; the visibility change is posted to the UI thread.
		if ( no < PLUGIN_LAYOUT_ID_FOOTER_MARK_VIEW.length ) {
			Activity activity = UnityPlayer.currentActivity;
			activity.runOnUiThread(new FooterMarkVisibilityUpdater(activity, no, f));
		}
	}

	public static void setVisibilityInfoView(boolean f) {
		// Does nothing before MakeFooterLayout has created infoView. INVISIBLE rather than GONE
		// keeps the mark row's layout space.
		if ( infoView != null ) {
			if ( f ) {
				infoView.setVisibility(View.VISIBLE);
			} else {
				infoView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
