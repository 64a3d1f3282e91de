// Stand-in for the platform: how a form was opened.
package kd.bos.form;

public class FormShowParameter {

	private final String formId;
	private final String parentPageId;

	public FormShowParameter(String formId, String parentPageId) {
		this.formId = formId;
		this.parentPageId = parentPageId;
	}

	public String getFormId() {
		return formId;
	}

	public String getParentPageId() {
		return parentPageId;
	}
}
