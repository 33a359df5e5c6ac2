/*
 * Wraps a directory path and an entry name as one listed entry, answering name, extension, size,
 * date and type queries through a File built from the same two parts.
 */
package ustc.lfr.ftp.fileoperator;

import java.io.File;

public class Fileformat {
	private File tempfile;
	private String filename;
	private String dirpath;

	public Fileformat(String dirpath2, String filename2) {
		tempfile= new File(dirpath2,filename2);
		filename=filename2;
		dirpath=dirpath2;
	}

	public String getParent(){
		return dirpath;
	}
	
	public String getPath(){
		return dirpath+File.separator+filename;
	}
	
	public long getLastModified(){
		return tempfile.lastModified();
	}

	public String getFilename(){
		return filename;
	}
	
	public String getLastname(){
		String lastname=null;
		// ".gz" for "a.tar.gz"; a name without a dot, or with its only dot first, gives the text
		// "null".
		int tempint=filename.lastIndexOf(".");
		if(tempint>0){
			lastname=filename.substring(tempint);
		}else{
			lastname="null";
		}
		
		return lastname;
	}
	
	public long getSize(){
		return tempfile.length();
	}

	public boolean isdir(){
		return tempfile.isDirectory();
	}
	
	public boolean canRead(){
		
		return tempfile.canRead();
	}
	
	
}
