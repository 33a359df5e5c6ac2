package cn.fx12.apkoperate;

/**
 * Plain holder for one APK's details; every field is public and mutable.
 */
public class ApkInfo{
	public String package_name;
	public String name;
	public long size;
	public String file_name;
	public String apk_path;
    public int uid;
    public String version;
    public String installed_version;
	public int v_code;
	public String icon_path;
    public ApkInfo(String packagenamein, String namein,  
            int uidin, String versionin, int v_codein,
            String apk_pathin, String installversion, String icon_pathin){
    	package_name = packagenamein;
    	name = namein;
    	// The constructor ignores installversion and v_codein: file_name and installed_version
    	// start empty, v_code at 0, size at 0.
    	file_name = "";
        uid = uidin;
        version = versionin;
        apk_path = apk_pathin;
        installed_version = "";
        icon_path = icon_pathin;
        v_code = 0;
    }
}
