/*
 * Forwards messages to FileUtils.AddToLog, counting the calls in i.
 */
package gr.belvitor.sns;

import lib.utils.FileUtils;

public class LogToFile {
	int i = 0;
	public void AddToLog(String s) {
		FileUtils.AddToLog(s);
		i++;
	}
}
