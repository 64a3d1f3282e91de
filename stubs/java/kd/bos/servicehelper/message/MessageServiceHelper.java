// Stand-in for the platform: the message service. It keeps and prints each message.
package kd.bos.servicehelper.message;

import java.util.ArrayList;
import java.util.List;

public class MessageServiceHelper {

	/** The messages: user ids, channels, title and content. */
	public static final List<String> SENT = new ArrayList<>();

	public static void sendMessage(List<Long> userIds, String channels, String title, String content) {
		String message = String.join(" | ", userIds.toString(), channels, title, content);
		SENT.add(message);
		System.out.println("message: " + message);
	}
}
