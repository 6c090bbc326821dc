package kd.bos.cache;

/**
 * Stand-in of the platform's cache availability policy; the in-memory stand-in has no use for it.
 */
public class DistributeCacheHAPolicy {

	public DistributeCacheHAPolicy() {
	}

	public DistributeCacheHAPolicy(boolean local, boolean distributed) {
	}
}
