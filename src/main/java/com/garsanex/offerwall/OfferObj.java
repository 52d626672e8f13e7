package com.garsanex.offerwall;

/** One offer of the offer wall. */
public class OfferObj {
	public String terms;
	public String windowTitle;
	public String buttonText;
	public String cost;
	public String name;
	public String appURL;
	public String iconURL;
	public String description;
	public int amount;
	public int maxTimesToDisplay;
}
