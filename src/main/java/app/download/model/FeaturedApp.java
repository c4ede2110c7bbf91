package app.download.model;

/**
 * A featured entry of the suggested-apps answer. The app reads none of its data; it only appears as
 * the element type of SuggestedAppsResponse's featuredApps list.
 */
public class FeaturedApp {
}
