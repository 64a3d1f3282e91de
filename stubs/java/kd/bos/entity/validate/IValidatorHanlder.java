// Stand-in for the platform: the required-field check of a property.
package kd.bos.entity.validate;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public interface IValidatorHanlder {

	DynamicProperty getCompareProp();

	ValueComparator getValueComparator();

	interface ValueComparator {
		/**
		 * @return true when the value is empty
		 */
		boolean compareValue(Object value);
	}
}
