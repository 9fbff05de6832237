/*
 * Subclasses the smtt SDK WebChromeClient without overriding anything, so every callback keeps the
 * base class behavior.
 */
package com.meltatec.android.activity

import com.tencent.smtt.sdk.WebChromeClient

class PreviewWebChromeClient : WebChromeClient()
