// Stand-in for the platform: resource texts; the stand-in gives back the text it is handed.
package kd.bos.dataentity.resource;

public class ResManager {

	/**
	 * @return the text, formatted with args when any are given
	 */
	public static String loadKDString(String text, String resId, String project, Object... args) {
		return args.length == 0 ? text : String.format(text, args);
	}
}
