// Stand-in for the platform: a text in several languages, by language name.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

	String getLocaleValue();
}
