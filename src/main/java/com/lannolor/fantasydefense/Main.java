/*
 * Hosts the game's Android activity and builds native menu screens over the game canvas. Game code
 * calls the static show and hide methods, which only pack their arguments into a Bundle under a
 * marker key and post it to a Handler. The Handler, created in onCreate on the main thread, picks
 * one branch by the first marker key it finds and builds or toggles views there. The menu's
 * buttons drive the game back through gm.getWrapperController() with tab IDs or numeric command
 * codes. Static fields hold the shared views, the tab array and the per-list selection flags, so
 * the handler and the click listeners see the same state.
 */
package com.lannolor.fantasydefense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.tapjoy.TapjoyConnect;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.system.log.Logger;
import com.lannolor.wrapper.ButtonControl;
import com.lannolor.wrapper.TabControl;
import com.lannolor.wrapper.WCommand;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.microedition.lcdui.Image;

/**
 * initApp, mainCanvas, context, getAppProperty and the engine switches used in initialize are not
 * declared here and come from the superclass; this subclass adds the views stacked over the
 * canvas.
 */
public class Main extends com.lannolor.agave.Main {

	/**
	 * Values for changeView: paired with PHONE_INPUT they show or hide the phone field, paired
	 * with NICK_INPUT the nickname field; the handler ignores any other value under those keys.
	 */
	public static final int HIDE_PHONE_INPUT = 0x00;
	public static final int SHOW_PHONE_INPUT = 0x01;
	public static final int HIDE_NICK_INPUT = 0x02;
	public static final int SHOW_NICK_INPUT = 0x03;

	/**
	 * Bundle keys the handler tests first; the phone key's text is "nextView", so a message built
	 * with that literal also toggles the phone field.
	 */
	public static final String PHONE_INPUT = "nextView";
	public static final String NICK_INPUT = "nickView";

	/**
	 * Frame-rate cap handed to setMaxFps in initialize.
	 */
	private static final int MAX_FPS = 16;

	/**
	 * Created in initPhoneInput and kept static so the handler, showPhoneInput and hidePhoneInput
	 * work on the same field; its hint comes from the numberFieldLabel message.
	 */
	public static EditText phoneNumberField;
	public static LinearLayout phoneNumberLayout;

	/**
	 * Built by initNickInput and placed in nickLayout; showNickInput refills it from
	 * gm.getNickName() each time it is shown.
	 */
	public static EditText nickEditText;
	public static LinearLayout nickLayout;

	private FrameLayout mainLayout;

	/**
	 * Inflated from main_layout in initPhoneInput and stacked over the canvas; each screen branch
	 * of the handler ends by making it visible, and hide_menu makes it invisible again.
	 */
	public static FrameLayout mainMenuLayout;
	/**
	 * Looked up and given listeners only in assignButtonHandlers, which runs when the create_tabs
	 * message is handled; until then they are null, so resetButtons and the main_menu branch need
	 * create_tabs to have been processed first.
	 */
	public static Button menuButton1;
	public static Button menuButton2;
	public static Button menuButton3;
	public static Button menuButton4;
	public static Button menuButton5;
	/**
	 * Shown at full size on the main menu and collapsed to zero height on every other screen; its
	 * click either reopens the stored operators dialog or switches to menuTabs[0].
	 */
	public static LinearLayout playButton;
	public static ImageButton navButtonHome;
	public static ImageButton navButtonPrev;
	public static ImageButton navButtonNext;

	/**
	 * Obtained in initPhoneInput from the static context; every inflate in the handler and in the
	 * list adapters uses it.
	 */
	public static LayoutInflater inflater;

	public static Image titleImg;

	/**
	 * One flag per entry of the current list or operators menu, recreated each time such a menu is
	 * shown. A click sets its position true and the whole array goes out with command 101, so
	 * earlier clicks in the same menu stay true: in a three-row list, clicking row 2 then row 0
	 * sends [false, false, true] and then [true, false, true].
	 */
	public static boolean[] selectedTab;

	/**
	 * Created once in initPhoneInput and reused by the progress_bar branch; every handled message
	 * first hides it.
	 */
	public static ProgressDialog progressDialog;

	/**
	 * Null until onCreate assigns it; each static sender calls mHandler.obtainMessage(), so
	 * calling any of them earlier throws a NullPointerException.
	 */
	private static Handler mHandler = null;
	private static final Logger log = Logger.getLogger("Main");

	private Facebook facebook;

	/**
	 * Set by createTabs; index 0 is the tab the play button opens and indices 1 to 5 label and
	 * drive the five menu buttons, so the array needs at least six entries.
	 */
	public static TabControl[] menuTabs;

	/**
	 * Created in initialize; every listener reaches the wrapper controller and the GameTemplate
	 * through it.
	 */
	private GameLogic gm;

	/**
	 * The last operators dialog built by the handler; the play button reopens it while no currency
	 * is chosen, and does nothing while it is still null.
	 */
	private AlertDialog alertOperators;

	/**
	 * Empties content_view, puts a freshly inflated scroll_view into it and returns that view's
	 * scroll_content layout, so callers add their boxes to a scrollable area that replaces
	 * whatever screen was there. content_view is looked up on the activity, so it is found only
	 * after initPhoneInput has added mainMenuLayout.
	 */
	private LinearLayout wrapWithScrollView() {
		LinearLayout contentView = (LinearLayout) findViewById(R.id.content_view);
		contentView.removeAllViews();

		ScrollView sv = (ScrollView) inflater.inflate(R.layout.scroll_view,
				null);
		LinearLayout contentBoxes = (LinearLayout) sv
				.findViewById(R.id.scroll_content);

		contentView.addView(sv);

		return contentBoxes;
	}

	/**
	 * Stores the tabs before posting create_tabs, so the handler reads the new array when it sets
	 * the button labels and attaches listeners.
	 */
	public static void createTabs(TabControl[] tabs) {
		Main.menuTabs = tabs;

		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("create_tabs", "");
		msg.setData(b);
		mHandler.sendMessage(msg);

	}

	/**
	 * Maps the IDs 1, 2, 5, 6 and 7 to menu icon drawables; any other value, for example 3, leaves
	 * the result at -1.
	 */
	private static int getResID(int i) {
		int resId = -1;
		switch (i) {
		case 1:
			resId = R.drawable.m_news_64x47;
			break;
		case 2:
			resId = R.drawable.m_leaderboard_64x47;
			break;
		case 5:
			resId = R.drawable.m_control_64x47;
			break;
		case 6:
			resId = R.drawable.m_moregames_64x47;
			break;
		case 7:
			resId = R.drawable.m_social_64x47;
			break;
		}

		return resId;
	}

	/**
	 * Posts profile_menu. The handler reads labels[0..3], initialValues[0..2] plus an optional
	 * initialValues[3], params[0..3] and wcs[0], so the arrays need at least those lengths.
	 */
	public static void showProfileMenu(String title, String[] labels,
			String[] initialValues, int[] fieldTypes, WCommand[] wcommands,
			String[] params) {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("profile_menu", "");
		b.putString("title", title);
		b.putStringArray("labels", labels);
		b.putStringArray("initialValues", initialValues);
		b.putStringArray("params", params);
		b.putIntArray("fieldTypes", fieldTypes);
		// WCommand arrays travel through putSerializable and are cast back to WCommand[] by the
		// handler.
		b.putSerializable("wcs", wcommands);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * Posts main_menu; titles and posts are paired by index, one content box per title, so posts
	 * needs at least as many entries as titles.
	 */
	public static void showMainMenu(String[] titles, ButtonControl[] posts,
			WCommand[] wcs) {

		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("main_menu", "");
		b.putStringArray("titles", titles);
		b.putSerializable("posts", posts);
		b.putSerializable("wcs", wcs);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * Posts hide_menu, which makes the whole menu overlay invisible so the game canvas underneath
	 * shows.
	 */
	public static void hideWrapperMenu() {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("hide_menu", "");
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * forceView chooses between two screens for the same data: operators_menu, a non-cancelable
	 * dialog listing the labels, or list_menu, a ListView in the menu's content area. Only the
	 * list_menu branch uses bitmaps.
	 */
	public static void showListMenu(String title, Bitmap[] bitmaps,
			String[] labels, boolean forceView, WCommand[] wcs) {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		if (forceView) {
			b.putString("operators_menu", "");
		} else {
			b.putString("list_menu", "");
		}
		b.putString("title", title);
		b.putStringArray("labels", labels);
		b.putSerializable("bitmaps", bitmaps);
		b.putSerializable("wcs", wcs);

		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * The spinner shown by this message stays up until the next message of any kind reaches the
	 * handler, which hides the dialog before looking at the message.
	 */
	public static void showProgressBar(String title) {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("progress_bar", "");
		b.putString("title", title);

		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * Posts recommend_menu. The bundle also carries a numberFieldLabel key, but the handler tests
	 * recommend_menu first, so this builds the recommend screen instead of only changing the phone
	 * field's hint.
	 */
	public static void showRecommendMenu(String title,
			String numberFieldLabel, String smsText, WCommand[] wcs, String param) {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("recommend_menu", "");
		b.putString("title", title);
		b.putString("numberFieldLabel", numberFieldLabel);
		b.putString("smsText", smsText);
		b.putString("param", param);
		b.putSerializable("wcs", wcs);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * The single ButtonControl is wrapped in a one-element array so it goes through
	 * putSerializable like the other controls.
	 */
	public static void showTextMenu(String title, ButtonControl bc,
			WCommand[] wcs) {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("text_menu", "");
		b.putString("title", title);
		b.putSerializable("bc", new ButtonControl[] { bc });
		b.putSerializable("wcs", wcs);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * The handler builds one row per entry of ranks, so scores and nicknames need at least as many
	 * entries as ranks.
	 */
	public static void showLeaderboards(String title, int size, String[] ranks,
			String[] nicknames, String[] scores, WCommand[] wcs) {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("leaderboard_menu", "");
		b.putString("title", title);
		b.putInt("size", size);
		b.putStringArray("ranks", ranks);
		b.putStringArray("nicknames", nicknames);
		b.putStringArray("scores", scores);
		b.putSerializable("wcs", wcs);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * Posts show_popup; wcs[0] labels and handles the positive button, and a second entry, if any,
	 * adds a negative button.
	 */
	public static void showPopup(String title, String text, WCommand[] wcs) {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("show_popup", "");
		b.putString("title", title);
		b.putString("text", text);
		b.putSerializable("wcs", wcs);

		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * Posts sms_popup: a message dialog with a single button that only closes it.
	 */
	public static void showSmsSentPopup(String text, String buttonLabel) {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("sms_popup", "");
		b.putString("buttonlabel", buttonLabel);
		b.putString("text", text);

		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * Puts all five menu buttons back to the normal background; callers then mark at most one as
	 * active.
	 */
	private void resetButtons() {
		menuButton1.setBackgroundResource(R.drawable.menubutton_states_normal);
		menuButton2.setBackgroundResource(R.drawable.menubutton_states_normal);
		menuButton3.setBackgroundResource(R.drawable.menubutton_states_normal);
		menuButton4.setBackgroundResource(R.drawable.menubutton_states_normal);
		menuButton5.setBackgroundResource(R.drawable.menubutton_states_normal);
	}

	/**
	 * Attaches click listeners to the navigation buttons, the play button and the five menu
	 * buttons. It also looks up the menu buttons with findViewById, so it must run after
	 * mainMenuLayout is in the activity's view tree; the handler calls it from the create_tabs
	 * branch.
	 */
	public void assignButtonHandlers() {
		navButtonHome.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log.d("HOME_BUTTON", "HOME_BUTTON");
				// The home button passes -1 as the tab ID.
				gm.getWrapperController().switchTab(-1);
			}
		});
		navButtonPrev.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log.d("PREV_BUTTON", "PREV_BUTTON");
				// Prev sends command 105 and Next sends 104; the leaderboard and text screens show
				// these buttons only when gm.findCommand reports the same code.
				gm.getWrapperController().menuAction(105);
			}
		});
		navButtonNext.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log.d("NEXT_BUTTON", "NEXT_BUTTON");
				gm.getWrapperController().menuAction(104);
			}
		});
		playButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log.d("PLAY_BUTTON", "PLAY_BUTTON");

				// A null currency keeps the player on the menu and reopens the operators dialog
				// instead of switching to the play tab.
				if (gm.getWrapperController().getCurrency() == null) {
					Log.d("PLAY_BUTTON", "Operator not chosen");
					if (alertOperators != null) {
						alertOperators.show();
					}
				} else {
					gm.getWrapperController().switchTab(menuTabs[0].getID());
				}
			}
		});

		menuButton1 = (Button) findViewById(R.id.main_menu_button_1);
		if (menuButton1 == null) {
			System.out.println("menuButton1 == null");
		}
		menuButton1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log.d("BUTTON1", "BUTTON1");
				// Each menu button clears every highlight before marking itself, so only one looks
				// active; button n switches to menuTabs[n].
				resetButtons();
				menuButton1
						.setBackgroundResource(R.drawable.menubutton_states_active);
				gm.getWrapperController().switchTab(menuTabs[1].getID());
			}
		});
		menuButton2 = (Button) findViewById(R.id.main_menu_button_2);
		menuButton2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log.d("BUTTON2", "BUTTON2");
				resetButtons();
				menuButton2
						.setBackgroundResource(R.drawable.menubutton_states_active);
				gm.getWrapperController().switchTab(menuTabs[2].getID());
			}
		});
		menuButton3 = (Button) findViewById(R.id.main_menu_button_3);
		menuButton3.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log.d("BUTTON3", "BUTTON3");
				resetButtons();
				menuButton3
						.setBackgroundResource(R.drawable.menubutton_states_active);
				gm.getWrapperController().switchTab(menuTabs[3].getID());
			}
		});
		menuButton4 = (Button) findViewById(R.id.main_menu_button_4);
		menuButton4.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log.d("BUTTON4", "BUTTON4");
				resetButtons();
				menuButton4
						.setBackgroundResource(R.drawable.menubutton_states_active);
				gm.getWrapperController().switchTab(menuTabs[4].getID());
			}
		});
		menuButton5 = (Button) findViewById(R.id.main_menu_button_5);
		menuButton5.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log.d("BUTTON5", "BUTTON5");
				resetButtons();
				menuButton5
						.setBackgroundResource(R.drawable.menubutton_states_active);
				gm.getWrapperController().switchTab(menuTabs[5].getID());
			}
		});
	}

	/**
	 * Opens the feed dialog with the prepared bundle after authorization succeeds, and every
	 * outcome hands control back to the GameTemplate. When the player won and the text window is
	 * on the achievements screen, a completed post or Facebook error moves to the score screen;
	 * when it is on the score screen, a dialog error or cancel moves to the achievements screen;
	 * every other case calls finishFacebookScreens.
	 */
	private void publishStream(Bundle b, final Activity a) {
		facebook.dialog(a, "feed", b, new Facebook.DialogListener() {
			public void onComplete(Bundle bundle) {
				System.out.println("PUBLISH COMPLETE: " + bundle.toString());
				if (GameTemplate._textWindowState == GameTemplate.TEXT_FACEBOOK_ACHIV) {
					if (GameTemplate.playerWon) {
						((GameTemplate) gm.getGameTemplate())
								.showFbScoreScreen();
						// Returning here skips finishFacebookScreens, so the next screen continues
						// the sequence.
						return;
					}
				}
				((GameTemplate) gm.getGameTemplate()).finishFacebookScreens();
			}

			public void onFacebookError(FacebookError fe) {
				System.out.println("PUBLISH FB ERROR: " + fe.toString());
				if (GameTemplate._textWindowState == GameTemplate.TEXT_FACEBOOK_ACHIV) {
					if (GameTemplate.playerWon) {
						((GameTemplate) gm.getGameTemplate())
								.showFbScoreScreen();
						return;
					}
				}

				((GameTemplate) gm.getGameTemplate()).finishFacebookScreens();
			}

			public void onError(DialogError de) {
				System.out.println("PUBLISH ERROR: " + de.toString());
				if (GameTemplate._textWindowState == GameTemplate.TEXT_FACEBOOK_SCORE) {
					if (GameTemplate.playerWon) {
						((GameTemplate) gm.getGameTemplate())
								.showFbAchievementsScreen();
						return;
					}
				}

				((GameTemplate) gm.getGameTemplate()).finishFacebookScreens();
			}

			public void onCancel() {
				System.out.println("PUBLISH CANCEL");
				if (GameTemplate._textWindowState == GameTemplate.TEXT_FACEBOOK_SCORE) {
					if (GameTemplate.playerWon) {
						((GameTemplate) gm.getGameTemplate())
								.showFbAchievementsScreen();
						return;
					}
				}

				((GameTemplate) gm.getGameTemplate()).finishFacebookScreens();
			}
		});
	}

	/**
	 * Keeps only non-null, non-empty values, and adds name, caption and description only when
	 * appUrl is non-empty. For example, an empty appUrl with urlName "Game" and a picture gives a
	 * bundle with just the marker and picture. The handler removes the marker before the bundle
	 * becomes the feed dialog's parameters.
	 */
	public static void publishStream(String appUrl, String urlName,
			String urlCaption, String urlDescription, String pictureUrl) {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("publish_stream", "");

		if (pictureUrl != null && pictureUrl.length() > 0) {
			b.putString("picture", pictureUrl);
		}

		if (appUrl != null && appUrl.length() > 0) {
			b.putString("link", appUrl);

			if (urlName != null && urlName.length() > 0) {
				b.putString("name", urlName);
			}
			if (urlCaption != null && urlCaption.length() > 0) {
				b.putString("caption", urlCaption);
			}
			if (urlDescription != null && urlDescription.length() > 0) {
				b.putString("description", urlDescription);
			}
		}
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * Every activity result is handed to facebook.authorizeCallback, through which the authorize
	 * flow started in the publish_stream branch receives its result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("ACTIVITY RESULT: requestCode: " + requestCode
				+ "; resultCode: " + resultCode);
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Posts the value under a caller-chosen key: changeView(NICK_INPUT, SHOW_NICK_INPUT) shows the
	 * nickname field, and changeView(PHONE_INPUT, HIDE_PHONE_INPUT) hides and clears the phone
	 * field.
	 */
	public static void changeView(String nextViewKey, int nextViewValue) {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt(nextViewKey, nextViewValue);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	public static void setTexts(String[] labels, String[] initialValues,
			int[] fieldTypes) {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putStringArray("labels", labels);
		b.putStringArray("initialValues", initialValues);
		b.putIntArray("fieldTypes", fieldTypes);
		msg.setData(b);
		mHandler.sendMessage(msg);
		// Reading labels[0] here throws when labels is null or empty.
		Log.d("setTexts", "labels" + labels[0]);
	}

	/**
	 * Posts only the numberFieldLabel key, which the handler's last branch turns into the phone
	 * field's hint.
	 */
	public static void numberFieldLabel(String numberFieldLabel) {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("numberFieldLabel", numberFieldLabel);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	public static void setTitle(String title) {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("title", title);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * Reads defaults from the app properties, creates the GameLogic and configures the engine
	 * through the superclass switches.
	 */
	@Override
	protected void initialize() {

		log.debug("initialize game");
		String ver = getAppProperty("MIDlet-Version");
		if (ver != null) {
			log.debug("JAD: MIDlet-Version: " + ver);
			GameLogic.version = ver;
		}

		// Sound-Volume-Percentage is clamped to 10..90: "5" gives 10, "95" gives 90, "60" stays
		// 60; text that does not parse, or a missing property, gives 50.
		String stringVolume = getAppProperty("Sound-Volume-Percentage");
		if (stringVolume != null) {
			log.debug("JAD: Sound-Volume-Percentage: " + stringVolume);
			try {
				int volume = Integer.parseInt(stringVolume.toLowerCase());
				if (volume <= 10) {
					volume = 10;
				} else if (volume >= 90) {
					volume = 90;
				}
				GameLogic.defaultVolume = volume;
			} catch (Exception e) {
				GameLogic.defaultVolume = 50;
				e.printStackTrace();
			}
		} else {
			GameLogic.defaultVolume = 50;
		}

		// Vibration is on for "on" in any letter case or for "1"; any other value turns it off,
		// and a missing property leaves it on.
		String stringVibra = getAppProperty("Vibration");
		if (stringVibra != null) {
			log.debug("JAD: Vibration: " + stringVibra);
			boolean vibra = false;
			if (stringVibra.toLowerCase().compareTo("on") == 0
					|| stringVibra.equals("1")) {
				vibra = true;
			}
			GameLogic.defaultVibraSupport = vibra;
		} else {
			GameLogic.defaultVibraSupport = true;
		}
		setImageType(IMAGE_ANDROID);
		// gm must exist before initApp receives it; all listeners reach the game through it.
		gm = new GameLogic();
		try {
			// If initApp throws ClassNotFoundException, none of the engine switches below run and
			// only the stack trace is printed.
			initApp(gm, SURFACE_VIEW);
			setKeyBack(true);
			setKeyClear(false);
			setMaxFps(MAX_FPS);
			useLandscapeMode(false);
			useTouchScreen(true);
			useExtendedKeyboard(false);
			useCommands(false);
			useServiceRepaints(true);
			useManualInterrupts(false, 0L);
			useBackBuffer(false);
			setDefaultKeyCodes();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void deinitialize() {
	}

	private void setDefaultKeyCodes() {
	}

	/**
	 * Builds the view stack, then installs the Handler every static sender posts to. The Handler
	 * is created here on the main thread, so its messages run there and may touch views.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mainLayout must exist before initPhoneInput, which sets it as the content view and
		// stacks the children into it.
		mainLayout = new FrameLayout(this);
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

		initPhoneInput();

		// Start the Tapjoy session
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(),
				"YOUR_TAPJOY_APP_ID",
				"YOUR_TAPJOY_SECRET_KEY");

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				System.out.println("handleMessage()");

				// Any message closes a showing spinner, whether or not its branch does anything
				// else.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.hide();
				}

				// Branches are tried in this order and only the first matching marker key runs, so
				// a bundle carrying several known keys is handled by the earliest one.
				if (msg.getData().containsKey(NICK_INPUT)) {
					int nickView = msg.getData().getInt(NICK_INPUT);
					if (nickView == HIDE_NICK_INPUT) {
						hideNickInput();
					} else if (nickView == SHOW_NICK_INPUT) {
						showNickInput();
					}
				} else if (msg.getData().containsKey(PHONE_INPUT)) {
					int phoneView = msg.getData().getInt(PHONE_INPUT);
					if (phoneView == HIDE_PHONE_INPUT) {
						hidePhoneInput();
					} else if (phoneView == SHOW_PHONE_INPUT) {
						showPhoneInput();
					}
				} else if (msg.getData().containsKey("hide_menu")) {
					mainMenuLayout.setVisibility(View.INVISIBLE);
				} else if (msg.getData().containsKey("create_tabs")) {
					// Labels come from menuTabs[1..5], stored by createTabs before it posted;
					// assignButtonHandlers then wires the same indices.
					Button tabButton1 = (Button) mainMenuLayout
							.findViewById(R.id.main_menu_button_1);
					tabButton1.setText(menuTabs[1].getLabel());
					Button tabButton2 = (Button) mainMenuLayout
							.findViewById(R.id.main_menu_button_2);
					tabButton2.setText(menuTabs[2].getLabel());
					Button tabButton3 = (Button) mainMenuLayout
							.findViewById(R.id.main_menu_button_3);
					tabButton3.setText(menuTabs[3].getLabel());
					Button tabButton4 = (Button) mainMenuLayout
							.findViewById(R.id.main_menu_button_4);
					tabButton4.setText(menuTabs[4].getLabel());
					Button tabButton5 = (Button) mainMenuLayout
							.findViewById(R.id.main_menu_button_5);
					tabButton5.setText(menuTabs[5].getLabel());
					assignButtonHandlers();
				} else if (msg.getData().containsKey("main_menu")) {
					// The main menu belongs to no menu button, so every highlight is cleared.
					resetButtons();
					System.out.println("setContentView(main_layout)");

					String[] titles = msg.getData().getStringArray("titles");
					ButtonControl[] bcs = (ButtonControl[]) msg.getData()
							.getSerializable("posts");

					// Main menu boxes go into a fresh scroll area that replaces the previous
					// screen.
					LinearLayout contentBoxes = wrapWithScrollView();

					if (titles != null) {
						for (int i = 0; i < titles.length; i++) {
							LinearLayout content = (LinearLayout) inflater
									.inflate(R.layout.main_content_box, null);
							TextView titleText = (TextView) content
									.findViewById(R.id.content_box_title);
							titleText.setText(titles[i]);

							TextView bodyText = (TextView) content
									.findViewById(R.id.content_box_text);
							bodyText.setText(bcs[i].getText());

							ImageView imageView = (ImageView) content
									.findViewById(R.id.content_box_image);

							// A box without an image gets zero margins around its image view and
							// hides it, so no margin gap is added; an INVISIBLE view still keeps
							// its own size.
							if (bcs[i].getImgBase64() != null) {
								imageView.setImageBitmap(GameLogic
										.getImageFromString(
												bcs[i].getImgBase64())
										.getBitmap());
								imageView.setVisibility(View.VISIBLE);
							} else {
								LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView
										.getLayoutParams();
								lp.setMargins(0, 0, 0, 0);
								imageView.setVisibility(View.INVISIBLE);

							}

							ImageButton moreButton = (ImageButton) content
									.findViewById(R.id.content_box_more);

							// The first box's more button opens menuTabs[2]; every later box opens
							// menuTabs[3].
							if (i == 0) {
								moreButton
										.setOnClickListener(new View.OnClickListener() {

											public void onClick(View v) {
												gm.getWrapperController()
														.switchTab(
																menuTabs[2]
																		.getID());
											}
										});
							} else {
								moreButton
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												gm.getWrapperController()
														.switchTab(
																menuTabs[3]
																		.getID());
											}
										});
							}

							contentBoxes.addView(content);
						}
					}
					// The main menu is the only screen that shows the play button at full size and
					// hides all three navigation buttons.
					playButton.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
					playButton.setVisibility(View.VISIBLE);

					navButtonHome.setVisibility(View.INVISIBLE);
					navButtonNext.setVisibility(View.INVISIBLE);
					navButtonPrev.setVisibility(View.INVISIBLE);
					mainMenuLayout.setVisibility(View.VISIBLE);
				} else if (msg.getData().containsKey("list_menu")) {
					System.out.println("setContentView(list_menu)");
					String title = msg.getData().getString("title");
					String[] labels = msg.getData().getStringArray("labels");
					Bitmap[] bitmaps = (Bitmap[]) msg.getData()
							.getSerializable("bitmaps");

					selectedTab = new boolean[labels.length];

					List<ListMenuButton> lb = new ArrayList<ListMenuButton>();
					// Each row pairs a label with the bitmap at the same index; with no bitmaps
					// array every row has no image.
					for (int i = 0; i < labels.length; i++) {
						lb.add(new ListMenuButton(labels != null ? labels[i]
								: null, bitmaps != null ? bitmaps[i] : null));
					}

					LinearLayout listLayout = (LinearLayout) inflater.inflate(
							R.layout.menu_list, null);

					TextView titleView = ((TextView) listLayout
							.findViewById(R.id.list_menu_title));
					titleView.setText(title);

					ListView lv = (ListView) listLayout
							.findViewById(R.id.list_menu_content);

					lv.setAdapter(new ArrayAdapter<ListMenuButton>(
							Main.context, R.layout.menu_list_button, lb) {
						// A new button is inflated for every row and convertView is not reused;
						// each click marks its position in selectedTab and sends command 101 with
						// the whole array.
						public View getView(final int position,
								View convertView, ViewGroup parent) {
							Button button = (Button) inflater.inflate(
									R.layout.menu_list_button, null);
							ListMenuButton lmb = getItem(position);
							button.setText(lmb.label);

							// With an image, the bitmap sits left of the text, and the negative
							// drawable padding of -50 pulls the text back toward the icon.
							if (lmb.image != null) {
								button.setCompoundDrawablesWithIntrinsicBounds(
										new BitmapDrawable(lmb.image), null,
										null, null);
								button.setPadding(10, 10, 0, 10);
								button.setCompoundDrawablePadding(-50);
							}
							button.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									System.out.println("BUTTON #" + position);
									selectedTab[position] = true;
									gm.getWrapperController().menuAction(
											101,
											selectedTab);
								}
							});
							return button;
						}
					});

					// The ListView scrolls on its own, so the list goes straight into content_view
					// without the scroll wrapper.
					LinearLayout contentBoxes = (LinearLayout) findViewById(R.id.content_view);
					contentBoxes.removeAllViews();
					contentBoxes.addView(listLayout);

					// Every screen other than the main menu collapses the play button to zero
					// height, hides it and shows the home button.
					playButton.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 0));
					playButton.setVisibility(View.INVISIBLE);

					navButtonHome.setVisibility(View.VISIBLE);
					navButtonNext.setVisibility(View.INVISIBLE);
					navButtonPrev.setVisibility(View.INVISIBLE);

					mainMenuLayout.setVisibility(View.VISIBLE);
				} else if (msg.getData().containsKey("progress_bar")) {
					System.out.println("setContentView(progress_bar)");
					String title = msg.getData().getString("title");

					// Relies on the dialog created in initPhoneInput; it cannot be cancelled by
					// the user and stays up until the next message.
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(title);
					progressDialog.setCancelable(false);
					progressDialog.show();
				} else if (msg.getData().containsKey("leaderboard_menu")) {
					System.out.println("leaderboard_menu");
					String title = msg.getData().getString("title");
					msg.getData().getInt("size");

					String[] ranks = (String[]) msg.getData()
							.getStringArray("ranks");
					String[] scores = (String[]) msg.getData().getStringArray(
							"scores");
					String[] nicknames = (String[]) msg.getData()
							.getStringArray("nicknames");

					List<LeaderboardRow> lb = new ArrayList<LeaderboardRow>();
					// Rows are counted by ranks; each row keeps rank, score and nickname, which
					// getView writes into the position, name and score columns.
					for (int i = 0; i < ranks.length; i++) {
						lb.add(new LeaderboardRow(ranks[i], scores[i],
								nicknames[i]));
					}

					LinearLayout listLayout = (LinearLayout) inflater.inflate(
							R.layout.menu_list, null);

					TextView titleView = ((TextView) listLayout
							.findViewById(R.id.list_menu_title));
					titleView.setText(title);

					ListView lv = (ListView) listLayout
							.findViewById(R.id.list_menu_content);

					lv.setAdapter(new ArrayAdapter<LeaderboardRow>(
							Main.context, R.layout.menu_leaderboard_row, lb) {
						public View getView(int position, View convertView,
								ViewGroup parent) {
							LinearLayout row = (LinearLayout) inflater.inflate(
									R.layout.menu_leaderboard_row, null);
							LeaderboardRow lr = getItem(position);

							TextView positionView = (TextView) row
									.findViewById(R.id.leaderboard_position);
							positionView.setText(lr.rank);

							TextView nameView = (TextView) row
									.findViewById(R.id.leaderboard_name);
							nameView.setText(lr.nickname);

							TextView scoreView = (TextView) row
									.findViewById(R.id.leaderboard_score);
							scoreView.setText(lr.score);

							return row;
						}
					});

					LinearLayout contentBoxes = (LinearLayout) findViewById(R.id.content_view);
					contentBoxes.removeAllViews();
					contentBoxes.addView(listLayout);

					playButton.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 0));
					playButton.setVisibility(View.INVISIBLE);

					navButtonHome.setVisibility(View.VISIBLE);
					// Next and prev appear only when the game currently offers commands 104 and
					// 105.
					if (gm.findCommand(104)) {
						navButtonNext.setVisibility(View.VISIBLE);
					} else {
						navButtonNext.setVisibility(View.INVISIBLE);
					}
					if (gm.findCommand(105)) {
						navButtonPrev.setVisibility(View.VISIBLE);
					} else {
						navButtonPrev.setVisibility(View.INVISIBLE);
					}

					mainMenuLayout.setVisibility(View.VISIBLE);
				} else if (msg.getData().containsKey("profile_menu")) {
					System.out.println("setContentView(profile_menu)");
					String title = msg.getData().getString("title");
					String[] labels = msg.getData().getStringArray("labels");
					final String[] initialValues = msg.getData()
							.getStringArray("initialValues");
					final String[] params = msg.getData().getStringArray(
							"params");
					final WCommand[] wcs = (WCommand[]) msg.getData()
							.getSerializable("wcs");

					final LinearLayout recommendLayout = (LinearLayout) inflater
							.inflate(R.layout.menu_profile, null);

					TextView titleView = ((TextView) recommendLayout
							.findViewById(R.id.profile_title));
					titleView.setText(title);

					TextView mailTitle = ((TextView) recommendLayout
							.findViewById(R.id.profile_input_mail_title));
					// labels[0..2] head the mail, password and nick fields, and labels[3] is the
					// newsletter checkbox text.
					mailTitle.setText(labels[0]);

					TextView passTitle = ((TextView) recommendLayout
							.findViewById(R.id.profile_input_pass_title));
					passTitle.setText(labels[1]);

					TextView nickTitle = ((TextView) recommendLayout
							.findViewById(R.id.profile_input_nick_title));
					nickTitle.setText(labels[2]);

					final EditText mailInput = ((EditText) recommendLayout
							.findViewById(R.id.profile_input_mail));
					final EditText passInput = ((EditText) recommendLayout
							.findViewById(R.id.profile_input_pass));
					final EditText nickInput = ((EditText) recommendLayout
							.findViewById(R.id.profile_input_nick));
					final CheckBox checkbox = (CheckBox) recommendLayout
							.findViewById(R.id.profile_checkbox_newsletter);

					mailInput.setText(initialValues[0]);
					passInput.setText(initialValues[1]);
					nickInput.setText(initialValues[2]);

					checkbox.setText(labels[3]);
					// The newsletter flag is the fourth value, after mail, password and nick
					checkbox.setChecked(initialValues.length > 3
							&& String.valueOf(true).equals(initialValues[3]));

					Button button = (Button) recommendLayout
							.findViewById(R.id.profile_send);
					button.setText(wcs[0].name);
					// Sending requires all three fields to be non-empty, otherwise the click does
					// nothing. The map links params[0..2] to the fields' Editable contents, not
					// Strings, and params[3] to "true" or "false" from the checkbox, and goes out
					// under the command ID wcs[0].id.
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							System.out.println("BUTTON Register");
							if (mailInput != null
									&& mailInput.getText() != null
									&& mailInput.getText().length() > 0
									&& passInput != null
									&& passInput.getText() != null
									&& passInput.getText().length() > 0
									&& nickInput != null
									&& nickInput.getText() != null
									&& nickInput.getText().length() > 0) {
								Hashtable h = new Hashtable();
								h.put(params[0], mailInput.getText());
								h.put(params[1], passInput.getText());
								h.put(params[2], nickInput.getText());
								h.put(params[3],
										String.valueOf(checkbox.isChecked()));
								gm.getWrapperController().menuAction(wcs[0].id,
										h);
							}
						}
					});

					LinearLayout contentBoxes = wrapWithScrollView();
					contentBoxes.addView(recommendLayout);

					playButton.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 0));
					playButton.setVisibility(View.INVISIBLE);

					navButtonHome.setVisibility(View.VISIBLE);
					navButtonNext.setVisibility(View.INVISIBLE);
					navButtonPrev.setVisibility(View.INVISIBLE);

					mainMenuLayout.setVisibility(View.VISIBLE);
				} else if (msg.getData().containsKey("recommend_menu")) {
					System.out.println("setContentView(recommend_menu)");
					String title = msg.getData().getString("title");
					String numberFieldLabel = msg.getData().getString(
							"numberFieldLabel");
					String smsText = msg.getData().getString("smsText");
					WCommand[] wcs = (WCommand[]) msg.getData()
							.getSerializable("wcs");
					final String param = msg.getData().getString("param");

					LinearLayout recommendLayout = (LinearLayout) inflater
							.inflate(R.layout.menu_recommend, null);

					TextView titleView = ((TextView) recommendLayout
							.findViewById(R.id.recommend_title));
					titleView.setText(title);

					TextView smsTextView = ((TextView) recommendLayout
							.findViewById(R.id.recommend_text));
					smsTextView.setText(smsText);

					TextView numberLabelView = ((TextView) recommendLayout
							.findViewById(R.id.recommend_input_title));
					numberLabelView.setText(numberFieldLabel);

					final EditText editText = ((EditText) recommendLayout
							.findViewById(R.id.recommend_sms_number));

					Button button = (Button) recommendLayout
							.findViewById(R.id.recommend_send);
					// wcs[0] only supplies the label; the click always sends command 107 with
					// param mapped to the number field's Editable, without checking for empty
					// input.
					button.setText(wcs[0].name);
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Hashtable h = new Hashtable();
							h.put(param, editText.getText());
							gm.getWrapperController().menuAction(
									107, h);
						}
					});

					LinearLayout contentBoxes = wrapWithScrollView();
					contentBoxes.addView(recommendLayout);

					playButton.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 0));
					playButton.setVisibility(View.INVISIBLE);

					navButtonNext.setVisibility(View.INVISIBLE);
					navButtonPrev.setVisibility(View.INVISIBLE);
					navButtonHome.setVisibility(View.VISIBLE);

					mainMenuLayout.setVisibility(View.VISIBLE);
				} else if (msg.getData().containsKey("text_menu")) {
					System.out.println("setContentView(text_menu)");
					String title = msg.getData().getString("title");
					ButtonControl[] bc = (ButtonControl[]) msg.getData()
							.getSerializable("bc");

					LinearLayout contentBoxes = wrapWithScrollView();

					// With a null title nothing is added to the scroll area, but the navigation
					// buttons are still updated.
					if (title != null) {
						LinearLayout content = (LinearLayout) inflater.inflate(
								R.layout.main_content_box, null);
						TextView titleText = (TextView) content
								.findViewById(R.id.content_box_title);
						titleText.setText(title);

						TextView bodyText = (TextView) content
								.findViewById(R.id.content_box_text);
						bodyText.setText(bc[0].getText());

						ImageView imageView = (ImageView) content
								.findViewById(R.id.content_box_image);
						if (bc[0].getImgBase64() != null) {
							imageView.setImageBitmap(GameLogic
									.getImageFromString(bc[0].getImgBase64())
									.getBitmap());
							imageView.setVisibility(View.VISIBLE);
						} else {
							imageView.setVisibility(View.INVISIBLE);
						}

						ImageButton moreButton = (ImageButton) content
								.findViewById(R.id.content_box_more);
						// The more button appears only for a URL that has non-whitespace text, and
						// it sends command 106.
						if (bc[0].getUrl() != null
								&& bc[0].getUrl().trim().length() > 0) {
							moreButton.setVisibility(View.VISIBLE);
							moreButton
									.setOnClickListener(new View.OnClickListener() {

										public void onClick(View v) {
											gm.getWrapperController()
													.menuAction(106);
										}
									});
						} else {
							moreButton.setVisibility(View.INVISIBLE);
						}

						contentBoxes.addView(content);
					}

					playButton.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 0));
					playButton.setVisibility(View.INVISIBLE);
					navButtonHome.setVisibility(View.VISIBLE);

					navButtonHome.setVisibility(View.VISIBLE);
					if (gm.findCommand(104)) {
						navButtonNext.setVisibility(View.VISIBLE);
					} else {
						navButtonNext.setVisibility(View.INVISIBLE);
					}
					if (gm.findCommand(105)) {
						navButtonPrev.setVisibility(View.VISIBLE);
					} else {
						navButtonPrev.setVisibility(View.INVISIBLE);
					}
					mainMenuLayout.setVisibility(View.VISIBLE);
				} else if (msg.getData().containsKey("show_popup")) {
					System.out.println("setContentView(show_alert)");
					String text = msg.getData().getString("text");
					final WCommand[] wcs = (WCommand[]) msg.getData()
							.getSerializable("wcs");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Main.context);

					// The dialog cannot be dismissed with back, so the user must pick a button;
					// the positive one runs wcs[0].id.
					builder.setMessage(text)
							.setCancelable(false)
							.setPositiveButton(wcs[0].name,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											System.out.println("ON_CLICK: "
													+ id);
											gm.getWrapperController()
													.menuAction(wcs[0].id);
										}
									});
					// A second command adds a negative button that runs wcs[1].id and then cancels
					// the dialog.
					if (wcs.length > 1) {
						builder.setNegativeButton(wcs[1].name,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										System.out.println("ON_CLICK: " + id);
										gm.getWrapperController().menuAction(
												wcs[1].id);
										dialog.cancel();
									}
								});
					}
					AlertDialog alert = builder.create();
					alert.show();
				} else if (msg.getData().containsKey("sms_popup")) {
					System.out.println("setContentView(sms_popup)");
					String text = msg.getData().getString("text");
					String buttonLabel = msg.getData().getString("buttonlabel");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Main.context);

					// The single button only closes the dialog and sends no command to the game.
					builder.setMessage(text)
							.setCancelable(false)
							.setNegativeButton(buttonLabel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											System.out.println("ON_CLICK: "
													+ id);
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				} else if (msg.getData().containsKey("operators_menu")) {
					System.out.println("setContentView(operators_menu)");
					final String title = msg.getData().getString("title");
					String[] labels = msg.getData().getStringArray("labels");
					selectedTab = new boolean[labels.length];
					final WCommand[] wcs = (WCommand[]) msg.getData()
							.getSerializable("wcs");

					final AlertDialog.Builder builder = new AlertDialog.Builder(
							Main.context);
					// Picking an item marks it in selectedTab and sends command 101; the dialog is
					// not cancelable.
					builder.setTitle(title)
							.setItems(labels,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int item) {
											selectedTab[item] = true;
											gm.getWrapperController()
													.menuAction(
															101,
															selectedTab);
										}
									}).setCancelable(false);

					// The negative button, labelled from wcs[1], is added only when the game
					// offers command 103, and it sends 103.
					if (gm.findCommand(103)) {
						builder.setNegativeButton(wcs[1].name,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										System.out.println("ON_CLICK: " + id);
										gm.getWrapperController().menuAction(
												103);
										dialog.cancel();
									}
								});
					}

					AlertDialog alert = builder.create();
					alert.show();

					// Kept so the play button can show the same dialog again while no currency is
					// chosen.
					alertOperators = alert;
				} else if (msg.getData().containsKey("publish_stream")) {

					// Removing the marker leaves only the feed fields in b, which publishStream
					// posts once the publish_stream permission is granted. Authorization errors
					// and cancels only print, so that path advances no GameTemplate screen.
					final Bundle b = msg.getData();
					b.remove("publish_stream");
					facebook.authorize(Main.this,
							new String[] { "publish_stream" },
							new Facebook.DialogListener() {
								public void onComplete(Bundle bundle) {
									System.out.println("AUTH COMPLETE: "
											+ bundle.toString());
									publishStream(b, Main.this);
								}

								public void onFacebookError(FacebookError fe) {
									System.out.println("AUTH FB ERROR: "
											+ fe.toString());
								}

								public void onError(DialogError de) {
									System.out.println("AUTH ERROR: "
											+ de.toString());
								}

								public void onCancel() {
									System.out.println("AUTH CANCEL");
								}
							});
				} else if (msg.getData().containsKey("numberFieldLabel")) {
					// Reached only when no earlier marker key is present, as with messages from
					// numberFieldLabel(String).
					phoneNumberField.setHint(msg.getData().getString(
							"numberFieldLabel"));
				}
			}
		};
		// versionName from the package manager is stored as GameLogic.version; if the package is
		// not found, the exception is ignored and the earlier value stays.
		try {
			GameLogic.version = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Stacks the FrameLayout: the canvas at the bottom, then an empty logon layout, the phone
	 * field, the menu overlay and the nickname field on top, since later FrameLayout children draw
	 * over earlier ones. It also creates the shared inflater and progress dialog and looks up the
	 * play and navigation buttons.
	 */
	private void initPhoneInput() {
		final LinearLayout logonLayout = new LinearLayout(this);
		setContentView(mainLayout);

		phoneNumberField = new EditText(this);
		phoneNumberLayout = new LinearLayout(this);
		phoneNumberField.setText("");
		phoneNumberField.setWidth(320);
		phoneNumberField.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneNumberField.setVisibility(View.INVISIBLE);
		// The phone field sits 86 pixels from the top and is 320 pixels wide, fixed values unlike
		// the nickname field's screen-relative sizes.
		phoneNumberLayout.setPadding(0, 86, 0, 0);
		phoneNumberLayout.addView(phoneNumberField);
		// Starts the field hidden and empty.
		hidePhoneInput();

		mainLayout.addView(mainCanvas);
		mainLayout.addView(logonLayout);
		mainLayout.addView(phoneNumberLayout);

		// Menu
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainMenuLayout = (FrameLayout) inflater.inflate(R.layout.main_layout,
				null);
		playButton = (LinearLayout) mainMenuLayout
				.findViewById(R.id.play_button);

		navButtonHome = (ImageButton) mainMenuLayout
				.findViewById(R.id.navigation_home);
		navButtonNext = (ImageButton) mainMenuLayout
				.findViewById(R.id.navigation_right);
		navButtonPrev = (ImageButton) mainMenuLayout
				.findViewById(R.id.navigation_left);

		// The menu overlay stays hidden until the first screen message arrives.
		mainMenuLayout.setVisibility(View.INVISIBLE);
		progressDialog = new ProgressDialog(Main.context);

		mainLayout.addView(mainMenuLayout);

		nickLayout = initNickInput();
		mainLayout.addView(nickLayout);

		setContentView(mainLayout);
	}

	/**
	 * Centres a field limited to 20 characters, 3/5 of MainLogic.width wide, with a fifth of the
	 * width as padding on each side; for a width of 480 that gives 96 pixels on each side and a
	 * 288-pixel field.
	 */
	private LinearLayout initNickInput() {
		LinearLayout nickLayoutResult;

		nickLayoutResult = new LinearLayout(this);

		nickEditText = new EditText(this);
		nickEditText.setText("");
		int leftPadding = MainLogic.width / 5;

		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(20);
		nickEditText.setFilters(FilterArray);
		nickEditText.setWidth(MainLogic.width * 3 / 5);

		nickEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		nickEditText.setVisibility(View.INVISIBLE);

		nickLayoutResult.setPadding(leftPadding, getNickEditTextVMargin(),
				leftPadding, 0);

		nickLayoutResult.addView(nickEditText);

		return nickLayoutResult;
	}

	/**
	 * Half the height minus a seventh, in integer division: for a height of 800 that is 400 - 114
	 * = 286.
	 */
	public static int getNickEditTextVMargin() {
		return MainLogic.height / 2 - MainLogic.height / 7;
	}

	/**
	 * Leaves any earlier text in place; only hidePhoneInput clears it.
	 */
	public void showPhoneInput() {
		phoneNumberField.setVisibility(View.VISIBLE);
	}

	public void hidePhoneInput() {
		phoneNumberField.setVisibility(View.INVISIBLE);
		// Clear any previously entered number
		phoneNumberField.setText("");
	}

	/**
	 * Keeps the text; showNickInput overwrites it from the game's nickname on the next show.
	 */
	public void hideNickInput() {
		nickEditText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Recomputes the same geometry as initNickInput from the current MainLogic sizes before
	 * showing, then fills the field with gm.getNickName().
	 */
	public void showNickInput() {
		nickEditText.setWidth(MainLogic.width * 3 / 5);
		int leftPadding = MainLogic.width / 5;
		nickLayout.setPadding(leftPadding, MainLogic.height / 2
				- MainLogic.height / 7, leftPadding, 0);

		nickEditText.setText(gm.getNickName());
		nickEditText.setVisibility(View.VISIBLE);
	}
}
