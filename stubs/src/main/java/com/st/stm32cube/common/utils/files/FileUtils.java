// Stand-in for the host IDE's file utilities: MD5 sums and copies.
package com.st.stm32cube.common.utils.files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class FileUtils {
	public static String getMd5(byte[] data) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return the file's MD5, or null when it can't be read */
	public static String getFileMd5(String path) {
		try {
			return getMd5(Files.readAllBytes(new File(path).toPath()));
		} catch (IOException e) {
			return null;
		}
	}

	public static void copyFileTo(InputStream in, File dest) throws IOException {
		dest.getParentFile().mkdirs();
		Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
