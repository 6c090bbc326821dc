package kd.bos.inte.api;

/**
 * Stand-in of the platform's enabled language.
 */
public class EnabledLang {

	private final String number;

	public EnabledLang(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
