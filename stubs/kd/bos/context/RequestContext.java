package kd.bos.context;

/**
 * Stand-in of the platform's request context: who calls, in which tenant and account. The host
 * sets the current one.
 */
public class RequestContext {

	/**
	 * One context is shared by all threads, where the platform keeps one per thread.
	 */
	private static volatile RequestContext current = new RequestContext(null, null, 0L);

	private final String tenantCode;
	private final String accountId;
	private final long currUserId;

	public RequestContext(String tenantCode, String accountId, long currUserId) {
		this.tenantCode = tenantCode;
		this.accountId = accountId;
		this.currUserId = currUserId;
	}

	public static RequestContext get() {
		return current;
	}

	public static void set(RequestContext context) {
		current = context;
	}

	public String getTenantCode() {
		return tenantCode;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getUserId() {
		return String.valueOf(currUserId);
	}

	public long getCurrUserId() {
		return currUserId;
	}
}
