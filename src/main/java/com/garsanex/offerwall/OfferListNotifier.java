package com.garsanex.offerwall;

import java.util.ArrayList;

/** Told the offer wall's answer: its offers and the player's transactions, or why there is none. */
public interface OfferListNotifier {
	void getOfferListResponse(ArrayList<OfferObj> offers, ArrayList<TransactionObj> transactions);

	void getOfferListResponseFailed(String error);
}
