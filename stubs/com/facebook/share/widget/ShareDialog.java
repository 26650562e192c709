// Stand-in for the Facebook SDK, which is not rebuilt here: only the type is used.
package com.facebook.share.widget;

/**
 * Empty; the SDK's ShareDialog can show a share dialog.
 */
public class ShareDialog {
}
