package com.elravo.giads.consent;

/**
 * The player's ads consent. No consent flow exists in this program: GIAds.GetConsentManager reports it as not available
 * and returns null, so this type has no members.
 */
public class ConsentManager
{
}
