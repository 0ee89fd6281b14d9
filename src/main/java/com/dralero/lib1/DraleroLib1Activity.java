/*
 * Runs the main screen, which has a page carousel, a writer view, a page-curl view, voice playback
 * and an ad-free purchase. onCreate first loads stored state and Google accounts. It then scales
 * the views from a 320x480 baseline and builds the expected purchase hashes from the package name
 * and the selected account's hash. Those hashes choose mode 0 (ads) or mode 1 (ad-free), and
 * applyLayout builds that layout. onClick handles playback, voice or image cycling, purchase
 * requests and the flip between the front and back panels, and onFlipEnd then reveals the
 * remove-ad button. savePurchase and clearPurchase update the stored hashes and the mode.
 */
package com.dralero.lib1;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.b.a.Region;
import com.b.a.TrackerService;
import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlLayout.AdWhirlInterface;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.dralero.LibAnimate.BillingService;
import com.dralero.LibAnimate.CurlListener;
import com.dralero.LibAnimate.CurlView;
import com.dralero.LibAnimate.FlipAnimation;
import com.dralero.LibAnimate.OnFlipEndListener;
import com.dralero.LibAnimate.PurchaseRegistry;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DraleroLib1Activity extends Activity implements
		OnCompletionListener, View.OnClickListener, View.OnTouchListener,
		OnItemSelectedListener, AdWhirlInterface, CurlListener, OnFlipEndListener,
		FullScreenListener, InkListener {

	private static String md5(String s) {
		try {
			// Integer.toHexString does not pad, so a byte below 0x10 adds one digit, not two.
			// Stored "iap" and "iapid" values are compared against output in exactly this form.
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			messagedigest.update(s.getBytes());
			StringBuilder stringbuilder = new StringBuilder();
			byte digest[] = messagedigest.digest();
			int i = digest.length;
			for (int j = 0; j < i; j++)
				stringbuilder.append(Integer.toHexString(0xff & digest[j]));

			return stringbuilder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	// Hex of the tail of s1 (start taken from its first digit), wrapped around s, then hashed.
	private static String hashWithKey(String s, String s1) {
		byte bytes[] = s1.getBytes();
		// The start index comes from the first character's code. '3' gives 3, '8' gives 8 % 5 = 3,
		// and a hex letter such as 'a' gives 49 % 5 = 4.
		int j = bytes[0] - 48;
		if (j > 5)
			j %= 5;
		StringBuilder stringbuilder = new StringBuilder();
		// Only bytes from index j to the end of s1 are hex-encoded. If j is at or past the length,
		// s2 is empty and only s itself is hashed.
		do {
			if (j >= s1.length())
				break;
			stringbuilder.append(Integer.toHexString(0xff & bytes[j]));
			j++;
		} while (true);
		String s2 = stringbuilder.toString();
		StringBuilder stringbuilder1 = new StringBuilder();
		stringbuilder1.append(s2);
		stringbuilder1.append(s);
		stringbuilder1.append(s2);
		return md5(stringbuilder1.toString());
	}

	private void loadBackground(int width, int height) {
		// These are width*1000/height thresholds, from the tallest aspect to the narrowest. Each
		// one selects the background picture at the same index.
		int ratios[] = { 750, 667, 625, 600, 565 };
		// Example: 480x800 gives 600. That is below 750, 667 and 625 but not below 600, so index
		// 3. Aspects under 565 are clamped to the last index, 4.
		int aspect = (width * 1000) / height;
		int index = 0;
		while (index < ratios.length && aspect < ratios[index])
			index++;
		if (index >= ratios.length)
			index = ratios.length - 1;
		// Non-bitmap drawables are rendered into an ARGB_8888 bitmap at their intrinsic size, so
		// the scaling below always works on a Bitmap.
		Drawable drawable = resources
				.getDrawable(baseApp.getBackPicture(index));
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable)
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		Matrix matrix = new Matrix();
		// The larger of the two ratios is used so that the scaled image covers both dimensions.
		// Any overflow is then cropped.
		float scale = Math.max((float) width / (float) bitmap.getWidth(),
				(float) height / (float) bitmap.getHeight());
		matrix.postScale(scale, scale);
		Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		// The crop is centred horizontally and anchored to the bottom, so any extra height is
		// removed from the top of the image.
		bitmap = Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2,
				scaled.getHeight() - height, width, height);
		previewImage = (ImageView) findViewById(ViewIds.previewImage);
		previewImage.setImageBitmap(bitmap);
	}

	private void loadVoiceIndexes(SharedPreferences sharedpreferences) {
		// The list is stored as a count under "VoiceCount" plus one entry per slot, "VoiceCount0"
		// to "VoiceCount{n-1}". A count of 0 gives an empty array.
		int i = sharedpreferences.getInt("VoiceCount", 0);
		voiceIndexes = new Integer[i];
		int j = 0;
		while (j < i) {
			voiceIndexes[j] = Integer.valueOf(sharedpreferences.getInt(
					"VoiceCount" + j, 0));
			j++;
		}
	}

	// Stores the purchase hashes and switches to the ad-free layout.
	void savePurchase(String s, String s1) {
		// These values match the expected hashes built in onCreate when s is keyName and s1 is
		// selectedAccount. That match is what makes the next launch start in mode 1.
		SharedPreferences.Editor editor = getSharedPreferences("DraleroInfo", 0)
				.edit();
		editor.putString("iap", hashWithKey(s, s1));
		editor.putString("iapid", md5(s1));
		editor.commit();
		mode = 1;
		applyLayout();
		// This flips from the back panel to the front. The flip re-enables the controls and hides
		// the remove-ad button.
		onClick(toggleButton);
	}

	@Override
	public void adWhirlGeneric() {
	}

	private Dialog createDialog(int titleId, int messageId) {
		// %lang% and %region% are replaced with the lowercase locale language and country, so a
		// German-Austria locale gives "de" and "at".
		String url = getString(StringIds.linkUrl);
		if (url.contains("%lang%") || url.contains("%region%")) {
			Locale locale = Locale.getDefault();
			url = url.replace("%lang%", locale.getLanguage().toLowerCase()).replace(
					"%region%", locale.getCountry().toLowerCase());
		}
		Log.i("createDialog", url);
		Uri uri = Uri.parse(url);
		Builder builder = new Builder(this);
		// The dialog cannot be cancelled. OK only closes it, and the second button opens the link
		// through ViewUriClickListener.
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(StringIds.linkButton,
						new ViewUriClickListener(this, uri));
		return builder.create();
	}

	// Translates each character through the substitution table.
	final String decode(String s) {
		// Each byte is used directly as an index into the 128-entry table. Characters below 32 map
		// to the zero entries the table never fills.
		byte bytes[] = s.getBytes();
		char chars[] = new char[s.length()];
		for (int i = 0; i < s.length(); i++)
			chars[i] = charTable[bytes[i]];

		return String.valueOf(chars);
	}

	final void applyLayout() {
		DisplayMetrics displaymetrics;
		int ids[];
		int height;
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Mode 0 adds the ad views and trackers. Mode 1 removes the ad space and gives its height
		// to the nine rows.
		switch (mode) {
		default:
			break;

		case 0:
			// The AdWhirl config timeout and targeting are static settings, so they are applied
			// before the ad layout is created.
			AdWhirlManager.setConfigExpireTimeout(60000L);
			AdWhirlTargeting.setAge(23);
			AdWhirlTargeting.setGender(AdWhirlTargeting.Gender.MALE);
			AdWhirlTargeting.setKeywords("online games gaming");
			AdWhirlTargeting.setPostalCode("94123");
			AdWhirlTargeting.setTestMode(false);
			AdWhirlLayout adwhirllayout = new AdWhirlLayout(this,
					baseApp.getUrl());
			// The fixed adLayoutId lets mode 1 find this ad view later and hide it.
			adwhirllayout.setId(adLayoutId);
			FrameLayout framelayout = (FrameLayout) findViewById(ViewIds.adContainer);
			adwhirllayout.setAdWhirlInterface(this);
			framelayout.addView(adwhirllayout);
			framelayout.invalidate();
			// The trackers are created only here, so onStart and onStop check them for null in
			// mode 1.
			twAd = new TrackerService(this, Region.TW, baseApp.getTitle());
			cnAd = new TrackerService(this, Region.CN, baseApp.getAuthor());
			break;

		case 1:
			if (findViewById(adLayoutId) != null)
				findViewById(adLayoutId).setVisibility(View.GONE);
			ids = (new int[] { ViewIds.rowFrame1, ViewIds.rowFrame2,
					ViewIds.rowFrame3, ViewIds.rowFrame4, ViewIds.rowFrame5,
					ViewIds.rowFrame6, ViewIds.rowFrame7, ViewIds.rowFrame8,
					ViewIds.rowFrame9 });
			FrameLayout framelayout1 = (FrameLayout) findViewById(ViewIds.adContainer);
			ViewGroup.LayoutParams layoutparams1 = framelayout1
					.getLayoutParams();
			// The container is reduced to 1 pixel instead of being removed, so the layout
			// structure stays the same.
			layoutparams1.height = 1;
			framelayout1.setLayoutParams(layoutparams1);
			// The rows were sized for H-bottomHeight-20 pixels and are rescaled to H-20. Example:
			// H=800 and bottomHeight=83 give j=697, so a 100-pixel row becomes 100*780/697 = 111.
			int j = (displaymetrics.heightPixels - bottomHeight) - 20;
			for (int k = 0; k < ids.length; k++) {
				FrameLayout framelayout2 = (FrameLayout) findViewById(ids[k]);
				ViewGroup.LayoutParams layoutparams = framelayout2
						.getLayoutParams();
				layoutparams.height = (layoutparams.height * (displaymetrics.heightPixels - 20))
						/ j;
				framelayout2.setLayoutParams(layoutparams);
			}

			Button button = (Button) findViewById(removeAdId);
			button.setEnabled(false);
			button.setVisibility(View.INVISIBLE);
			break;
		}
		// In mode 0 the background is sized to leave room for the ad strip at the bottom.
		height = displaymetrics.heightPixels;
		if (mode == 0)
			height -= bottomHeight;
		loadBackground(displaymetrics.widthPixels, height);

	}

	private int loadAccounts() {
		// Only account names containing exactly one '@' are kept. Each name's MD5 is stored at the
		// same index in accountHashes, so the two lists stay parallel.
		Account accounts[] = AccountManager.get(this).getAccountsByType(
				"com.google");
		int i = accounts.length;
		for (int j = 0; j < i; j++) {
			android.accounts.Account account = accounts[j];
			int k = 0;
			byte bytes[] = account.name.getBytes();
			for (int l = 0; l < bytes.length; l++)
				if (bytes[l] == '@')
					k++;

			if (k != 1)
				continue;
			accountNames.add(account.name);
			accountHashes.add(md5(account.name));
		}

		return accountNames.size();
	}

	private int selectAccount() {
		// With no accounts, selectedIndex stays -1 and selectedAccount stays null. onCreate then
		// skips building the expected hashes, and the app stays in mode 0.
		if (accountNames.size() == 0)
			return -1;
		// The first account is the default. An account whose hash equals the stored "iapid" is
		// preferred when one exists.
		selectedIndex = 0;
		for (int i = 0; i < accountNames.size(); i++) {
			if (!((String) accountHashes.get(i)).equals(storedIapId))
				continue;
			selectedIndex = i;
			break;
		}

		// selectedAccount holds the account's MD5 hash, not its name. That hash is what the
		// purchase request and the key hashing receive.
		selectedAccount = (String) accountHashes.get(selectedIndex);
		return selectedIndex;
	}

	// Fills the printable range with distinct characters from a seeded linear congruential sequence.
	private void initCharTable() {
		seed = 1467290417L;
		// These three entries are filled first and map to themselves. The loop skips them because
		// they are already nonzero, and no generated character can repeat them.
		charTable[92] = '\\';
		charTable[39] = '\'';
		charTable[34] = '"';
		for (int i = 32; i < 128; i++)
			while (charTable[i] == 0) {
				// This is a linear congruential step modulo 2^32. Bits 16 to 30 are taken, and
				// then only the low 7 bits are kept.
				seed = (seed * 0x343fdL + 0x269ec3L) & 0xffffffffL;
				char c = (char) ((int) ((seed >> 16) & 0x7fffL) & 0x7f);
				if (c < ' ')
					continue;
				// A candidate is rejected if it appears anywhere in the table. As a result,
				// indices 32 to 127 end up holding a permutation of the characters 32 to 127.
				int j = -1;
				char table[] = charTable;
				int k = charTable.length;
				int l = 0;
				do {
					if (l >= k)
						break;
					if (c == table[l]) {
						j = l;
						break;
					}
					l++;
				} while (true);
				if (j < 0) {
					charTable[i] = c;
					break;
				}
			}
	}

	void restoreTransactionsIfUnchecked() {
		// Transactions are restored only while the stored "checked" flag is false or missing.
		if (!getSharedPreferences("DraleroInfo", 0).getBoolean("checked", false))
			billingService.restoreTransactions();
	}

	void clearPurchase() {
		SharedPreferences.Editor editor = getSharedPreferences("DraleroInfo", 0)
				.edit();
		// Empty strings can never match the non-null expected hashes, so the next launch starts in
		// mode 0. The current layout is not rebuilt here.
		editor.putString("iap", "");
		editor.putString("iapid", "");
		editor.commit();
		mode = 0;
	}

	@Override
	public void onClick(View view) {
		// Each branch is a separate if, and savePurchase and onPositionSelected call this method
		// directly with particular views.
		int id = view.getId();
		SharedPreferences sharedpreferences;
		if (id == playButton.getId())
			onPositionSelected(currentPosition, false);
		if (id == voiceButton.getId()) {
			// The button stays disabled until onCompletion releases the player.
			voiceButton.setEnabled(false);
			MediaPlayer mediaplayer = MediaPlayer.create(
					getApplicationContext(), baseApp.getSecondary(
							voiceIndexes[voiceIndex].intValue(),
							currentPosition));
			mediaplayer.start();
			mediaplayer.setOnCompletionListener(this);
		}
		if (id == imageButton.getId()) {
			ImageButton imagebutton = (ImageButton) view;
			// With more than one voice, the button cycles through the voice list and wraps at its
			// length. Otherwise it cycles through images and wraps at getOffsetB().
			if (baseApp.getOffsetC() > 1) {
				voiceIndex = 1 + voiceIndex;
				if (voiceIndex >= voiceIndexes.length)
					voiceIndex = 0;
				imagebutton.setImageDrawable(resources
						.getDrawable(baseApp
								.getButtonIcon(voiceIndexes[voiceIndex].intValue())));
				onClick(voiceButton);
			} else {
				imageSelection = 1 + imageSelection;
				if (imageSelection >= baseApp.getOffsetB())
					imageSelection = 0;
				imageIndex = imageSelection;
				imagebutton.setImageDrawable(resources
						.getDrawable(baseApp.getButtonIcon(imageSelection)));
				// The adapter is rebuilt so the carousel shows the new image set. The ink is then
				// reloaded, and the page is redisplayed with speech.
				gallery.setAdapter(new CarouselAdapter(this, this));
				gallery.selectPosition(currentPosition);
				onViewReady(writerView);
				onPositionSelected(currentPosition, true);
			}
			// The choice is saved so onCreate can restore it. onCreate resets it if the locale has
			// changed.
			sharedpreferences = getSharedPreferences("DraleroInfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedpreferences
					.edit();
			editor.putInt("mVoiceValue", voiceIndex);
			editor.putInt("mImageValue", imageSelection);
			editor.commit();
		}
		// A failed purchase request shows dialog 2, the purchase-failed dialog.
		if (id == removeAdId && !billingService.requestPurchase(keyName, selectedAccount))
			showDialog(2);
		if (id == toggleButton.getId() || id == ViewIds.flipArea) {
			// toggleState 1 means the back panel is showing. All front controls are disabled while
			// it is.
			if (toggleState == 0) {
				toggleState = 1;
				playButton.setEnabled(false);
				voiceButton.setEnabled(false);
				imageButton.setEnabled(false);
				writerView.setEnabled(false);
				gallery.setEnabled(false);
			} else {
				toggleState = 0;
				playButton.setEnabled(true);
				voiceButton.setEnabled(true);
				imageButton.setEnabled(true);
				writerView.setEnabled(true);
				gallery.setEnabled(true);
				Button button1 = (Button) findViewById(removeAdId);
				button1.setEnabled(false);
				button1.setVisibility(View.INVISIBLE);
			}
			int fromId;
			int toId;
			// The animation is started on the panel that is currently visible, toward the other
			// panel. onFlipEnd receives the result when it ends.
			if (toggleState == 1) {
				fromId = ViewIds.frontPanel;
				toId = ViewIds.backPanel;
			} else {
				fromId = ViewIds.backPanel;
				toId = ViewIds.frontPanel;
			}
			LinearLayout linearlayout = (LinearLayout) findViewById(fromId);
			LinearLayout linearlayout1 = (LinearLayout) findViewById(toId);
			FlipAnimation flipanimation = new FlipAnimation(linearlayout,
					linearlayout1, toggleState);
			flipanimation.setDuration(500L);
			flipanimation.setFillAfter(true);
			flipanimation.setInterpolator(new AccelerateInterpolator());
			flipanimation.setEndListener(this);
			linearlayout.startAnimation(flipanimation);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		// Releasing the player here frees it once playback is done, and each voice click creates a
		// new one.
		mediaplayer.release();
		voiceButton.setEnabled(true);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.main);
		packageName = getPackageName().toLowerCase();
		baseApp = (DraleroBaseApp) getApplicationContext();
		// Positions are zero-based, so this starts on the last page.
		currentPosition = baseApp.getOffsetA() - 1;
		SharedPreferences sharedpreferences = getSharedPreferences("DraleroInfo",
				0);
		mainHandler = new Handler();
		billingObserver = new PurchaseResultListener(this, mainHandler);
		billingService = new BillingService();
		billingService.setContext(this);
		// Defaults that differ from any hash ensure that a first run, with nothing saved, stays in
		// mode 0.
		storedIap = sharedpreferences.getString("iap", "iap");
		storedIapId = sharedpreferences.getString("iapid", "iapid");
		// The table must be built before decode is used on keySuffix below.
		initCharTable();
		loadAccounts();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mode = 0;
		// Layout sizes are authored for 320x480, with 410 pixels for the rows after a 20-pixel bar
		// and a 50-pixel bottom strip. Other screens are scaled proportionally.
		if (displaymetrics.widthPixels != 320 || displaymetrics.heightPixels != 480) {
			int ids[] = { ViewIds.rowFrame1, ViewIds.rowFrame2,
					ViewIds.rowFrame3, ViewIds.rowFrame4, ViewIds.rowFrame5,
					ViewIds.rowFrame6, ViewIds.rowFrame7, ViewIds.rowFrame8,
					ViewIds.rowFrame9 };
			FrameLayout framelayout = (FrameLayout) findViewById(ViewIds.adContainer);
			ViewGroup.LayoutParams layoutparams = framelayout
					.getLayoutParams();
			// Example: a 50-pixel container on an 800-pixel screen becomes 50*800/480 = 83, and
			// that becomes bottomHeight. bottomHeight never drops below its default of 50.
			layoutparams.height = (layoutparams.height * displaymetrics.heightPixels) / 480;
			if (layoutparams.height > bottomHeight) {
				bottomHeight = layoutparams.height;
				framelayout.setLayoutParams(layoutparams);
			} else {
				layoutparams.height = bottomHeight;
				framelayout.setLayoutParams(layoutparams);
			}
			for (int j = 0; j < ids.length; j++) {
				FrameLayout framelayout1 = (FrameLayout) findViewById(ids[j]);
				ViewGroup.LayoutParams layoutparams1 = framelayout1
						.getLayoutParams();
				// Example: with H=800 and bottomHeight=83, 697 pixels are available, so a 41-pixel
				// row becomes 41*697/410 = 69.
				layoutparams1.height = (layoutparams1.height * (displaymetrics.heightPixels - 20 - bottomHeight)) / 410;
				framelayout1.setLayoutParams(layoutparams1);
			}

			FrameLayout framelayout2 = (FrameLayout) findViewById(ViewIds.sideFrame);
			ViewGroup.LayoutParams layoutparams2 = framelayout2
					.getLayoutParams();
			layoutparams2.width = (layoutparams2.width * displaymetrics.widthPixels) / 320;
			framelayout2.setLayoutParams(layoutparams2);
			FrameLayout framelayout3 = (FrameLayout) findViewById(ViewIds.contentFrame);
			ViewGroup.LayoutParams layoutparams3 = framelayout3
					.getLayoutParams();
			layoutparams3.width = (layoutparams3.width * displaymetrics.widthPixels) / 320;
			layoutparams3.height = (layoutparams3.height * (displaymetrics.heightPixels - 20 - bottomHeight)) / 410;
			framelayout3.setLayoutParams(layoutparams3);
		}
		((LinearLayout) findViewById(ViewIds.rootLayout)).setBackgroundColor(Color.LTGRAY);
		PurchaseRegistry.register(billingObserver);
		selectAccount();
		if (!billingService.checkBillingSupported())
			showDialog(1);
		// The remove-ad button is half the screen width and as tall as the bottom strip. It sits
		// at the bottom right, just above that strip.
		int buttonWidth = (displaymetrics.widthPixels * 160) / 320;
		int buttonHeight = bottomHeight;
		RelativeLayout relativelayout = (RelativeLayout) findViewById(ViewIds.overlayLayout);
		RelativeLayout.LayoutParams layoutparams4 = new RelativeLayout.LayoutParams(
				buttonWidth, buttonHeight);
		layoutparams4.topMargin = (displaymetrics.heightPixels - bottomHeight - 20) - buttonHeight;
		layoutparams4.leftMargin = displaymetrics.widthPixels - buttonWidth;
		Button button = new Button(this);
		button.setId(removeAdId);
		button.setOnClickListener(this);
		// Expected hashes exist only when an account was selected. Otherwise expectedHash and
		// accountHash stay null, and the check below yields mode 0.
		if (selectedIndex != -1) {
			if (keyName == null) {
				StringBuilder stringbuilder1 = new StringBuilder();
				stringbuilder1.append(packageName).append(".").append(
						decode(keySuffix));
				keyName = stringbuilder1.toString();
				expectedHash = hashWithKey(keyName, selectedAccount);
			} else {
				StringBuilder stringbuilder = new StringBuilder();
				stringbuilder.append(packageName).append(".").append(
						decode(keySuffix));
				altKeyName = stringbuilder.toString();
				expectedHash = hashWithKey(altKeyName, selectedAccount);
			}
			accountHash = md5(selectedAccount);
		}
		button.setText("Remove Ad");
		button.setVisibility(View.INVISIBLE);
		relativelayout.addView(button, layoutparams4);
		writerView = (WriterImageView) findViewById(ViewIds.writerView);
		gallery = (CarouselGallery) findViewById(ViewIds.gallery);
		resources = getApplicationContext().getResources();
		playButton = (ImageButton) findViewById(ViewIds.playButton);
		voiceButton = (ImageButton) findViewById(ViewIds.voiceButton);
		imageButton = (ImageButton) findViewById(ViewIds.imageButton);
		toggleButton = (ImageButton) findViewById(ViewIds.toggleButton);
		playButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		String s = Locale.getDefault().toString();
		SharedPreferences sharedpreferences1 = getSharedPreferences(
				"DraleroInfo", MODE_PRIVATE);
		boolean flag = false;
		// Saved settings are kept only if both values exist and either there is a single voice or
		// the saved locale equals the current one.
		if (sharedpreferences1.contains("mVoiceValue")
				&& sharedpreferences1.contains("mImageValue")) {

			voiceIndex = sharedpreferences1.getInt("mVoiceValue", 0);
			imageSelection = sharedpreferences1.getInt("mImageValue", 0);
			imageIndex = imageSelection;
			if (baseApp.getOffsetC() == 1)
				flag = true;
			else {
				loadVoiceIndexes(sharedpreferences1);
				if (sharedpreferences1.contains("CurrentLanguage")
						&& sharedpreferences1.getString("CurrentLanguage", "")
								.equals(s))
					flag = true;
			}
		}
		// Both stored values must match for the ad-free mode.
		if (!storedIap.equals(expectedHash) || !storedIapId.equals(accountHash))
			mode = 0;
		else
			mode = 1;
		// This rebuilds the voice list for the current locale. Slots 0 and 1 are always voices 0
		// and 1, and voices 2 and up are added when the locale string starts with their language.
		if (!flag && baseApp.getOffsetC() != 1) {
			SharedPreferences.Editor editor = sharedpreferences1
					.edit();
			voiceIndex = 0;
			imageSelection = 0;
			editor.putInt("mVoiceValue", 0);
			editor.putInt("mImageValue", 0);
			editor.putString("CurrentLanguage", s);
			editor.putInt("VoiceCount0", 0);
			editor.putInt("VoiceCount1", 1);
			int l1 = 2;
			for (int i2 = 2; i2 < baseApp.getOffsetC(); i2++) {
				if (!s.startsWith(baseApp.getVoiceLanguage(i2)))
					continue;
				editor.putInt("VoiceCount" + l1, i2);
				l1++;
			}

			editor.putInt("VoiceCount", l1);
			// Example: a "fr_FR" locale where only voice 3 is French gives the list [0,1,3] and
			// voiceIndex 2. With no match, a "zh" locale selects slot 0 and any other locale
			// selects slot 1.
			if (l1 > 2)
				voiceIndex = l1 - 1;
			else if (s.startsWith("zh"))
				voiceIndex = 0;
			else
				voiceIndex = 1;
			editor.putInt("mVoiceValue", voiceIndex);
			editor.commit();
			loadVoiceIndexes(sharedpreferences1);
		}
		// The button is hidden when there is neither a second image nor a second voice.
		if (baseApp.getOffsetB() == 1 && baseApp.getOffsetC() == 1)
			imageButton.setVisibility(View.GONE);
		else if (baseApp.offsetE == 1)
			imageButton.setImageDrawable(resources
					.getDrawable(baseApp.getButtonIcon(voiceIndexes[voiceIndex]
							.intValue())));
		else
			imageButton.setImageDrawable(resources.getDrawable(baseApp
					.getButtonIcon(imageSelection)));
		// The mode is final at this point, so the matching layout and background are built once.
		applyLayout();
		writerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		writerView.setBackgroundColor(Color.WHITE);
		writerView.setListener(this);
		writerView.bringToFront();
		curlView = (CurlView) findViewById(ViewIds.curlView);
		curlView.setBackgroundColor(Color.WHITE);
		curlView.setBitmapSource(new BitmapSource(this));
		curlView.setCurlListener(this);
		((FrameLayout) findViewById(ViewIds.curlFrame)).setBackgroundColor(Color.WHITE);
		previewImage = (ImageView) findViewById(ViewIds.previewImage);
		((LinearLayout) findViewById(ViewIds.backPanel)).setVisibility(View.INVISIBLE);
		gallery.setAdapter(new CarouselAdapter(this, this));
		// Fling is disabled so the page changes only through item selection.
		gallery.disableFling();
		gallery.enableForceFill();
		gallery.setOnItemSelectedListener(this);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Id 1 is shown from onCreate when billing is unsupported. Id 2 is shown from onClick when
		// a purchase request fails.
		switch (id) {
		case 1:
			dialog = createDialog(StringIds.billingUnavailableTitle, StringIds.billingUnavailableMessage);
			break;

		case 2:
			dialog = createDialog(StringIds.purchaseFailedTitle, StringIds.purchaseFailedMessage);
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering and unbinding here pairs with the registration in onCreate and onStart.
		writerView.pause();
		PurchaseRegistry.unregister();
		billingService.unbind();
	}

	@Override
	public final void onFinished() {
		playButton.setEnabled(true);
	}

	@Override
	public final void onFlipEnd(LinearLayout linearlayout) {
		// The remove-ad button appears only after a flip to the back panel, in mode 0, and while
		// adsEnabled is nonzero.
		if (linearlayout.getId() == ViewIds.backPanel && mode == 0 && adsEnabled != 0) {
			Button button = (Button) findViewById(removeAdId);
			button.setVisibility(View.VISIBLE);
			button.setEnabled(true);
		}
	}

	@Override
	public void onItemSelected(AdapterView adapterview, View view, int position,
			long id) {
		// Re-selecting the current page is ignored. Otherwise the writer is paused and the display
		// is posted to the writer view's queue.
		if (position == currentPosition)
			return;
		writerView.pause();
		writerView.post(new DelayedShowRunnable(this, position));
	}

	@Override
	public final void onLayout(FullScreenLayout fullscreenlayout) {
		String name = "unknow";
		// Views are matched by reference. Any layout that matches none of the fields is logged as
		// "unknow".
		if (fullscreenlayout == topLayout)
			name = "topLayout";
		if (fullscreenlayout == midLayout)
			name = "midLayout";
		if (fullscreenlayout == rightLayout)
			name = "rightLayout";
		if (fullscreenlayout == button1Layout)
			name = "Button1Layout";
		if (fullscreenlayout == button2Layout)
			name = "Button2Layout";
		if (fullscreenlayout == button3Layout)
			name = "Button3Layout";
		if (fullscreenlayout == button4Layout)
			name = "Button4Layout";
		StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append("Left:").append(fullscreenlayout.getLeft()).append(
				", Top:").append(fullscreenlayout.getTop())
				.append(", Width:").append(fullscreenlayout.getWidth()).append(
						", Height:").append(fullscreenlayout.getHeight());
		Log.d(name, stringbuilder.toString());
	}

	@Override
	public void onNothingSelected(AdapterView adapterview) {
	}

	public final void onPositionSelected(int position, boolean speak) {
		// Play stays disabled until onFinished re-enables it.
		playButton.setEnabled(false);
		currentPosition = position;
		// A transition starts only when no load is pending and no animation is running. animating
		// is set at once, so repeated calls do not stack transitions.
		if (loadState == 0 && animating == 0) {
			animating = 1;
			writerView.pause();
			curlView.setBitmapSource(new BitmapSource(this));
			curlView.bringToFront();
			delayHandler.postDelayed(refreshRunnable, 50L);
		}
		// speak routes through the voice button's click handler, so the button is disabled while
		// audio plays.
		if (speak)
			onClick(voiceButton);
	}

	@Override
	public final void onReset() {
		// -1 marks a load as pending, which blocks onPositionSelected from starting a transition
		// until refreshRunnable runs.
		loadState = -1;
		writerView.post(refreshRunnable);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration repeats on every start, in addition to the call in onCreate.
		PurchaseRegistry.register(billingObserver);
		if (twAd != null)
			twAd.start();
		if (cnAd != null)
			cnAd.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (twAd != null)
			twAd.stop();
		if (cnAd != null)
			cnAd.stop();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		// Returning false leaves the touch for the view's own handling.
		return false;
	}

	@Override
	public final void onViewReady(WriterImageView wi) {
		// Ink is chosen by imageIndex, which the image button updates.
		wi.loadInk(resources, baseApp.getInkData(imageIndex));
	}

	private Handler mainHandler;

	BillingService billingService;
	private PurchaseResultListener billingObserver;
	private String keyName;
	String altKeyName;
	/**
	 * This is what "iap" must equal for mode 1. It is derived from the key name and
	 * selectedAccount.
	 */
	private String expectedHash;
	private String packageName;
	String selectedAccount;
	private String accountHash;
	private String storedIap;
	private String storedIapId;
	CarouselGallery gallery;
	WriterImageView writerView;
	CurlView curlView;
	int currentPosition;
	int loadState;
	DraleroBaseApp baseApp;
	private List accountNames;
	private List accountHashes;
	private int selectedIndex;
	/**
	 * 0 shows ads, and 1 is the ad-free layout.
	 */
	int mode;
	Handler delayHandler;
	private Resources resources;
	/**
	 * Each slot holds a voice number for baseApp. voiceIndex selects a slot, not a voice number.
	 */
	private Integer voiceIndexes[];
	private int voiceIndex;
	private int imageIndex;
	int imageSelection;
	/**
	 * 0 means the front panel is showing, and 1 means the back panel.
	 */
	int toggleState;
	ImageButton playButton;
	ImageButton voiceButton;
	ImageButton imageButton;
	ImageButton toggleButton;
	int animating;
	private TrackerService twAd;
	private TrackerService cnAd;
	StatusHandler gestureListener;
	ImageView previewImage;
	private Runnable pageRunnable;
	private Runnable dismissRunnable;
	private long seed;
	/**
	 * The table has 128 entries indexed by byte value. initCharTable fills only indices 32 to 127.
	 */
	private char charTable[];
	private FullScreenLayout topLayout;
	private FullScreenLayout midLayout;
	FullScreenLayout rightLayout;
	FullScreenLayout button1Layout;
	FullScreenLayout button2Layout;
	FullScreenLayout button3Layout;
	FullScreenLayout button4Layout;
	int previewAlpha = 0;
	Runnable refreshRunnable;
	private String keySuffix = "ok|](kNJs";
	int adsEnabled;
	String encodedText = "J~so]}swXk X";
	/**
	 * The same value is used as the view id of the remove-ad button and is compared against
	 * clicked view ids.
	 */
	int removeAdId = 1467290417;
	private final int adLayoutId = 321978387;
	/**
	 * This is the bottom strip height in pixels. onCreate may raise it from 50 after scaling.
	 */
	private int bottomHeight;

	public DraleroLib1Activity() {
		mode = 0;
		delayHandler = new Handler();
		toggleState = 0;
		animating = 0;
		accountNames = new LinkedList();
		accountHashes = new LinkedList();
		// -1 means no account was selected, which keeps the purchase hashes unset.
		selectedIndex = -1;
		adsEnabled = 1;
		voiceIndexes = (new Integer[] { Integer.valueOf(0) });
		voiceIndex = 0;
		imageIndex = 0;
		imageSelection = 0;
		bottomHeight = 50;
		refreshRunnable = new ShrinkRunnable(this);
		gestureListener = new StatusHandler(this);
		pageRunnable = new LayoutAttachRunnable(this);
		dismissRunnable = new AlphaFadeRunnable(this);
		// initCharTable replaces this seed before the table is used.
		seed = 1L;
		charTable = new char[128];
	}
}
