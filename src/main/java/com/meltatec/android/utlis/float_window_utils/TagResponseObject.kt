/*
 * Immutable page of TagModel items with paging numbers, continuation flags and a nullable extra.
 */
package com.meltatec.android.utlis.float_window_utils

class TagResponseObject(
    val curpage: Int, val data: Any?, val isNext: Boolean, val originalIsNext: Boolean, val pageContent: ArrayList<TagModel>, val pagesize: Int
)
