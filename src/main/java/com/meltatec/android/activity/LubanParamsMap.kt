/*
 * A distinct map type that adds nothing to HashMapNull.
 */
package com.meltatec.android.activity

import com.meltatec.android.networks.HashMapNull

class LubanParamsMap : HashMapNull()
