package kd.bos.dataentity.metadata;

/**
 * Stand-in of the platform's entity property: a field and the Java type of its values.
 */
public interface IDataEntityProperty {

	String getName();

	Class<?> getPropertyType();
}
