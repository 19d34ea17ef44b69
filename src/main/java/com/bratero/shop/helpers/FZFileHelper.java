package com.bratero.shop.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.bratero.shop.BrateroShop;
import com.bratero.shop.dao.FZUrlHelper;
import com.bratero.shop.dao.connection.FZOnProgressListener;
import com.bratero.shop.dao.connection.FZOutputStreamProgress;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.utils.FZLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Local storage of the SDK: model archives, previews and a private object cache.
 */
public class FZFileHelper {

	private static final String LOG_TAG = FZFileHelper.class.getSimpleName();

	/**
	 * Root folder of the SDK files, in the host's private files, ending with a separator
	 */
	public static String getFolderPath() {
		return BrateroShop.getActivity().getFilesDir().getAbsolutePath() + "/bratero/";
	}

	/**
	 * Folder name of an object (URL, path or hash) under the root folder
	 */
	public static String getObjectFolder(String urlOrHash) {
		return md5(urlOrHash);
	}

	/**
	 * Downloads (URL) or copies (local path) the resource's model archive into its local folder.
	 * The progress goes to the context when it is an FZOnProgressListener.
	 */
	public static void downloadOrCopy(FZ3DResource resource, Context context) throws IOException {
		createDirectory(resource.getLocalFolderPath());
		transfer(resource.getModelPath(), resource.getLocalFolderPath() + getFilename(resource.getModelPath()),
				context instanceof FZOnProgressListener ? (FZOnProgressListener) context : null);
	}

	/**
	 * Downloads (URL) or copies (local path) source into dest
	 * @param listener receives the percents when the length is known, may be null
	 */
	static void transfer(String source, String dest, FZOnProgressListener listener) throws IOException {
		InputStream in;
		long length;
		HttpURLConnection connection = null;
		if (FZUrlHelper.isUrl(source)) {
			connection = (HttpURLConnection) new URL(source).openConnection();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				throw new IOException("HTTP " + status + " for " + source);
			}
			in = connection.getInputStream();
			length = connection.getContentLength();
		} else {
			in = new FileInputStream(source);
			length = new File(source).length();
		}
		OutputStream out = new FZOutputStreamProgress(new FileOutputStream(dest), length > 0 ? listener : null, length);
		try {
			copy(in, out);
		} finally {
			in.close();
			out.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	/**
	 * Unpacks folder/zipFileName into folder
	 * @return false when the archive cannot be read
	 */
	public static boolean unpackZip(String folder, String zipFileName, Context context) {
		try {
			ZipInputStream zip = new ZipInputStream(new FileInputStream(folder + zipFileName));
			try {
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					File file = new File(folder, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
					} else {
						file.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(file);
						copy(zip, out);
						out.close();
					}
					zip.closeEntry();
				}
			} finally {
				zip.close();
			}
			return true;
		} catch (IOException e) {
			FZLogger.e(LOG_TAG, "Cannot unpack " + folder + zipFileName + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Last part of a path or URL
	 */
	public static String getFilename(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Extension with its dot (".png"), empty when there is none
	 */
	public static String getExtension(String path) {
		String name = getFilename(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	public static String getObjPath(String folder) {
		return findFile(folder, ".obj");
	}

	public static String getMtlPath(String folder) {
		return findFile(folder, ".mtl");
	}

	private static String findFile(String folder, String extension) {
		File[] files = new File(folder).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(extension)) {
					return file.getAbsolutePath();
				}
			}
		}
		return null;
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Creates the directory and its parents
	 * @return true when the directory exists afterwards
	 */
	public static boolean createDirectory(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static String md5(String text) {
		return hex(digest().digest(text.getBytes()));
	}

	/**
	 * md5 of a file's content, null when it cannot be read
	 */
	public static String fileToMD5(String path) {
		MessageDigest md = digest();
		try {
			InputStream in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				md.update(buffer, 0, count);
			}
			in.close();
		} catch (IOException e) {
			return null;
		}
		return hex(md.digest());
	}

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * Reads an object saved by savePrivateObjectFile
	 * @return null when there is none
	 */
	public static Object readPrivateObjectFile(Context context, String name) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(name));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Saves a serializable object in the host's private files
	 */
	public static void savePrivateObjectFile(Context context, String name, Object object) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
			out.writeObject(object);
			out.close();
		} catch (IOException e) {
			FZLogger.e(LOG_TAG, "Cannot save " + name + ": " + e.getMessage());
		}
	}

	/**
	 * Saves as PNG, or as JPEG for a .jpg or .jpeg path
	 */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		String ext = getExtension(path).toLowerCase();
		Bitmap.CompressFormat format = ext.equals(".jpg") || ext.equals(".jpeg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		OutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(format, 100, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Deletes every file and folder under the root folder
	 */
	public static void deleteMainFolderContent() {
		File[] files = new File(getFolderPath()).listFiles();
		if (files != null) {
			for (File file : files) {
				delete(file);
			}
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
