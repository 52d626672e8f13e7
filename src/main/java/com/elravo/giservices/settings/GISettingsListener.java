package com.elravo.giservices.settings;

public interface GISettingsListener
{
    void OnSettingsUpdated();

    void OnSettingsFailed(String reason);
}
