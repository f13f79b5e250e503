/*
 * Builds a text trace of the uncaught exception and passes it, with the activity, to
 * CameraController.sendErrorReport.
 */
package com.selsara.CozyCamera;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Uncaught exception handler of the exit screen: hands the stack trace to the error report mail
 * and ends the process, as the other screens' crash handlers do.
 */
class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	final ExitApp activity;

	CrashReportHandler(ExitApp activity) {
		this.activity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		Log.e("devstudio", "***** UncaughtException has occured *****\n" + e.getMessage());
		StringWriter trace = new StringWriter();
		// printStackTrace into a StringWriter keeps the whole trace with its causes, where the log
		// line has only the message.
		e.printStackTrace(new PrintWriter(trace));
		CameraController.sendErrorReport(activity, trace.toString());
		activity.finish();
		// Exit status 0 ends the process straight after finish.
		System.exit(0);
	}
}
