package com.norvefen.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopy {

	/**
	 * Copies everything from in to out.
	 * @param bClose close both streams when done
	 */
	public static void copyfile(InputStream in, OutputStream out, boolean bClose) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int iRead;
			while ((iRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, iRead);
			}
			out.flush();
		} finally {
			if (bClose) {
				in.close();
				out.close();
			}
		}
	}

	private FileCopy() {}
}
