// Stand-in for the platform: a form's data.
package kd.bos.entity.datamodel;

public interface IDataModel {

	Object getValue(String key);

	void setValue(String key, Object value);
}
