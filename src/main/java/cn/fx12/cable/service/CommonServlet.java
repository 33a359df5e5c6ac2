/*
 * Answers requests for one servlet whose action comes from the fun parameter. The constructor
 * fills fun_map with one handler per action name, and doGet (which doPost also uses) looks up the
 * handler and runs it. Handlers report device and storage figures, list, copy, rename, delete and
 * create files, zip and stream downloads, and list, install, uninstall and export apps. Replies
 * are JSON or a single t/f flag written to the response. Some handlers also keep state in the HTTP
 * session: dir stores current_path, and resetUploadCount and getPer read and write upload progress
 * attributes.
 */
package cn.fx12.cable.service;

import cn.fx12.apkoperate.ApkInfo;
import cn.fx12.apkoperate.ApkUtil;
import cn.fx12.apkoperate.AppInfo;
import cn.fx12.apkoperate.AppUtil;
import cn.fx12.tools.Analytics;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ustc.lfr.ftp.ComparatorFileformat;
import ustc.lfr.ftp.fileoperator.FileDownloader;
import ustc.lfr.ftp.fileoperator.FileOperation;
import ustc.lfr.ftp.fileoperator.Fileformat;
import ustc.lfr.ftp.phonestatus.Phonestatus;

/**
 * Handlers keep no per-request state in fields; each one reads its inputs from request parameters
 * or the session and closes the response writer itself.
 */
public class CommonServlet extends HttpServlet {
    /**
     * Static, so it is shared by every instance of the servlet; the first doGet clears it so the
     * Connect analytics event is sent only once per class load.
     */
    private static boolean firstRequest = true;
	/**
	 * Action name to handler; it is filled once in the constructor and only read afterwards, by
	 * doGet.
	 */
	private Map<String, Map_Fun> fun_map = null;

	/**
	 * One action: it writes its whole reply to the response and closes the writer.
	 */
	interface Map_Fun {
		void exe(HttpServletRequest request, HttpServletResponse response) throws IOException;
	}

	public CommonServlet() {
		fun_map = new HashMap<String, Map_Fun>();
    	// Replies with one JSON object of six strings; getSDCardMemory() is read at index 1 for
    	// sd_avail and index 0 for sd_all, and every size is passed through StringUtil.formatSize
    	// first.
    	fun_map.put("ph_info", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				PrintWriter writer = response.getWriter();
				String type = Phonestatus.getPhoneType();
				String ip = Phonestatus.getWifiip();
				String f_m_memory = StringUtil.formatSize(Phonestatus.getRomMemory());
				String m_memory = StringUtil.formatSize(Phonestatus.getTotalInternalMemorySize());
				String f_sd_memory = StringUtil.formatSize(Phonestatus.getSDCardMemory()[1]);
				String sd_memory = StringUtil.formatSize(Phonestatus.getSDCardMemory()[0]);
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", type);
				map.put("ph_avail", f_m_memory);
				map.put("ph_all", m_memory);
				map.put("sd_avail", f_sd_memory);
				map.put("sd_all", sd_memory);
				map.put("ftp", ip);
				JSONObject json = new JSONObject(map);
				writer.print(json.toString());
				writer.close();
			}
    	});
		fun_map.put("dir", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				// This must come before the first getParameter call, because the container decodes
				// parameters only once and would otherwise use its default encoding.
				request.setCharacterEncoding("utf8");
				PrintWriter writer = response.getWriter();
				String dest_path = request.getParameter("dest_path");
				System.out.println("odpath:" + dest_path);
				System.out.println("@ set current path : " + dest_path);
				// The listed folder is saved in the session under current_path each time dir runs.
				request.getSession().setAttribute("current_path", dest_path);
				Properties i18n_p = I18nUtil.getI18nProperties(request.getLocale(), "file");
				
				JSONObject right_json = new JSONObject();
				JSONArray addr_json = new JSONArray();
				// Splits on either slash or backslash to build the breadcrumb: the first entry is
				// always SD pointing at the root separator, and each later segment adds the
				// running join. For "/DCIM/Camera" with '/' the parts are "", "DCIM", "Camera",
				// giving SD -> /, DCIM -> /DCIM, Camera -> /DCIM/Camera; index 0 is skipped
				// because a leading separator makes it empty.
				String[] path = dest_path.split("[\\\\/]");
				Map<String, String> fir_map = new HashMap<String, String>();
				fir_map.put("name", "SD");
				fir_map.put("path", File.separator);
				JSONObject fir_json = new JSONObject(fir_map);
				addr_json.put(fir_json);
				String it_addr = "";
				for(int i=1; i<path.length; i++) {
					Map<String, String> it_map = new HashMap<String, String>();
					it_addr += File.separator + path[i];
					it_map.put("name", path[i]);
					it_map.put("path", it_addr);
					JSONObject it_json = new JSONObject(it_map);
					addr_json.put(it_json);
				}
				try {
					right_json.put("addr", addr_json);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// An empty folder gets an exc message from the empty_folder text and no files
				// array.
				if(!FileOperation.isdirEmpty(dest_path)){
					List<Fileformat> ff_sort = new ArrayList<Fileformat>();
					// If listing or sorting throws, exc is set to the cannot_view text but files
					// is still written from whatever ff_sort holds, which is empty when listall
					// itself failed.
					try {
						Fileformat[] ff = FileOperation.listall(dest_path);
						for(int i = 0; i<ff.length; i++){
							ff_sort.add(ff[i]);
						}
						ComparatorFileformat comparator = new ComparatorFileformat();
						Collections.sort(ff_sort,comparator);
					}catch(Exception e) {
						try {
							right_json.put("exc", i18n_p.getProperty("cannot_view"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					System.out.print("dir_dest_path :"+dest_path);
					JSONArray file_json = new JSONArray();
					// Folders get the folder classes and icon and the localised folder label as
					// type_size; files get empty classes, an icon type from the file name and a
					// formatted size.
					for(int i = 0; i<ff_sort.size(); i++) {
						String dl_class="folder";
						String wrapper_class="folder_wrapper";
						String icon_type = "folder";
						if(!ff_sort.get(i).isdir()){
							dl_class="";
							wrapper_class="";
							icon_type = StringUtil.getFileType(ff_sort.get(i).getFilename());
						}
						String it_name = ff_sort.get(i).getFilename();
						// The child path is dest_path, the separator and the name joined as text,
						// so it follows whatever form dest_path was sent in.
						String it_path = dest_path + File.separator + it_name;
						String type_size = i18n_p.getProperty("folder");
						if(!ff_sort.get(i).isdir()){
							type_size = StringUtil.formatSize(ff_sort.get(i).getSize());
						}
						Map<String, String> it_map = new HashMap<String, String>();
						it_map.put("name", it_name);
						it_map.put("path", it_path);
						it_map.put("type_size", type_size);
						it_map.put("dl_class", dl_class);
						it_map.put("wrapper_class", wrapper_class);
						it_map.put("file_type", icon_type);
						JSONObject it_json = new JSONObject(it_map);
						file_json.put(it_json);
					}					
					try {
						right_json.put("files", file_json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						right_json.put("exc", i18n_p.getProperty("empty_folder"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				writer.print(right_json.toString());
				writer.close();
			}
		});
		fun_map.put("paste", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				PrintWriter writer = response.getWriter();
				// Each source is copied into dest_path; with type cut the source is then removed,
				// but only if that copy left getRunning() at zero. A source equal to the
				// destination marks f yet the loop goes on, so f can follow a partly done paste.
				String[] src_path = request.getParameterValues("src_path[]");
				String dest_path = request.getParameter("dest_path");
				String type = request.getParameter("type");
				String rs = "t";
				try {
					for(int i = 0; i<src_path.length; i++){
						if(!dest_path.equals(src_path[i])){
							// A new FileOperation per source, so its getRunning() after copyTo
							// decides the result for that source alone.
							FileOperation fo = new FileOperation();
							fo.copyTo(src_path[i], dest_path);
							if(fo.getRunning() != 0){
								rs = "f";
							}else if("cut".equals(type)){
								fo.remove(src_path[i]);
							}
						}else{
							rs = "f";
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
					rs = "f";
				}
				writer.print(rs);
				writer.close();
			}
		});
		fun_map.put("rename", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				PrintWriter writer = response.getWriter();
				String new_name = request.getParameter("new_name");
				String src_path = request.getParameter("src_path");
				String rs = "f";
				try {
					// The boolean from rename becomes t or f; any exception leaves rs at f.
					rs = FileOperation.rename(src_path, new_name) ? "t" : "f";
				} catch(Exception e) {
					e.printStackTrace();
				}
				writer.print(rs);
				writer.close();
			}
		});
		fun_map.put("file_del", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				PrintWriter writer = response.getWriter();
				String[] src_path = request.getParameterValues("src_path[]");
				// Each path is removed with its own FileOperation; a nonzero getRunning() marks f
				// but later paths are still tried, while an exception stops the loop at that path.
				for(int i=0; i<src_path.length; i++){
					System.out.println("file_del_src_path["+i+"] :"+src_path[i]);
				}
				String rs = "t";
				try {
					for(int i = 0; i<src_path.length; i++){
						FileOperation fo = new FileOperation();
						fo.remove(src_path[i]);
						if(fo.getRunning() != 0){
							rs = "f";
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
					rs = "f";
				}
				writer.print(rs);
				writer.close();
			}
		});
		fun_map.put("download", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				// src_path is one comma-separated string; every part is appended to getSDPath(),
				// and isUnderSdcard must accept each result before anything is zipped or sent,
				// otherwise an IOException ends the handler.
				String src_path_string = request.getParameter("src_path");
				String[] src_path = null;
				if(src_path_string != null) {
					src_path = src_path_string.split(",");
				}
				String zipFile = "file.zip";
				try {
					// Several paths are zipped into file.zip and the archive is then streamed from
					// getSDPath()/tmp/file.zip, the location this code reads the zip back from
					// after ZipFiles.
					if(src_path.length > 1){
						String[] file_path = new String[src_path.length];
						for(int i=0; i<src_path.length; i++){
							file_path[i] = FileOperation.getSDPath() + src_path[i];
							if(!FileOperation.isUnderSdcard(file_path[i])) {
								throw new IOException("outside storage: " + file_path[i]);
							}
							System.out.print("file_path_i :"+file_path[i]);
						}
						System.out.print("file_path[0] :"+file_path[0]);
						System.out.print("file_path[1] :"+file_path[1]);
						AppUtil.ZipFiles(file_path, zipFile, null);
						FileDownload.download(request, response, FileOperation.getSDPath() + "/tmp/" + zipFile);
						System.out.print("download_arg :"+FileOperation.getSDPath() + "/tmp/" + zipFile);
					} else {
						System.out.print("@console src_path[0] :"+src_path[0]);
						String[] file_path = {FileOperation.getSDPath() + src_path[0]};
						if(!FileOperation.isUnderSdcard(file_path[0])) {
							throw new IOException("outside storage: " + file_path[0]);
						}
						System.out.print("@console file_path[0] :"+file_path[0]);
						File file = new File(file_path[0]);
						System.out.print("@console file :"+file);
						// A single plain file is streamed as is; a single folder goes through the
						// same zip and tmp path as several files.
						if(!file.isDirectory()) {
							FileDownload.download(request, response, file_path[0]);
							System.out.print("download_arg :"+file_path[0]);
							System.out.print("download_arg :"+file_path[0]);
						} else {
							AppUtil.ZipFiles(file_path, zipFile, null);
							FileDownload.download(request, response, FileOperation.getSDPath() + "/tmp/" + zipFile);
							System.out.print("download_arg :"+FileOperation.getSDPath() + "/tmp/" + zipFile);
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
					System.out.print("down f");
				}
				System.out.print("down t");
			}
		});
		fun_map.put("file_new", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				PrintWriter writer = response.getWriter();
				String newdir = request.getParameter("new_file");
				String dest_path = request.getParameter("dest_path");
				// The new folder name is joined to dest_path as text; mkdir's boolean becomes t or
				// f and an exception leaves f.
				String s = dest_path + File.separator + newdir;
				String rs = "f";
				try {
					rs = FileOperation.mkdir(s) ? "t" : "f";
				} catch(Exception e) {
					e.printStackTrace();
				}
				writer.print(rs);
				writer.close();
			}
		});
		fun_map.put("app_ls", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				PrintWriter writer = response.getWriter();
				// type selects the list in appLs; a missing or non-numeric value throws
				// NumberFormatException before anything is written, and doGet catches it.
				int type = Integer.parseInt(request.getParameter("type"));
				Properties i18n_p = I18nUtil.getI18nProperties(request.getLocale(), "app");
				writer.print(appLs(type, i18n_p));
				writer.close();
			}
		});
		fun_map.put("get_app", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				PrintWriter writer = response.getWriter();
				String pkg = request.getParameter("pkg");
				writer.print(getApp(pkg));
				writer.close();
			}
		});
		fun_map.put("install", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				PrintWriter writer = response.getWriter();
				// Installs each path in order; the first exception stops the loop and reports f,
				// and installs already done stay done.
				String[] path = request.getParameterValues("path[]");
				String rs = "t";
				try {
					for(int i=0; i<path.length; i++){
						AppUtil.install(path[i]);
					}
				}catch(Exception e) {
					e.printStackTrace();
					rs = "f";
				}
				writer.print(rs);
				writer.close();
			}
		});
		fun_map.put("app_del", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				PrintWriter writer = response.getWriter();
				// Same pattern as file_del but reading path[]: one FileOperation per path, a
				// nonzero getRunning() marks f and the loop continues.
				String[] path = request.getParameterValues("path[]");
				String rs = "t";
				try {
					for(int i = 0; i<path.length; i++){
						FileOperation fo = new FileOperation();
						fo.remove(path[i]);
						if(fo.getRunning() != 0){
							rs = "f";
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
					rs = "f";
				}
				writer.print(rs);
				writer.close();
			}
		});
		fun_map.put("unins", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				PrintWriter writer = response.getWriter();
				String rs = "t";
				try {
					// Uninstalls each pkg in order; an exception, including one from a missing
					// pkg[] parameter, ends the loop with f.
					String[] pkg = request.getParameterValues("pkg[]");
					for(int i=0; i<pkg.length; i++){
						AppUtil.unInstall(pkg[i]);
					}
				}catch(Exception e) {
					e.printStackTrace();
					rs = "f";
				}
				writer.print(rs);
				writer.close();
			}
		});
		fun_map.put("export", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				try {
					// Unlike download, these comma-separated paths are used as given, with no
					// getSDPath() prefix or storage check.
					String path_string = request.getParameter("path");
					String[] path = null;
					if(path_string != null) {
						path = path_string.split(",");
					}
					for(int i = 0; i<path.length; i++){
						System.out.print("export_path_i :"+path[i]);
					}
					// Several paths, or one that is a folder or lacks the .apk ending, are zipped
					// into apps.zip with ".apk" passed to ZipFiles and streamed from
					// getSDPath()/tmp/apps.zip; a single .apk file is streamed directly.
					if(path.length > 1){
						AppUtil.ZipFiles(path, "apps.zip", ".apk");
						System.out.print(FileOperation.getSDPath()+"/tmp/apps.zip");
						FileDownload.download(request, response, FileOperation.getSDPath()+"/tmp/apps.zip");
					} else {
						File file = new File(path[0]);
						System.out.print("file"+file);
						if(!file.isDirectory() && path[0].endsWith(".apk")) {
							System.out.print(FileOperation.getSDPath()+"/tmp/apps.zip");
							FileDownload.download(request, response, path[0]);
						} else {
							AppUtil.ZipFiles(path, "apps.zip", ".apk");
							System.out.print(FileOperation.getSDPath()+"/tmp/apps.zip");
							FileDownload.download(request, response, FileOperation.getSDPath()+"/tmp/apps.zip");
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
					System.out.print("f");
				}
				System.out.print("t");
			}
		});
		fun_map.put("web_ins", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				PrintWriter writer = response.getWriter();
				// Two modes: any type other than query starts one FileDownloader per
				// comma-separated url into temp, tagged with pkg and v_code; query asks
				// queryCondition about that pkg and v_code and returns the number it gives.
				String type = request.getParameter("type");
				String pkg = request.getParameter("pkg");
				int v_code = Integer.parseInt(request.getParameter("v_code"));
				if(!"query".equals(type)){
					String[] url = request.getParameter("url").split(",");
					try{
						for(int i=0; i<url.length; i++){
							new FileDownloader(url[i],"temp",pkg,v_code,".apk");
						}
					}catch(Exception e){
						e.printStackTrace();
						writer.print("f");
					}
					writer.print("t");
				}else{
					int rs = FileDownloader.queryCondition(pkg,v_code);
					// When the query returns 100, the apk at temp/pkg.v_code.apk is installed
					// before the number is written.
					if(rs==100){
						AppUtil.install("temp"+File.separator+pkg+"."+v_code+".apk");
					}
					writer.print(Integer.toString(rs));
				}
				writer.close();
			}
		});
		fun_map.put("get_pkgs", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				AppInfo[] app_info_list = AppUtil.getAppInfos();
				// Maps every installed package name to its version code; if two entries share a
				// package name, the later one wins in the HashMap.
				Map<String, Integer> map_it = new HashMap<String, Integer>();
				for(int i=0; i<app_info_list.length; i++){
					map_it.put(app_info_list[i].package_name, app_info_list[i].v_code);
				}
				JSONObject json = new JSONObject(map_it);
		        PrintWriter writer = response.getWriter();
		        writer.print(json.toString());
				writer.close();
			}
		});
		fun_map.put("get_v_code", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				String pkg = request.getParameter("pkg");
				// Stays -1 whenever getAppInfo throws or returns null, since dereferencing null is
				// caught by the same block.
				int v_code = -1;
				try {
					AppInfo app = AppUtil.getAppInfo(pkg);
					v_code = app.v_code;
				}catch(Exception e) {
					System.out.println(e);
					e.printStackTrace();
				}
		        PrintWriter writer = response.getWriter();
		        writer.print(v_code);
				writer.close();
			}
		});
    	fun_map.put("statistic", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				String event = request.getParameter("event");
				String label = request.getParameter("label");
				// A null or empty label sends the one-argument event; either way the reply is a
				// blank line.
				if(label == null || label.length() == 0){
					Analytics.Event(event);
				}else{
					Analytics.Event(event, label);
				}
				System.out.println("statistic: " + event + " " + label);
				PrintWriter writer = response.getWriter();
				writer.println("");
				writer.close();
			}
    	});
    	fun_map.put("resetUploadCount", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				HttpSession session = request.getSession();
		        // Stored as the string "0" rather than a number; the reply body is 0.
		        session.setAttribute("upload_count", "0");
		        PrintWriter writer = response.getWriter();
		        writer.print(0);
		        writer.close();
			}
    	});
    	fun_map.put("getPer", new Map_Fun() {
			@Override
			public void exe(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				HttpSession session = request.getSession();
				String per_pre = request.getParameter("per_pre");
				// Reads three session attributes named from the per_pre prefix, e.g. per_pre "up"
				// reads up_index, up_size and up_per; _index and _size must be Strings and _per a
				// Double, or the cast throws and doGet catches it.
				String file_index = (String)session.getAttribute(per_pre + "_index");
				String file_size = (String)session.getAttribute(per_pre + "_size");
				Double file_per = (Double)session.getAttribute(per_pre + "_per");
				System.out.println(per_pre);
				System.out.println("!!!!!!!!!!" + per_pre + "_index");
				System.out.println("!!!!!!!!!!" + per_pre + "_size");
				System.out.println("!!!!!!!!!!" + per_pre + "_per");
				System.out.println(file_index);
				System.out.println(file_size);
				System.out.println(file_per);
		        PrintWriter writer = response.getWriter();
		        // Built by string concatenation: all three values go out as JSON strings,
		        // including the Double, and a missing attribute shows as the text null.
		        String json = "{\"file_per\":\"" + file_per + "\",\"file_size\":\""
		        		+ file_size + "\",\"file_index\":\"" + file_index + "\"}";
		        writer.print(json);
				writer.close();
			}
    	});
	}
	@Override
    public void init(ServletConfig config) throws ServletException {
            super.init(config);
    }
    /**
     * POST and GET share the same dispatch.
     */
    @Override
    protected void doPost(HttpServletRequest request,
                    HttpServletResponse response) throws ServletException, IOException {
            doGet(request, response);
    }
	@Override
    protected void doGet(HttpServletRequest request,
                    HttpServletResponse response) throws ServletException, IOException {
    	// Checked again inside the lock so that concurrent first requests send Connect once; the
    	// flag is cleared before Analytics is called, so a failure there is not retried.
    	if(firstRequest) {
    		synchronized (CommonServlet.class) {
				if(firstRequest) {
					firstRequest = false;
		    		System.out.println("Analytics Connect");
		    		Analytics.Event("Connect", Integer.toString(Analytics.getJettyVersion()));
				}
			}
    	}
    	String fun = request.getParameter("fun");
    	System.out.println("fun :"+fun);
    	// An unknown or missing fun gives null here; calling exe on it throws, the catch below
    	// prints it, and the reply stays empty.
    	Map_Fun map_fun = fun_map.get(fun);
    	// Set before any handler calls getWriter, so the writer it gets encodes in UTF-8.
    	response.setContentType("text/html; charset=utf-8");
    	try {
			map_fun.exe(request, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Looks for the icon png under ustc/webapps/appIcons and, if it is absent, sleeps 500 ms once.
	 * The icon result does not change the reply, which holds only size: "-" when getPkgsize is
	 * below 1, otherwise the formatted size.
	 */
	private String getApp(String pkg) {
		String path = "ustc/webapps/appIcons/"+pkg+".png";
		// wait briefly when the icon file is not there yet
		if(!FileOperation.exist(path)) {
			try {
				Thread.sleep(500);
			} catch(Exception ignored) {}
		}
		Map<String, String> map = new HashMap<String, String>();
		long size = AppUtil.getPkgsize(pkg);
		String size_str;
		if(size < 1){
			size_str = "-";
		}else{
			size_str = StringUtil.formatSize(size);
		}
		map.put("size", size_str);
		JSONObject json = new JSONObject(map);
		return json.toString();
	}
	/**
	 * Case 0 lists non-system and case 1 system apps from getAppInfos with the same fields; case 2
	 * lists apk files from getApkInfos. Any other type returns the plain text default, which is
	 * not JSON.
	 */
	private String appLs(int type, Properties i18n_p){
		String json_str;
		switch(type){
			case 0: {
				AppInfo[] app_info_list = AppUtil.getAppInfos();
				JSONArray json_array = new JSONArray();
				for(int i = 0; i<app_info_list.length; i++) {
					if(!app_info_list[i].is_system_app) {
						Map<String, String> map_it = new HashMap<String, String>();
						// install_time is taken by Date as epoch milliseconds and printed in the
						// server's default time zone.
						Date date=new Date(app_info_list[i].install_time);
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						map_it.put("pkg", app_info_list[i].package_name);
						map_it.put("name", app_info_list[i].name);
						map_it.put("time", format.format(date));
						map_it.put("ver", app_info_list[i].version);
						map_it.put("path", app_info_list[i].apk_path);
						JSONObject it_json = new JSONObject(map_it);
						json_array.put(it_json);
					}
				}
				json_str = json_array.toString();
				break;
			}
			case 1: {
				AppInfo[] app_info_list = AppUtil.getAppInfos();
				JSONArray json_array = new JSONArray();
				for(int i = 0; i<app_info_list.length; i++) {
					if(app_info_list[i].is_system_app) {
						Map<String, String> map_it = new HashMap<String, String>();
						Date date=new Date(app_info_list[i].install_time);
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						map_it.put("pkg", app_info_list[i].package_name);
						map_it.put("name", app_info_list[i].name);
						map_it.put("time", format.format(date));
						map_it.put("ver", app_info_list[i].version);
						map_it.put("path", app_info_list[i].apk_path);
						JSONObject it_json = new JSONObject(map_it);
						json_array.put(it_json);
					}
				}
				json_str = json_array.toString();
				break;
			}
			case 2: {
				ApkInfo[] apk_info_list = ApkUtil.getApkInfos();
				JSONArray json_array = new JSONArray();
				for(int i = 0; i<apk_info_list.length; i++) {
					Map<String, String> map_it = new HashMap<String, String>();
					String pkg;
					String name;
					// An empty package name or label falls back to the file name so the entry
					// still has a pkg and a name.
					if("".equals(apk_info_list[i].package_name)){
						pkg = apk_info_list[i].file_name;
					}else{
						pkg = apk_info_list[i].package_name;
					}
					if("".equals(apk_info_list[i].name)){
						name = apk_info_list[i].file_name;
					}else{
						name = apk_info_list[i].name;
					}
					String s;
					// An empty installed_version gives the uninsed text; otherwise ins_type is the
					// insed text followed by the version, e.g. installed_version 2.1 gives the
					// insed text then (v2.1).
					if("".equals(apk_info_list[i].installed_version)){
						s = i18n_p.getProperty("uninsed");
					}else{
						s = i18n_p.getProperty("insed")+"(v"+apk_info_list[i].installed_version+")";
					}
					map_it.put("pkg", pkg);
					map_it.put("name", name);
	                map_it.put("img_src", apk_info_list[i].icon_path);
					map_it.put("size", StringUtil.formatSize(apk_info_list[i].size));
					map_it.put("ver", apk_info_list[i].version);
					map_it.put("path", apk_info_list[i].apk_path);
					map_it.put("ins_type", s);
					JSONObject it_json = new JSONObject(map_it);
					json_array.put(it_json);
				}
				json_str = json_array.toString();
				break;
			}
			default: {
				json_str = "default";
			}
		}
		return json_str;
	}
}
