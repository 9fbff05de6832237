/*
 * Holds a list of MessagePopModel items plus size and paging values, all nullable doubles.
 */
package com.meltatec.android.model

class ResultData {
    var size:Double? = null
    var list:List<MessagePopModel>? = null
    var pageSize:Double? = null
    var pageNum:Double? = null
}
