// Stand-in for the platform: a control on a form.
package kd.bos.form.control;

public class Control {

	private String key;
	private String caption;
	private boolean visible = true;

	/**
	 * The host places the control on its form.
	 */
	public void init(String key, String caption) {
		this.key = key;
		this.caption = caption;
	}

	public String getKey() {
		return key;
	}

	protected String getCaption() {
		return caption;
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	@Override
	public String toString() {
		return key + " " + getClass().getSimpleName() + " " + caption + (visible ? "" : " hidden");
	}
}
