/*
 * Starts the whole app through AppHost and checks what the user gets. This covers the start state,
 * swipes that write and speak the next letter, replay and the voice button, finger drawing, and
 * flipping to the back panel. It also covers the remove-ad dialog and its help link, purchases
 * counted per account, and the back picture chosen for the screen's aspect. Billing answers are
 * fed straight into a PurchaseResultListener on the main looper, and the product id is read by
 * reflection from the activity's private field.
 */
package com.dralero.lib1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dralero.LibAnimate.PurchaseState;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraleroLib1ActivityTest {
	/**
	 * Counts pixels with any alpha, to tell whether the writer has drawn anything.
	 */
	private static int inked(Bitmap bitmap) {
		return AppHost.count(bitmap, pixel -> Color.alpha(pixel) != 0);
	}

	/**
	 * The banner is the ad container's first child; null means that no banner was built.
	 */
	private static View banner(DraleroLib1Activity activity) {
		return ((ViewGroup) activity.findViewById(ViewIds.adContainer)).getChildAt(0);
	}

	/**
	 * Two seconds of looper time let the flip finish.
	 */
	private static void flip(DraleroLib1Activity activity) {
		activity.toggleButton.performClick();
		AppHost.run(2000);
	}

	@Test
	public void startShowsTheAdLayoutAndWritesLetter0() {
		DraleroLib1Activity activity = AppHost.start();
		// Mode 0 is the layout with the banner, since no purchase has been stored.
		assertEquals(0, activity.mode);
		assertEquals(View.VISIBLE, banner(activity).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(View.GONE, activity.imageButton.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(ViewIds.backPanel).getVisibility());
		assertEquals(0, activity.gallery.selectedPosition);
		assertEquals(0, activity.currentPosition);
		// Letter 0 is written during the five seconds that AppHost.start runs, and the enabled
		// play button shows that the writing has finished.
		assertTrue(inked(activity.writerView.getBitmap()) > 0);
		assertTrue(activity.playButton.isEnabled());
	}

	@Test
	public void swipeWritesAndSpeaksTheNextLetter() {
		DraleroLib1Activity activity = AppHost.start();
		Bitmap letter0 = activity.writerView.getBitmap();
		int[] sounds = { 0 };
		// The new provider counts each sound that the player loads; the swipe must load exactly
		// one.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds[0]++;
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		AppHost.swipe(activity.gallery, 250, 90);
		assertEquals(1, activity.gallery.selectedPosition);
		assertEquals(1, activity.currentPosition);
		assertEquals(1, sounds[0]);
		Bitmap letter1 = activity.writerView.getBitmap();
		assertTrue(inked(letter1) > 0);
		assertFalse(letter1.sameAs(letter0));
		assertTrue(activity.playButton.isEnabled());
	}

	@Test
	public void playWritesTheLetterAgain() {
		DraleroLib1Activity activity = AppHost.start();
		Bitmap first = activity.writerView.getBitmap();
		activity.playButton.performClick();
		// Play stays disabled while the writing runs and is enabled again once it is done.
		assertFalse(activity.playButton.isEnabled());
		AppHost.run(5000);
		assertTrue(activity.playButton.isEnabled());
		// The bitmap is a new object with the same pixels: the letter is written again from the
		// start and ends at the same picture.
		assertNotSame(first, activity.writerView.getBitmap());
		assertTrue(first.sameAs(activity.writerView.getBitmap()));
	}

	@Test
	public void voiceStaysDisabledUntilTheSoundCompletes() {
		DraleroLib1Activity activity = AppHost.start();
		activity.voiceButton.performClick();
		assertFalse(activity.voiceButton.isEnabled());
		// AppHost makes each sound last 1000 ms, so the button is still off at 500 ms and back on
		// by 1100 ms.
		AppHost.run(500);
		assertFalse(activity.voiceButton.isEnabled());
		AppHost.run(600);
		assertTrue(activity.voiceButton.isEnabled());
	}

	@Test
	public void fingerTracesABlueLine() {
		DraleroLib1Activity activity = AppHost.start();
		WriterImageView writer = activity.writerView;
		// No pure blue pixel shows at start, so any found later comes from the finger's line.
		assertEquals(0, AppHost.count(writer.getBitmap(), pixel -> pixel == Color.BLUE));
		AppHost.touch(writer, MotionEvent.ACTION_DOWN, 20, 20);
		AppHost.touch(writer, MotionEvent.ACTION_MOVE, 60, 40);
		AppHost.touch(writer, MotionEvent.ACTION_UP, 100, 60);
		assertTrue(AppHost.count(writer.getBitmap(), pixel -> pixel == Color.BLUE) > 0);
	}

	@Test
	public void flipTurnsToTheBackAndBack() {
		DraleroLib1Activity activity = AppHost.start();
		View removeAd = activity.findViewById(activity.removeAdId);
		flip(activity);
		assertEquals(View.VISIBLE, activity.findViewById(ViewIds.backPanel).getVisibility());
		assertEquals(View.GONE, activity.findViewById(ViewIds.frontPanel).getVisibility());
		assertFalse(activity.playButton.isEnabled());
		assertFalse(activity.voiceButton.isEnabled());
		assertFalse(activity.writerView.isEnabled());
		// The remove-ad button is usable only on the back, while the front's buttons and the
		// writer are disabled.
		assertEquals(View.VISIBLE, removeAd.getVisibility());
		assertTrue(removeAd.isEnabled());

		activity.findViewById(ViewIds.flipArea).performClick();
		AppHost.run(2000);
		assertEquals(View.VISIBLE, activity.findViewById(ViewIds.frontPanel).getVisibility());
		assertEquals(View.GONE, activity.findViewById(ViewIds.backPanel).getVisibility());
		assertTrue(activity.playButton.isEnabled());
		assertTrue(activity.writerView.isEnabled());
		// Turning back hides the remove-ad button as invisible, not gone.
		assertEquals(View.INVISIBLE, removeAd.getVisibility());
	}

	@Test
	public void removeAdShowsThePurchaseFailedDialogAndItsHelpLink() {
		DraleroLib1Activity activity = AppHost.start();
		flip(activity);
		// The locale changes after start and before the click, so the link is built from the
		// locale in force when the dialog is used.
		Locale.setDefault(Locale.CANADA_FRENCH);
		activity.findViewById(activity.removeAdId).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(StringIds.purchaseFailedTitle), shadowOf(dialog).getTitle().toString());
		// The negative button is the dialog's help-link button.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.run(100);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The link's query carries the default locale's language and region, both in lower case.
		assertEquals("https://example.com/help?lang=fr&region=ca", intent.getDataString());
	}

	private static final String NAME = "kid@example.com";

	/**
	 * Leaves exactly one account, with the given name, on the device.
	 */
	private static void setAccount(String name) {
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(accounts).removeAllAccounts();
		shadowOf(accounts).addAccount(new Account(name, "com.google"));
	}

	private static PurchaseResultListener billing(DraleroLib1Activity activity) {
		return new PurchaseResultListener(activity, new Handler(Looper.getMainLooper()));
	}

	/** The product id that the activity asks the billing service for. */
	private static String product(DraleroLib1Activity activity) throws Exception {
		// The id is read from the activity, so the test asks for the same product as the activity
		// does.
		Field keyName = DraleroLib1Activity.class.getDeclaredField("keyName");
		keyName.setAccessible(true);
		return (String) keyName.get(activity);
	}

	@Test
	public void purchaseGivesTheAdFreeLayoutUntilRefunded() throws Exception {
		setAccount(NAME);
		DraleroLib1Activity activity = AppHost.start();
		assertEquals(0, activity.mode);
		flip(activity);
		// The order id passed is the selected account, which is what the listener checks a
		// purchase against.
		billing(activity).onPurchaseStateChange(PurchaseState.PURCHASED, product(activity), activity.selectedAccount);
		AppHost.run(2000);
		// Mode 1 is the ad-free layout: the banner is gone and remove-ad is disabled.
		assertEquals(1, activity.mode);
		assertEquals(View.GONE, banner(activity).getVisibility());
		assertFalse(activity.findViewById(activity.removeAdId).isEnabled());

		// A new start reads the stored purchase and builds no banner at all.
		DraleroLib1Activity again = AppHost.start();
		assertEquals(1, again.mode);
		assertNull(banner(again));

		// A refund returns to mode 0 at once, without the looper running, and is stored, so a
		// later start stays in mode 0.
		billing(again).onPurchaseStateChange(PurchaseState.REFUNDED, product(again), again.selectedAccount);
		assertEquals(0, again.mode);
		assertEquals(0, AppHost.start().mode);
	}

	@Test
	public void purchaseCountsOnlyForTheSelectedAccount() throws Exception {
		setAccount(NAME);
		DraleroLib1Activity activity = AppHost.start();
		// An order id that is not the selected account is ignored, and nothing is written under
		// the key iap.
		billing(activity).onPurchaseStateChange(PurchaseState.PURCHASED, product(activity), "another account");
		assertEquals(0, activity.mode);
		assertFalse(activity.getSharedPreferences("DraleroInfo", 0).contains("iap"));

		billing(activity).onPurchaseStateChange(PurchaseState.PURCHASED, product(activity), activity.selectedAccount);
		assertEquals(1, activity.mode);
		// With another account selected, the stored purchase no longer counts.
		setAccount("other@example.com");
		assertEquals(0, AppHost.start().mode);
	}

	@Test
	public void billingReportedUnsupportedShowsThePurchaseFailedDialog() {
		DraleroLib1Activity activity = AppHost.start();
		// An unsupported-billing answer alone is enough to show the purchase-failed dialog.
		billing(activity).onBillingSupported(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(StringIds.purchaseFailedTitle), shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void backPictureFollowsTheScreenAspect() {
		// the last two: a screen taller than the tallest picture, and a screen of density 2
		String[] qualifiers = { "h470dp", "h500dp", "h545dp", "h575dp", "h600dp", "h700dp", "h470dp-xhdpi" };
		// At width 320dp, taller screens get longer pictures: 3x4 at 470dp, then 2x3, 5x8 and 3x5,
		// up to 9x16 from 600dp. Density 2 at 470dp keeps 3x4.
		int[] pictures = { R.drawable.dralero3x4, R.drawable.dralero2x3, R.drawable.dralero5x8, R.drawable.dralero3x5,
				R.drawable.dralero9x16, R.drawable.dralero9x16, R.drawable.dralero3x4 };
		for (int i = 0; i < pictures.length; i++) {
			RuntimeEnvironment.setQualifiers("w320dp-" + qualifiers[i]);
			DraleroLib1Activity activity = AppHost.start();
			Bitmap back = ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap();
			Bitmap picture = ((BitmapDrawable) activity.getResources().getDrawable(pictures[i])).getBitmap();
			// The back bitmap is scaled to the full display width and to the display height less
			// the banner's layout height.
			assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), back.getWidth());
			int banner = activity.findViewById(ViewIds.adContainer).getLayoutParams().height;
			assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight() - banner, back.getHeight());
			// The chosen picture is identified by comparing its top-left pixel with the centre
			// pixel of the scaled copy.
			assertEquals(picture.getPixel(0, 0), back.getPixel(back.getWidth() / 2, back.getHeight() / 2));
		}
	}
}
