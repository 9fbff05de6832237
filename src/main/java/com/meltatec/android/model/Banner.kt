/*
 * Holds one banner resource as mutable properties: where its image is fetched, which link it
 * opens, its timing fields and where a downloaded copy is stored.
 */
package com.meltatec.android.model

class Banner {
    var resourceName: String? = null//资源名称
    var resourceUrl: String? = null//资源地址
    var linkUrl: String? = null//链接
    var refreshTime: String? = null//刷新时间
    var linkType = 0//链接类型
    var startTime: String? = null//开始时间
    var endTime: String? = null//结束时间
    var switchTime = 0//切换时间
    var lastUpdateTime: Long = 0
    var downloadSavePath: String = ""//下载保存路径
    /**
     * Lists only the first seven fields; switchTime, lastUpdateTime and downloadSavePath are left
     * out of the text.
     */
    override fun toString(): String {
        return "Banner{" +
                "resourceName='" + resourceName + '\'' +
                ", resourceUrl='" + resourceUrl + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", refreshTime='" + refreshTime + '\'' +
                ", linkType='" + linkType + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}'
    }


}
