/*
 * Small file and thread helpers that swallow the errors their callers don't act on.
 */
package com.syverio.client.data.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Util {

	public static void threadSleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			//ignore
		}
	}

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				// Close errors are dropped, and null is accepted, so finally blocks need no check
				// of their own.
				closeable.close();
			} catch (IOException e) {
				//ignore
			}
		}
	}

	public static boolean delete(File file) {
		return file.delete();
	}

	public static List<String> readLines(File file) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			// FileReader uses the platform's default charset, and lines come back without their
			// line breaks.
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			// Runs even when reading throws, and close accepts the null left when the file could
			// not be opened.
			close(reader);
		}
		return lines;
	}
}
