/*
 * Holds interface text and image paths for two features, file management and app management, each
 * with a Simplified Chinese table and a default English table. A static block fills all four
 * tables once when the class loads, so they are ready before the first lookup. getI18nProperties
 * picks a table by feature name and by whether the locale is exactly zh_CN. Callers then read
 * values by key, and the lang entry in each table tells which one they got.
 */
package cn.fx12.cable.service;

import java.util.Locale;
import java.util.Properties;

public class I18nUtil {
	/**
	 * Shared by every caller: the lookup hands out these objects themselves, so a change made
	 * through a returned table is seen by all later lookups.
	 */
	static Properties file_zh_CN;
	static Properties file_default;
	
	
	/**
	 * The app tables use a different key set from the file tables. Keys such as avail_storage,
	 * folder or upload exist only in the file tables, and getProperty returns null for them here.
	 */
	static Properties app_zh_CN;
	static Properties app_default;
	
	
	static{
		
		// Created without a defaults table, so a key missing from the Chinese table does not fall
		// back to the English one.
		file_zh_CN = new Properties();
		file_default = new Properties();
		
		app_zh_CN = new Properties();
		app_default = new Properties();
		
		//file
		{
			// The Chinese and default file tables set the same keys, so any key found in one is
			// also found in the other.
			file_zh_CN.setProperty("lang", "zh_CN");
			
			// Image entries differ only by a _zh_CN suffix before .png, e.g. img/title.png becomes
			// img/title_zh_CN.png.
			file_zh_CN.setProperty("unins_tip_src", "img/unins_tip_zh_CN.png");
			file_zh_CN.setProperty("ins_tip_src", "img/ins_tip_zh_CN.png");
			file_zh_CN.setProperty("ftp2pc_src", "img/ftp2pc_zh_CN.png");
			file_zh_CN.setProperty("explorer_src", "img/explorer_zh_CN.png");
			file_zh_CN.setProperty("title_src", "img/title_zh_CN.png");
			
			
			// Values are plain Java strings holding the characters directly. Properties escaping
			// applies only when loading or storing a file, and this class does neither.
			file_zh_CN.setProperty("title", "虚拟数据线 文件管理");
			file_zh_CN.setProperty("use_by_FTP", "使用FTP登录");
			file_zh_CN.setProperty("loading", "加载中...");
			
			
			file_zh_CN.setProperty("ustc", "虚拟数据线");
			file_zh_CN.setProperty("phone_storage", "手机内存");
			file_zh_CN.setProperty("sd_storage", "SD卡存储");
			file_zh_CN.setProperty("avail_storage", "可用");
			file_zh_CN.setProperty("total_storage", ",共");
			
			
			file_zh_CN.setProperty("file_mng", "文件管理");
			file_zh_CN.setProperty("app_mng", "应用管理");
			file_zh_CN.setProperty("folder", "文件夹");
			file_zh_CN.setProperty("cannot_view", "没有权限访问该文件夹");
			file_zh_CN.setProperty("empty_folder", "该文件夹为空");
			
			file_zh_CN.setProperty("upload", "上传");
			file_zh_CN.setProperty("download", "下载");
			file_zh_CN.setProperty("cut", "剪切");
			file_zh_CN.setProperty("copy", "复制");
			file_zh_CN.setProperty("paste", "粘贴");
			file_zh_CN.setProperty("delete", "删除");
			
			file_zh_CN.setProperty("open", "打开");
			// delete is set a second time with the same text. A Properties key holds one value, so
			// the table keeps a single delete entry.
			file_zh_CN.setProperty("delete", "删除");
			file_zh_CN.setProperty("rename", "重命名");
			file_zh_CN.setProperty("new", "新建");
			file_zh_CN.setProperty("wait", "请稍候...");
			
			
			// linked_device, no_device and unlink carry the same values in the file and app tables
			// of each language.
			file_zh_CN.setProperty("linked_device", "连接设备");
			file_zh_CN.setProperty("no_device", "未检测到可连设备");
			file_zh_CN.setProperty("unlink", "断开连接");
			
			
			file_zh_CN.setProperty("confirm", "确定");
			file_zh_CN.setProperty("cancel", "取消");
			file_zh_CN.setProperty("reset", "重置");
			
			
			// Prompt keys end in _file_confirm here and _app_confirm in the app tables, so no
			// prompt key resolves in both features.
			file_zh_CN.setProperty("delete_file_confirm", "确认要删除此文件吗?");
			file_zh_CN.setProperty("up_file_confirm", "选择文件上传吧!");
			file_zh_CN.setProperty("new_file_confirm", "给新文件夹起个名吧!");
			file_zh_CN.setProperty("rename_file_confirm", "重新起个名吧!");
			
			
			

			// lang is default here rather than a locale code, which marks this as the fallback
			// table.
			file_default.setProperty("lang", "default");
			
			file_default.setProperty("unins_tip_src", "img/unins_tip.png");
			file_default.setProperty("ins_tip_src", "img/ins_tip.png");
			file_default.setProperty("ftp2pc_src", "img/ftp2pc.png");
			file_default.setProperty("explorer_src", "img/explorer.png");
			file_default.setProperty("title_src", "img/title.png");
			
			file_default.setProperty("title", "File Management");
			file_default.setProperty("use_by_FTP", "Use by FTP");
			file_default.setProperty("loading", "Loading...");
			
			file_default.setProperty("ustc", "Virtual Data Cable");
			file_default.setProperty("phone_storage", "Internal Storage");
			file_default.setProperty("sd_storage", "SD Storage");
			file_default.setProperty("avail_storage", "Availvable:");
			// The default total_storage holds an HTML break tag where the Chinese one has a comma.
			// Inserted as markup, the English total therefore lands on its own line, and the
			// Chinese one stays on the same line.
			file_default.setProperty("total_storage", "</br>Total:");
			
			file_default.setProperty("file_mng", "Files");
			file_default.setProperty("app_mng", "Apps");
			file_default.setProperty("folder", "Folder");
			file_default.setProperty("cannot_view", "Insufficient permissions");
			file_default.setProperty("empty_folder", "empty folder");
			
			file_default.setProperty("upload", "Upload");
			file_default.setProperty("download", "Download");
			file_default.setProperty("cut", "Cut");
			file_default.setProperty("copy", "Copy");
			file_default.setProperty("paste", "Paste");
			file_default.setProperty("delete", "Delete");
			
			file_default.setProperty("open", "Open");
			file_default.setProperty("delete", "Delete");
			file_default.setProperty("rename", "Rename");
			file_default.setProperty("new", "New");
			file_default.setProperty("wait", "Please Wait...");
			
			
			file_default.setProperty("linked_device", "Linked Devices");
			file_default.setProperty("no_device", "No Device Here");
			file_default.setProperty("unlink", "Unlink Device");
			
			
			file_default.setProperty("confirm", "Confirm");
			file_default.setProperty("cancel", "Cancel");
			file_default.setProperty("reset", "Reset");
			
			
			file_default.setProperty("delete_file_confirm", "Are you sure you wang to delete this file?");
			file_default.setProperty("up_file_confirm", "please select a file");
			file_default.setProperty("new_file_confirm", "please name the new folder");
			file_default.setProperty("rename_file_confirm", "please rename this file");
			
		}
		
		//app
		{
			
			// Beyond the shared labels, the app tables add install-state labels, a confirm_tip
			// image and app list columns; the Chinese and default app tables set the same keys.
			app_zh_CN.setProperty("lang", "zh_CN");
			

			app_zh_CN.setProperty("uninsed", "未安装");
			app_zh_CN.setProperty("insed", "已安装");
			// confirm_tip_src follows the same _zh_CN suffix rule as the other images.
			app_zh_CN.setProperty("confirm_tip_src", "img/confirm_tip_zh_CN.png");
			
			app_zh_CN.setProperty("unins_tip_src", "img/unins_tip_zh_CN.png");
			app_zh_CN.setProperty("ins_tip_src", "img/ins_tip_zh_CN.png");
			app_zh_CN.setProperty("ftp2pc_src", "img/ftp2pc_zh_CN.png");
			app_zh_CN.setProperty("explorer_src", "img/explorer_zh_CN.png");
			app_zh_CN.setProperty("title_src", "img/title_zh_CN.png");
			
			app_zh_CN.setProperty("title", "虚拟数据线 应用管理");
			app_zh_CN.setProperty("use_by_FTP", "使用FTP登录");
			app_zh_CN.setProperty("loading", "加载中...");
			
			app_zh_CN.setProperty("ustc", "虚拟数据线");
			app_zh_CN.setProperty("phone_storage", "手机内存");
			app_zh_CN.setProperty("sd_storage", "SD卡存储");
			
			app_zh_CN.setProperty("file_mng", "文件管理");
			app_zh_CN.setProperty("app_mng", "应用管理");
			app_zh_CN.setProperty("user_app", "用户安装");
			app_zh_CN.setProperty("sys_app", "系统软件");
			app_zh_CN.setProperty("sd_app", "SD卡软件");
			
			app_zh_CN.setProperty("search", "搜索");
			app_zh_CN.setProperty("refresh", "刷新");
			app_zh_CN.setProperty("install_app", "安装应用");
			app_zh_CN.setProperty("app_name", "应用名称");
			app_zh_CN.setProperty("app_size", "大小");
			app_zh_CN.setProperty("app_time", "安装时间");
			app_zh_CN.setProperty("wait", "请稍候...");
			
			
			app_zh_CN.setProperty("uninst", "卸载");
			app_zh_CN.setProperty("export", "导出");
			app_zh_CN.setProperty("install", "安装");
			app_zh_CN.setProperty("delete", "删除");
			

			app_zh_CN.setProperty("linked_device", "连接设备");
			app_zh_CN.setProperty("no_device", "未检测到可连设备");
			app_zh_CN.setProperty("unlink", "断开连接");
			
			
			app_zh_CN.setProperty("confirm", "确定");
			app_zh_CN.setProperty("cancel", "取消");
			app_zh_CN.setProperty("reset", "重置");
			
			
			
			// The four app prompts set in each app table are delete, uninst, export and up,
			// matching the action labels above them.
			app_zh_CN.setProperty("delete_app_confirm", "确认要删除此应用吗?");
			app_zh_CN.setProperty("uninst_app_confirm", "确认要卸载此应用吗?");
			app_zh_CN.setProperty("export_app_confirm", "确认要导出此应用吗/");
			app_zh_CN.setProperty("up_app_confirm", "选择一个apk文件上传");
			

			app_default.setProperty("lang", "default");
			
			
			app_default.setProperty("uninsed", "uninstalled");
			app_default.setProperty("insed", "installed");
			app_default.setProperty("confirm_tip_src", "img/confirm_tip.png");
			
			app_default.setProperty("unins_tip_src", "img/unins_tip.png");
			app_default.setProperty("ins_tip_src", "img/ins_tip.png");
			app_default.setProperty("ftp2pc_src", "img/ftp2pc.png");
			app_default.setProperty("explorer_src", "img/explorer.png");
			app_default.setProperty("title_src", "img/title.png");
			
			app_default.setProperty("title", "App Management");
			app_default.setProperty("use_by_FTP", "Use by FTP");
			app_default.setProperty("loading", "Loading...");
			
			app_default.setProperty("ustc", "Virtual Data Cable");
			app_default.setProperty("phone_storage", "Internal Storage");
			app_default.setProperty("sd_storage", "SD Storage");
			
			
			app_default.setProperty("file_mng", "Files");
			app_default.setProperty("app_mng", "Apps");
			app_default.setProperty("user_app", "User");
			app_default.setProperty("sys_app", "System");
			app_default.setProperty("sd_app", "SD card");
			
			app_default.setProperty("search", "Search");
			app_default.setProperty("refresh", "Refresh");
			app_default.setProperty("install_app", "Install App");
			app_default.setProperty("app_name", "Name");
			app_default.setProperty("app_size", "Size");
			app_default.setProperty("app_time", "Time Installed");
			app_default.setProperty("wait", "Please Wait...");
			
			
			app_default.setProperty("uninst", "Uninstall");
			app_default.setProperty("export", "Export");
			app_default.setProperty("install", "Install");
			app_default.setProperty("delete", "Delete");
			

			app_default.setProperty("linked_device", "Linked Devices");
			app_default.setProperty("no_device", "No Device Here");
			app_default.setProperty("unlink", "Unlink Device");
			
			
			app_default.setProperty("confirm", "Confirm");
			app_default.setProperty("cancel", "Cancel");
			app_default.setProperty("reset", "Reset");
			
			
			app_default.setProperty("delete_app_confirm", "confirm to delete this item?");
			app_default.setProperty("uninst_app_confirm", "confirm to uninst this item?");
			app_default.setProperty("export_app_confirm", "confirm to export this item?");
			app_default.setProperty("up_app_confirm", "please select an app file");
			
		}
	}
	
	
	/**
	 * Returns the shared table itself, not a copy. The locale test is an exact match on toString:
	 * zh_CN with file gives file_zh_CN, while zh_TW, zh_HK, plain zh, or zh_CN with a script or
	 * variant added all get the default table. A feature other than file or app returns null, and
	 * a null locale throws on toString.
	 */
	public static Properties getI18nProperties(Locale loc,String feature){
		if("file".equals(feature)){
			return "zh_CN".equals(loc.toString())?file_zh_CN:file_default;
		}else if("app".equals(feature)){
			return "zh_CN".equals(loc.toString())?app_zh_CN:app_default;
		}
		return null;	
	}

}
