// Stand-in for the ElteNix analytics SDK's social network constants (not served by any registry).
package com.eltenix.core.data.consts;

public enum SocialNetwork {
    Facebook,
    Vk
}
