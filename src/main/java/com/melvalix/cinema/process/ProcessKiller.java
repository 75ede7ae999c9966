/*
 * Ends this app's own package once the given activity is finishing, and its constructor throws so
 * the class cannot be instantiated. Below API level 8, killSelf calls restartPackage at once, or
 * kills its own process when no ActivityManager is returned. From API level 8 up, it hands the
 * work to a KillRunner on a new thread. The KillRunner takes a snapshot of the running processes
 * when it is built. When it runs, it restarts the package only if that package's process is at
 * background importance or a less important level.
 */
package com.melvalix.cinema.process;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * @class ProcessKiller
 *
 * 主要用来关闭当前程序，该类型不允许被实例化或者继承 
 */
public class ProcessKiller {

	/**
	 * 构造函数，禁止实例化
	 */
	protected ProcessKiller() {
		throw new UnsupportedOperationException();
	}

	/** 
	 * 结束自身进程，Deprecated在2.2以上 
	 */
	@Deprecated
	public static void killSelf(Activity act) {
		// Nothing happens unless the activity is already finishing, so calling this before
		// finish() has no effect.
		if (act.isFinishing()) {
			// Android 2.2以下可以使用
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				ActivityManager actMgr = (ActivityManager) act
						.getSystemService(Context.ACTIVITY_SERVICE);
				String packName = act.getPackageName();
				if (actMgr != null) {
					actMgr.restartPackage(packName);
				} else {
					Process.killProcess(Process.myPid());
				}
			} 
			// Android 2.2以上不可用，加入等待机制
			else {
				Thread threadExit = new Thread(
						new KillRunner(act),"Process Killer"); 
				if(threadExit!=null){
					threadExit.start();
				}
			}
		}
	}

	// ----------------------------------------------------------------------
	/**
	 * 提供给Android 2.2以上版本使用
	 */
	private static class KillRunner implements Runnable {
		private final ActivityManager kActivityMgr;
		private final List<ActivityManager.RunningAppProcessInfo> kProcessList;
		private final String kPackageName;

		public KillRunner(Activity act) {
			kActivityMgr = (ActivityManager) act
					.getSystemService(Context.ACTIVITY_SERVICE);
			// The process list is captured here on the calling thread, so run() sees the processes
			// as they were at construction, not when the thread starts.
			kProcessList = kActivityMgr.getRunningAppProcesses();
			kPackageName = act.getPackageName();
		}

		/*
		 * 结束自身进程，Deprecated在2.2以上
		 */
		@Override
		@Deprecated
		public void run() {
			for (ActivityManager.RunningAppProcessInfo cursor : kProcessList) {
				// Only the process whose name equals the package name is considered, and the loop
				// stops at the first match whichever branch runs.
				if (cursor.processName.equals(kPackageName)) {
					if (cursor.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
						kActivityMgr.restartPackage(kPackageName);
					} else {
                        Thread.yield();
                    }
					break;
				}
			}
		}
	}
}
