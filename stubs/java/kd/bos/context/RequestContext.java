// Stand-in for the platform: the signed-in user's request context.
package kd.bos.context;

import kd.bos.lang.Lang;

/**
 * The context of the current thread's request.
 */
public class RequestContext {

	private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

	private final long userId;
	private final String accountId;
	private final String tenantId;
	private final Lang lang;

	public RequestContext(long userId, String accountId, String tenantId, Lang lang) {
		this.userId = userId;
		this.accountId = accountId;
		this.tenantId = tenantId;
		this.lang = lang;
	}

	public static RequestContext get() {
		return CURRENT.get();
	}

	/**
	 * Signs the context in on this thread.
	 */
	public static void set(RequestContext context) {
		CURRENT.set(context);
	}

	public long getCurrUserId() {
		return userId;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public Lang getLang() {
		return lang;
	}
}
