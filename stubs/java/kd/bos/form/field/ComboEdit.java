// Stand-in for the platform: a drop-down field.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {

	private List<ComboItem> items = new ArrayList<>();

	public void setComboItems(List<ComboItem> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		return super.toString() + " " + items;
	}
}
