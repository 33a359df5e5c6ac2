package cn.fx12.cable.service;

import java.io.File;

import org.apache.commons.fileupload.FileItem;

import javax.servlet.http.HttpServletRequest;

/**
 * One file field of a multipart request, parsed through FileUploader. A request that can't be
 * parsed leaves it with no items.
 */
public class SingleFileUploader {
	private FileUploader uploader;

	public SingleFileUploader(HttpServletRequest request) {
		try {
			uploader = new FileUploader(request);
		} catch (Exception e) {
			// On failure uploader stays null, and getFieldFileName then answers null.
			e.printStackTrace();
		}
	}

	/**
	 * The client's file name of this file field, null when the request has none.
	 */
	public String getFieldFileName(String field) {
		return uploader == null ? null : uploader.getFieldVal(field);
	}

	public void saveFieldTo(String field, String path) throws Exception {
		for (Object it : uploader.items) {
			FileItem item = (FileItem) it;
			// Only a file part counts; a plain form field of the same name is passed over. Only
			// the first match is written, and with no match nothing is written and no error is
			// raised.
			if (!item.isFormField() && item.getFieldName().equals(field)) {
				item.write(new File(path));
				return;
			}
		}
	}
}
