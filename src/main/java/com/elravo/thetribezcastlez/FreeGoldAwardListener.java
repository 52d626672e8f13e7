package com.elravo.thetribezcastlez;

import com.renrolin.freegold.AbstractFreeGold;
import com.renrolin.freegold.FreeGoldConfiguration;
import com.renrolin.javaengine.GameView;

import java.util.List;

/**
 * Hands the results of free gold (FreeGoldManager) to the engine through GameView's FreeGold* natives: a video offer
 * ready or failed, and a shown video with its result code (0 when watched to the end, so rewarded) and amount. The
 * engine has no natives for interstitials: it asks FreeGoldManager (CanShowInterstitial) instead.
 */
public class FreeGoldAwardListener implements AbstractFreeGold.OnAwardListener {

    private final List<FreeGoldConfiguration> configurations;

    /** configurations: the free gold offers of the app (AppPlatform.getFreeGoldConfiguration). */
    public FreeGoldAwardListener(List<FreeGoldConfiguration> configurations) {
        this.configurations = configurations;
    }

    @Override
    public List<FreeGoldConfiguration> getActiveConfigurations() {
        return configurations;
    }

    @Override
    public boolean onAdRequestSuccess(AbstractFreeGold freeGold) {
        return GameView.FreeGoldVideoOfferRequestSuccess();
    }

    @Override
    public boolean onAdRequestFailed(AbstractFreeGold freeGold, String errorInfo) {
        return GameView.FreeGoldVideoOfferRequestFailed(errorInfo);
    }

    @Override
    public boolean onShowCompleted(AbstractFreeGold freeGold, int number, String currencySymbol, int amount) {
        return GameView.FreeGoldVideoCompleted(number, amount);
    }

    @Override
    public boolean onInterstitialShowCompleted(AbstractFreeGold freeGold, int errorCode) {
        return errorCode == CODE_SUCCESS;
    }

    @Override
    public boolean onInterstitialRequestSuccess(AbstractFreeGold freeGold) {
        return true;
    }

    @Override
    public boolean onInterstitialRequestFailed(AbstractFreeGold freeGold, String errorInfo) {
        return false;
    }
}
