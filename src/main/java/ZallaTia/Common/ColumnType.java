/*
 * Kinds of column that a creator call can request. Text is the default.
 */
package ZallaTia.Common;

public enum ColumnType { Text, ChooseFromTheList }
