// Stand-in for the platform: the user's language.
package kd.bos.lang;

public enum Lang {
	zh_CN
}
