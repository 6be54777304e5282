/*
 * Plain public fields with no logic or checks: whoever fills an order sets each field, and any
 * left unset reaches SdkBase.onPay as zero or null.
 */
package ysj.sdk;

/**
 * One recharge order as the server sends it back, handed to SdkBase.onPay.
 */
public class PayOrder {
	public int playerId;
	public int roleId;
	public String roleName;
	/** Server id; SdkBase.toServiceCode turns it into the three-digit service code. */
	public int server;
	public String orderId;
	public String productName;
	/** Price in the smallest currency unit. */
	public int price;
	public byte payType;
	public String description;
	public byte status;
	public byte flag;
	public int time;
	public String[] items;
}
