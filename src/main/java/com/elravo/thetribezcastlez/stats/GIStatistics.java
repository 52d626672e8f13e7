package com.elravo.thetribezcastlez.stats;

import com.elravo.giservices.stats.AdsEvent;
import com.elravo.thetribezcastlez.giservices.GIServicesWrapper;

/**
 * The game's reports to the GI services statistics.
 */
public class GIStatistics {

    /**
     * Reports that a post went to a social network; the argument is what was posted (a link or a
     * text).
     */
    public static void sendReportPostToSocial(String post) {
        GIServicesWrapper wrapper = GIServicesWrapper.getInstance();
        if (wrapper == null) {
            return;
        }
        wrapper.getGIServices().RecordInnerEvent(new AdsEvent("post_to_social").With("post", post, true));
    }
}
