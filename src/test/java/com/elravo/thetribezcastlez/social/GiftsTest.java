package com.elravo.thetribezcastlez.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GiftsTest.EngineGiftLinks.class)
public class GiftsTest {

    /** The engine's answer: the gift links the game declares. */
    @Implements(Gifts.class)
    public static class EngineGiftLinks {
        @Implementation
        protected static String[] GetDeclaredGiftLinks() {
            return new String[] {"castlegift", "tribezgift"};
        }
    }

    @Test
    public void giftCodeIsFoundInALinkAndNoneInALinkWithout() {
        assertEquals("tribezgift42",
                Gifts.FindGiftCodeInUri(Uri.parse("https://game.example/open?tribezgift42&utm=mail")));
        assertEquals("castlegift7", Gifts.FindGiftCodeInUri(Uri.parse("https://game.example/open?castlegift7")));
        assertNull(Gifts.FindGiftCodeInUri(Uri.parse("https://game.example/open?news=7&utm=mail")));
    }
}
