/*
 * Declares an empty final class with no fields or methods.
 */
package lt.solderel.android.gifty;

public final class NavigationDrawerFragment$$ExternalSyntheticBackport0 {
}
