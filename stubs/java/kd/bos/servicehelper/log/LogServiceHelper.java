// Stand-in for the platform: the operation-log service. It keeps and prints each entry.
package kd.bos.servicehelper.log;

import java.util.ArrayList;
import java.util.List;

public class LogServiceHelper {

	/** The entries: user id, form id, operation key, operation name and content. */
	public static final List<String> LOGS = new ArrayList<>();

	public static void addLog(long userId, String formId, String opKey, String opName, String content) {
		String entry = String.join(" | ", String.valueOf(userId), formId, opKey, opName, content);
		LOGS.add(entry);
		System.out.println("oplog: " + entry);
	}
}
