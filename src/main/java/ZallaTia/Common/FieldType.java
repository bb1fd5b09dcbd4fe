/*
 * Value types of a column. The list gives Date columns their own display format.
 */
package ZallaTia.Common;

public enum FieldType { String, Int, Decimal, Date }
