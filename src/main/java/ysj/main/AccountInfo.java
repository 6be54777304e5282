/*
 * Lazily created singleton shared across the process; getInstance is synchronized, so concurrent
 * first calls still get one instance. The fields are public and mutable, and the string fields
 * start empty rather than null.
 */
package ysj.main;

/**
 * The real-name data the player entered in CertificationActivity; LoginDialog sends it after the
 * next login.
 */
public class AccountInfo {
	private static AccountInfo instance;

	public String userName = "";
	public String realName = "";
	public String idNumber = "";
	public String phone = "";
	/**
	 * Index into the form's ID type list; defaults to 0, the first entry.
	 */
	public byte idType;
	public String address = "";

	public static synchronized AccountInfo getInstance() {
		if (instance == null) {
			instance = new AccountInfo();
		}
		return instance;
	}
}
