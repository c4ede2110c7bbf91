/*
 * Empty class with no fields or methods; the error event types are nested in OttoEvents.
 */
package app.download.events;

public class OttoEventsErrors {

}
