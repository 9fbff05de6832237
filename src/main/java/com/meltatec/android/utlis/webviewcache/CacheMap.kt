/*
 * Maps web hostnames to directory names ending in "-dist", using one of three tables chosen by
 * Profile.getEnv() when the object initializes. Dev and test hosts carry a "-dev" or "-test"
 * suffix before ".meltatec.info", but all three tables map to the same directory names, so a
 * directory name means the same thing in every environment. The two public nullable hosts are
 * reverse lookups over the chosen table. They resolve on first read and stay fixed after that.
 */
package com.meltatec.android.utlis.webviewcache

import com.meltatec.android.networks.Profile

/**
 * As a Kotlin object it initializes on first access to any member, and hostMap reads the
 * environment only then, so a later change in what Profile.getEnv() returns is not reflected here.
 */
object CacheMap {
    /**
     * Lazy because hostMap is declared further down. An object's properties initialize in order,
     * so reading hostMap eagerly here would find it still unset. The lookup runs on first read,
     * for example giving "pm.meltatec.info" in prod, and gives null when no host maps to that
     * value.
     */
    private val myPointHostLazy = lazy { hostMap.entries.firstOrNull { it.value == "mypoints-dist" }?.key }

    /**
     * Same reverse lookup; in prod it finds "pm-t.meltatec.info".
     */
    private val pointMeritDetailsHostLazy = lazy { hostMap.entries.firstOrNull { it.value == "submitpoints-dist" }?.key }

    /**
     * Returns the cached result of the first lookup; since hostMap is never reassigned, later
     * reads return the same host.
     */
    val myPointHost: String?
        get() = myPointHostLazy.value

    val pointMeritDetailsHost: String?
        get() = pointMeritDetailsHostLazy.value

    /**
     * These tables must stay above hostMap because object properties initialize top to bottom, and
     * the when would otherwise select a table that is not yet set. Two hosts share
     * "workflow-dist", so a reverse lookup for that value would return whichever comes first in
     * mapOf's insertion order.
     */
    private val prodHostMap = mapOf(
        "advisor.meltatec.info" to "advisor-dist",
        "assessmentlist.meltatec.info" to "assessmentlist-dist",
        "ba.meltatec.info" to "business-dist",
        "chatsubmit.meltatec.info" to "chat-dist",
        "evaluation.meltatec.info" to "evaluation-dist",
        "mpm.meltatec.info" to "home-dist",
        "ils.meltatec.info" to "integral-dist",
        "integrated.meltatec.info" to "integrated-dist",
        "kq.meltatec.info" to "kaoqinweb-dist",
        "message-h5.meltatec.info" to "message-dist",
        "my-h5.meltatec.info" to "my-dist",
        "pm.meltatec.info" to "mypoints-dist",
        "notice3.meltatec.info" to "notice-dist",
        "pm-t.meltatec.info" to "submitpoints-dist",
        "suggest-h5.meltatec.info" to "suggest-dist",
        "surveypc.meltatec.info" to "survey-dist",
        "taskhall.meltatec.info" to "taskhall-dist",
        "tasklist.meltatec.info" to "tasklist-dist",
        "voucher-h5.meltatec.info" to "voucher-dist",
        "workflow.meltatec.info" to "workflow-dist",
        "workflow-t.meltatec.info" to "workflow-dist",
    )

    /**
     * Keys match the prod table with "-dev" added to the first label, for example
     * "pm.meltatec.info" becomes "pm-dev.meltatec.info".
     */
    private val devHostMap = mapOf(
        "advisor-dev.meltatec.info" to "advisor-dist",
        "assessmentlist-dev.meltatec.info" to "assessmentlist-dist",
        "ba-dev.meltatec.info" to "business-dist",
        "chatsubmit-dev.meltatec.info" to "chat-dist",
        "evaluation-dev.meltatec.info" to "evaluation-dist",
        "mpm-dev.meltatec.info" to "home-dist",
        "ils-dev.meltatec.info" to "integral-dist",
        "integrated-dev.meltatec.info" to "integrated-dist",
        "kq-dev.meltatec.info" to "kaoqinweb-dist",
        "message-h5-dev.meltatec.info" to "message-dist",
        "my-h5-dev.meltatec.info" to "my-dist",
        "pm-dev.meltatec.info" to "mypoints-dist",
        "notice3-dev.meltatec.info" to "notice-dist",
        "pm-t-dev.meltatec.info" to "submitpoints-dist",
        "suggest-h5-dev.meltatec.info" to "suggest-dist",
        "surveypc-dev.meltatec.info" to "survey-dist",
        "taskhall-dev.meltatec.info" to "taskhall-dist",
        "tasklist-dev.meltatec.info" to "tasklist-dist",
        "voucher-h5-dev.meltatec.info" to "voucher-dist",
        "workflow-dev.meltatec.info" to "workflow-dist",
        "workflow-t-dev.meltatec.info" to "workflow-dist",
    )

    private val testHostMap = mapOf(
        "advisor-test.meltatec.info" to "advisor-dist",
        "assessmentlist-test.meltatec.info" to "assessmentlist-dist",
        "ba-test.meltatec.info" to "business-dist",
        "chatsubmit-test.meltatec.info" to "chat-dist",
        "evaluation-test.meltatec.info" to "evaluation-dist",
        "mpm-test.meltatec.info" to "home-dist",
        "ils-test.meltatec.info" to "integral-dist",
        "integrated-test.meltatec.info" to "integrated-dist",
        "kq-test.meltatec.info" to "kaoqinweb-dist",
        "message-h5-test.meltatec.info" to "message-dist",
        "my-h5-test.meltatec.info" to "my-dist",
        "pm-test.meltatec.info" to "mypoints-dist",
        "notice3-test.meltatec.info" to "notice-dist",
        "pm-t-test.meltatec.info" to "submitpoints-dist",
        "suggest-h5-test.meltatec.info" to "suggest-dist",
        "surveypc-test.meltatec.info" to "survey-dist",
        "taskhall-test.meltatec.info" to "taskhall-dist",
        "tasklist-test.meltatec.info" to "tasklist-dist",
        "voucher-h5-test.meltatec.info" to "voucher-dist",
        "workflow-test.meltatec.info" to "workflow-dist",
        "workflow-t-test.meltatec.info" to "workflow-dist",
    )

    // Chosen once from the environment at initialization
    val hostMap: Map<String, String> = when (Profile.getEnv()) {
        // The when compares with equals, so any environment other than dev or test, including an
        // unexpected one, falls through to the prod table.
        Profile.dev -> devHostMap
        Profile.test -> testHostMap
        else -> prodHostMap
    }
}
