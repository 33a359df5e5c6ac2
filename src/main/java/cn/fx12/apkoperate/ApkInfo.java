/*
 * Holds one APK's package name, label, uid, version name and code, file path, installed version
 * and icon path in public fields set through one constructor.
 */
package cn.fx12.apkoperate;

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
    /**
     * Arguments arrive in a different order from the fields: v_code is the fifth argument, between
     * the version name and the APK path.
     */
    public ApkInfo(String packagenamein, String namein,  
            int uidin, String versionin, int v_codein,
            String apk_pathin, String installversion, String icon_pathin){
    	package_name = packagenamein;
    	name = namein;
    	// file_name starts empty and size at 0.
    	file_name = "";
        uid = uidin;
        version = versionin;
        apk_path = apk_pathin;
        installed_version = installversion;
        icon_path = icon_pathin;
        v_code = v_codein;
    }
}
