/*
 * Receives a multipart upload and saves it under the storage root. A field named userfile1 goes to
 * the folder kept in the session as current_path, while apk_file_name goes to a tmp folder and is
 * then passed to AppUtil.install. The client file name is cut to its last path segment, and the
 * target must pass FileOperation.isUnderSdcard before it is saved. Any failure inside the try
 * turns the result into f. The reply is a script calling parent.Pica.gen.uploadCallback with the
 * namespace and the result.
 */
package cn.fx12.cable.service;

import cn.fx12.apkoperate.AppUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ustc.lfr.ftp.fileoperator.FileOperation;

public class CommonsUploadServlet extends HttpServlet implements Servlet {

	// rs: "t" on success, "f" on failure
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		response.setCharacterEncoding("utf8");
		String filename = "";
		String dir_path = "";
		String callback_fun_namespace = "";
		// Built before the try, so an exception here leaves doPost without writing any callback.
		SingleFileUploader uploader = new SingleFileUploader(request);

		String userfile1 = uploader.getFieldFileName("userfile1");
		String apk_file_name = uploader.getFieldFileName("apk_file_name");

		String input_field = "";

		String rs = "t";
		System.out
				.println("apk_file_name: " + apk_file_name);

		try {

			// When both fields are present, userfile1 wins; with neither, filename, dir_path and
			// the returned namespace all stay empty.
			if (userfile1 != null) {
				callback_fun_namespace = "file";
				// If the session holds no current_path, string concatenation appends the text null
				// to the storage root.
				String current_path = (String) request.getSession()
						.getAttribute("current_path");
				System.out.println(current_path);

				dir_path = FileOperation.getSDPath() + current_path;
				filename = userfile1;
				input_field = "userfile1";
			} else if (apk_file_name != null) {
				callback_fun_namespace = "app";
				dir_path = FileOperation.getSDPath() + File.separator + "tmp";
				File dir = new File(dir_path);
				// Makes sure tmp is a directory: a plain file with that name is deleted and
				// replaced. mkdir creates only this last level, not missing parents.
				if(!dir.exists()){
					System.out.println("mdir :"+dir_path);
					dir.mkdir();
				}else{
					if(!dir.isDirectory()){
						dir.delete();
						dir.mkdir();
					}
				}
					
				filename = apk_file_name;
				input_field = "apk_file_name";
			}
			// Splitting on both slash kinds keeps only the base name, e.g. C:\docs\a.apk gives
			// a.apk. A name of just / splits to an empty array, so the index below throws and the
			// result is f.
			String[] upload_path = filename.split("[\\\\/]");

			for (int i = 0; i < upload_path.length; i++) {
				System.out.println(upload_path[i]);
			}
			filename = upload_path[upload_path.length - 1];
			String filepath = dir_path + File.separator + filename;
			if (!FileOperation.isUnderSdcard(filepath)) {
				throw new IOException("Upload path outside storage: " + filepath);
			}
			System.out.println("save:"+filepath);
			uploader.saveFieldTo(input_field, filepath);
			if("app".equals(callback_fun_namespace)){
				// Passes the saved path without the getSDPath() prefix. A failed install still
				// reports f even though the file was already written.
				AppUtil.install(File.separator+"tmp"+File.separator+filename);
				System.out.println("app ins :"+filepath);
			}
		} catch (Exception e) {
			System.out.println(e);

			e.printStackTrace();
			rs = "f";
		}

		System.out.println("input_field :" + input_field);
		System.out.println("filename :" + filename);
		System.out.println("namespace :" + callback_fun_namespace);
		System.out.println("dir_path :" + dir_path);
		PrintWriter writer = response.getWriter();

		System.out
				.println("@console <script>parent.Pica.gen.uploadCallback('"
						+ callback_fun_namespace + "', '" + rs + "')</script>");
		writer.println("<script>parent.Pica.gen.uploadCallback('"
				+ callback_fun_namespace + "', '" + rs + "')</script>");
		writer.close();

	}

}
