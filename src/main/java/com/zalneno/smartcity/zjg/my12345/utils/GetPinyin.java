/*
 * Declares a class with no fields or methods.
 */
package com.zalneno.smartcity.zjg.my12345.utils;

public class GetPinyin {
}
