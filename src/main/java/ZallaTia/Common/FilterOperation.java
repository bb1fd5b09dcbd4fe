/*
 * Filter kinds: membership in a list of values, or a date range.
 */
package ZallaTia.Common;

public enum FilterOperation { IsContainedIn, Between }
