/*
 * Immutable wrapper pairing an integer code and message with one TagResponseObject payload.
 */
package com.meltatec.android.utlis.float_window_utils

class TagResponseModel(val code: Int, val message: String, val `object`: TagResponseObject)
