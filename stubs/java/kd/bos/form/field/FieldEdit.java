// Stand-in for the platform: a field on a form.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

	private boolean mustInput;

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	public IDataEntityProperty getProperty() {
		return new DynamicProperty(getKey());
	}

	public String getDisplayName() {
		return getCaption();
	}

	@Override
	public String toString() {
		return super.toString() + (mustInput ? " required" : "");
	}
}
