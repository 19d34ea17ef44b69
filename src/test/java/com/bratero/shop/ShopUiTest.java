/*
 * Robolectric tests of the shop's screens and views. They walk the 3D size screen through
 * proportional and fixed prices, the cart, the info overlay, a shop reload, sharing and the back
 * key. They also exercise the custom views and the personalized 2D preview. Each test starts with
 * the US locale, a Host activity that records game callbacks, an initialised shop and a Unity
 * listener named "ShopListener". tearDown clears the shop and the cart. Background work is driven
 * by idle(): a short sleep, then a run of every task queued on the main looper. Polling loops with
 * a fixed cap wait for results that arrive asynchronously.
 */
package com.bratero.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratero.shop.activities.FZ3DActivity;
import com.bratero.shop.activities.FZActivity;
import com.bratero.shop.activities.FZCartActivity;
import com.bratero.shop.activities.FZIntroDialog;
import com.bratero.shop.adapters.FZWheelAdapter;
import com.bratero.shop.dao.connection.FZOutputStreamProgress;
import com.bratero.shop.handlers.FZPersonalized2DResHandler;
import com.bratero.shop.manager.FZCartManager;
import com.bratero.shop.manager.FZShopManager;
import com.bratero.shop.model.FZ2DResource;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.model.FZProduct;
import com.bratero.shop.unity.UnityCallback;
import com.bratero.shop.utils.FZTools;
import com.bratero.shop.utils.opengl.FZRenderer;
import com.bratero.shop.utils.ui.FZAutoResizeTextView;
import com.bratero.shop.utils.ui.FZChildTrackingListView;
import com.bratero.shop.utils.ui.FZWheelSelecter;
import com.bratero.shop.views.FZCartListView;
import com.bratero.shop.views.FZPreviewImage;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.SceneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopUiTest {

	// a box from (1,1,1) to (3,4,5): 2 x 3 x 4, volume 24
	private static final String BOX = "v 1 1 1\nv 3 1 1\nv 3 4 1\nv 1 4 1\nv 1 1 5\nv 3 1 5\nv 3 4 5\nv 1 4 5\n"
			+ "f 1 4 3 2\nf 5 6 7 8\nf 1 2 6 5\nf 4 8 7 3\nf 1 5 8 4\nf 2 3 7 6\n";

	/**
	 * A single proportional component whose only size, 3, is the box's own height. It has no price
	 * map, for tests that need a working 3D screen but no particular price.
	 */
	private static final String PROPORTIONAL = "{\"id\":1,\"is3DObject\":true,\"proportionalPricing\":true,\"sizes\":[3]}";

	/** The host app's activity, told when the shop hides or shows its game */
	public static class Host extends Activity implements BrateroShop.GameListener {
		/**
		 * The callbacks are kept in order, so a test can check which ones were made and how many
		 * times.
		 */
		final List<String> told = new ArrayList<String>();

		@Override
		public void onGameHidden() {
			told.add("hidden");
		}

		@Override
		public void onGameShown() {
			told.add("shown");
		}
	}

	private Locale locale;
	private Host host;

	@Before
	public void setUp() {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		host = Robolectric.buildActivity(Host.class).setup().get();
		BrateroShop.init(host, false);
		// The listener name prefixes the messages sent to Unity, as in
		// "ShopListener/OnGameShown/." in SceneStandIn.received.
		UnityCallback.registerListener("ShopListener");
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		FZShopManager.getInstance().clearShop();
		// The cart is reset through a static call as well, so lines added by one test do not show
		// up in the next.
		FZCartManager.clear();
	}

	private static void idle() throws InterruptedException {
		// The sleep gives background threads time to post their results before idle() runs
		// whatever is already queued on the main looper.
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View view(Activity activity, String id) {
		// View ids are found by resource name through FZTools instead of through R fields.
		return activity.findViewById(FZTools.getId(id));
	}

	private static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/** The README example's steps, with a shop of one component (id 1) and the box model */
	private FZ3DActivity open3DScreen(String component) throws Exception {
		// The given component JSON becomes the whole shop, with no "live" flag.
		FZShopManager.getInstance().setShop("{\"components\":[" + component + "]}");
		File model = new File(host.getCacheDir(), "box.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(model));
		zip.putNextEntry(new ZipEntry("box.obj"));
		zip.write(BOX.getBytes());
		zip.putNextEntry(new ZipEntry("box.mtl"));
		// The material only sets a grey diffuse colour, so rendering needs no texture file.
		zip.write("newmtl a\nKd 0.5 0.5 0.5\n".getBytes());
		zip.close();
		File preview = new File(host.getCacheDir(), "preview.png");
		FileOutputStream png = new FileOutputStream(preview);
		// A blank 8 x 8 PNG serves as the product's preview image, which the cart row later shows.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		FZ3DResource resource = new FZ3DResource("Box", preview.getPath(), model.getPath(), -1);
		// The selected product uses component id 1, which the 3D screen reads when it starts.
		FZShopManager.getInstance().setSelectedProduct(new FZProduct(resource, 1));
		// The shadow only records the started intent. The next line builds the 3D screen from that
		// intent and runs its lifecycle.
		host.startActivityForResult(new Intent(host, FZ3DActivity.class), FZActivity.REQUEST_CODE);

		FZ3DActivity screen = Robolectric.buildActivity(FZ3DActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		FZWheelSelecter wheel = (FZWheelSelecter) view(screen, "fz_size_selecter");
		// The sizes fill in asynchronously. The loop polls up to 500 times until the wheel has
		// rows, then idles once more for updates posted after the rows are filled.
		for (int i = 0; i < 500 && wheel.getAdapter().getCount() == 0; i++) {
			idle();
		}
		idle();
		return screen;
	}

	@Test
	public void chosenSizeGoesToTheCartAndClosingTheShopClosesBothScreens() throws Exception {
		// Sizes 3 and 6 are priced at 0.5 USD a unit with VAT included, so nothing is added to the
		// prices.
		FZ3DActivity screen = open3DScreen("{\"id\":1,\"is3DObject\":true,\"proportionalPricing\":true,\"vatIncluded\":true,"
				+ "\"sizes\":[3,6],\"priceMap\":{\"1000\":{\"USD\":0.5}}}");
		FZWheelAdapter rows = (FZWheelAdapter) ((FZWheelSelecter) view(screen, "fz_size_selecter")).getAdapter();
		// the box at its own height, then at twice its height: each side doubles
		assertEquals(2, rows.getCount());
		// Each row lists height, width and depth, in that order.
		assertEquals("3.0 x 2.0 x 4.0cm", rows.getText(0));
		assertEquals("6.0 x 4.0 x 8.0cm", rows.getText(1));
		// the first size is shown with the price of its volume: 24 x 0.5
		assertEquals("$ 12.00", text(screen, "fz_size"));
		// On this proportional screen the view named fz_size holds the price, and the one named
		// fz_price holds the label "Size".
		assertEquals("Size", text(screen, "fz_price"));

		((FZWheelSelecter) view(screen, "fz_size_selecter")).performItemClick(null, 1, 1);
		// The 6 cm box has volume 192, and 192 x 0.5 = 96.
		assertEquals("$ 96.00", text(screen, "fz_size"));
		// The height, width and depth each appear on their own line. startsWith leaves room for
		// any text that follows.
		assertTrue(text(screen, "fz_dimensions").startsWith("H 6.0cm \nL 4.0cm \nD 8.0cm"));
		view(screen, "fz_add_btn").performClick();
		// The cart button's label reports the number of products in the cart.
		assertEquals("1 product", text(screen, "fz_cart_btn"));

		view(screen, "fz_cart_btn").performClick();
		// The cart opens for a result under the same request code the host used for the 3D screen.
		ShadowActivity.IntentForResult forCart = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(FZActivity.REQUEST_CODE, forCart.requestCode);
		FZCartActivity cart = Robolectric.buildActivity(FZCartActivity.class, forCart.intent).setup().get();
		FZCartListView list = (FZCartListView) view(cart, "fz_cart_list");
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		// The description combines the resource name with the height of the size that was chosen.
		assertEquals("Box - Size: 6.0 cm", ((TextView) row.findViewById(FZTools.getId("fz_cart_row_description"))).getText().toString());
		assertEquals("x1", ((TextView) row.findViewById(FZTools.getId("fz_cart_row_quantity"))).getText().toString());
		// the row's FZPreviewImage shows the product's preview file
		ImageView preview = (ImageView) row.findViewById(FZTools.getId("fz_preview_imageview"));
		// The preview loads in the background. The loop advances the main looper's clock by 100 ms
		// up to 100 times until the image appears.
		for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso batches its results
		}
		assertNotNull(preview.getDrawable());
		assertEquals(View.VISIBLE, preview.getVisibility());

		// "Next" closes the cart with RESULT_FINISH and tells both Unity and the host, once, that
		// the game is shown.
		view(cart, "fz_next_btn").performClick();
		assertTrue(cart.isFinishing());
		assertEquals(FZActivity.RESULT_FINISH, shadowOf(cart).getResultCode());
		assertTrue(SceneStandIn.received.contains("ShopListener/OnGameShown/."));
		assertEquals(Arrays.asList("shown"), host.told);
		// Passing RESULT_FINISH back to the 3D screen closes that screen too, so both screens
		// leave together.
		shadowOf(screen).receiveResult(forCart.intent, FZActivity.RESULT_FINISH, null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void fixedPricesShowTheSizeAddWaitsForTheWaitDialogAndInfoOpensTheIntro() throws Exception {
		// another 3D component first: the wheel and the cart line take the selected one's entries
		FZ3DActivity screen = open3DScreen("{\"id\":2,\"is3DObject\":true,\"computed\":[{\"id\":21,\"size\":3,\"prices\":{\"USD\":5}}]},"
				+ "{\"id\":1,\"is3DObject\":true,\"vatIncluded\":true,\"computed\":["
				+ "{\"id\":11,\"size\":6,\"prices\":{\"USD\":30}},{\"id\":12,\"size\":1.5,\"prices\":{\"USD\":9}}]}");
		// The rows keep the order of the computed entries: 6 cm first, then 1.5 cm.
		FZWheelAdapter rows = (FZWheelAdapter) ((FZWheelSelecter) view(screen, "fz_size_selecter")).getAdapter();
		assertEquals("$ 30", rows.getText(0));
		assertEquals("$ 9", rows.getText(1));
		// the wheel lists the prices, the label the chosen size
		assertEquals("6.0 cm", text(screen, "fz_size"));
		// At height 6 the scale is 2, so width 2 becomes 4 and depth 4 becomes 8.
		assertEquals("H 6.0cm \nL 4.0cm \nD 8.0cm", text(screen, "fz_dimensions"));

		screen.showInfo(FZTools.getStringId("fz_label_information"));
		// While the info overlay is shown, a click on "add" puts nothing in the cart.
		view(screen, "fz_add_btn").performClick();
		assertTrue(FZCartManager.getInstance().getFZCart().isEmpty());
		screen.hideInfo();
		view(screen, "fz_add_btn").performClick();
		assertEquals(1, FZCartManager.getInstance().getFZCart().getItemCount());
		// The cart line stores the computed id of the first row, 11, in a private field read here
		// by reflection.
		assertEquals(11, (int) ReflectionHelpers.getField(FZCartManager.getInstance().getFZCart().getLines().get(0), "componentComputedId"));

		view(screen, "fz_btn_info").performClick();
		// The info button opens the intro dialog and shows it at once.
		assertTrue(ShadowDialog.getLatestDialog() instanceof FZIntroDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void receivedShopTellsUnityAndTheHostAndRestartsTheScreen() throws Exception {
		FZ3DActivity screen = open3DScreen(PROPORTIONAL);
		// Receiving a shop whose "live" flag is false replaces the current one.
		screen.onReceive("{\"live\":false,\"components\":[]}");
		assertFalse(FZShopManager.getInstance().isShopLive());
		// The hidden state reaches Unity and the host exactly once.
		assertTrue(SceneStandIn.received.contains("ShopListener/OnGameHidden/."));
		assertEquals(Arrays.asList("hidden"), host.told);
		// The screen restarts itself: it starts a new FZ3DActivity and finishes.
		assertEquals(FZ3DActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void autoResizeTextKeepsTheLargestSizeThatFitsAndShrinksTheRest() {
		FZAutoResizeTextView view = new FZAutoResizeTextView(host);
		view.setSingleLine();
		view.setTextSize(50); // sp: 100 px on this screen, the largest size tried
		// The view is measured and laid out before any text is set, so each setText sizes the text
		// against a known 20 px width.
		view.measure(makeMeasureSpec(20, EXACTLY), makeMeasureSpec(200, EXACTLY));
		view.layout(0, 0, 20, 200);
		view.setText("Box"); // fits: the largest size below the maximum
		assertEquals(99f, view.getTextSize(), 0f);
		view.setText("a rather long product name"); // wider than the view at every size: the smallest
		assertTrue(view.getPaint().measureText("a rather long product name") > 20);
		// The long name is wider than 20 px even at the final size, so only an upper bound on the
		// size is checked.
		assertTrue(view.getTextSize() <= 20f);
		view.setText(null); // no text, as TextView takes it
		assertEquals("", view.getText().toString());
	}

	@Test
	public void cartListMadeFromXmlStacksItsRows() {
		// the two-argument constructor is the one a layout inflater calls
		FZCartListView list = new FZCartListView(host, Robolectric.buildAttributeSet().build());
		// The constructor that takes an attribute set must also stack the rows vertically.
		assertEquals(LinearLayout.VERTICAL, list.getOrientation());
	}

	@Test
	public void childTrackingListReportsTheTrackedRowAboveShownOrBelow() {
		FZChildTrackingListView list = new FZChildTrackingListView(host);
		final List<String> seen = new ArrayList<String>();
		// Each report records its position state, followed by the row's text when a child view is
		// passed.
		list.setObserver((child, position) -> seen.add(position + (child == null ? "" : " " + ((TextView) child).getText())));
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < 50; i++) {
			items.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, items));
		list.measure(makeMeasureSpec(200, EXACTLY), makeMeasureSpec(300, EXACTLY));
		// Laid out at 300 px high, the list shows its first rows. The "SHOWN row 0" report comes
		// before any tracked index is set.
		list.layout(0, 0, 200, 300);
		list.setTrackedChildIndex(3);
		// Row 33 is below the visible rows, so the report is "BELOW" with no child.
		list.setTrackedChildIndex(33);
		// scrolled to row 30: the scroll reports row 33 shown
		list.setSelection(30);
		list.measure(makeMeasureSpec(200, EXACTLY), makeMeasureSpec(300, EXACTLY));
		list.layout(0, 0, 200, 300);
		// After the scroll to row 30, row 3 is above the visible rows, which gives "ABOVE".
		list.setTrackedChildIndex(3);
		assertEquals(Arrays.asList("SHOWN row 0", "SHOWN row 3", "BELOW", "SHOWN row 33", "ABOVE"), seen);
	}

	@Test
	public void progressStreamReportsEachWholePercentOnce() throws Exception {
		final List<Integer> percents = new ArrayList<Integer>();
		// The last argument is the expected total, 200 bytes, which sets the size of each percent.
		FZOutputStreamProgress out = new FZOutputStreamProgress(new ByteArrayOutputStream(), percents::add, 200);
		for (int i = 0; i < 200; i++) {
			out.write(i); // half a percent a byte
		}
		// 200 writes give 101 reports, each whole percent from 0 to 100 exactly once.
		assertEquals(101, percents.size());
		assertEquals(0, (int) percents.get(0));
		assertEquals(100, (int) percents.get(100));
	}

	@Test
	public void shareWritesTheDrawnFrameAndOffersItWithTheMessage() throws Exception {
		// a product without a model: no renderer, nothing to share
		FZShopManager.getInstance().setShop("{\"components\":[" + PROPORTIONAL + "]}");
		// The product has no resource, so the screen has nothing to draw.
		FZShopManager.getInstance().setSelectedProduct(new FZProduct(null, 1));
		FZ3DActivity empty = Robolectric.buildActivity(FZ3DActivity.class).setup().get();
		view(empty, "fz_btn_share").performClick();
		// Share with nothing drawn starts no activity.
		assertNull(shadowOf(empty).getNextStartedActivity());

		FZ3DActivity screen = open3DScreen(PROPORTIONAL);
		// no GL thread draws under Robolectric: the test draws a frame with the screen's renderer (kept in a field only)
		FZRenderer renderer = ReflectionHelpers.getField(screen, "renderer");
		// Drawing at 6 x 4 gives a frame whose size the test checks in the saved PNG.
		renderer.onSurfaceChanged(null, 6, 4);
		renderer.onDrawFrame(null);
		view(screen, "fz_btn_share").performClick();

		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND intent carrying an image type, the sharing message and
		// the PNG's URI.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(screen.getString(FZTools.getStringId("fz_sharing_msg")), send.getStringExtra(Intent.EXTRA_TEXT));
		File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The frame is saved in a "Bratero" folder on external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Bratero"), png.getParentFile());
		Bitmap shot = BitmapFactory.decodeFile(png.getPath());
		assertEquals(6, shot.getWidth());
		assertEquals(4, shot.getHeight());
	}

	@Test
	public void backLeavesThePaymentAndClosesTheScreen() throws Exception {
		FZ3DActivity screen = open3DScreen(PROPORTIONAL);
		// The payment state is set first so the back key has a payment to leave.
		FZShopManager.getInstance().setPaymentState(true);
		// Back is sent as a key-down followed by a key-up, as a real key press would be.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(FZShopManager.getInstance().getPaymentState());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void personalizedPreviewPutsThePictureOnTheDownloadedTemplate() throws Exception {
		final ByteArrayOutputStream template = new ByteArrayOutputStream();
		// A blank 16 x 16 PNG serves as the mug template.
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, template);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Any request under /mug.png gets the template with its exact length.
		server.createContext("/mug.png", exchange -> {
			exchange.sendResponseHeaders(200, template.size());
			OutputStream out = exchange.getResponseBody();
			out.write(template.toByteArray());
			out.close();
		});
		server.start();
		try {
			// The component's thumbnail URL points at the local server. Its zones place the custom
			// picture in the lower-right quarter of an 8 x 8 area.
			FZShopManager.getInstance().setShop("{\"components\":[{\"id\":2,\"productType\":12,\"label\":\"Mug\",\"thumbnailUrl\":"
					+ "\"http://127.0.0.1:" + server.getAddress().getPort() + "/mug.png\",\"originalSize\":[0,0,8,8],"
					+ "\"displayedZone\":[0,0,8,8],\"customZone\":[4,4,8,8]}]}");
			File picture = new File(host.getCacheDir(), "photo.png");
			FileOutputStream png = new FileOutputStream(picture);
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			png.close();
			// The 32 x 32 photo becomes a 2D product of component 2.
			FZProduct product = new FZProduct(new FZ2DResource("Photo", picture.getPath()), 2);
			final List<String> told = new ArrayList<String>();
			FZPreviewImage preview = new FZPreviewImage(host);
			preview.setListener(new FZPreviewImage.FZPreviewImageListener() {
				public void onPreviewLoading() {
					told.add("loading");
				}

				public void onPreviewDisplayed() {
					told.add("displayed");
				}

				public void onPreviewError() {
					told.add("error");
				}
			});
			preview.setProduct(product);
			// Up to 250 idle rounds wait for two callbacks: loading, and then displayed or error.
			for (int i = 0; i < 250 && told.size() < 2; i++) {
				idle();
			}
			assertEquals(Arrays.asList("loading", "displayed"), told);
			File made = new File(preview.getCurrentPreviewPath());
			assertTrue(made.exists());
			// The saved preview lies at the path the handler computes for this product with null
			// extra arguments.
			assertEquals(FZPersonalized2DResHandler.get2DPersonnalizedPreviewPath(product, null, null), made.getPath());
			// The result takes the template's width of 16, not the photo's 32.
			assertEquals(16, BitmapFactory.decodeFile(made.getPath()).getWidth());
			assertNotNull(preview.getImageView().getDrawable());
			// a 3D product next: its stored preview is the current one
			preview.setProduct(new FZProduct(new FZ3DResource("Box", picture.getPath(), "box.zip", -1), 2));
			assertEquals(picture.getPath(), preview.getCurrentPreviewPath());
		} finally {
			// The server is stopped in finally, so its port is freed even when an assertion fails.
			server.stop(0);
		}
	}
}
