package kd.bos.cache;

/**
 * Stand-in of the platform's cache availability policy; the in-memory stand-in keeps it only.
 */
public class DistributeCacheHAPolicy {

	private final boolean local;
	private final boolean distributed;

	public DistributeCacheHAPolicy() {
		this(false, true);
	}

	public DistributeCacheHAPolicy(boolean local, boolean distributed) {
		this.local = local;
		this.distributed = distributed;
	}
}
