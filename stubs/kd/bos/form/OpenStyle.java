package kd.bos.form;

/**
 * Stand-in of the platform's open style of a form.
 */
public class OpenStyle {

	private ShowType showType;

	public ShowType getShowType() {
		return showType;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}
}
