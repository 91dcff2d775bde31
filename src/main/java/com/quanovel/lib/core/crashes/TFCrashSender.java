/*
 * Forwards each ACRA crash report to TestFlight.sendCrash with the current time, the report's
 * stack trace and a thread name taken from its thread details.
 */
package com.quanovel.lib.core.crashes;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import com.quanovel.lib.TestFlight;

public class TFCrashSender implements ReportSender
{    	
	@Override
	public void send(CrashReportData report) throws ReportSenderException 
	{
		String threadDetails = report.getProperty(ReportField.THREAD_DETAILS);
		String threadName = "";
		
		// Takes the text between the first "\nname=" and the next newline, so
		// "id=1\nname=main\nstate=RUNNABLE" gives "main". With no such line, or no newline after
		// the name, the name stays empty.
		if(threadDetails != null && !threadDetails.equals("")) {
			String[] threads = threadDetails.split("\nname=");
			
			if(threads.length > 1) {
				String[] temp = threads[1].split("\n");
				
				if(temp.length > 1) {
					threadName = temp[0];
				}
			}
		}
		
		TestFlight.sendCrash(System.currentTimeMillis(), report.getProperty(ReportField.STACK_TRACE), threadName);
	}
}
