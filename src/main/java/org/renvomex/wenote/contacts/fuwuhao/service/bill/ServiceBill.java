/*
 * Holds one service bill as plain string fields. The adapter reads requestService_builddate as
 * epoch milliseconds and shows paystatus "0" as unpaid.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.bill;

public class ServiceBill {
	
	public String requestService_keyword;
	public String requestService_builddate;
	public String requestService_senderid;
	public String requestService_nickname;
	public String requestService_mobilephone;
	public String requestService_postscript;
	public String requestService_areacode;
	public String kefu_senderid;
	public String kefu_nickname;
	public String kefu_user_tel;
	public String kefu_user_areacode;

	public String service_amount;
	public String costbuilddateok;
	public String kefuincome;
	public String weipengyongjin;
	public String fuwuhaoid;
	/**
	 * The adapter shows any value other than "0" as paid.
	 */
	public String paystatus; // 0-未支付，1-已支付
	public String paytype;
	public String paytoolyongjin;
	
}
