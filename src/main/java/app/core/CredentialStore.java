/*
 * Reads a stored account name and password through FileStorage, returning null for either one
 * whose storage key does not exist.
 */
package app.core;

import app.stats.FileStorage;

public class CredentialStore {

	private String tpAccount = "";
	private String tpPassword = "";

	public CredentialStore() {
	}

	public String getAccount() {
		String account = null;
		if (FileStorage.exists("TPAccount"))
			account = FileStorage.readUTF("TPAccount", tpAccount, 1);
		return account;
	}

	public String getPassword() {
		String password = null;
		if (FileStorage.exists("TPPass"))
			password = FileStorage.readUTF("TPPass", tpPassword, 1);
		return password;
	}
}
