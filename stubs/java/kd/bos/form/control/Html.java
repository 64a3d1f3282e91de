// Stand-in for the platform: a control that shows HTML.
package kd.bos.form.control;

public class Html extends Control {

	private String content;

	public void setConent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return super.toString() + " " + content;
	}
}
