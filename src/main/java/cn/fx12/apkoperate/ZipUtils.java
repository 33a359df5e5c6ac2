/*
 * Builds zip archives from files and directory trees using the Apache Ant zip classes, whose
 * streams can write entry names as UTF-8. ZipFiles turns path strings into Files, recreates the
 * target under tmp on external storage, and passes them to zipFiles. zipFiles opens one output
 * stream and calls the recursive zipFile for each root. zipFile names entries by their path below
 * each root's parent, stores empty directories as entries ending in a separator, and can keep only
 * files whose entry path ends with ext_type.
 */
package cn.fx12.apkoperate;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtils {

	private static final int BUFF_SIZE = 2048; // 缓冲区大小

	// Unicode设置,以便在压缩包中能够写入中文字符
	private static final String ZIP_CODE = "UTF-8";

	/**
	 * I/O errors are printed and not rethrown, so callers cannot tell whether the archive was
	 * written.
	 */
	public static void ZipFiles(String[] fileNames, String filename,
			String ext_type) {
		File[] files = new File[fileNames.length];
		for (int i = 0; i < fileNames.length; i++) {
			files[i] = new File(fileNames[i]);
		}
		File tmpFile_dir = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "tmp");
		if (!tmpFile_dir.exists()) {
			// mkdir creates only the last level; the external storage root must already exist.
			tmpFile_dir.mkdir();
		}
		File tmpFile = new File(tmpFile_dir, filename);
		if (tmpFile.exists()) {
			// A previous archive with the same name is removed, so the new one starts empty.
			tmpFile.delete();
		}
		try {
			tmpFile.createNewFile();
			zipFiles(files, tmpFile,ext_type);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将文件或目录压缩到zip文件
	 * 
	 * @param resFileList 要压缩的文件或目录
	 * @param zipFile 生成的zip文件
	 * @param ext_type 只压缩以此结尾的文件,为null时压缩全部
	 * @throws IOException
	 */
	private static void zipFiles(File[] resFileList, File zipFile, String ext_type) throws IOException {
		ZipOutputStream zipout = new ZipOutputStream(
				new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE));
		for (File resFile : resFileList) {
			zipFile(resFile, zipout, "",ext_type);
		}
		// Closing writes the archive's central directory, so the zip is readable only after this
		// call.
		zipout.close();
	}

	/**
	 * 将文件或目录压缩到zip文件,并写入注释
	 * 
	 * @param resFileList 要压缩的文件或目录
	 * @param zipFile 生成的zip文件
	 * @param comment zip文件注释
	 * @param ext_type 只压缩以此结尾的文件,为null时压缩全部
	 * @throws IOException
	 */
	public static void zipFiles(Collection<File> resFileList, File zipFile,
			String comment, String ext_type) throws IOException {
		ZipOutputStream zipout = new ZipOutputStream(
				new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE));
		for (File resFile : resFileList) {
			zipFile(resFile, zipout, "", ext_type);
		}
		// The comment is written out with the central directory when the stream closes.
		zipout.setComment(comment);
		zipout.close();
	}

	/**
	 * 调用递归压缩方法进行目录或文件压缩
	 * 
	 * @param resFile
	 *            抽象路径
	 * @param zipout
	 *            压缩输出流
	 * @param rootpath
	 *            相对压缩文件夹的根路径
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private static void zipFile(File resFile, ZipOutputStream zipout,
			String rootpath, String ext_type) throws FileNotFoundException,
			IOException {
		if (resFile.isDirectory()) {
			if (resFile.canRead()) {
				// An empty directory gets its own entry, named with a trailing separator, so it
				// still appears on extraction.
				if (resFile.listFiles().length == 0) {
					// At the top level rootpath is blank and no leading separator is added:
					// directory docs becomes docs/, and inside a it becomes a/docs/.
					ZipEntry zipEntry = new ZipEntry(rootpath
							+ (rootpath.trim().length() == 0 ? "" : File.separator)
							+ resFile.getName() + File.separator);
					zipout.putNextEntry(zipEntry);
					zipout.setEncoding(ZIP_CODE);// 设置utf-8
					zipout.flush();
					zipout.closeEntry();
				} else {
					// rootpath is a local parameter, so the new prefix applies only to this
					// directory's children and not to its siblings.
					rootpath = rootpath
							+ (rootpath.trim().length() == 0 ? "" : File.separator)
							+ resFile.getName();
					System.out.println("  get: "+rootpath);
					for (File file : resFile.listFiles()) {
						zipFile(file, zipout, rootpath, ext_type);
					}
				}
			} else {
				System.out.println(" can not read");
			}
		} else {
			if (resFile.canRead()) {
				rootpath = rootpath
						+ (rootpath.trim().length() == 0 ? "" : File.separator)
						+ resFile.getName();
				// The filter checks the whole entry path, not just the file name; with ext_type
				// .apk, a/b.apk is kept because its last match starts at 7 - 4 = 3, while
				// a.apk.txt is skipped because 1 is not 9 - 4 = 5.
				if (ext_type != null) {
					int ext_index = rootpath.lastIndexOf(ext_type);
					if (ext_index != -1) {
						// The empty branch means the match sits at the very end, so the file goes
						// on to be written.
						if (ext_index == (rootpath.length() - ext_type.length())) {
						} else {
							return;
						}
					} else {
						return;
					}
				}
				byte[] buffer = new byte[BUFF_SIZE];
				BufferedInputStream in = new BufferedInputStream(
						new FileInputStream(resFile), BUFF_SIZE);
				int realLength;
				ZipEntry zipEntry = new ZipEntry(rootpath);
				zipout.putNextEntry(zipEntry);
				zipout.setEncoding(ZIP_CODE);// 设置utf-8
				// Copies in BUFF_SIZE chunks, writing only the realLength bytes each read
				// returned.
				while ((realLength = in.read(buffer)) != -1) {
					zipout.write(buffer, 0, realLength);
				}
				in.close();
				zipout.flush();
				zipout.closeEntry();
			} else {
				System.out.println(resFile.getAbsolutePath() + " !! can not  read");
			}
		}
	}
}
