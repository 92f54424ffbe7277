package com.quameto.app.notecasedocspc.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Compacta os arquivos de uma pasta (o backup) num arquivo zip.
 */
public class ZipDirectory {

	/**
	 * Only plain files directly inside dir are stored, under their bare names; subfolders are
	 * skipped. listFiles returns null when dir is not a readable folder.
	 */
	public static void zipDir(String zipFileName, String dir) throws IOException {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			throw new IOException("Not a folder: " + dir);
		}
		// An existing zipFileName is overwritten. The stream is closed even when a copy throws,
		// which can leave a partial zip.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFileName))) {
			for (File file : files) {
				if (file.isFile()) {
					zos.putNextEntry(new ZipEntry(file.getName()));
					Files.copy(file.toPath(), zos);
					zos.closeEntry();
				}
			}
		}
	}
}
