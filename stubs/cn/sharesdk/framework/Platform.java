package cn.sharesdk.framework;

/**
 * Stand-in for the ShareSDK sign-in and share service (not served by a registry). A platform
 * holds an account only after a test's own call to setAccount; removeAccount drops it.
 */
public class Platform {
	private final String name;
	private String account;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isValid() {
		return account != null;
	}

	public void setAccount(String userId) {
		account = userId;
	}

	public void removeAccount() {
		account = null;
	}

	public void SSOSetting(boolean disabled) {
	}
}
