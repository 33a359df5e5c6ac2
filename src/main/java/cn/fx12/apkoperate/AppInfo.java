/*
 * Holds one installed application's package name, label, uid, install time, version name and code,
 * APK path and system and external-storage flags in public fields; AppInfoDb and AppUtil build it
 * from PackageInfo data.
 */
package cn.fx12.apkoperate;

public class AppInfo{
	public String package_name;
	public String name;
	
	public String desc;
	public int v_code;
	
    public int uid;
    public long install_time;
    public String version;
    
    
	public int size;
	public String apk_path;
    
	public Boolean is_system_app;
	public Boolean is_sd_installed;
    /**
     * desc and size are not set here, so they stay null and 0 until assigned elsewhere.
     */
    public AppInfo(String packagenamein,String namein,  
            int uidin, long install, String versionin,
            String apk_pathin, boolean issd_installed, boolean system, int v_codein){
    	package_name = packagenamein;
    	name = namein;
        uid = uidin;
        install_time = install;
        version = versionin;
        apk_path = apk_pathin;
        is_sd_installed = issd_installed;
        is_system_app = system;
        v_code = v_codein;
    }
}
