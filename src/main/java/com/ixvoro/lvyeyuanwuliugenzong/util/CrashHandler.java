/*
 * Replaces the process-wide uncaught-exception handler once init has run. On a crash it shows a
 * centered toast from a helper thread and builds a report of the app version, the Build fields and
 * the stack trace with its causes. It writes the report to a timestamped log file on external
 * storage, waits four seconds, and then passes the exception to the handler that was installed
 * before. init must run before any crash because mContext is used throughout.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误报告.
 * 错误日志位置是 Environment.getExternalStorageDirectory()+File.separator+"Zzhbkj_files"+File.separator+"BugLog"+File.separator+fileName
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static ExecutorService FULL_TASK_EXECUTOR;
	public static final String TAG = "CrashHandler";
	/** 系统默认的UncaughtException处理类 **/
	private static Thread.UncaughtExceptionHandler mDefaultHandler;
	/** CrashHandler实例  **/
	private static CrashHandler instance;
	/** 程序的Context对象 **/
	private Context mContext; 
	/** 用来存储设备信息和异常信息 **/
	private Map<String, String> infos = new HashMap<String, String>();
	
	private Handler hader = null;

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	public void init(Context context) {
		mContext = context;
		// The previous handler is saved before it is replaced, so the crash can still be passed on
		// to it at the end of uncaughtException.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();//获取系统默认的UncaughtException处理
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理 
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A Toast needs a thread with a Looper. This new thread prepares one and loops, so the
		// message can appear while the crashing thread writes the report and sleeps.
		new Thread(){

			@Override
			public void run() {
				Looper.prepare();
				StringBuffer sb = new StringBuffer();
				sb.append("由于发生了一个未知错误，应用即将关闭，我们对此引起的不便表示抱歉！\n");
				sb.append("您可以联系技术人员，将错误信息发送给我们，帮助我们尽快解决该问题，谢谢！");
				Toast toast = Toast.makeText(mContext, sb.toString(), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Looper.loop();
			}
		}.start();
		//收集设备信息
		String crashInfo = collectDeviceInfo(ex);
		//保存错误报告文件
		saveCatchInfoFile(crashInfo);
		try {
			// The 4000 ms pause keeps the toast on screen before the saved handler runs; if the
			// sleep is interrupted, the saved handler is not called.
			Thread.sleep(4000);
			// 退出程序
			mDefaultHandler.uncaughtException(thread, ex);
		} catch (InterruptedException e) {

		}
	}
	
	/** 收集设备启动信息 */
	public String collectDeviceInfo(Throwable ex) {
		
		StringBuffer sBuffer = new StringBuffer();
		try {
			sBuffer.append("-------APPInfo-------" + "\n");
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = null;
			try {
				 // If the lookup fails, pi stays null and the report gets the APPInfo header with
				 // no version lines.
				 pi = pm.getPackageInfo(mContext.getPackageName(),
						PackageManager.GET_ACTIVITIES);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	        if (pi != null) {
	            String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                sBuffer.append( "versionName=" + versionName + "\n");
	            sBuffer.append( "versionCode=" + versionCode + "\n");
	        }
		} catch (Exception e) {}

		sBuffer.append("--------PhoneInfo--------" + "\n");
		// Reads every field declared on Build through reflection with a null receiver, so static
		// values appear as name=value. A field that is null or cannot be read throws and is
		// skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields){
			try {		
				field.setAccessible(true);
	            sBuffer.append( field.getName() + "=" + field.get(null).toString() + "\n");
	           
	        } catch (Exception e) {
	        }
		}

		StringWriter writer = new StringWriter();
		PrintWriter printWrite = new PrintWriter(writer);
		ex.printStackTrace(printWrite);
		Throwable cause = ex.getCause();
		// After the full trace, each cause in the chain is printed again on its own, from the
		// direct cause downward.
		while(cause != null){
			cause.printStackTrace(printWrite);
			cause = cause.getCause();
		}
		printWrite.close();
		String result = writer.toString();
		sBuffer.append("--------LogInfo--------" + "\n");
		sBuffer.append(result);
		
		return sBuffer.toString();
	 
	}
	

	/**保存错误信息到文件中
	 * @return 文件路径，失败时为空串 */
	private String saveCatchInfoFile(String curInfo) {
		  
		try {
			
			String fileName = "catch_" + CommonClass.getDateTime2() + ".log";
			
			// The BugLog folder is created even when external storage is not mounted; the file
			// itself is written only when storage is mounted.
			String path = Environment.getExternalStorageDirectory().getPath() + File.separator+"Zzhbkj_files";
			StringBuilder saveFile = new StringBuilder();
			//创建文件夹
			saveFile.append(path+File.separator+"BugLog");
			File file = new File(saveFile.toString());
			if(!file.exists()){
				file.mkdirs();
			}
			path = saveFile +"/" + fileName;
			
			// 判断sdcard是否存在
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				File filetest = new File(path);

				// 文件不存在则创建
				if (!filetest.exists()) {

					filetest.createNewFile();
				}
				FileOutputStream fout = new FileOutputStream(filetest);
				byte[] bytes = curInfo.getBytes();
				try {
					fout.write(bytes);
				} finally {
					fout.close();
				}
			}
			// The path is returned whenever no exception occurs, including when storage was
			// unmounted and nothing was written; any exception returns "".
			return path;
		} catch (Exception e) {
			return "";
		}
	}
}
