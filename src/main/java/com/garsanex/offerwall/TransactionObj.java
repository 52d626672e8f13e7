package com.garsanex.offerwall;

/** Money the offer wall credits to the player for a completed offer. */
public class TransactionObj {
	public String transactionId;
	public String gameId;
	public int money;
}
