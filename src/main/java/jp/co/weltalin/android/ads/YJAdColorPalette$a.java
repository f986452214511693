/*
 * Three constants, DefaultLight, DefaultDark and Custom, with ordinals 0, 1 and 2.
 */
package jp.co.weltalin.android.ads;

public enum YJAdColorPalette$a
{
    DefaultLight, 
    DefaultDark, 
    Custom;
}
