package com.elravo.giads.mediators.unity;

import com.elravo.giads.rewarded.RewardedBidder;

/**
 * The rewarded bidder type of the UNITY network (the winner GIAds.SetWinner("UNITY") forces). This program has no code of
 * that network, so no such bidder is ever made.
 */
public abstract class UnityMediator extends RewardedBidder
{
}
