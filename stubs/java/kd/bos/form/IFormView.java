// Stand-in for the platform: a page that shows a form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

	<T extends Control> T getControl(String key);

	IDataModel getModel();

	void setVisible(Boolean visible, String... keys);

	void showErrorNotification(String message);

	void showSuccessNotification(String message);

	FormShowParameter getFormShowParameter();

	IFormView getViewNoPlugin(String pageId);

	void sendFormAction(IFormView view);

	void close();

	<T> T getService(Class<T> type);
}
