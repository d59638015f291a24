/*
 * Bridges the native game code and Android. Native code calls these public static methods to read
 * device, storage, memory, network and locale data or to trigger actions, and Java pushes events
 * back through the private native methods. Most methods go through arcaneRef, the MainActivity
 * stored by setRef, so setRef must run before them; setRef also caches the model name and the APK
 * version name and code. Calls that must reach native code or the UI are wrapped in
 * arcaneRef.runOnUiThread, and many of the On... entry points have empty bodies or only record
 * flags in static fields.
 */
package com.fenvilia.skytombstone.manager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mangot5.stk.mc.R;
import com.fenvilia.Dlog;
import com.fenvilia.skytombstone.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class ArcaneJniManager {

    /**
     * Divides by 1,048,576, so 2,097,152 becomes 2.0.
     */
    public static double getGigaByte(double byteSize)
    {
        return byteSize / (1024 * 1024);
    }

    /**
     * Divides by 1024, so 2048 becomes 2.0.
     */
    public static double getMegaByte(double byteSize)
    {
        return byteSize / 1024;
    }

    /**
     * 1024*1024*1024 is 1,073,741,824, which still fits in an int, so the product does not
     * overflow before the division.
     */
    public static double getTeraByte(double byteSize)
    {
        return byteSize / (1024 * 1024 * 1024);
    }

    /**
     * Always false, and SetPushOptionStatus stores nothing that could change it.
     */
    public static boolean GetPushOptionStatus()
    {
    	return false;
    }

    public static boolean GetPushStatus()
    {
    	return false;
    }

    /**
     * The activity used by every arcaneRef-based call; it is null until setRef runs, and those
     * calls throw NullPointerException before then.
     */
    static private MainActivity arcaneRef;

    static private String currentAndroidDeviceName = "";
    static private String currentApkVersion= "";
    /**
     * Stays 0 if the package lookup in setRef fails.
     */
    static private int currentApkCodeVersion;
    static private boolean m_isWebView = false;
    static private int m_code = 0;
    static private boolean m_isDisconnect = false;

    static private String messageText = "";
    static private final String ACTIVITY_SERVICE = null;
    
    public ArcaneJniManager()
    {
    }

    /**
     * Casts the Cocos2d-x context, so this throws ClassCastException if that context is not a
     * Cocos2dxActivity.
     */
    static public Cocos2dxActivity getActivity() {
    	return (Cocos2dxActivity) Cocos2dxActivity.getContext();
    }

    /**
     * When a package lookup fails, the exception is only printed and that version field keeps its
     * initial value.
     */
    static public void setRef(MainActivity ref)
    {
        currentAndroidDeviceName = android.os.Build.MODEL;

    	arcaneRef = ref;

        try
        {
            currentApkVersion = arcaneRef.getPackageManager().getPackageInfo(arcaneRef.getPackageName(), 0).versionName;
        }catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        try
        {
            currentApkCodeVersion = arcaneRef.getPackageManager().getPackageInfo(arcaneRef.getPackageName(), 0).versionCode;
        }catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public static Object getArcaneJniHelper()
    {
    	return arcaneRef;
    }

    public static void inidSDK()
    {
    }

    /**
     * Runs native setWifiRSSIState on the UI thread; NetworkManager's polling handler reports
     * level changes through here. setWifiState2 behaves the same way.
     */
    public static void setWifiState(final int state)
    {
        arcaneRef.runOnUiThread(new Runnable(){ public void run() {
            setWifiRSSIState(state);
        }});
    }
    public static void setWifiState2(final int state)
    {
        arcaneRef.runOnUiThread(new Runnable(){ public void run() {
            setWifiRSSIState(state);
        }});
    }
	public static void setTokenHeader(String token)
	{
		setMarket(token);
	}
	
	public static void setProductListType(int type)
	{
		setProductType(type);
	}

    public static Object getLanguageCode()
    {
    	// Joins language and region, so "ko" and "KR" give "ko-KR"; a locale without a region
    	// gives a trailing hyphen, as in "en-".
    	Locale locale = arcaneRef.getResources().getConfiguration().locale;
    	String language = locale.getLanguage();
    	String country = locale.getCountry();
    	return language + "-" + country;
    }
    
    public static Object GetPackageName()
    {
        return arcaneRef.getPackageName();
    }

    public static void setWifiHandler()
    {
        // Starts NetworkManager's self-rescheduling poll; each call queues another message and so
        // starts another chain that repeats every two seconds.
        NetworkManager.networkRSSIHandler.sendEmptyMessage(0);
    }

    public static boolean getNetworkState()
    {
        // NetworkManager.isConnectNetwork returns true without checking anything, so this never
        // reports offline.
        return NetworkManager.isConnectNetwork(arcaneRef);
    }

    public static boolean getWifiState()
    {
        return NetworkManager.isWifiConnect(arcaneRef);
    }

    public static int getAndroidOSVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    public static float getAndroidDeviceDpi()
    {
        DisplayMetrics outMetrics = new DisplayMetrics ();
        arcaneRef.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // densityDpi is an int, returned here as a float such as 480.0; getAndroidDeviceDensity
        // returns the scale factor of the same display, such as 3.0.
        return outMetrics.densityDpi;
    }

    public static float getAndroidDeviceDensity()
    {
        DisplayMetrics outMetrics = new DisplayMetrics ();
        arcaneRef.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.density;
    }

    // 현재 안드로이드 디바이스에 설치 된 APK 버전을 받아오는 부분
    public static Object getAndroidApkVerion()
    {
        // Set by setRef and refreshed by onCheckAPK.
        return currentApkVersion;
    }
    public static int getAndroidApkCodeVerion()
    {
        return currentApkCodeVersion;
    }

    // 현재 안드로이드 디바이스의 모델명을 반환하는 부분
    public static Object getAndroidModelName()
    {
        return Build.MODEL;
    }

    // 현재 실행되고 있는 폴더를 반환하는 부분
    public static Object getAndroidModelPath()
    {
        // Returns the app-specific directory on external storage, not the working directory of the
        // process.
        return Cocos2dxHelper.getActivity().getExternalFilesDir(null).getAbsolutePath();
    }

    public static  Object getGlRenderlName()
    {
        return Cocos2dxRenderer.sGlRendererName;
    }

    public static void requsetAlarmPermission()
    {
        // POST_NOTIFICATIONS exists only from API 33, so older devices skip the request; the
        // answer arrives in MainActivity under RC_ALARM_PERMISSION_RESULT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            arcaneRef.runOnUiThread(new Runnable(){ public void run() {
                arcaneRef.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, MainActivity.RC_ALARM_PERMISSION_RESULT);
            }});
        }
    }

    public static void fileCopy(String inFileName, String outFileName)
    {
        // Opens the source for reading and creates or truncates the target; try-with-resources
        // closes both streams even when the copy fails.
        try (FileInputStream   inputStream = new FileInputStream(inFileName);
             FileOutputStream outputStream = new FileOutputStream(outFileName))
        {
    
            FileChannel inChannel = inputStream.getChannel();
            FileChannel outChannel = outputStream.getChannel();
    
            // Copies the source in one channel call from offset 0; IO errors are only printed.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        catch(IOException localIOException)
        {
            localIOException.printStackTrace();
        }
    }

    public static long getTotalHeapAllocateMemory()
    {
        // Returns the Java heap limit of this process, whereas the next two methods report the
        // native heap.
        return  Runtime.getRuntime().maxMemory();
    }

    public static long getHeapAllocateMemory()
    {
        return  Debug.getNativeHeapAllocatedSize();
    }

    public static long getHeapFreeSize()
    {
        return Debug.getNativeHeapFreeSize();
    }

    public static long getTotalInternalMemorySize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Block count times block size gives bytes; for example, 1,000,000 blocks of 4096 give
        // 4,096,000,000.
        return totalBlocks * blockSize;
    }

    public static long getInternalMemorySize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static long getTotalExternalMemorySize()
    {
        long result = 0;
        // Returns -1 for storage that is not mounted writable, because isStorage is asked for
        // write access.
        if(isStorage(true))
        {
            File sdcardFile = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(sdcardFile.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            result = totalBlocks * blockSize;
        }
        else
        {
            result = -1;
        }
        return result;
    }

    public static long getExternalMemorySize()
    {
        long result = 0;
        if(isStorage(true))
        {
            File sdcardFile = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(sdcardFile.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            result = availableBlocks * blockSize;
        }
        else
        {
            result = -1;
        }
        return result;
    }

    /**
     * True for MEDIA_MOUNTED, and also for MEDIA_MOUNTED_READ_ONLY when requireWriteAccess is
     * false.
     */
    public static boolean isStorage(boolean requireWriteAccess)
    {
        boolean isAvailable = false;

        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state))
        {
            isAvailable = true;
        }
        else if(!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            isAvailable = true;
        }
        else
        {
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Reads the MemTotal (first), MemFree, Buffers and Cached lines of /proc/meminfo and keeps the
     * last run of digits on each line. The values are in kB.
     */
    public static long getFreeRam()
    {
        long result = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            // Relies on MemTotal being the first line, which is where the kernel prints it.
            String memTotalLine = reader.readLine();
            String memFreeLine = null, buffersLine = null, cachedLine = null;
            // Picked by name: since Linux 3.14 the third line is MemAvailable, not Buffers.
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("MemFree:")) memFreeLine = line;
                else if (line.startsWith("Buffers:")) buffersLine = line;
                else if (line.startsWith("Cached:")) cachedLine = line;
            }

            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(memTotalLine);
            String memTotal = "";
            // The loop keeps the last run of digits, so "MemFree:  812344 kB" yields "812344".
            while(m.find())
            {
                memTotal = m.group(1);
            }

            m = p.matcher(memFreeLine);
            String memFree = "";
            while (m.find())
            {
                memFree = m.group(1);
            }

            m = p.matcher(buffersLine);
            String memBuff = "";
            while (m.find())
            {
                memBuff = m.group(1);
            }

            m = p.matcher(cachedLine);
            String memCache = "";
            while (m.find())
            {
                memCache = m.group(1);
            }

            reader.close();

            long total = Long.parseLong(memTotal);
            long free = Long.parseLong(memFree);
            long buffers = Long.parseLong(memBuff);
            long cached = Long.parseLong(memCache);

            // Subtracting total minus the sum leaves total equal to free + buffers + cached; with
            // 4000, 1000, 200 and 800 kB it becomes 2000, and times 1024 gives 2,048,000 bytes.
            total -= total - (free + buffers + cached);
            result = total * 1024;

        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        // Returns 0 when /proc/meminfo cannot be read.
        return result;
    }

    public static long getMaxRam()
    {
        long result = 0;
        try
        {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String memTotalLine = reader.readLine();
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(memTotalLine);
            String memTotal = "";
            while (m.find())
            {
                memTotal = m.group(1);
            }
            reader.close();

            long total = Long.parseLong(memTotal);
            // Converts kB to bytes; for example, 3,809,256 kB gives 3,900,678,144.
            result = total * 1024;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Works depth first, removing a directory's contents before the directory itself, because
     * File.delete does not remove a non-empty directory. For a plain file, listFiles returns null,
     * so only the final delete runs; failed deletes are ignored.
     */
    public static void DeleteDirAndroid(String s)
    {
        File file = new File(s);
        File[] fileArray = file.listFiles();
        if(fileArray != null)
        {
            for(File f : fileArray)
            {
                if(f.isDirectory())
                {
                    DeleteDirAndroid(f.getAbsolutePath());
                }
                else
                {
                    f.delete();
                }
            }
        }


        file.delete();
    }

    public static float getSystemFontScale()
    {
        // Always 1.0; the system font scale is not read.
        float result = 1.0f;
        Log.d("MyTag", "GetSystemFontScale: " + result);
        return result;
    }

    /**
     * Implemented in native code; the private ones are reached only through the public wrappers in
     * this class.
     */
    private static native void setBattery(int level);
    private static native void setWifiRSSIState(int state);
    private static native void setMarket(String market);
    private static native void setProductType(int type);

    private static native void setRegId(String regId);
    private static native void setLanguage(String code);

    private static native void loginSuccess(String url, String userId);
    private static native void loginFailed();

    private static native void loginLinkingSuccess();

    private static native void couponStatus(boolean result, String msg);

    private static native void logoutSuccess();
    private static native void logoutFailed();

    public static native void initSuccess();

    private static native void serverCheckSuccess();
    private static native void serverCheckFailed(String ip);

    private static native void exitGame();

    private static native void unregisterSuccess();
    public static native void checkPermission();
    public static native void checkAlarmPermission(boolean result);
    private static native void completeVideo();

    static public void setRegistId(String strRegId)
    {
        setRegId(strRegId);
    }

    /**
     * A true result from CheckRooting shows the rooting_block error popup; otherwise native
     * checkPermission runs on the UI thread. DEBUG forces the permission path.
     */
    static public void storagePermissionCheck()
    {
        boolean bCheck = arcaneRef.CheckRooting();
        // bCheck 값 False가 루팅이 되어 있지 않은 것.
        if (arcaneRef.DEBUG)
            bCheck = false;

        if(bCheck)
        {
            arcaneRef.runOnUiThread(new Runnable(){public void run(){
                arcaneRef.InitErrorPopupMsg(R.string.rooting_block);
            }});
        }
        else
        {
            arcaneRef.runOnUiThread(new Runnable(){ public void run() {
                checkPermission();
            }});
        }
    }

    public static void OnLogin()
    {

    }

    public static void OnLoginGoogle()
    {

    }

    public static void OnLoginFacebook()
    {

    }

    public static void OnLoginGuest()
    {

    }

    public static void OnLoginLinking()
    {

    }

    public static void OnLoginFinal()
    {

    }

    public static void OnAutoLogin()
    {

    }

    public static void OnUnregister()
    {

    }

    public static void OnLogout()
    {

    }

    public static void OnIAP(String productId, String sQuantity, String productName)
    {

    }

    public static void OnCoupon(String inputText)
    {

    }

    public static void OnRule()
    {

    }

    public static void OnPrivacy()
    {

    }

    public static void OnHomepage()
    {
        // Only records that a web view was requested; nothing is opened here, and the same holds
        // for the neighbouring On... methods.
        m_isWebView = true;
    }

    public static void OnHelpUrl(int code)
    {
        m_isWebView = true;
        // Stores the help code alongside the flag.
        m_code = code;
    }

    public static void OnReview()
    {
        m_isWebView = true;
    }

    public static void OnHelp()
    {
        m_isWebView = true;
    }

    public static void OnIntroView()
    {
        m_isWebView = true;
    }

    public static void OnEventView()
    {
        m_isWebView = true;
    }

    public static void OnExitPopup()
    {

    }

    public static boolean OnLoginCheck()
    {
        return false;
    }
    
    public static void OnHealthCheckServer(int serverNum, boolean disconnect)
    {
        // Keeps only the disconnect flag; serverNum is not stored.
        m_isDisconnect = disconnect;
    }

    public static void OnLogoutExchange()
    {
    }

    public static void OnPlayerInfo()
    {
    }

    public static void setCocosAnimationInterval(double interval)
    {
    }

    public static void SetPushOptionStatus(boolean isPush)
	{

	}

	public static void SetPushStatus(boolean push)
    {
        
    }

	/**
	 * Re-reads the installed versionName, so getAndroidApkVerion returns the current value
	 * afterwards.
	 */
	public static void onCheckAPK(String downPath)
	{
        StringBuilder stringBuilder = new StringBuilder(downPath);

        try
        {
            currentApkVersion = arcaneRef.getPackageManager().getPackageInfo(arcaneRef.getPackageName(), 0).versionName;
        }catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
	}

	public static void onOpenUrl(String url)
	{
		try
		{
			// Lets the system choose an app for the URL; when none exists, startActivity throws
			// and the exception is only logged.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			arcaneRef.startActivity(browserIntent);
		}
		catch(Exception e)
		{
			Log.i("can handle this request", e.getMessage());
			e.printStackTrace();
		}
	}

	public static String Get_AOS_UUID()
	{
		// Combines ANDROID_ID with the build fingerprint, so the result changes whenever either
		// part does, for example after a system update.
		String deviceKey = Settings.Secure.getString(arcaneRef.getContentResolver(), Settings.Secure.ANDROID_ID) + "_" + android.os.Build.FINGERPRINT;
		
		MessageDigest md5 = null;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
			md5.update(deviceKey.getBytes(), 0, deviceKey.length());
			// Signum 1 keeps the digest positive; toString(16) drops leading zeros, so the hex
			// string can be shorter than 32 characters.
			BigInteger uuid = new BigInteger(1,md5.digest());
			return uuid.toString(16);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		// Reached only when the MD5 algorithm is unavailable.
		return null;
    }

    public static void SetPasteboard(final String str)
    {
        // Sets the clipboard on the UI thread as plain text with the fixed label "label".
        arcaneRef.runOnUiThread(new Runnable(){ public void run() {
			ClipboardManager clipboard = (ClipboardManager) arcaneRef.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", str);
			clipboard.setPrimaryClip(clip);
        }});
    }

    public static void setBatteryInfo(final int val)
    {
        Dlog.d("x.y.z", "[setBatteryInfo: " + val + " %]");

        // Runs native setBattery on the UI thread with the value that the log above prints as a
        // percentage.
        arcaneRef.runOnUiThread(new Runnable(){ public void run() {
            Dlog.d("x.y.z", "[setBattery1");
            setBattery(val);
            Dlog.d("x.y.z", "[setBattery2");
        }});
    }

    public static String GetCDNAddress()
    {
		return "";
    }

    /**
     * Public wrapper, so VideoActivity in another package can reach the private native
     * completeVideo.
     */
    public static void completeVideoJava()
    {
        completeVideo();
    }

    /**
     * Handles no request codes.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
}
