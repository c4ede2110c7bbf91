/*
 * Sends named analytics events with string parameters to three services at once: Facebook app
 * events, Flurry and Mixpanel. Each public log method pairs fixed parameter-name constants with
 * its arguments in two parallel lists and passes them to logEventWithAnalyticsTools, which sends
 * the same event to each service in turn. The Facebook and Mixpanel loggers are fetched from the
 * application object on every call, so the context's application context must be an AppDownloader;
 * Flurry is called statically. Mixpanel also gets a people property per event, and flushMixpanel
 * pushes out its queued data.
 */
package app.download.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.download.AppDownloader;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLogger {
	/**
	 * Event names passed as eventName to all three services; each public log method below sends
	 * exactly one of them.
	 */
	public final static String EVENT_NAME_VIEWED_APP_PAGE = "Viewed App Event";
	public final static String EVENT_NAME_APP_ENGAGEMENT = "App Engagement Event";
	public final static String EVENT_NAME_APP_DOWNLOAD_REQUEST = "App Download Request";
	public final static String EVENT_NAME_SUCCESSFUL_APP_INSTALL = "Successful App Install";
	public final static String EVENT_NAME_REDIRECTION_GOT_PACKAGE_NAME = "Redirection-Got Package Event";
	public final static String EVENT_NAME_REDIRECTION_GOT_APP_DETAILS = "Redirection-Got App Details Event";
	public final static String EVENT_NAME_REDIRECTION_FAILED_TO_GET_DETAILS = "Redirection-Failed To Get App Details";
	public final static String EVENT_NAME_FAILED_TO_GET_DETAILS = "Failed To Get App Details";
	public final static String EVENT_NAME_PERFORMED_SEARCH = "Performed Search";
	public final static String EVENT_NAME_VIEWED_MY_APPS = "Viewed My Apps";
	public final static String EVENT_NAME_RECEIVED_RECOMMENDED_NOTIFICATION = "Received Recommended Notification";
	public final static String EVENT_NAME_RECEIVED_APP_UPDATE_PROMPT = "Received App Update Prompt";
	public final static String EVENT_NAME_ACCEPTED_UPDATE = "Accepted App Update";
	public final static String EVENT_NAME_REJECTED_UPDATE = "Rejected App Update";
	public final static String EVENT_NAME_VIEWED_CATEGORY = "Viewed Category";
	public final static String EVENT_NAME_OPENED_REOMMENDED_NOTIFICATION = "Opened Recommended Notification";
	public final static String EVENT_NAME_APP_INSTALL_REQUEST = "App Install Request";
	public final static String EVENT_NAME_FAILED_TO_DOWNLOAD_APP = "Failed to Download App";

	
	/**
	 * Action labels; logAppEngagmentEvent sends whatever actionName it receives under the Action
	 * key, so callers can pass one of these.
	 */
	public final static String APP_ACTION_OPEN ="Open";
	public final static String APP_ACTION_INSTALL ="Install";
	public final static String APP_ACTION_UPDATE= "Update";	
	public final static String APP_ACTION_UNINSTALL= "Uninstall";	
	
	/**
	 * Parameter keys; each log method lists them in the same order as the matching values, because
	 * the services pair keys and values by index.
	 */
	public final static String CATEGORY_NAME ="Category Name"; 
	public final static String EVENT_PARAM_APP_NAME ="App Name";
	public final static String EVENT_PARAM_APP_ACTION ="Action";
	public final static String EVENT_PARAM_PACKAGE_NAME ="Package Name";
	public final static String EVENT_PARAM_SEARCH_QUERY ="Search Query";
	public final static String EVENT_PARAM_FAIL_REASON ="Fail Reason";
	public final static String UPGRADE_TO_VERSION="Upgrade to Version";
	
	
	
	
	//FACEBOOK
	private static void logFacebookEvent(Context context, String eventName, List<String> appKeys, List<String> appValues){
		// A null key list or a null value list sends the bare event name; otherwise appValues
		// needs at least as many entries as appKeys, or get(i) throws IndexOutOfBoundsException.
		if((appKeys==null)||(appValues==null)){
			getFacebookLogger(context).logEvent(eventName);
		}
		else{
			// Bundle.putString replaces an earlier entry, so a duplicated key keeps only its last
			// value.
			Bundle facebookEventParameters = new Bundle();
			for(int i=0;i<appKeys.size();i++)
				facebookEventParameters.putString(appKeys.get(i), appValues.get(i));
			getFacebookLogger(context).logEvent(eventName,facebookEventParameters );
		}


	}
	
	/**
	 * Services are called in a fixed order (Facebook, Flurry, Mixpanel); an exception thrown by
	 * one skips the services after it.
	 */
	private static void logEventWithAnalyticsTools(Context context ,String eventName, List<String> appKeys, List<String> appValues){
		logFacebookEvent(context, eventName, appKeys, appValues);
		logFlurryEvent(eventName, appKeys, appValues);
		logMixpanelEvent(context, eventName, appKeys, appValues);
	}
	
    private static void logMixpanelEvent(Context context ,String eventName, List<String> appKeys, List<String> appValues){
    	    	
        if((appKeys==null)||(appValues==null)){
        	getMixpanelLogger(context).track(eventName);
        	// With no parameters, the people property named after the event is set to the event
        	// name itself, e.g. "Viewed My Apps" set to "Viewed My Apps".
        	getMixpanelLogger(context).getPeople().set(eventName, eventName);
        }
        else {
        	JSONObject mixpanelEventParameters = new JSONObject();       	
        	for(int i=0;i<appKeys.size();i++){
        		try {
					mixpanelEventParameters.put(appKeys.get(i), appValues.get(i));
					// The people property is keyed by eventName and overwritten on every pass, so
					// the last value wins; for logAppEngagmentEvent (keys Action, App Name) it
					// ends up holding appName.
					getMixpanelLogger(context).getPeople().set(eventName, appValues.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
        	}
        	// The event is tracked once, after the loop, carrying every pair that was added.
        	getMixpanelLogger(context).track(eventName,mixpanelEventParameters );
        }		
    }

	private static void logFlurryEvent(String eventName, List<String> appKeys, List<String> appValues){
		//FLURRY
		if((appKeys==null)||(appValues==null)){
			FlurryAgent.logEvent(eventName);		
		}
		else{
			// HashMap.put keeps only the last value for a repeated key, the same as the Bundle
			// path.
			Map<String,String>  flurryEventParameters = new HashMap<String,String> ();
			for(int i=0;i<appKeys.size();i++)
				flurryEventParameters.put(appKeys.get(i), appValues.get(i));
			FlurryAgent.logEvent(eventName,flurryEventParameters );
		}
		
	}
    
    public static void logViewAppPageEvent(Activity activity,String appName){
		// Arrays.asList gives fixed-size lists of one key and its value, which are only read
		// downstream.
		List<String> appKeys = Arrays.asList(EVENT_PARAM_APP_NAME);
		List<String> appValues = Arrays.asList(appName);
		logEventWithAnalyticsTools(activity,EVENT_NAME_VIEWED_APP_PAGE,appKeys,appValues);
    }
    
    /**
     * Sends actionName under Action and appName under App Name; the action is not checked against
     * the APP_ACTION constants.
     */
    public static void logAppEngagmentEvent(Activity activity,String actionName,String appName){
		List<String> appKeys = Arrays.asList(EVENT_PARAM_APP_ACTION,EVENT_PARAM_APP_NAME);
		List<String> appValues = Arrays.asList(actionName,appName);
		logEventWithAnalyticsTools(activity,EVENT_NAME_APP_ENGAGEMENT,appKeys,appValues);
    }
    
    /**
     * Takes a plain Context rather than an Activity, because only getApplicationContext is used to
     * reach the loggers.
     */
    public static void logAppDownloadRequestEvent(Context context,String packageName,String appName){
		List<String> appKeys = Arrays.asList(EVENT_PARAM_PACKAGE_NAME,EVENT_PARAM_APP_NAME);
		List<String> appValues = Arrays.asList(packageName,appName);
		logEventWithAnalyticsTools(context,EVENT_NAME_APP_DOWNLOAD_REQUEST,appKeys,appValues);
		
    } 
    
    public static void logRedirectionGotPackageNameEvent(Activity activity,String packageName){
		List<String> appKeys = Arrays.asList(EVENT_PARAM_PACKAGE_NAME);
		List<String> appValues = Arrays.asList(packageName);
		logEventWithAnalyticsTools(activity,EVENT_NAME_REDIRECTION_GOT_PACKAGE_NAME,appKeys,appValues);
    }
    
    public static void logRedirectionEventGotAppDetails(Activity activity,String packageName,String appName){
		List<String> appKeys = Arrays.asList(EVENT_PARAM_PACKAGE_NAME,EVENT_PARAM_APP_NAME);
		List<String> appValues = Arrays.asList(packageName,appName);
		logEventWithAnalyticsTools(activity,EVENT_NAME_REDIRECTION_GOT_APP_DETAILS,appKeys,appValues);
    }
    
    public static void logRedirectionEventFailedToGetAppDetails(Activity activity,String packageName){
		List<String> appKeys = Arrays.asList(EVENT_PARAM_PACKAGE_NAME);
		List<String> appValues = Arrays.asList(packageName);
		logEventWithAnalyticsTools(activity,EVENT_NAME_REDIRECTION_FAILED_TO_GET_DETAILS,appKeys,appValues);
    }
    
    public static void logEventFailedToGetAppDetails(Activity activity,String packageName){
		List<String> appKeys = Arrays.asList(EVENT_PARAM_PACKAGE_NAME);
		List<String> appValues = Arrays.asList(packageName);
		logEventWithAnalyticsTools(activity,EVENT_NAME_FAILED_TO_GET_DETAILS,appKeys,appValues);
    }
    
    public static void logEventPerformedSearch(Activity activity,String SearchQuery){
		List<String> appKeys = Arrays.asList(EVENT_PARAM_SEARCH_QUERY);
		List<String> appValues = Arrays.asList(SearchQuery);
		logEventWithAnalyticsTools(activity,EVENT_NAME_PERFORMED_SEARCH,appKeys,appValues);
    } 
    
    /**
     * Null lists send the event through the no-parameter branch of all three services.
     */
    public static void  logEventViewedMyApps(Activity activity){
		logEventWithAnalyticsTools(activity,EVENT_NAME_VIEWED_MY_APPS,null,null);
    }
	
    public static void logEventReceivedRecommendedAppNotification(Context context,String packageName,String appName){
		List<String> appKeys = Arrays.asList(EVENT_PARAM_PACKAGE_NAME,EVENT_PARAM_APP_NAME);
		List<String> appValues = Arrays.asList(packageName,appName);
		logEventWithAnalyticsTools(context,EVENT_NAME_RECEIVED_RECOMMENDED_NOTIFICATION,appKeys,appValues);    	    	
    }
    
	private static AppEventsLogger getFacebookLogger(Context context){
		// Cast fails with ClassCastException if the application object is not an AppDownloader; no
		// logger is cached here.
		return AppDownloader.class.cast(context.getApplicationContext()).getFacebookLogger();
	}
	
	private static MixpanelAPI getMixpanelLogger(Context context){
		return AppDownloader.class.cast(context.getApplicationContext()).getMixpanelLogger();
	}
	
    //APP SUCCESSFUL INSTALL EVENT
    public static void logSuccessfulInstalledEvent(Context context,String packageName){
		List<String> appKeys = Arrays.asList(EVENT_PARAM_PACKAGE_NAME);
		List<String> appValues = Arrays.asList(packageName);
		logEventWithAnalyticsTools(context,EVENT_NAME_SUCCESSFUL_APP_INSTALL,appKeys,appValues);    	    	
    }
    
    public static void logReceivedAppUpdatePromptEvent(Context context,int versionToUpgradeTo){
		List<String> appKeys = Arrays.asList(UPGRADE_TO_VERSION);
		// All parameter values are strings, so the version is sent in decimal form, e.g. 42
		// becomes "42".
		List<String> appValues = Arrays.asList(Integer.toString(versionToUpgradeTo));
		logEventWithAnalyticsTools(context,EVENT_NAME_RECEIVED_APP_UPDATE_PROMPT,appKeys,appValues);    	
    }
    
    public static void logAcceptedAppUpdateEvent(Context context,int versionToUpgradeTo){
		List<String> appKeys = Arrays.asList(UPGRADE_TO_VERSION);
		List<String> appValues = Arrays.asList(Integer.toString(versionToUpgradeTo));
		logEventWithAnalyticsTools(context,EVENT_NAME_ACCEPTED_UPDATE,appKeys,appValues);    	  	
    }
    
    public static void logRejectedAppUpdateEvent(Context context,int versionToUpgradeTo){
		List<String> appKeys = Arrays.asList(UPGRADE_TO_VERSION);
		List<String> appValues = Arrays.asList(Integer.toString(versionToUpgradeTo));
		logEventWithAnalyticsTools(context,EVENT_NAME_REJECTED_UPDATE,appKeys,appValues);	
    }
    
	public static void logViewedCategoryEvent(Context context,String categoryName){
		List<String> appKeys = Arrays.asList(CATEGORY_NAME);
		List<String> appValues = Arrays.asList(categoryName);
		logEventWithAnalyticsTools(context,EVENT_NAME_VIEWED_CATEGORY,appKeys,appValues);			
	}

	public static void logEventFailedToDownloadApplication(Context context,
			String packageName, String appName, String failReason) {
		// Keys start with App Name while the method takes packageName first; the values list
		// follows the key order, so appName comes first there too.
		List<String> appKeys = Arrays.asList(EVENT_PARAM_APP_NAME,EVENT_PARAM_PACKAGE_NAME,EVENT_PARAM_FAIL_REASON);
		List<String> appValues = Arrays.asList(appName,packageName,failReason);
		logEventWithAnalyticsTools(context,EVENT_NAME_FAILED_TO_DOWNLOAD_APP,appKeys,appValues);	
		
	}

	public static void  logEventInstallRequest(Context context, String packageName) {
		List<String> appKeys = Arrays.asList(EVENT_PARAM_PACKAGE_NAME);
		List<String> appValues = Arrays.asList(packageName);
		logEventWithAnalyticsTools(context,EVENT_NAME_APP_INSTALL_REQUEST,appKeys,appValues);			
	}

	public static void logEventOpenedRecommendedNotification(Context context,
			String packageName) {
		List<String> appKeys = Arrays.asList(EVENT_PARAM_PACKAGE_NAME);
		List<String> appValues = Arrays.asList(packageName);
		logEventWithAnalyticsTools(context,EVENT_NAME_OPENED_REOMMENDED_NOTIFICATION,appKeys,appValues);	
	}

	/**
	 * Sends Mixpanel's queued events and people updates now instead of waiting for the library's
	 * own schedule.
	 */
	public static void flushMixpanel(Context context) {
		getMixpanelLogger(context).flush();		
	}
}
