// Stand-in for the Honeywell AIDC scanner SDK: a reader property the device does not know.
package com.honeywell.aidc;

public class UnsupportedPropertyException extends Exception {
}
