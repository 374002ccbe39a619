package com.data.model;

/** Asks the app backend for one config value (the version message). */
public class UpdateStatusRequest {
    private String appSource;
    private String channelName;
    private String configKey;

    public void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }
}
