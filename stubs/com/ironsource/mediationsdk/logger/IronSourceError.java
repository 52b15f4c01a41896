// Stand-in for the IronSource SDK's error (an ad service).
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    public final String errorMessage;

    public IronSourceError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
