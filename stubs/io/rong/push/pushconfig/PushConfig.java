/*
 * Stand-in for the RongCloud IM SDK (io.rong.push.pushconfig): which vendor push channels to use.
 */
package io.rong.push.pushconfig;

/**
 * Unlike the SDK's PushConfig, this stub has no getters and only these two channels.
 */
public class PushConfig {
    private final boolean hwPush;
    private final String miAppId;
    private final String miAppKey;

    private PushConfig(Builder builder) {
        hwPush = builder.hwPush;
        miAppId = builder.miAppId;
        miAppKey = builder.miAppKey;
    }

    public static class Builder {
        private boolean hwPush;
        private String miAppId;
        private String miAppKey;

        public Builder enableHWPush(boolean enable) {
            hwPush = enable;
            return this;
        }

        public Builder enableMiPush(String appId, String appKey) {
            miAppId = appId;
            miAppKey = appKey;
            return this;
        }

        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
