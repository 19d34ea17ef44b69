/*
 * Plain stand-in for the app's embedded Unity scenes (the "Editor" and "AvatarEditor" levels and
 * their "ExternalInterface" object). No engine, no rendering: it records every command it is sent
 * and answers, through the app's Unity bridge (LBXApplication.externalInterface), the commands the
 * app waits on. Answers are posted to the main looper, after the sending call returns, as the
 * engine answers later from its own thread.
 */
package com.unity3d.player;

import android.os.Handler;
import android.os.Looper;

import com.syroza.leblox.LBXApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class SceneStandIn {
	/** Every command received, as "object/method/message". */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	/** The blox data last loaded in the editor level. */
	private static String data = "";
	/** The avatar built by createAvatar and the setAvatar* commands, one entry per setting. */
	private static Map<String, String> avatar;

	private static final Handler handler = new Handler(Looper.getMainLooper());

	static void receive(String gameObject, String method, String message) {
		received.add(gameObject + "/" + method + "/" + message);
		if (!"ExternalInterface".equals(gameObject) || !"receive".equals(method)) return;

		if (message.startsWith("LoadLevel-")) {
			avatar = null;
			answer("LevelLoaded");
		} else if (message.startsWith("LoadBloxData-")) {
			data = message.substring("LoadBloxData-".length());
			answer("BloxLoaded");
		} else if (message.equals("createAvatar")) {
			avatar = new LinkedHashMap<String, String>();
		} else if (message.startsWith("setAvatar") && avatar != null) {
			// A later command for the same setting (gender, a feature type's model or colours)
			// replaces the earlier one.
			String[] parts = message.split("-", 3);
			avatar.put(parts[0].startsWith("setAvatarFeature") && parts.length > 1 ? parts[0] + "-" + parts[1] : parts[0], message);
		} else if (message.equals("initAvatar")) {
			answer("BloxLoaded");
		} else if (message.equals("getCurrentBloxData")) {
			answer("BloxData-" + (avatar != null ? join(avatar.values()) : data));
		} else if (message.startsWith("captureScreenshot?")) {
			final String[] args = message.substring("captureScreenshot?".length()).split("&");
			handler.post(new Runnable() {
				@Override
				public void run() {
					capture(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2]);
				}
			});
		}
	}

	private static String join(Iterable<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0) sb.append(';');
			sb.append(part);
		}
		return sb.toString();
	}

	private static void answer(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LBXApplication.externalInterface.sendMessage(message);
			}
		});
	}

	/** Writes a plain grey PNG of the asked size where the app reads its captures, then answers. */
	private static void capture(int width, int height, String filename) {
		File dir = new File(UnityPlayer.currentActivity.getExternalCacheDir().getAbsolutePath()
				.replace("cache", "tmp") + "/leblox/capture");
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, filename));
			try {
				out.write(png(width, height, 0xC0C0C0));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		LBXApplication.externalInterface.sendMessage("BloxCaptureComplete");
	}

	private static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		byte[] row = new byte[1 + width * 3];
		for (int x = 0; x < width; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		for (int y = 0; y < height; y++) deflater.write(row);
		deflater.close();

		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] {8, 2, 0, 0, 0});

		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(file);
		f.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(f, "IHDR", header.toByteArray());
		chunk(f, "IDAT", pixels.toByteArray());
		chunk(f, "IEND", new byte[0]);
		return file.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(body);
		out.writeInt(body.length);
		out.writeBytes(type);
		out.write(body);
		out.writeInt((int) crc.getValue());
	}
}
