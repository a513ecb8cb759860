/*
 * Empty class with no fields, constructors or methods declared.
 */
package com.zallaza.oasis.webview;

public class NewWindow {
}
