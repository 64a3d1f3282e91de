// Stand-in for the platform: the base of form plug-ins.
package kd.bos.form.plugin;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public abstract class AbstractFormPlugin {

	private final Set<String> clickKeys = new HashSet<>();
	private IFormView view;

	/**
	 * The host hands the plug-in its view.
	 */
	public void setView(IFormView view) {
		this.view = view;
	}

	/**
	 * @return whether a click listener was added for the control
	 */
	public boolean listensTo(String key) {
		return clickKeys.contains(key);
	}

	public IFormView getView() {
		return view;
	}

	public IDataModel getModel() {
		return view.getModel();
	}

	public <T extends Control> T getControl(String key) {
		return view.getControl(key);
	}

	public void addClickListeners(String... keys) {
		clickKeys.addAll(Arrays.asList(keys));
	}

	public void registerListener(EventObject e) {
	}

	public void afterCreateNewData(EventObject e) {
	}

	public void click(EventObject evt) {
	}
}
