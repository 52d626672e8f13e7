package com.elravo.giads.mediators.gi;

import com.elravo.giads.rewarded.RewardedBidder;

/**
 * The rewarded bidder type of the GI network (the winner GIAds.SetWinner("GI") forces). This program has no code of
 * that network, so no such bidder is ever made.
 */
public abstract class GIMediator extends RewardedBidder
{
}
