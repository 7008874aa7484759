package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the files a support request sends (database copy, logs). The key is a random
 * 128-bit key in hex; each encrypted file starts with its 16-byte IV (AES/CBC/PKCS5Padding).
 */
public class CryptoUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/** A new random AES-128 key as 32 hex digits. */
	public static String getPrivateEncryptionKey() {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		StringBuilder sb = new StringBuilder();
		for (byte b : key) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] keyBytes(String hexKey) {
		byte[] key = new byte[hexKey.length() / 2];
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
		}
		return key;
	}

	/** Writes inputFile encrypted with key to outputFile (IV first). */
	public static void encrypt(String key, File inputFile, File outputFile) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes(key), "AES"), new IvParameterSpec(iv));
		try (InputStream in = new FileInputStream(inputFile); OutputStream fout = new FileOutputStream(outputFile)) {
			fout.write(iv);
			try (CipherOutputStream out = new CipherOutputStream(fout, cipher)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			}
		}
	}

	/** Writes key to fileName in the MICADB folder of the app's private files and returns the file's path. */
	public static String storeKeyToFile(Activity act, String key, String fileName) throws IOException {
		File dir = new File(act.getFilesDir(), "MICADB");
		dir.mkdirs();
		File f = new File(dir, fileName);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(key.getBytes("UTF-8"));
		}
		return f.getAbsolutePath();
	}
}
