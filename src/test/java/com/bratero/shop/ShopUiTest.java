package com.bratero.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratero.shop.activities.FZ3DActivity;
import com.bratero.shop.activities.FZActivity;
import com.bratero.shop.activities.FZCartActivity;
import com.bratero.shop.adapters.FZWheelAdapter;
import com.bratero.shop.dao.connection.FZOnProgressListener;
import com.bratero.shop.dao.connection.FZOutputStreamProgress;
import com.bratero.shop.manager.FZCartManager;
import com.bratero.shop.manager.FZShopManager;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.model.FZProduct;
import com.bratero.shop.unity.UnityCallback;
import com.bratero.shop.utils.FZTools;
import com.bratero.shop.utils.ui.FZAutoResizeTextView;
import com.bratero.shop.utils.ui.FZChildTrackingListView;
import com.bratero.shop.utils.ui.FZWheelSelecter;
import com.bratero.shop.views.FZCartListView;
import com.unity3d.player.SceneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopUiTest {

	// a box from (1,1,1) to (3,4,5): 2 x 3 x 4, volume 24
	private static final String BOX = "v 1 1 1\nv 3 1 1\nv 3 4 1\nv 1 4 1\nv 1 1 5\nv 3 1 5\nv 3 4 5\nv 1 4 5\n"
			+ "f 1 4 3 2\nf 5 6 7 8\nf 1 2 6 5\nf 4 8 7 3\nf 1 5 8 4\nf 2 3 7 6\n";

	private Locale locale;
	private Activity host;

	@Before
	public void setUp() {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		BrateroShop.init(host, false);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		FZShopManager.getInstance().clearShop();
		FZCartManager.clear();
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View view(Activity activity, String id) {
		return activity.findViewById(FZTools.getId(id));
	}

	private String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/** The README example's steps, with a shop of one component (id 1) and the box model */
	private FZ3DActivity open3DScreen(String component) throws Exception {
		FZShopManager.getInstance().setShop("{\"components\":[" + component + "]}");
		File model = new File(host.getCacheDir(), "box.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(model));
		zip.putNextEntry(new ZipEntry("box.obj"));
		zip.write(BOX.getBytes());
		zip.putNextEntry(new ZipEntry("box.mtl"));
		zip.write("newmtl a\nKd 0.5 0.5 0.5\n".getBytes());
		zip.close();
		FZ3DResource resource = new FZ3DResource("Box", host.getCacheDir() + "/preview.png", model.getPath(), -1);
		FZShopManager.getInstance().setSelectedProduct(new FZProduct(resource, 1));
		host.startActivityForResult(new Intent(host, FZ3DActivity.class), FZActivity.REQUEST_CODE);

		FZ3DActivity screen = Robolectric.buildActivity(FZ3DActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		FZWheelSelecter wheel = (FZWheelSelecter) view(screen, "fz_size_selecter");
		for (int i = 0; i < 300 && wheel.getAdapter().getCount() == 0; i++) {
			idle();
		}
		idle();
		return screen;
	}

	@Test
	public void chosenSizeGoesToTheCartAndClosingTheShopClosesBothScreens() throws Exception {
		FZ3DActivity screen = open3DScreen("{\"id\":1,\"is3DObject\":true,\"proportionalPricing\":true,\"vatIncluded\":true,"
				+ "\"sizes\":[3,6],\"priceMap\":{\"1000\":{\"USD\":0.5}}}");
		FZWheelSelecter wheel = (FZWheelSelecter) view(screen, "fz_size_selecter");
		FZWheelAdapter rows = (FZWheelAdapter) wheel.getAdapter();
		// the box at its own height, then at twice its height: each side doubles
		assertEquals(2, rows.getCount());
		assertEquals("3.0 x 2.0 x 4.0cm", rows.getText(0));
		assertEquals("6.0 x 4.0 x 8.0cm", rows.getText(1));
		// the first size is shown with the price of its volume: 24 x 0.5
		assertEquals("$ 12.00", text(screen, "fz_size"));
		assertEquals("Size", text(screen, "fz_price"));

		wheel.performItemClick(null, 1, 1);
		assertEquals("$ 96.00", text(screen, "fz_size"));
		assertTrue(text(screen, "fz_dimensions").startsWith("H 6.0cm \nL 4.0cm \nD 8.0cm"));
		view(screen, "fz_add_btn").performClick();
		assertEquals("1 product", text(screen, "fz_cart_btn"));

		view(screen, "fz_cart_btn").performClick();
		ShadowActivity.IntentForResult forCart = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(FZActivity.REQUEST_CODE, forCart.requestCode);
		FZCartActivity cart = Robolectric.buildActivity(FZCartActivity.class, forCart.intent).setup().get();
		FZCartListView list = (FZCartListView) view(cart, "fz_cart_list");
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("Box - Size: 6.0 cm", ((TextView) row.findViewById(FZTools.getId("fz_cart_row_description"))).getText().toString());
		assertEquals("x1", ((TextView) row.findViewById(FZTools.getId("fz_cart_row_quantity"))).getText().toString());

		UnityCallback.registerListener("ShopListener");
		view(cart, "fz_next_btn").performClick();
		assertTrue(cart.isFinishing());
		assertEquals(FZActivity.RESULT_FINISH, shadowOf(cart).getResultCode());
		assertTrue(SceneStandIn.received.contains("ShopListener/OnGameShown/."));
		shadowOf(screen).receiveResult(forCart.intent, FZActivity.RESULT_FINISH, null);
		assertTrue(screen.isFinishing());
	}
}
