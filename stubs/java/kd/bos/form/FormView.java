// Stand-in for the platform: a page. It opens a form from its metadata (/<formId>.properties:
// plugin=<class>, and <control key>=<control class>,<caption>), runs the plug-in named there, and
// prints what the page shows a user, a line each.
package kd.bos.form;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {

	private static final Map<String, FormView> PAGES = new HashMap<>();

	/** What the page has shown the user, a line each. */
	public final List<String> shown = new ArrayList<>();
	private final String pageId;
	private final FormShowParameter parameter;
	private final Map<String, Control> controls = new TreeMap<>();
	private final Map<String, Object> values = new HashMap<>();
	private AbstractFormPlugin plugin;

	private final IDataModel model = new IDataModel() {
		@Override
		public Object getValue(String key) {
			return values.get(key);
		}

		@Override
		public void setValue(String key, Object value) {
			values.put(key, value);
		}
	};

	/**
	 * A page without a form, such as the home page.
	 */
	public FormView(String formId, String parentPageId) {
		pageId = formId + "-" + (PAGES.size() + 1);
		parameter = new FormShowParameter(formId, parentPageId);
		PAGES.put(pageId, this);
	}

	/**
	 * Opens the form: its controls, its plug-in, registerListener and afterCreateNewData.
	 */
	public static FormView open(String formId, String parentPageId) throws Exception {
		FormView view = new FormView(formId, parentPageId);
		Properties meta = new Properties();
		try (Reader in = new InputStreamReader(FormView.class.getResourceAsStream("/" + formId + ".properties"), StandardCharsets.UTF_8)) {
			meta.load(in);
		}
		for (String key : meta.stringPropertyNames()) {
			if (!"plugin".equals(key)) {
				String[] type = meta.getProperty(key).split(",", 2);
				Control control = (Control) Class.forName(type[0]).newInstance();
				control.init(key, type[1]);
				view.controls.put(key, control);
			}
		}
		view.plugin = (AbstractFormPlugin) Class.forName(meta.getProperty("plugin")).newInstance();
		view.plugin.setView(view);
		view.plugin.registerListener(new EventObject(view));
		view.plugin.afterCreateNewData(new EventObject(view));
		return view;
	}

	/**
	 * The user presses a control: a listened one is clicked, the control as the event's source.
	 */
	public void press(String key) {
		if (plugin.listensTo(key)) {
			plugin.click(new EventObject(controls.get(key)));
		}
	}

	public String getPageId() {
		return pageId;
	}

	private void show(String line) {
		shown.add(line);
		System.out.println("[" + pageId + "] " + line);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Control> T getControl(String key) {
		return (T) controls.get(key);
	}

	@Override
	public IDataModel getModel() {
		return model;
	}

	@Override
	public void setVisible(Boolean visible, String... keys) {
		for (String key : keys) {
			controls.get(key).setVisible(visible);
		}
	}

	@Override
	public void showErrorNotification(String message) {
		show("error: " + message);
	}

	@Override
	public void showSuccessNotification(String message) {
		show("success: " + message);
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return parameter;
	}

	@Override
	public IFormView getViewNoPlugin(String pageId) {
		return PAGES.get(pageId);
	}

	/**
	 * The stand-in shows each action at once, so nothing is left to send.
	 */
	@Override
	public void sendFormAction(IFormView view) {
	}

	@Override
	public void close() {
		show("closed");
	}

	@Override
	public <T> T getService(Class<T> type) {
		return type.cast((IClientViewProxy) (name, value) -> show(name + " " + value));
	}

	/**
	 * @return the form's controls and values, a line each
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("[" + pageId + "] form " + parameter.getFormId());
		for (Control control : controls.values()) {
			builder.append("\n  ").append(control).append(" = ").append(values.get(control.getKey()));
		}
		return builder.toString();
	}
}
