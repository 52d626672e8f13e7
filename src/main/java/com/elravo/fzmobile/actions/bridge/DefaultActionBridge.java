package com.elravo.fzmobile.actions.bridge;

import com.elravo.fzmobile.actions.BundleLoader;
import com.elravo.fzmobile.actions.CheckInstalledApps;
import com.elravo.fzmobile.actions.EmptyResult;
import com.elravo.fzmobile.actions.FacebookLogin;
import com.elravo.fzmobile.actions.FetchUdid;
import com.elravo.fzmobile.actions.FileDownload;
import com.elravo.fzmobile.actions.GameCall;
import com.elravo.fzmobile.actions.GetAppInfo;
import com.elravo.fzmobile.actions.GetDeviceData;
import com.elravo.fzmobile.actions.GetScreenSize;
import com.elravo.fzmobile.actions.GetSetting;
import com.elravo.fzmobile.actions.GetState;
import com.elravo.fzmobile.actions.JavaPathCheckAction;
import com.elravo.fzmobile.actions.LogMessage;
import com.elravo.fzmobile.actions.OpenExternalUrl;
import com.elravo.fzmobile.actions.OpenUrlWithTracking;
import com.elravo.fzmobile.actions.OverlayWebView;
import com.elravo.fzmobile.actions.RetryLogin;
import com.elravo.fzmobile.actions.SetGlobalValue;
import com.elravo.fzmobile.actions.SetSetting;
import com.elravo.fzmobile.actions.ShareAction;
import com.elravo.fzmobile.actions.SnapshotOverlayAction;
import com.elravo.fzmobile.actions.SupportExtra;
import com.elravo.fzmobile.actions.SwitchHost;
import com.elravo.fzmobile.actions.TwoArgAction;
import com.elravo.fzmobile.actions.VideoPlayerAction;
import com.elravo.fzmobile.actions.ViewVisibility;
import com.elravo.fzmobile.actions.ZeroArgAction;
import com.elravo.fzmobile.fzview.JsCommand;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The commands of the shell: "sdkReload", "showView" and "hideView" as the actions name them, every other one
 * named after its class.
 */
public class DefaultActionBridge implements ActionBridge {
    private final Map<String, Class<? extends JsCommand>> commands = new HashMap<>();

    public DefaultActionBridge() {
        commands.put("sdkReload", SnapshotOverlayAction.class);
        commands.put("showView", ViewVisibility.class);
        commands.put("hideView", ViewVisibility.class);
        commands.put("bundleLoader", BundleLoader.class);
        commands.put("checkInstalledApps", CheckInstalledApps.class);
        commands.put("emptyResult", EmptyResult.class);
        commands.put("facebookLogin", FacebookLogin.class);
        commands.put("fetchUdid", FetchUdid.class);
        commands.put("fileDownload", FileDownload.class);
        commands.put("gameCall", GameCall.class);
        commands.put("getAppInfo", GetAppInfo.class);
        commands.put("getDeviceData", GetDeviceData.class);
        commands.put("getScreenSize", GetScreenSize.class);
        commands.put("getSetting", GetSetting.class);
        commands.put("getState", GetState.class);
        commands.put("javaPathCheckAction", JavaPathCheckAction.class);
        commands.put("logMessage", LogMessage.class);
        commands.put("openExternalUrl", OpenExternalUrl.class);
        commands.put("openUrlWithTracking", OpenUrlWithTracking.class);
        commands.put("overlayWebView", OverlayWebView.class);
        commands.put("retryLogin", RetryLogin.class);
        commands.put("setGlobalValue", SetGlobalValue.class);
        commands.put("setSetting", SetSetting.class);
        commands.put("shareAction", ShareAction.class);
        commands.put("supportExtra", SupportExtra.class);
        commands.put("switchHost", SwitchHost.class);
        commands.put("twoArgAction", TwoArgAction.class);
        commands.put("videoPlayerAction", VideoPlayerAction.class);
        commands.put("zeroArgAction", ZeroArgAction.class);
    }

    @Override
    public Map<String, Class<? extends JsCommand>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }
}
