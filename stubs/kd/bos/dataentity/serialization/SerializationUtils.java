package kd.bos.dataentity.serialization;

import java.lang.reflect.Type;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;

/**
 * Stand-in of the platform's JSON serialization, with fastjson. Objects are written and read by
 * their fields, not their getters and setters.
 */
public class SerializationUtils {

	private static final SerializeConfig WRITE_BY_FIELDS = new SerializeConfig(true);
	private static final ParserConfig READ_BY_FIELDS = new ParserConfig(true);

	public static String toJsonString(Object value) {
		return JSON.toJSONString(value, WRITE_BY_FIELDS);
	}

	public static <T> T fromJsonString(String json, Class<T> type) {
		return JSON.parseObject(json, type, READ_BY_FIELDS);
	}

	public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
		return JSON.parseObject(json, new ParameterizedTypeImpl(new Type[] {type}, null, List.class), READ_BY_FIELDS);
	}
}
