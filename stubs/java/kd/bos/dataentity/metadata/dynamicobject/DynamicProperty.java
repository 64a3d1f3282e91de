// Stand-in for the platform: a field's property, which tells whether a value is empty.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.validate.IValidatorHanlder;

public class DynamicProperty implements IDataEntityProperty, IValidatorHanlder {

	private final String name;

	public DynamicProperty(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public DynamicProperty getCompareProp() {
		return this;
	}

	@Override
	public ValueComparator getValueComparator() {
		return value -> value == null || value.toString().trim().isEmpty();
	}
}
