package ustc.lfr.ftp.fileoperator;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;

/**
 * Paths passed in are relative to the sdcard root unless a method says otherwise; running is 1
 * while remove or copyTo works, 0 after success and -1 after failure.
 */
public class FileOperation {
	public static final String SDPATH_STRING = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public int running;
	public String sourcename;
	public String targetdir;

	public FileOperation() {
		running = 0;
		sourcename = "";
		targetdir = "";
	}

	public static String getSDPath() {
		// get the absolute path of the sdcard
		System.out.println(" sd path:  " + SDPATH_STRING);
		return SDPATH_STRING;
	}

	public int isRunning() {
		return running;
	}

	/**
	 * check that an absolute path resolves to the sdcard root or somewhere below it
	 */
	public static boolean isUnderSdcard(String path) {
		// Canonical paths resolve ".." and links, so "DCIM/../../x" is judged by where it really
		// points, not by its text.
		try {
			String base = new File(SDPATH_STRING).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator keeps a sibling such as "/sdcard2" from passing as being
			// under "/sdcard".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * mkdir, create a new dir in the sdcard rootpath
	 */
	static public boolean mkdir(String dirname) {
		boolean bool = false;
		String realname;
		File tempfile;

		if (dirname == null) {
			realname = SDPATH_STRING + File.separator+ "NewFolder";
		} else {
			realname = SDPATH_STRING + File.separator + dirname;
		}
		// Checked before the rename loop; the "(2)" suffix only lengthens the last name, so it
		// cannot leave the sdcard.
		if (!isUnderSdcard(realname)) {
			return false;
		}

		// create a file which name is realname
		tempfile = new File(realname);

		// if it is already exist, we rename it.
		while(tempfile.exists()){
			// Suffixes stack until a free name is found: "NewFolder", "NewFolder(2)",
			// "NewFolder(2)(2)".
			realname += "(2)";
			tempfile = new File(realname);
		}
		
		// create the dir
		bool = tempfile.mkdirs();
		
		return bool;
	}

	/**
	 * a new file (NewTxt.txt by default) can be created by this function
	 * 
	 */
	static public boolean mkfile(String filename) {
		//if file name is not set
		String realname;
		boolean bool = false;
		File tempfile;
		
		if (filename == null) {
			realname =SDPATH_STRING+File.separator + "NewTxt.txt";
		} else {
			realname = SDPATH_STRING +File.separator + filename;
		}
		if (!isUnderSdcard(realname)) {
			return false;
		}

		// create file object by using filename
		tempfile = new File(realname);
		
		// if it is already exist, we rename it.
		while(tempfile.exists()){
			// A dot before the last separator belongs to a dir name, so the suffix goes at the
			// end: "a.b/readme" becomes "a.b/readme(2)", while "notes.txt" becomes "notes(2).txt".
			int position = realname.lastIndexOf(".");
			if(position < realname.lastIndexOf(File.separator)){
				position = realname.length();
			}
			realname = realname.substring(0, position)+"(2)"+realname.substring(position);
			tempfile = new File(realname);
		}
		
		// create the file on the disk
		try {
			// An IOException, such as from a missing parent dir, leaves the result false.
			bool = tempfile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bool;
	}

	/**
	 * this function is to check dir with name is empty or not.
	 */
	static public boolean isdirEmpty(String dir) {
		boolean value = false;
		String realname =SDPATH_STRING + File.separator+ dir;
		File tempfile = new File(realname);
		String[] entries = tempfile.list();

		// only an existing, readable dir without entries counts as empty; list() is null for anything else
		if (entries != null && entries.length==0) {
			value=true;
		} else {
			value = false;
		}
		return value;
	}

	/**
	 * Declaration: 
	 * get all the files in a directory. note that directory must be a absolute path. 
	 */
	static public Fileformat[] absoluteList(String directory){
		Fileformat[] tempfilelist=null;
		File myFile=new File(directory);
		String[] tempString=myFile.list();
		// list() is null for a missing or unreadable dir and for a file
		if(tempString != null){	
			tempfilelist=new Fileformat[tempString.length];
			for(int i=0;i<tempString.length;i++ ){
				tempfilelist[i]=new Fileformat(directory,tempString[i]);
			}
		}else{
			System.out.println("!!!   ！！！！ ！！！！！！");
		}
		return tempfilelist;	
	}
	
	
	/**
	 * Declaration: 
	 * get all the files IN the sdcard.
	 */
	static public Fileformat[] listall(String dirname) {
		Fileformat[] tempString = null;

		String realname;
		if (dirname == null) {
			realname = SDPATH_STRING;
		} else {
			realname = SDPATH_STRING+File.separator+dirname;
		}
		if (!isUnderSdcard(realname)) {
			return null;
		}

		tempString = absoluteList(realname);

		return tempString;
	}

	/**
	 * check whether a path in the sdcard is a dir
	 */
	static public boolean isdir(String dirname) {
		boolean value = false;
		// get the absolute path for a dir
		String realname = SDPATH_STRING+File.separator + dirname;
		File myFile = new File(realname);
		// return if it is a dir
		value = isUnderSdcard(realname) && myFile.isDirectory();
		System.out.println("      dir"+realname+"   "+value);
		return value;
	}

	/**
	 * remove，remove a file or a dir from the sdcard
	 */
	public void remove(String filename) {
		// Set before the work starts so getRunning reports it in progress; it ends at 0 or -1.
		running=1;
		boolean value = false;
		// get absolute path.
		String realname = SDPATH_STRING+File.separator + filename;
		// start to remove
		if (isUnderSdcard(realname)) {
			value = removeaction(realname);
		}
		if(value){
			running = 0;
		}else{
			running = -1;
		}
	}
	
	public int getRunning(){
		return running;
	}

	
	/**
	 * remove：do remove
	 */
	static public boolean removeaction(String realname) {
		// create file with filename
		File tempFile = new File(realname);
		boolean value = false;
		// judge if it is a dir and dir is not empty
		if (tempFile.isDirectory() && !isdirEmpty(realname)) {
			String[] tempString = tempFile.list();
			value = true;
			// use recursion
			for (int i = 0; i < tempString.length && value; i++) {
				value = removeaction(realname + File.separator+ tempString[i]);
			}
			// if the recursion is successful, we delete the dir
			if (value) {
				value = tempFile.delete();
			}
		} else {
			// otherwise we delete it directly.
			value = tempFile.delete();
		}
		return value;
	}

	/**
	 * rename, rename a file or a dir.
	 */
	static public boolean rename(String filename, String newname) {
		// get absolute path of filename
		String oldrealname = SDPATH_STRING+File.separator + filename;
		// create fileobject
		File oldFile = new File(oldrealname);
		// create newfile ,newname is the last name
		String newrealname;
		// The new name stays in the old parent dir, so this renames in place and never moves.
		int position = oldrealname.lastIndexOf(File.separator);
		newrealname = oldrealname.substring(0, position)+File.separator+ newname;
		File newFile = new File(newrealname);
		if (!isUnderSdcard(oldrealname) || !isUnderSdcard(newrealname)) {
			return false;
		}
		// initialize a value to save if the rename action succesed
		boolean value = true;
		// if existed, it should be deleted
		if (newFile.exists() && !newFile.equals(oldFile)) {
			value = newFile.delete();
		}
		// rename action
		if (value) {
			value =oldFile.renameTo(newFile);
		}
		return value;
	}

	/**
	 * @parameter format: filename is the path for a file or dir relative to the sdcard
	 * @return If the file or dir existed, return true. else, return false.
	 */
	static public boolean exist(String filename) {
		String realname = SDPATH_STRING + File.separator + filename;
		File tempFile = new File(realname);
		return isUnderSdcard(realname) && tempFile.exists();
	}

	/**
	 * move A file or a dir to another dir
	 * 
	 * @parameter: filename：path (relative to the sdcard) of the file or dir you want to move. dirname: path (relative to the sdcard) of the dir you want the file or dir be moved.
	 * 
	 * @return If successful, return true. else, return false.
	 */
	static public boolean moveTo(String filename, String dirname) {
		// get the absolute path of file and dir
		String oldname = SDPATH_STRING+File.separator + filename;
		// get lastname
		int position =oldname.lastIndexOf(File.separator)+1 ;
		String lastname =oldname.substring(position);
		String dirrealname =SDPATH_STRING+File.separator + dirname;
		if (!isUnderSdcard(oldname) || !isUnderSdcard(dirrealname)) {
			return false;
		}
		// get fileobject
		boolean value = true;
		File oldfile = new File(oldname);
		File newFile = new File(dirrealname, lastname);
		// if the file is already existed in that dir
		while(newFile.exists()){
			// The suffix goes before the last dot: "a.tar.gz" becomes "a.tar(2).gz".
			if(lastname.contains(".")){
				int index = lastname.lastIndexOf(".");
				lastname = lastname.substring(0, index)+"(2)"+lastname.substring(index);
			}else{
				lastname = lastname+"(2)";
			}
			newFile = new File(dirrealname, lastname);
		}
		
		// rename
		value = oldfile.renameTo(newFile);
		return value;
	}
	
	/**
	 * copyTo the parameter is relative path parameter1 is the file you want to copy parameter2 is the directory you want the file in. 
	 */
	public void copyTo(String filename, String dirname) {
		// Refuses to copy a dir into itself or below it. The added separators keep "docs" from
		// matching "docs2": "docs/sub/" starts with "docs/", but "docs2/" does not.
		if((dirname + File.separator).startsWith(filename + File.separator)
				|| !isUnderSdcard(SDPATH_STRING+File.separator + filename)
				|| !isUnderSdcard(SDPATH_STRING+File.separator + dirname)){
			System.out.println(" copy To error");
			running=-1;
		}else{
			sourcename=SDPATH_STRING+File.separator + filename;
			targetdir=SDPATH_STRING+File.separator + dirname;
			running=1;
			boolean bool=copyToAction(sourcename,targetdir);
			if(bool){
				running=0;
			}else{
				running=-1;
			}
		}
	}
	
	/**
	 * copyTo action
	 */
	public boolean copyToAction(String filename, String dirname) {
		boolean value = true;
		// get file object
		File tempfile = new File(filename);
		// get lastname
		int position = filename.lastIndexOf(File.separator);
		position = position < 0 ? 0 : position;
		// lastname keeps its leading separator, for example "/a.txt", so the "(2)" suffix goes
		// before its last dot: "/a(2).txt".
		String lastname = filename.substring(position);
		if (!tempfile.isDirectory()) {
			// if it is a file
			File newfile = new File(dirname, lastname);
			
			// if it is already in the disk
			while(newfile.exists()){
				if(lastname.contains(".")){
					int index = lastname.lastIndexOf(".");
					lastname = lastname.substring(0, index)+"(2)"+lastname.substring(index);
				}else{
					lastname = lastname+"(2)";
				}
				newfile = new File(dirname, lastname);
			}
			
			try (FileInputStream copyingfile = new FileInputStream(tempfile);
					OutputStream outputfile = new FileOutputStream(newfile)) {
				int ch = 0;
				byte[] buf=new byte[1024];
				// read returns -1 at end of stream, which ends the loop.
				while ((ch = copyingfile.read(buf)) > 0) {
					outputfile.write(buf, 0, ch);
				}
			} catch (FileNotFoundException e) {
				value = false;
				e.printStackTrace();
			} catch (IOException e) {
				value = false;
				e.printStackTrace();
			}
		} else {
			// if it is a dir
			File newfile =new File(dirname + File.separator+lastname);
			while(newfile.exists()){
				lastname = lastname+"(2)";
				newfile = new File(dirname + File.separator+lastname);
			}
			
			// create a new dir
			value = newfile.mkdir();
			// if the source dir is not empty
			if (!(isdirEmpty(filename))) {
				String[] tempfilelist = tempfile.list();
				for (int i = 0; i < tempfilelist.length; i++) {
					// use recursion
					value = copyToAction(filename + File.separator+ tempfilelist[i], dirname + File.separator+ lastname) && value;
				}
			}
		}
		return value;// 返回true表示复制成功，返回false表示复制失败
	}

	/**
	 * upload A interface get a inputstream and the absolute path of the file, it can store the file in sdcard.
	 *  
	 */
	public static boolean upload(String filename,FileInputStream fileInputStream) {
		boolean value=false;
		// tempfile is the target file at the absolute path filename
		File tempfile = new File(filename);
		// lastname is the name of the file.
		int position = filename.lastIndexOf(File.separator);
		// filename is an absolute path, so the name and parent dir are split at the last
		// separator.
		String lastname = filename.substring(position);
		String fatherdir = filename.substring(0, position);
		while(tempfile.exists()){
			//如果文件存在，那么我们将文件改名为filename(2)
			int index = lastname.lastIndexOf(".");
			if(index < 0){
				index = lastname.length();
			}
			lastname = lastname.substring(0, index)+"(2)"+lastname.substring(index);
			tempfile = new File(fatherdir, lastname);
		}
		// copy the file
		try (OutputStream outputfile = new FileOutputStream(tempfile)) {
			int ch = 0;
			byte[] buf=new byte[1024];
			while ((ch = fileInputStream.read(buf)) > 0) {
				outputfile.write(buf, 0, ch);
			}
			// Reached only after the whole stream has been written; any exception leaves the
			// result false.
			value = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * download A interface get a FileInputStream, with the parameter filename, 
	 * a FileInputStream is opened and returned, or null if the file cannot be opened. 
	 */
	public static FileInputStream download(String filename){
		FileInputStream inputfile=null;
		try {
			// The caller owns the returned stream and must close it.
			inputfile= new FileInputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return inputfile;
	}
	
	static public Fileformat[] listFile(String filename, String[] filetype){
		String realname;
		if (filename == null) {
			realname = SDPATH_STRING;
		} else {
			realname = SDPATH_STRING+File.separator+filename;
		}
		// The set collects matching files across the whole subtree.
		HashSet<Fileformat> FileSet=new HashSet<Fileformat>();
		FileSet=listFileAction(realname,filetype,FileSet);
		FileSet.remove(null);
		// Always returns an array, possibly empty, and never null.
		int length=FileSet.toArray().length;
		Fileformat[] file2 = new Fileformat[length];
		for(int i=0;i<length;i++){
			file2[i]=(Fileformat)FileSet.toArray()[i];
		}
		return file2;
	}

	static public HashSet<Fileformat> listFileAction(String filename,String[] filetype, HashSet<Fileformat> fileFrame){
		Fileformat[] fileformat=absoluteList(filename);
		// A dir that cannot be listed counts as having no entries.
		int tempint=fileformat == null ? 0 : fileformat.length;
		for(int i=0;i<tempint;i++){
			if(fileformat[i].canRead()){
				if(fileformat[i].isdir()){
					// Readable subdirs are searched recursively; unreadable entries are only
					// reported.
					fileFrame=listFileAction(fileformat[i].getPath(),filetype,fileFrame);
				}else{
					for(int j=0;j<filetype.length;j++){
						// Extensions are compared with their dot, for example ".txt". A file
						// without one yields the text "null".
						if(fileformat[i].getLastname().equals(filetype[j])){
							fileFrame.add(fileformat[i]);
						}
					}
				}
			}else{
				System.out.println("can not read file "+fileformat[i].getPath());
			}
		}
		fileFrame.remove(null);
		return fileFrame;
	}
	
	
}
