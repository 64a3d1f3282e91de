// Stand-in for the platform: the user's dates; the stand-in's users live in this machine's zone.
package kd.bos.service;

import java.util.TimeZone;

public class KDDateUtils {

	public static TimeZone getUserTimeZone() {
		return TimeZone.getDefault();
	}
}
