package kd.bos.dataentity.entity;

/**
 * Stand-in of the platform's collection of per-language rows. The stand-in never produces one.
 */
public class LocaleDynamicObjectCollection extends DynamicObjectCollection {

	private static final long serialVersionUID = 1L;
}
