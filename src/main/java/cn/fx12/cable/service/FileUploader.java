/*
 * Parses a multipart request once with Commons FileUpload and keeps the parsed items, so
 * getFieldVal and saveFieldTo only read that list afterwards. Each construction raises a
 * per-session counter and seeds a session entry keyed by it. That same key is handed to the
 * progress listener.
 */
package cn.fx12.cable.service;

import cn.fx12.tools.Analytics;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class FileUploader {
	List items = null;

	public FileUploader(HttpServletRequest req) throws FileUploadException,
			IOException {
		// Create a factory for disk-based file items
		DiskFileItemFactory factory = new DiskFileItemFactory();

		// Create a new file upload handler
		ServletFileUpload upload = new ServletFileUpload(factory);

		// 按session记录进度 不按请求记录
		int upload_count;
		HttpSession session = req.getSession();
		// The counter is stored as a String. A stored 3 becomes 4, while a missing value makes
		// parseInt throw, so the count drops to 0 and then becomes 1 below.
		try {
			upload_count = Integer.parseInt((String) session
					.getAttribute("upload_count"));
			System.out.println(upload_count);
		} catch (Exception e) {
			e.printStackTrace();
			upload_count = 0;

		}
		if (upload_count == 0) {
			upload_count = 1;
		} else {
			upload_count++;
		}
		String upload_count_str = Integer.toString(upload_count);

		session.setAttribute("upload_count", upload_count_str);
		// The new key starts at 0.0 before any part of the body is read.
		session.setAttribute(upload_count_str, "0.0");

		System.out.println("-----------------" + upload_count_str);
		upload.setProgressListener(new MyProgressListener(req,
				upload_count_str));

		System.out.println("--------------------------------");
		// The progress listener has to be set before this call, which reads the whole request
		// body.
		items = upload.parseRequest(req); // 引用上传文件
	}

	public String getFieldVal(String field) {
		Iterator iter = items.iterator();
		while (iter.hasNext()) {

			FileItem item = (FileItem) iter.next();
			String fieldName = item.getFieldName();
			// getString runs for every item scanned, file items included, loading each one's
			// content as text just for this log line.
			System.out.println(fieldName + "  " + item.getString());
			// The first item with a matching name wins. A null field never matches, so null comes
			// back.
			if (fieldName.equals(field)) {
				// 如果fileItem中封装的是普通输入项的数据
				if (item.isFormField()) {
					return item.getString();
				} else {
					return item.getName();
				}
			}
		}
		return null;
	}

	public void saveFieldTo(String dir) {

		Iterator iter = items.iterator();

		while (iter.hasNext()) {

			FileItem item = (FileItem) iter.next();

			if (item.isFormField()) {
				// 如果fileItem中封装的是普通输入项的数据
			} else {
				item.getFieldName();
				// pathToName sits outside the try, so a name it cannot split ends the loop with an
				// exception. Write failures are only printed and the next item is tried, and the
				// analytics event is logged only after a successful write. Two files with the same
				// base name share one target path.
				String fileName = pathToName(item.getName());
				String new_path = dir + File.separator + fileName;
				System.out.println("@console saveFieldTo path :" + new_path);
				try {
					item.write(new File(new_path));
					Analytics.Event("FileUploadRecieved", Analytics
							.getSuffix(fileName));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	public String pathToName(String path) {
		// For example a\b/c.txt gives c.txt. split drops trailing empty parts, so dir/ gives dir,
		// while / alone gives an empty array and the index throws.
		String[] path_arr = path.split("[\\\\/]");
		return path_arr[path_arr.length - 1];
	}
}
