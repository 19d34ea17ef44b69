/*
 * Robolectric tests of the shop's non-visual parts: measuring an OBJ model, proportional and fixed
 * pricing from a shop JSON, resource lookup by name, loading a bad shop payload, and downloading
 * and unzipping a model archive from a local HTTP server. Before each test the default locale is
 * set to US and the shop is initialised on a freshly created activity. After each test the locale
 * is restored and the FZShopManager singleton is cleared, so a shop set by one test does not reach
 * the next.
 */
package com.bratero.shop;

import android.app.Activity;
import android.content.ContextWrapper;

import com.bratero.shop.activities.FZ3DActivity;
import com.bratero.shop.dao.connection.FZOnProgressListener;
import com.bratero.shop.helpers.FZFileHelper;
import com.bratero.shop.helpers.FZPriceHelper;
import com.bratero.shop.manager.FZShopManager;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.model.FZSizePrice;
import com.bratero.shop.utils.FZTools;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ShopCoreTest {

	// A box from (1,1,1) to (3,4,5): 2 x 3 x 4, volume 24, its faces in every OBJ form
	private static final String BOX = "v 1 1 1\nv 3 1 1\nv 3 4 1\nv 1 4 1\nv 1 1 5\nv 3 1 5\nv 3 4 5\nv 1 4 5\n"
			+ "vt 0 0\nvn 0 0 1\nf 1 4 3 2\nf 5/1 6/2 7/3 8/4\nf 1/1/1 2/2/1 6/3/1 5/4/1\nf -5//2 -1//2 -2//2 -6//2\n"
			+ "f 1 5 8\nf 1 8 4\nf 2 3 7 6\n";

	/**
	 * Component 7 is priced by volume with 20 % VAT and offers heights 3, 3.3 and 6. The pricing
	 * test expects the first 100 units at 1 USD and the rest at 0.5 USD. Component 9 has no
	 * computed variants.
	 */
	private static final String SHOP = "{\"live\":false,\"components\":["
			+ "{\"id\":7,\"proportionalPricing\":true,\"vatRate\":20,\"is3DObject\":true,\"sizes\":[3,3.3,6],"
			+ "\"priceMap\":{\"1000\":{\"USD\":0.5},\"100\":{\"USD\":1}}},"
			+ "{\"id\":9,\"is3DObject\":true}]}";

	private Locale locale;
	private Activity host;

	@Before
	public void setUp() {
		// The previous default locale is kept here so tearDown can restore it for the tests that
		// run after this one.
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		// setup() runs the activity through create, start and resume, so the shop is initialised
		// on a live activity.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		BrateroShop.init(host, false);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		FZShopManager.getInstance().clearShop();
	}

	/**
	 * Writes the text to a file in the host's cache folder, replacing any file of that name, and
	 * returns the file.
	 */
	private File write(String name, String text) throws IOException {
		File file = new File(host.getCacheDir(), name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	/** An FZ3DActivity (not started) whose model measures as the box does */
	private FZ3DActivity activityWithBox() throws Exception {
		// get() without setup() only constructs the activity, so none of its lifecycle methods
		// run.
		FZ3DActivity activity = Robolectric.buildActivity(FZ3DActivity.class).get();
		// The private field gets the array that calculateVolume returns, holding width, height,
		// depth and volume, as the first test shows.
		Field dimensions = FZ3DActivity.class.getDeclaredField("dimensions");
		dimensions.setAccessible(true);
		dimensions.set(activity, activity.calculateVolume(write("box.obj", BOX).getPath()));
		// The price list starts empty, and setProportionalPrices fills it with one row per size.
		activity._prices = new ArrayList<FZSizePrice>();
		return activity;
	}

	@Test
	public void calculateVolumeMeasuresTheObjModel() throws Exception {
		FZ3DActivity activity = Robolectric.buildActivity(FZ3DActivity.class).get();
		// The box spans 2 on x, 3 on y and 4 on z. Its faces use plain, v/vt, v/vt/vn and negative
		// v//vn indices, and all of them must parse.
		assertArrayEquals(new float[] {2, 3, 4, 24}, activity.calculateVolume(write("box.obj", BOX).getPath()), 1e-4f);
		try {
			// A model path that does not exist must raise IllegalArgumentException instead of
			// returning a result.
			activity.calculateVolume("/no/such/model.obj");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void proportionalPricesFollowTheModelVolumeAndSteps() throws Exception {
		FZShopManager.getInstance().setShop(SHOP);
		FZ3DActivity activity = activityWithBox();
		// 24f is the box's volume, as measured into the activity's dimensions.
		FZPriceHelper.setProportionalPrices(activity, FZShopManager.getInstance().getShop().getComponentById(7), 24f);
		List<FZSizePrice> prices = activity._prices;
		assertEquals(3, prices.size());
		// height 3 is the model's own size: 24 units in the first step
		assertEquals(24, prices.get(0).getVolume(), 1e-3);
		// For the 3.3 row the scale is 3.3 / 3 = 1.1, so the volume is 24 x 1.1³ = 31.944. All of
		// it falls inside the first 100-unit step.
		assertEquals(24, prices.get(0).getLayoutvalue(), 1e-3);
		// height 3.3: 31.944 units, each charged once
		assertEquals(31.944, prices.get(1).getLayoutvalue(), 1e-3);
		// height 6 doubles each side: 192 units, 100 at 1 and 92 at 0.5, plus 20 % VAT
		FZSizePrice large = prices.get(2);
		// With a scale of 6 / 3 = 2, the width goes from 2 to 4 and the depth from 4 to 8.
		assertEquals(4, large.getX(), 1e-4);
		assertEquals(8, large.getZ(), 1e-4);
		assertEquals(192, large.getVolume(), 1e-3);
		// 100 x 1 + 92 x 0.5 = 146, before VAT.
		assertEquals(146, large.getLayoutvalue(), 1e-3);
		// 146 x 1.2 = 175.2 for the component's 20 % VAT.
		assertEquals(175.2, large.getPrice(), 1e-3);
		// The rate is read from the helper's static state, not from a price row.
		assertEquals(20, FZPriceHelper.getCurrentVatRate(), 0);
	}

	@Test
	public void fixedPricesNeedAComputedVariant() throws Exception {
		FZShopManager.getInstance().setShop(SHOP);
		// Component 9 has no computed entries, so setFixedPrices returns false.
		assertFalse(FZPriceHelper.setFixedPrices(activityWithBox(), FZShopManager.getInstance().getShop().getComponentById(9)));
	}

	/**
	 * getStyleables finds a typed array by its resource name. The test only checks that the array
	 * is non-empty.
	 */
	@Test
	public void styleablesAreReadByName() {
		// an array of the host app, where the shop looks its resources up
		assertTrue(FZTools.getStyleables("left_menu_items").length() > 0);
	}

	@Test
	public void badShopPayloadLeavesNoShop() {
		FZShopManager manager = FZShopManager.getInstance();
		manager.setShop(SHOP);
		assertEquals(FZShopManager.FZProductsState.LOADED, manager.getProductsState());
		// A payload that is not JSON does not leave the earlier shop in place. The shop becomes
		// null and the state moves from LOADED to ERROR.
		manager.setShop("<html>not a shop</html>");
		assertNull(manager.getShop());
		assertEquals(FZShopManager.FZProductsState.ERROR, manager.getProductsState());
	}

	/** A context that records the progress it is given, as FZ3DActivity does */
	static class ProgressContext extends ContextWrapper implements FZOnProgressListener {
		/**
		 * Progress values are kept in the order they arrive, so the test can read the last one.
		 */
		final List<Integer> percents = new ArrayList<Integer>();

		ProgressContext(Activity base) {
			super(base);
		}

		@Override
		public void onUpdateProgress(int value) {
			percents.add(value);
		}
	}

	@Test
	public void modelArchiveIsDownloadedWithProgressAndUnpacked() throws Exception {
		// The archive is built in memory and holds the box model and a material file that names a
		// texture.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("box.obj"));
		zip.write(BOX.getBytes());
		zip.putNextEntry(new ZipEntry("box.mtl"));
		zip.write("newmtl a\nmap_Kd box.png\n".getBytes());
		zip.close();
		final byte[] archive = bytes.toByteArray();
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/models/box.zip");
			// Only the exact archive path gets 200 with the archive's length. Every other path
			// gets 404, and -1 tells HttpServer that no body follows.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? archive.length : -1);
			OutputStream out = exchange.getResponseBody();
			if (found) {
				out.write(archive);
			}
			out.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/models/";
			FZ3DResource resource = new FZ3DResource("Box", null, base + "box.zip", 3);
			ProgressContext context = new ProgressContext(host);
			FZFileHelper.downloadOrCopy(resource, context);
			// The last progress report must be 100, whatever values came before it.
			assertEquals(100, (int) context.percents.get(context.percents.size() - 1));
			String folder = resource.getLocalFolderPath();
			assertTrue(FZFileHelper.unpackZip(folder, "box.zip", context));
			// Each path is the folder string with the file name appended, so getLocalFolderPath
			// must end with a separator.
			assertEquals(folder + "box.obj", FZFileHelper.getObjPath(folder));
			assertEquals(folder + "box.mtl", FZFileHelper.getMtlPath(folder));
			try {
				// A 404 from the server must surface as an IOException.
				FZFileHelper.downloadOrCopy(new FZ3DResource("Gone", null, base + "gone.zip", -1), context);
				fail();
			} catch (IOException expected) {
			}
		} finally {
			// stop(0) shuts the server down without a grace period. It sits in finally so the port
			// is released even when an assertion fails.
			server.stop(0);
		}
	}
}
