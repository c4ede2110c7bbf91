package app.download.deeplink;

import com.airbnb.deeplinkdispatch.DeepLinkModule;

/**
 * Gathers the app's @DeepLink activities; the annotation processor generates
 * AppDeepLinkModuleLoader from it.
 */
@DeepLinkModule
public class AppDeepLinkModule {
}
