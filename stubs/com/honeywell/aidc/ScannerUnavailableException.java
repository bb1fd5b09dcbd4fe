// Stand-in for the Honeywell AIDC scanner SDK: the scanner cannot be claimed.
package com.honeywell.aidc;

public class ScannerUnavailableException extends Exception {
}
