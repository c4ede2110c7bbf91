// Stand-in for the Crashlytics SDK's CrashlyticsCore.
package com.crashlytics.android.core;

/**
 * Stand-in for the Crashlytics SDK's CrashlyticsCore: only carries the disabled setting; crash
 * reports are never sent.
 */
public class CrashlyticsCore {

    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public String toString() {
        return "CrashlyticsCore(disabled=" + disabled + ")";
    }

    public static class Builder {

        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
