// Stand-in for zxing-lite 1.x (com.king.zxing), whose 1.x API no served registry has: the called members only.
package com.king.zxing;

/**
 * Told the text of each code the scanner reads; true means the caller handled it.
 */
public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
