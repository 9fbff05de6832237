/*
 * Subclasses the smtt SDK WebViewClient with no overrides, so each callback falls through to the
 * base class behavior.
 */
package com.meltatec.android.activity

import com.tencent.smtt.sdk.WebViewClient

class PreviewWebViewClient : WebViewClient()
