package ZallaTia.Common;

/**
 * Dokładność porównania dat w filtrze: Date - całe dni, DateTime - co do sekundy.
 */
public enum TimeDateFormat { Date, DateTime }
