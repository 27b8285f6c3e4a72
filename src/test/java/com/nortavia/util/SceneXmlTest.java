/*
 * Checks ResloveXMLUtils, which loads a scene XML by URL on the app's executor and calls back with
 * frames for the stored user's side only. storeUser saves a user the way login would, because the
 * side follows the stored sex. The scene comes either from the test server's getscene or from a
 * temp file URL. Callbacks are collected in decoded, and the expected pixel positions map grid
 * coordinates around the screen centre.
 */
package com.nortavia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import com.nortavia.AppTest;
import com.nortavia.ouhe.model.DialogModel;
import com.nortavia.ouhe.model.UserModel;
import com.nortavia.ouhe.model.XMLFrameModel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import main.OHApp;

import org.json.JSONObject;
import org.junit.Test;

/** A scene XML read for this user's side, with screen positions. */
public class SceneXmlTest extends AppTest {

	/**
	 * Guarded by its own lock because the listener is called from worker threads. Each callback
	 * adds either a list or the string null.
	 */
	private final List<Object> decoded = new ArrayList<Object>();

	/** A signed-up user of this sex stored as the login stores it. */
	private void storeUser(int sex) throws Exception {
		String phone = newPhone();
		registerAccount(phone, "123456", sex);
		// The real login answer builds the UserModel, so sex and cookie are stored as sign-in
		// leaves them.
		JSONObject login = new JSONObject(get("/session.py/login?mobile=" + phone + "&password=" + OHMD5.md5("123456")));
		UserManager.saveUser(OHApp.getApplication(), new UserModel(login, phone));
	}

	private void decode(String url) {
		new ResloveXMLUtils().resloveXMLByPath(url, OHApp.getApplication(), new ResloveXMLUtils.onDecodedListener() {
			@Override
			public void onDecoded(List<XMLFrameModel> list) {
				synchronized (decoded) {
					// A marker string stands in for null so the list still becomes non-empty and
					// the wait ends.
					decoded.add(list == null ? "null" : list);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private List<XMLFrameModel> decodeAndWait(String url) {
		// Cleared first so that the entry read below belongs to this decode.
		decoded.clear();
		decode(url);
		assertTrue(host.waitUntil(() -> !decoded.isEmpty(), 3000));
		return decoded.get(0) instanceof List ? (List<XMLFrameModel>) decoded.get(0) : null;
	}

	private static String sceneUrl(String sid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("scene", sid);
		// getURL builds the getscene address, with the scene id as a parameter.
		return OHUtils.getURL("/chat.py/getscene", params, OHApp.getApplication());
	}

	private static String file(String xml) throws Exception {
		File f = File.createTempFile("scene", ".xml");
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		// A file URI lets the same loader read local XML without the server.
		return f.toURI().toString();
	}

	@Test
	public void maleUserGetsMaleFramesWithScreenPositions() throws Exception {
		storeUser(1);
		List<XMLFrameModel> frames = decodeAndWait(sceneUrl("1001"));

		DisplayMetrics dm = OHApp.getApplication().getResources().getDisplayMetrics();
		int w = dm.widthPixels, h = dm.heightPixels;
		assertEquals(2, frames.size());
		XMLFrameModel f = frames.get(0);
		assertEquals(1, f.getFrameIndex());
		assertEquals("m1.png", f.getImageURL());
		// grid 10 x 16 around the centre: m_orix -2, m_oriy 1
		assertEquals((2 * -2 + 10) * w / 20, f.getxLocation());
		assertEquals((16 - 2) * h / 32, f.getyLocation());
		assertEquals(2, f.getDialogModeList().size());
		DialogModel d = f.getDialogModeList().get(0);
		assertEquals("你好，一起喝杯咖啡？", d.getPrompt());
		assertEquals("next", d.getAction());
		// Dialog positions use the same grid: x of −4 gives 2/20 of the width, and a y of 6 gives
		// 4/32 of the height.
		assertEquals((2 * -4 + 10) * w / 20, d.getDialogXLocation());
		assertEquals((16 - 12) * h / 32, d.getDialogYLocation());
		assertEquals("#FFFFFF", d.getCc());
		assertEquals("#333333", d.getTc());
		assertEquals("m2.png", frames.get(1).getImageURL());
	}

	/** Any sex but 1 reads the female side; a line without action is "none"; no frames gives null. */
	@Test
	public void femaleSideEmptyActionAndNoFrames() throws Exception {
		storeUser(0);
		DisplayMetrics dm = OHApp.getApplication().getResources().getDisplayMetrics();
		List<XMLFrameModel> frames = decodeAndWait(file("<scene><frame index=\"3\" v=\"4\" h=\"4\" male=\"m.png\""
				+ " female=\"f.png\" m_orix=\"-2\" m_oriy=\"2\" f_orix=\"2\" f_oriy=\"-2\"><dialog>"
				+ "<male prompt=\"M\" x=\"0\" y=\"0\"/><female prompt=\"F1\" x=\"-2\" y=\"2\"/>"
				+ "<female prompt=\"F2\" action=\"next\" x=\"0\" y=\"0\"/></dialog></frame></scene>"));
		XMLFrameModel f = frames.get(0);
		assertEquals("f.png", f.getImageURL());
		// On the 4 by 4 grid, f_orix 2 gives (4 + 4)·width/8, the full width, and f_oriy −2 gives
		// (4 + 4)·height/8, the full height.
		assertEquals(dm.widthPixels, f.getxLocation());
		assertEquals(dm.heightPixels, f.getyLocation());
		// The male line is dropped, which leaves the two female lines.
		assertEquals(2, f.getDialogModeList().size());
		DialogModel d = f.getDialogModeList().get(0);
		assertEquals("F1", d.getPrompt());
		assertEquals("none", d.getAction());
		// F1 at x −2 and y 2 lands at (−4 + 4)/8 and (4 − 4)/8, both 0.
		assertEquals(0, d.getDialogXLocation());
		assertEquals(0, d.getDialogYLocation());
		assertEquals("next", f.getDialogModeList().get(1).getAction());

		// A scene with no frame elements yields null rather than an empty list.
		assertNull(decodeAndWait(file("<scene sid=\"9\"/>")));
	}

	/** A missing attribute of this side, a bad number or a scene the server lacks: the listener gets null. */
	@Test
	public void brokenScenesGiveNull() throws Exception {
		storeUser(1);
		decoded.clear();
		// the female position is not needed by a man, the male one is
		decode(file("<scene><frame index=\"1\" v=\"16\" h=\"10\" male=\"m.png\" m_oriy=\"1\" f_orix=\"1\""
				+ " f_oriy=\"1\"><dialog/></frame></scene>"));
		// v is not a number, so parsing fails and the listener receives null.
		decode(file("<scene><frame index=\"1\" v=\"x\" h=\"10\" male=\"m.png\" m_orix=\"1\" m_oriy=\"1\">"
				+ "<dialog/></frame></scene>"));
		// A scene id the server lacks also ends in null.
		decode(sceneUrl("404"));
		// shutdown followed by awaitTermination waits for all three loads. The three results are
		// equal, so their order does not matter.
		OHApp.getApplication().mExecutorService.shutdown();
		assertTrue(OHApp.getApplication().mExecutorService.awaitTermination(3, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("null", "null", "null"), decoded);
	}
}
