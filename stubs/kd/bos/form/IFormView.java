package kd.bos.form;

/**
 * Stand-in of the platform's form view; the form that shows the tips hands it in.
 */
public interface IFormView {

	void showTipNotification(String message);

	void showErrorNotification(String message);

	void showSuccessNotification(String message);

	void showForm(FormShowParameter parameter);
}
