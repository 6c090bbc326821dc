package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in of the platform's parameters for showing a form: it keeps what is set.
 */
public class FormShowParameter {

	private String formId;
	private OpenStyle openStyle = new OpenStyle();
	private Map<String, Object> customParams = new LinkedHashMap<>();

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public OpenStyle getOpenStyle() {
		return openStyle;
	}

	public Object getCustomParam(String key) {
		return customParams.get(key);
	}

	public void setCustomParam(String key, Object value) {
		customParams.put(key, value);
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public static String toJsonString(FormShowParameter parameter) {
		return JSON.toJSONString(parameter);
	}
}
